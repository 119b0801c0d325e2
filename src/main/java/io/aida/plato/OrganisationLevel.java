/*
 * Builds the server URLs, local table names, JSON form and preference scope for one organisation,
 * which is identified by a platform id, a domain id and an organisation id. Factory.create and
 * Factory.fromJson are the public ways to get an instance. toJson writes the same three keys that
 * fromJson reads, so a level survives a round trip through JSON. URL building is centred on
 * buildUrl, and the drafts, published and JSON URL methods append to its result. Many methods are
 * aliases that forward to one of these, including each method that returns an OrganisationService.
 */
package io.aida.plato;

import android.content.Context;

import io.aida.plato.feature.OrganisationService;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.Arrays;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.json.JSONObject;

/**
 * Immutable value type: all three ids are final and are set once by a constructor, and equals and
 * hashCode depend only on them.
 */
public final class OrganisationLevel {

    /**
     * factory and Companion refer to the same Factory object, so either name reaches create and
     * fromJson.
     */
    public static final Factory factory = new Factory(null);
    public static final Factory Companion = factory;

    private final String domainId;

    private final String organisationId;

    private final String platformId;

    /**
     * Entry point used by Factory; the marker argument is ignored and callers pass null.
     */
    public OrganisationLevel(String platformId, String domainId, String organisationId, DefaultConstructorMarker marker) {
        this(platformId, domainId, organisationId);
    }

    private OrganisationLevel(String platformId, String domainId, String organisationId) {
        this.platformId = platformId;
        this.domainId = domainId;
        this.organisationId = organisationId;
    }

    /**
     * Copies the three ids from another level; the context argument is not read.
     */
    public OrganisationLevel(Context context, OrganisationLevel level) {
        this(level.platformId, level.domainId, level.organisationId);
    }

    /**
     * Leaves all three ids as empty strings.
     */
    private OrganisationLevel() {
        platformId = domainId = organisationId = "";
    }

    public static final class Factory {
        private Factory() {

        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Intrinsics.checkParameterIsNotNull throws on a null id, so every level built here has
         * three non-null ids.
         */
        public final OrganisationLevel create(String platformId, String domainId, String organisationId) {
            Intrinsics.checkParameterIsNotNull(platformId, "platformId");
            Intrinsics.checkParameterIsNotNull(domainId, "domainId");
            Intrinsics.checkParameterIsNotNull(organisationId, "organisationId");

            return new OrganisationLevel(platformId, domainId, organisationId, null);
        }

        /**
         * Reads the keys that toJson writes; if JsonHelper yields null for any key,
         * Intrinsics.throwNpe throws instead of building a partial level.
         */
        public final OrganisationLevel fromJson(JSONObject json) {
            Intrinsics.checkParameterIsNotNull(json, "json");

            String platformId = JsonHelper.INSTANCE.getString(json, "platform_id");
            if (platformId == null) {
                Intrinsics.throwNpe();
            }
            String domainId = JsonHelper.INSTANCE.getString(json, "domain_id");
            if (domainId == null) {
                Intrinsics.throwNpe();
            }
            String organisationId = JsonHelper.INSTANCE.getString(json, "organisation_id");
            if (organisationId == null) {
                Intrinsics.throwNpe();
            }

            return new OrganisationLevel(platformId, domainId, organisationId, null);
        }

        /**
         * Same as create; nothing here is specific to drafts.
         */
        public final OrganisationLevel getDrafts(String platformId, String domainId, String organisationId) {
            return create(platformId, domainId, organisationId);
        }
    }

    /**
     * Returns a new OrganisationService bound to this level on each call; the service-returning
     * aliases below all route here.
     */
    public final OrganisationService createHandler(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        return new OrganisationService(context, this);
    }

    public final String getOrganisationIdColumn() {
        return "organisation_id";
    }

    /**
     * For example, "posts" becomes "organisation_posts"; the ids play no part in the name.
     */
    public final String getTableName(String tableSuffix) {
        Intrinsics.checkParameterIsNotNull(tableSuffix, "tableSuffix");

        return "organisation_" + tableSuffix;
    }

