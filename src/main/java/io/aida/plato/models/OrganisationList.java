/*
 * A list of App objects, built from a JSON array or another collection, with lookups both by
 * equality and by id. The Object-typed contains, indexOf, lastIndexOf and remove accept only App
 * and otherwise give false or -1. getActive and getInactive split the list on each app's isDemo
 * flag into new lists. The id-based methods scan in order and act on the first app whose id equals
 * the given app's id.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.aida.plato.util.functional.Functional;
import io.aida.plato.functional.Predicate;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class OrganisationList extends ArrayList<App> {

    public OrganisationList() {
    }

    public boolean containsOrganisation(App organisation) {
        return super.contains(organisation);
    }

    /**
     * Keeps the apps whose isDemo() is true, in their original order, as a new list; getDemoApps
     * returns the same result.
     */
    public final OrganisationList getActive() {
        List<App> list = (List<App>) Functional.select(this, new Predicate<App>() {
            @Override
            public boolean test(App input) {
                Intrinsics.checkParameterIsNotNull(input, "input");
                return input.isDemo();
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(list, "Functional.select(this, …\n            }\n        })");
        return new OrganisationList(list);
    }

    /**
     * The complement of getActive: apps whose isDemo() is false; getMyApps returns the same
     * result.
     */
    public final OrganisationList getInactive() {
        List<App> list = (List<App>) Functional.select(this, new Predicate<App>() {
            @Override
            public boolean test(App input) {
                Intrinsics.checkParameterIsNotNull(input, "input");
                return !input.isDemo();
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(list, "Functional.select(this, …\n            }\n        })");
        return new OrganisationList(list);
    }

    public final OrganisationList getDemoApps() {
        return getActive();
    }

    public final OrganisationList getMyApps() {
        return getInactive();
    }

    /**
     * Reads super.size(), because size() here delegates to this method.
     */
    public int count() {
        return super.size();
    }

    public final boolean contains(final Object o) {
        return o instanceof App && this.containsOrganisation((App)o);
    }

    public int indexOfOrganisation(App organisation) {
        return super.indexOf(organisation);
    }

    public int lastIndexOfOrganisation(App organisation) {
        return super.lastIndexOf(organisation);
    }

    public boolean removeOrganisation(App organisation) {
        return super.remove(organisation);
    }

    /**
     * Puts the given app at the position of the first app with an equal id, matched with null-safe
     * equality. If no id matches, the list is left unchanged rather than appended to.
     */
    public final void replaceOrganisation(App organisation) {
        Intrinsics.checkParameterIsNotNull(organisation, "organisation");
        int n = -1;
        for (int i = 0; i < this.size(); ++i) {
            final App app = this.get(i);
            if (Intrinsics.areEqual(app.getId(), organisation.getId())) {
                n = i;
                break;
            }
        }
        if (n != -1) {
            this.set(n, organisation);
        }
    }

    public final int indexOf(final Object o) {
        if (o instanceof App) {
            return this.indexOfOrganisation((App)o);
        }
        return -1;
    }

    public final int lastIndexOf(final Object o) {
        if (o instanceof App) {
            return this.lastIndexOfOrganisation((App)o);
        }
        return -1;
    }

    public final boolean remove(final Object o) {
        return o instanceof App && this.removeOrganisation((App)o);
    }

    public final int size() {
        return this.count();
    }

    public OrganisationList(Collection<App> collection) {
        super(collection);
        Intrinsics.checkParameterIsNotNull(collection, "collection");
    }

    /**
     * Returns the value of the first app whose id matches. A match whose value is null throws a
     * NullPointerException, and no match at all throws a RuntimeException. containsOrganisationId
     * tells in advance whether a match exists.
     */
    public final long getOrganisationValue(App organisation) {
        Intrinsics.checkParameterIsNotNull(organisation, "organisation");
        for (final App app : this) {
            if (Intrinsics.areEqual(app.getId(), organisation.getId())) {
                final Long value = app.getValue();
                if (value == null) {
                    Intrinsics.throwNpe();
                }
                return value;
            }
        }
        throw new RuntimeException("Very bad!");
    }

    /**
     * Matches by id, unlike contains, which relies on App equality.
     */
    public final boolean containsOrganisationId(App organisation) {
        Intrinsics.checkParameterIsNotNull(organisation, "organisation");
        for (final App app : this) {
            if (Intrinsics.areEqual(app.getId(), organisation.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new list holding the same App objects; the apps themselves are not copied, so changes to
     * one app show in both lists.
     */
    public final OrganisationList copy() {
        final OrganisationList list = new OrganisationList();
        list.addAll(this);
        return list;
    }

    public OrganisationList(JSONArray post) {
        super();
        Intrinsics.checkParameterIsNotNull(post, "post");
        for (int length = post.length(), i = 0; i < length; ++i) {
            final JSONObject jsonObjectAt = JsonHelper.INSTANCE.getJsonObjectAt(post, i);
            if (jsonObjectAt == null) {
                Intrinsics.throwNpe();
            }
            this.add(new App(jsonObjectAt));
        }
    }
}
