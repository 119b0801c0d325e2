/*
 * Keeps GroupRule entries built from a JSON array, one for each element, in array order. Its
 * overrides of contains, indexOf, lastIndexOf and remove pass only GroupRule arguments on to the
 * ArrayList versions. They answer false or -1 for any other argument without comparing.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

/**
 * Can be built only from a JSON array, because it has no no-argument constructor.
 */
public final class GroupRuleList extends ArrayList<GroupRule> {

    //region: Constructor

    public GroupRuleList(@NotNull JSONArray locations) {
        int length = locations.length();

        for (int i = 0; i < length; i++) {
            JSONObject group_rule_json = JsonHelper.INSTANCE.getJsonObjectAt(locations, i);
            // A null element stops construction with a NullPointerException, so no partial list is
            // ever produced.
            if (group_rule_json == null) {
                throw new NullPointerException();
            } else {
                add(new GroupRule(group_rule_json));
            }
        }
    }

    //endregion

    //region: API

    public int getRuleCount() {
        // Calls super.size directly. size calls getRuleCount, so if getRuleCount called size
        // instead, the two would recurse forever.
        return super.size();
    }

    public boolean containsRule(GroupRule s) {
        return super.contains(s);
    }

    public int indexOfRule(GroupRule s) {
        return super.indexOf(s);
    }

    public int lastIndexOfRule(GroupRule s) {
        return super.lastIndexOf(s);
    }

    public boolean removeRule(GroupRule s) {
        return super.remove(s);
    }

    //endregion

    //region: Compat methods

    @Override
    public final boolean contains(Object o) {
        if (o instanceof GroupRule) {
            return containsRule((GroupRule) o);
        } else {
            return false;
        }
    }

    @Override
    public final int indexOf(Object o) {
        if (o instanceof GroupRule) {
            return indexOfRule((GroupRule) o);
        } else {
            return -1;
        }
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (o instanceof GroupRule) {
            return lastIndexOfRule((GroupRule) o);
        } else {
            return -1;
        }
    }

    @Override
    public final boolean remove(Object o) {
        if (o instanceof GroupRule) {
            return removeRule((GroupRule) o);
        } else {
            return false;
        }
    }

    @Override
    public final int size() {
        return getRuleCount();
    }

    //endregion
}