    /**
     * For example, with a base URL B, no feature selection, suffix "posts", before "b1", after
     * "a1" and count "20", the result is
     * B/platforms/p/domains/d/organisations/o/posts/drafts.json?after=a1&before=b1&count=20.
     */
    public final String getDraftsUrl(String featureSelectionId, String urlSuffix, String before, String after, String
            numOfItemsToFetch) {
        Intrinsics.checkParameterIsNotNull(urlSuffix, "urlSuffix");
        Intrinsics.checkParameterIsNotNull(before, "before");
        Intrinsics.checkParameterIsNotNull(after, "after");
        Intrinsics.checkParameterIsNotNull(numOfItemsToFetch, "numOfItemsToFetch");

        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // The placeholders are filled in the order after, before, count, which differs from the
        // parameter order, so keep the args array in step with this string.
        String format = buildUrl(featureSelectionId, urlSuffix) + "/drafts.json?after=%s&before=%s&count=%s";

        Object[] args = new Object[]{after, before, numOfItemsToFetch};
        String url = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) url, "java.lang.String.format(format, *args)");

        return url;
    }

    public final String getOrganisationUrl() {
        return this.buildOrganisationUrl();
    }

    /**
     * Same construction as getDraftsUrl, with the same after, before, count placeholder order, but
     * it ends in /published.json.
     */
    public final String getPublishedUrl(String featureSelectionId, String urlSuffix, String before, String after, String
            numOfItemsToFetch) {
        Intrinsics.checkParameterIsNotNull(urlSuffix, "urlSuffix");
        Intrinsics.checkParameterIsNotNull(before, "before");
        Intrinsics.checkParameterIsNotNull(after, "after");
        Intrinsics.checkParameterIsNotNull(numOfItemsToFetch, "numOfItemsToFetch");

        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        String format = this.buildUrl(featureSelectionId, urlSuffix) + "/published.json?after=%s&before=%s&count=%s";

        Object[] args = new Object[]{after, before, numOfItemsToFetch};
        String url = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) url, "java.lang.String.format(format, *args)");

        return url;
    }

    /**
     * Relative path without the platform id or a leading slash, for example
     * "domains/d1/organisations/o1".
     */
    public final String getResourcePath() {
        return "domains/" + this.domainId + "/organisations/" + this.organisationId;
    }

    /**
     * Passes null as the feature selection, for example giving
     * B/platforms/p/domains/d/organisations/o/posts.json for suffix "posts".
     */
    public final String buildJsonUrl(String urlSuffix) {
        Intrinsics.checkParameterIsNotNull(urlSuffix, "urlSuffix");
        return this.buildUrl(null, urlSuffix) + ".json";
    }

    public final String getDomainId() {
        return this.domainId;
    }

    // Without a feature selection the URL points at the organisation itself.
    public final String buildUrl(String featureSelectionId, String urlSuffix) {
        Intrinsics.checkParameterIsNotNull(urlSuffix, "urlSuffix");

        Object companion;
        if (StringUtils.isEmpty(featureSelectionId)) {
            companion = StringCompanionObject.INSTANCE;
            // The suffix follows a slash, so "posts" gives
            // B/platforms/p/domains/d/organisations/o/posts.
            String format = AppConfig.androidVersion.getBaseUrl() + "/platforms/%s/domains/%s/organisations/%s/" + urlSuffix;
            Object[] args = new Object[]{this.platformId, this.domainId, this.organisationId};

            companion = String.format(format, Arrays.copyOf(args, args.length));
            Intrinsics.checkExpressionValueIsNotNull(companion, "java.lang.String.format(format, *args)");
        } else {
            companion = StringCompanionObject.INSTANCE;
            // With feature selection "f9" and suffix "posts", the result is
            // B/platforms/p/domains/d/organisations/o/feature_selections/f9/posts.
            String format = AppConfig.androidVersion.getBaseUrl() + "/platforms/%s/domains/%s/organisations/%s/feature_selections" +
                    "/%s/" + urlSuffix;
            Object[] args = new Object[]{this.platformId, this.domainId, this.organisationId, featureSelectionId};
            companion = String.format(format, Arrays.copyOf(args, args.length));
            Intrinsics.checkExpressionValueIsNotNull(companion, "java.lang.String.format(format, *args)");
        }

        return (String) companion;
    }

    /**
     * Points at the organisation resource itself, with .json added directly after the id and no
     * suffix, for example B/platforms/p/domains/d/organisations/o.json.
     */
    private final String buildOrganisationUrl() {
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        String format = AppConfig.androidVersion.getBaseUrl() + "/platforms/%s/domains/%s/organisations/%s.json";
        Object[] args = new Object[]{this.platformId, this.domainId, this.organisationId};
        String url = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) url, "java.lang.String.format(format, *args)");

        return url;
    }

    public final String buildJsonUrl(String featureSelectionId, String urlSuffix) {
        Intrinsics.checkParameterIsNotNull(urlSuffix, "urlSuffix");
        return this.buildUrl(featureSelectionId, urlSuffix) + ".json";
    }

    public final String getOrganisationId() {
        return this.organisationId;
    }

    /**
     * The key is the organisation id, and toJson writes it through this getter.
     */
    public final String getOrganisationKey() {
        return this.organisationId;
    }

    public final String getPlatformId() {
        return this.platformId;
    }

    /**
     * Writes platform_id, domain_id and organisation_id, which are the keys Factory.fromJson
     * expects.
     */
    public final String toJson() {
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.add("platform_id", platformId);
        builder.add("domain_id", domainId);
        builder.add("organisation_id", getOrganisationKey());
        String toReturn = builder.build().toString();
        Intrinsics.checkExpressionValueIsNotNull((Object) toReturn, "JsonObjectBuilder().add(\u2026ionId).build().toString()");

        return toReturn;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof OrganisationLevel)) {
            return false;
        } else {
            OrganisationLevel level = (OrganisationLevel) other;
            // Intrinsics.areEqual compares with null tolerance, and each "!(x ^ true)" reduces to
            // x, so two levels are equal when all three ids match.
            return !(Intrinsics.areEqual(this.platformId, level.platformId) ^ true) && !(Intrinsics.areEqual(this.domainId,
                    level.domainId) ^ true) && !(Intrinsics.areEqual(this.organisationId, level.organisationId) ^ true);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same three ids that equals compares, so equal levels land in the same hash
        // bucket; change both methods together.
        return Objects.hash(this.platformId, this.domainId, this.organisationId);
    }

    @Override
    public String toString() {
        // For example, Level{platformId='p', domainId='d', organisationId='o'}.
        return "Level{platformId='" + this.platformId + '\'' + ", domainId='" + this.domainId + '\'' +
                ", organisationId='" + this.organisationId + '\'' + '}';
    }

    public final String tableName(String tableSuffix) {
        return getTableName(tableSuffix);
    }

    public final String getId() {
        return getOrganisationId();
    }

    public final String getAppId() {
        return getOrganisationId();
    }

    public final String getKey() {
        return getOrganisationKey();
    }

    public final String getIdColumn() {
        return getOrganisationIdColumn();
    }

    public final String buildPathUrl(String urlSuffix) {
        return buildUrl(null, urlSuffix);
    }

    public final OrganisationService getOrganisationService(Context context) {
        return createHandler(context);
    }

    public final OrganisationService organisationService(Context context) {
        return createHandler(context);
    }

    public final OrganisationService getAppRepository(Context context) {
        return createHandler(context);
    }

    public final OrganisationService getAppStore(Context context) {
        return createHandler(context);
    }

    public final OrganisationService appStore(Context context) {
        return createHandler(context);
    }

    public final OrganisationService getDataStore(Context context) {
        return createHandler(context);
    }

    public final String getFeatureUrl(String featureSelectionId, String urlSuffix) {
        return buildJsonUrl(featureSelectionId, urlSuffix);
    }

    /**
     * Goes to the drafts endpoint, not the published one.
     */
    public final String buildPagedUrl(String featureSelectionId, String urlSuffix, String before, String after, String numOfItemsToFetch) {
        return getDraftsUrl(featureSelectionId, urlSuffix, before, after, numOfItemsToFetch);
    }
}
