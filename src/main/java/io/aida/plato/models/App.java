/*
 * Models one organisation app built from a JSON object. The constructor reads ids, nested configs
 * and lists into final fields, and throws NullPointerException when "id", "domain_id" or
 * "platform_id" is missing. Most methods either return those parts, return them under the other
 * names the screens use, or derive views from them. Derived views include field groups filtered by
 * choice type and user answers, language checks against the app config, and a case-insensitive
 * access-code match. The local database id and dirty flag are set through FlaggedItem setters as
 * the last construction steps.
 */
package io.aida.plato.models;

import kotlin.text.StringsKt;
import android.graphics.Color;

import java.util.List;

import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.JsonSettings;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeConfig;
import io.aida.plato.functional.CollectionOps;
import io.aida.plato.functional.Predicate;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class App extends FlaggedItem implements Orderable<App> {
    private final String appId;
    private final String name;
    /**
     * Read from "status" with default 0; getThemeColor maps the values 0 to 4 to fixed colours.
     */
    private final int status;
    private final String platformId;
    private final AppInfo storeConfig;
    private final boolean isDemo;
    /**
     * Read from "app_type" with default 0; isTypeOne, and through it hasSubOrganisations, test for
     * the value 1.
     */
    private final int appType;
    private final FeatureList features;
    private final TeamLeaderboard teams;
    private final AppConfig appConfig;
    private final AppointmentSettings appointmentConfig;
    private final VersionRequirements platoVersion;
    private final AdditionalFieldList additionalUserFields;
    private final FormItemList additionalFieldGroups;
    private final FieldList defaultUserFields;
    private final ThemeConfig theme;
    private final LocationList4 locations;
    private final JsonSettings resources;
    private final NavBanner banner;
    private final OfflineFileList splashImages;
    private final String domainId;
    private final GuestLimits ticketConfig;
    private final NoteList ticketTypes;
    private final GroupRuleList userBadgeRules;
    /**
     * Built from "access_codes"; requiresAccessCheck and isAccessGranted both read this list.
     */
    private final SiteList accessCodes;

    public FeatureList getFeatures() {
        return features;
    }

    /**
     * Returns a new list with the groups that are not single-choice and have at least one primary
     * field; additionalFieldGroups itself is not changed.
     */
    public final FormItemList getVisibleFieldGroups() {
        List<FormItem> toRet = CollectionOps.filter(additionalFieldGroups, new Predicate<FormItem>() {
            @Override
            public boolean test(FormItem input) {
                return !input.isSingleChoice() && input.getPrimaryFields().size() > 0;
            }
        });

        return new FormItemList(toRet);
    }

    public FormItemList getAdditionalFieldGroups() {
        return additionalFieldGroups;
    }

    public AdditionalFieldList getUserFields() {
        return additionalUserFields.copy();
    }

    public AdditionalFieldList getUserFieldsAll() {
        return additionalUserFields.copyAll();
    }

    /**
     * Keeps only the single-choice groups that the user has answered. A group qualifies when at
     * least one of its primary fields has a value on the user that StringUtils.isNotEmpty accepts,
     * so groups that are not single-choice are always left out.
     */
    public FormItemList getUserGroups(final User user) {
        List<FormItem> toRet = CollectionOps.filter(additionalFieldGroups, new Predicate<FormItem>() {
            @Override
            public boolean test(FormItem input) {
                // The loop stops at the first answered field, so a group with three fields and one
                // answer still counts.
                if (input.isSingleChoice()) {
                    for (AdditionalField field : input.getPrimaryFields()) {
                        if (StringUtils.isNotEmpty(user.getAdditionalField(field.getId()))) {
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        return new FormItemList(toRet);
    }

    /**
     * Starts from a copy of the additional user fields, so adding to it leaves the field
     * unchanged. It then appends the primary fields of every group in list order, without removing
     * duplicates.
     */
    public AdditionalFieldList getAllUserFields() {
        AdditionalFieldList allFields = additionalUserFields.copy();

        for (FormItem fg : additionalFieldGroups) {
            allFields.addAll(fg.getPrimaryFields());
        }

        return allFields;
    }

    /**
     * The default language comes first, followed by the other languages in config order.
     */
    public SectionList2 getNavigationItems() {
        SectionList2 sections = new SectionList2();
        sections.add(appConfig.getDefaultLang());
        sections.addAll(appConfig.getLangs());
        return sections;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public AppointmentSettings getAppointmentConfig() {
        return appointmentConfig;
    }

    public NavBanner getBanner() {
        return banner;
    }

    public FieldList getDefaultUserFields() {
        return defaultUserFields;
    }

    public String getDomainId() {
        return domainId;
    }

    public FeatureList getFeaturesEnabled() {
        return this.features.getVisibleFeatures();
    }

    public FeatureList getFeaturesVisible() {
        return this.features.getPollFeatures();
    }

    /**
     * Combines the platform, domain and app ids into a level; all three are non-null after
     * construction.
     */
    public OrganisationLevel getOrganisationLevel() {
        return OrganisationLevel.Companion.create(platformId, domainId, appId);
    }

    public JsonSettings getResources() {
        return resources;
    }

    public LocationList4 getLocations() {
        return locations;
    }

    /**
     * Returns the mandatory visible subset of the default fields, not the full list;
     * hasDefaultUserFields and getMandatoryFields build on this.
     */
    public FieldList getDefaultUserFieldsCopy() {
        return defaultUserFields.getMandatoryVisibleFields();
    }

    public String getName() {
        return name;
    }

    public String getPlatformId() {
        return platformId;
    }

    public OfflineFileList getSplashImages() {
        return splashImages;
    }

    /**
     * Each status from 0 to 4 picks one fixed hex colour through parseColor. Any other status
     * returns 0 as the colour int.
     */
    public int getThemeColor() {
        if (status == 0) return parseColor("#F7A611");
        if (status == 1) return parseColor("#d2ac0e");
        if (status == 2) return parseColor("#adb10c");
        if (status == 3) return parseColor("#88b709");
        if (status == 4) return parseColor("#00CC00");
        return 0;
    }

    public AppInfo getStoreConfig() {
        return storeConfig;
    }

    public FeatureList localiseFeatures(LocalizedStrings localiser) {
        return features.withMoreGroup(localiser);
    }

    public TeamLeaderboard getTeams() {
        return teams;
    }

    public boolean isPlatformVersionAtLeast(int minPlatoVersion) {
        return platoVersion.isDeprecated(minPlatoVersion);
    }

    public boolean isPlatformVersionAtMost(int maxPlatoVersion) {
        return platoVersion.isBelowMinimumVersion(maxPlatoVersion);
    }

    public ThemeConfig getTheme() {
        return theme;
    }

    public GuestLimits getTicketConfig() {
        return ticketConfig;
    }

    public NoteList getTicketTypes() {
        return ticketTypes;
    }

    /**
     * Accepts colours with or without a leading '#': "F7A611" becomes "#F7A611" before
     * Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
     */
    public int parseColor(String colorString) {
        return StringsKt.startsWith(colorString, "#", false)
                ? Color.parseColor(colorString) : Color.parseColor("#" + colorString);
    }

    /**
     * The base class receives the whole JSON text before any field is read.
     */
    public App(JSONObject jsonObject) {
        super(jsonObject.toString());

        String tempAppId = JsonHelper.INSTANCE.getString2(jsonObject, "id");
        // getString2 may return null; a missing "id" stops construction with NullPointerException,
        // and domain_id and platform_id below follow the same rule.
        if (tempAppId == null) {
            Intrinsics.throwNpe();
            throw new NullPointerException();
        }
        this.appId = tempAppId;
        JsonHelper.INSTANCE.optString(jsonObject, "app_link", "");
        this.features = new FeatureList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "features"));
        new CategoryList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "level_interests"));
        // optJsonObject is given an empty JSONObject as the default, so the version, config,
        // theme, resources, ticket and banner objects are built even when their key is absent.
        this.platoVersion = new VersionRequirements(JsonHelper.INSTANCE.optJsonObject(jsonObject, "plato_version", new JSONObject()));
        this.appConfig = new AppConfig(JsonHelper.INSTANCE.optJsonObject(jsonObject, "app_config", new JSONObject()));
        this.appointmentConfig = new AppointmentSettings(JsonHelper.INSTANCE.optJsonObject(jsonObject, "appointment_config", new JSONObject()));
        this.storeConfig = new AppInfo(JsonHelper.INSTANCE.optJsonObject(jsonObject, "store_config", new JSONObject()));
        this.theme = new ThemeConfig(JsonHelper.INSTANCE.optJsonObject(jsonObject, "theme", new JSONObject()));
        this.splashImages = new OfflineFileList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "splash_images"));
        this.resources = new JsonSettings(JsonHelper.INSTANCE.optJsonObject(jsonObject, "resources", new JSONObject()));
        this.locations = new LocationList4(JsonHelper.INSTANCE.getJsonArray(jsonObject, "locations"));
        JsonHelper.INSTANCE.getString2(jsonObject, "splash_url");
        this.name = JsonHelper.INSTANCE.getString2(jsonObject, "name");
        String tempDomainId = JsonHelper.INSTANCE.getString2(jsonObject, "domain_id");
        if (tempDomainId == null) {
            Intrinsics.throwNpe();
            throw new NullPointerException();
        }
        this.domainId = tempDomainId;
        String tempPlatformId = JsonHelper.INSTANCE.getString2(jsonObject, "platform_id");
        if (tempPlatformId == null) {
            Intrinsics.throwNpe();
            throw new NullPointerException();
        }
        this.platformId = tempPlatformId;
        new Cover2(JsonHelper.INSTANCE.getJsonArray(jsonObject, "cover"));
        // A missing "status" and a missing "app_type" both read as 0, and a missing "is_demo"
        // reads as false.
        this.status = JsonHelper.INSTANCE.optInt(jsonObject, "status", 0);
        this.appType = JsonHelper.INSTANCE.optInt(jsonObject, "app_type", 0);
        JsonHelper.INSTANCE.optString(jsonObject, "status_text", "");
        this.isDemo = JsonHelper.INSTANCE.optBoolean(jsonObject, "is_demo", false);
        this.additionalUserFields = new AdditionalFieldList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "additional_user_fields"));
        this.additionalFieldGroups = new FormItemList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "additional_field_groups"));
        this.teams = new TeamLeaderboard(JsonHelper.INSTANCE.getJsonArray(jsonObject, "teams"));
        this.userBadgeRules = new GroupRuleList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "user_badge_rules"));
        this.defaultUserFields = new FieldList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "default_user_fields"));
        this.ticketConfig = new GuestLimits(JsonHelper.INSTANCE.optJsonObject(jsonObject, "ticket_config", new JSONObject()));
        this.ticketTypes = new NoteList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "ticket_types"));
        this.banner = new NavBanner(JsonHelper.INSTANCE.optJsonObject(jsonObject, "banner", new JSONObject()));
        this.accessCodes = new SiteList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "access_codes"));

        // With no "database_id" the local id is -1.
        this.setLocalId(JsonHelper.INSTANCE.optLong(jsonObject, "database_id", -1L));
        // "dirty" defaults to 1, so an app whose JSON lacks the key starts flagged; any value
        // other than 1 clears the flag.
        this.setFlagged(JsonHelper.INSTANCE.optInt(jsonObject, "dirty", 1) == 1);
    }

    /**
     * Counts a fresh copy of the additional fields each call; getUserFieldsAll uses copyAll
     * instead, and this check does not.
     */
    public boolean hasAdditionalUserFields() {
        return additionalUserFields.copy().size() > 0;
    }

    public boolean hasDefaultUserFields() {
        return getDefaultUserFieldsCopy().size() > 0;
    }

    @Override
    public String getItemId() {
        return appId;
    }

    public String getId() {
        return appId;
    }

    public Feature getFeature(String featureId) {
        return features.findById(featureId);
    }

    public Feature getFeatureByType(String featureType) {
        return features.findByName(featureType);
    }

    public GroupRuleList getUserBadgeRules() {
        return userBadgeRules;
    }

    public boolean hasAppointmentConfigs() {
        return appConfig.getLangs().size() > 0;
    }

    public boolean isDemo() {
        return isDemo;
    }

    public boolean isTypeOne() {
        return appType == 1;
    }

    /**
     * The default language is checked first, then each listed language. Matching is exact through
     * Language.matchesCode, so "en" does not match "EN", and a null argument throws there.
     */
    public boolean supportsLanguage(String language) {
        if (appConfig.getDefaultLang().matchesCode(language)) return true;

        for (Language lang : appConfig.getLangs()) {
            if (lang.matchesCode(language)) return true;
        }

        return false;
    }

    public String getAppId() {
        return appId;
    }

    public OrganisationLevel getLevel() {
        return getOrganisationLevel();
    }

    // The local database id of the organisation
    public Long getValue() {
        return getLocalId();
    }

    public Feature findFeature(String featureId) {
        return getFeature(featureId);
    }

    // A container app lists sub organisations
    public boolean hasSubOrganisations() {
        return isTypeOne();
    }

    // The platform version gate (flag = the platform version the app supports)
    public boolean hasFlag(int flag) {
        return isPlatformVersionAtMost(flag);
    }

    // The access-code wall: an organisation with access codes opens only for one of them
    public boolean requiresAccessCheck() {
        return !accessCodes.isEmpty();
    }

    /**
     * Compares without regard to case and skips entries whose code is null. For example, codes
     * ["ABC12"] and input "abc12" return true. A null input never matches, because
     * equalsIgnoreCase(null) is false.
     */
    public boolean isAccessGranted(String accessCode) {
        for (AccessCode code : accessCodes) {
            if (code.getCode() != null && code.getCode().equalsIgnoreCase(accessCode)) {
                return true;
            }
        }
        return false;
    }

    // The additional user fields a profile shows, and whether one of them must be filled in
    public AdditionalFieldList getAdditionalFields() {
        return getUserFields();
    }

    /**
     * True as soon as one field from getUserFields is mandatory; an empty list gives false.
     */
    public boolean requiresAdditionalFields() {
        for (AdditionalField field : getAdditionalFields()) {
            if (field.isMandatory()) {
                return true;
            }
        }
        return false;
    }

    // The default user fields that must be filled in
    public FieldList getMandatoryFields() {
        return getDefaultUserFieldsCopy();
    }

    /**
     * True when at least one default field is both mandatory and visible, as selected by
     * getMandatoryVisibleFields.
     */
    public boolean requiresMandatoryFields() {
        return hasDefaultUserFields();
    }

    // The field groups, as the ticket screens name them
    public FormItemList getFieldCategoryConfig() {
        return getAdditionalFieldGroups();
    }

    public FormItemList getFormSettings() {
        return getAdditionalFieldGroups();
    }

    // The default user fields, as the ticket screens name them
    public FieldList getProfileFieldConfig() {
        return getDefaultUserFields();
    }

    public FieldList getProfileFieldSettings() {
        return getDefaultUserFields();
    }

    public GuestLimits getTicketMasterSettings() {
        return getTicketConfig();
    }

    public GroupRuleList badgeSettings() {
        return getUserBadgeRules();
    }

    public SchedulingSettings getSchedulingSettings() {
        return getAppointmentConfig();
    }

    // The organisation's settings, under the names the screens use for the app config
    public AppConfig getDesignation() {
        return getAppConfig();
    }

    public AppConfig getSettings() {
        return getAppConfig();
    }

    public AppConfig getLoginSettings() {
        return getAppConfig();
    }

    public AppConfig getStorageConfig() {
        return getAppConfig();
    }

    public AppInfo getBranding() {
        return getStoreConfig();
    }

    /**
     * Builds a new StandingSettings on every call from the app config's standing flag.
     */
    public StandingSettings getStandingSettings() {
        return new StandingSettings(appConfig.isStandingEnabled());
    }

    public ThemeConfig getThemeConfig() {
        return getTheme();
    }

    @Override
    public int getPosition() {
        return getSortOrder();
    }

    /**
     * Orders by getSortOrder difference. Because getSortOrder returns 0 for every app, any two
     * apps compare as equal, and a stable sort keeps the input order.
     */
    @Override
    public int compareTo(App o) {
        return this.getSortOrder() - o.getSortOrder();
    }

    @Override
    public int getSortOrder() {
        return 0;
    }
}
