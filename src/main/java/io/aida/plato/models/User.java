/*
 * Builds a user profile from JSON: identity, names and contact details, points, groups, badges,
 * tickets, sessions, events, companies, locations and free-form additional fields, all read once
 * in the constructor. Beyond getters, it answers profile questions: whether mandatory and
 * additional fields are filled, whether the user belongs to a group, and whether a badge rule or a
 * set of field conditions matches. Rule checks compare values case-insensitively. They read
 * additional fields from the stored additional_fields object and other fields by re-parsing the
 * model's JSON. It also formats the authorization header from the id and authentication token.
 */
package io.aida.plato.models;

import kotlin.text.StringsKt;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class User extends JsonModel implements Authorizable {

    public static final class Companion {
        private Companion() {
        }

        public final String getTypeName() {
            return User.typeName;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    private final Tile badge;
    private final BadgeList badges;
    private final String about;
    private final JSONObject additionalFields;
    private final String authenticationToken;
    /**
     * Set to -1 when the key is missing, which keeps an absent value apart from a real 0.
     */
    private final int appointmentCredits;
    private final CalendarIndex events;
    private final boolean admin;
    private final SortedCommentList companies;
    private final Date dateOfBirth;
    private final GroupList groups;
    private final LocationItem homeLocation;
    private final LocationList4 locations;
    private final String firstName;
    private final String lastName;
    private final String company;
    private final String email;
    private final String designation;
    private final String phone;
    private final String assistantPhone;
    private final String id;
    /**
     * Stays null when the key is absent, hence Integer and not int.
     */
    private final Integer rank;
    private final String photoUrl;
    private final int monthlyPoints;
    private final int points;
    private final int redeemedPoints;
    private final CategoryItem standing;
    private final String status;
    private final SiteList tickets;
    private final Total score;
    private final SessionList sessions;
    /**
     * Defaults to true when the key is missing, unlike admin, which defaults to false.
     */
    private final boolean confirmed;

    public User(JSONObject json) {
        super(json.toString());

        // A missing id throws NullPointerException. Fields read with optString fall back to an
        // empty string, while those read with getString may be null.
        String inflatedId = JsonHelper.INSTANCE.getString(json, "id");
        if (inflatedId == null) throw new NullPointerException();
        id = inflatedId;

        firstName = JsonHelper.INSTANCE.optString(json, "first_name", "");
        lastName = JsonHelper.INSTANCE.getString(json, "last_name");
        email = JsonHelper.INSTANCE.getString(json, "email");
        status = JsonHelper.INSTANCE.getString(json, "status");

        JsonHelper.INSTANCE.getString(json, "gender");
        company = JsonHelper.INSTANCE.optString(json, "company", "");
        designation = JsonHelper.INSTANCE.optString(json, "designation", "");

        JsonHelper.INSTANCE.getString(json, "fb_id");
        phone = JsonHelper.INSTANCE.getString(json, "phone");
        assistantPhone = JsonHelper.INSTANCE.optString(json, "assistant_phone", "");
        about = JsonHelper.INSTANCE.getString(json, "about");
        JsonHelper.INSTANCE.getString(json, "external_id");
        JsonHelper.INSTANCE.getString(json, "salutation");
        authenticationToken = JsonHelper.INSTANCE.getString(json, "authentication_token");

        photoUrl = JsonHelper.INSTANCE.getString(json, "photo_url");

        // Point counters default to 0 when absent.
        points = JsonHelper.INSTANCE.optInt(json, "points", 0);
        redeemedPoints = JsonHelper.INSTANCE.optInt(json, "redeemed_points", 0);
        monthlyPoints = JsonHelper.INSTANCE.optInt(json, "monthly_points", 0);
        JsonHelper.INSTANCE.optInt(json,  "login_status", 0);

        // standing and badge are null when their objects are missing; each object is looked up
        // twice, once to test and once to build.
        standing = (JsonHelper.INSTANCE.getJsonObject(json, "standing") == null)
                ? null : new CategoryItem(JsonHelper.INSTANCE.getJsonObject(json, "standing"));
        badge = (JsonHelper.INSTANCE.getJsonObject(json, "badge") == null)
                ? null : new Tile(JsonHelper.INSTANCE.getJsonObject(json, "badge"));

        // score falls back to an empty object, so a Total is always built and getPointsLabel has
        // something to read.
        JSONObject jsonTotal = JsonHelper.INSTANCE.optJsonObject(json, "score", new JSONObject());
        score = new Total(jsonTotal);

        JSONArray jsonGroups = JsonHelper.INSTANCE.getJsonArray(json, "groups");
        groups = new GroupList(jsonGroups);

        JSONArray jsonBadges = JsonHelper.INSTANCE.getJsonArray(json, "badges");
        badges = new BadgeList(jsonBadges);

        JSONArray jsonTickets = JsonHelper.INSTANCE.getJsonArray(json, "tickets");
        tickets = new SiteList(jsonTickets);

        JSONArray jsonSessions = JsonHelper.INSTANCE.getJsonArray(json, "sessions");
        sessions = new SessionList(jsonSessions);

        JSONArray jsonEvents = JsonHelper.INSTANCE.getJsonArray(json, "events");
        events = new CalendarIndex(jsonEvents);

        JSONArray jsonCategories = JsonHelper.INSTANCE.getJsonArray(json, "job_categories");
        JobCategoryList categories = new JobCategoryList(jsonCategories);

        JSONArray jsonCompanies = JsonHelper.INSTANCE.getJsonArray(json, "companies");
        companies = new SortedCommentList(jsonCompanies);

        admin = JsonHelper.INSTANCE.optBoolean(json, "is_admin", false);

        confirmed =  JsonHelper.INSTANCE.optBoolean(json, "confirmed", true);
        dateOfBirth = JsonHelper.INSTANCE.getDate(json, "date_of_birth");

        JSONArray jsonLocations = JsonHelper.INSTANCE.getJsonArray(json, "locations");
        locations = new LocationList4(jsonLocations);

        appointmentCredits = JsonHelper.INSTANCE.optInt(json, "appointment_credits", -1);
        additionalFields = JsonHelper.INSTANCE.optJsonObject(json, "additional_fields", new JSONObject());
        rank  = JsonHelper.INSTANCE.getIntOrNull(json, "rank");

        // A missing home_location and an explicitly empty object both leave homeLocation null;
        // only a non-empty object is parsed into a LocationItem.
        JSONObject location = JsonHelper.INSTANCE.optJsonObject(json, "home_location", new JSONObject());
        homeLocation = (location.length() == 0) ? null : new LocationItem(JsonHelper.INSTANCE.getJsonObject(json, "home_location"));

        // Runs last, once every field is set, so each company entry receives this user fully built
        // in its user list.
        for (Company company : companies) {
            company.getUsers().add(this);
        }
    }

    /**
     * Parses the JSON text from getJson() again on each call and reads a top-level key, so rules
     * can reach keys that were never copied into fields.
     */
    private String getStringFromJson(String key) {
        JSONObject json = JsonHelper.INSTANCE.parseJsonObject(getJson());
        return JsonHelper.INSTANCE.getString(json, key);
    }

    public final JSONObject getAdditionalFields() {
        return this.additionalFields;
    }

    public final int getAppointmentCredits() {
        return this.appointmentCredits;
    }

    public final String getAssistantPhone() {
        return this.assistantPhone;
    }

    /**
     * Returns earned minus redeemed points as text: 120 and 20 give "100". The result is negative
     * when more was redeemed than earned.
     */
    public final String getPointsBalance() {
        return String.valueOf(this.points - this.redeemedPoints);
    }

    public final BadgeList getBadges() {
        return this.badges;
    }

    public final SortedCommentList getCompanies() {
        return this.companies;
    }

    public final String getCompany() {
        return this.company;
    }

    public final Date getDateOfBirth() {
        return this.dateOfBirth;
    }

    public final String getDesignation() {
        return this.designation;
    }

    public final String getEmail() {
        return this.email;
    }

    public final CalendarIndex getEvents() {
        return this.events;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final GroupList getGroups() {
        return this.groups;
    }

    public final LocationItem getHomeLocation() {
        return this.homeLocation;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final int getMonthlyPoints() {
        return this.monthlyPoints;
    }

    /**
     * Joins the first and last name with a space only when the last name is not blank, then trims.
     * "Ana" and "Lee" give "Ana Lee", "Ana" with a blank last name gives "Ana", and an empty first
     * name with "Lee" gives "Lee" once the leading space is trimmed.
     */
    public final String getFullName() {
        String str = this.firstName;
        if (StringUtils.isNotBlank(this.lastName)) {
            str = str + " " + this.lastName;
        }
        if (str == null) {
            throw new NullPointerException("null cannot be cast to non-null type kotlin.CharSequence");
        }
        CharSequence trim = str.trim();
        return "" + trim;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final String getImageUrl() {
        return getPhotoUrl();
    }

    public final String getPhotoUrl() {
        return this.photoUrl;
    }

    public final int getPoints() {
        return this.points;
    }

    public final Integer getRank() {
        return this.rank;
    }

    public final int getRedeemedPoints() {
        return this.redeemedPoints;
    }

    public final LocationList4 getLocations() {
        return this.locations;
    }

    public final Tile getBadge() {
        return this.badge;
    }

    // The profile checks under the names the splash flow uses: the mandatory additional fields and the
    // mandatory default fields are filled in
    public final boolean isInGroup(AdditionalFieldList additionalUserFields) {
        return hasFilledAdditionalFields(additionalUserFields);
    }

    public final boolean matchesAllRules(FieldList mandatoryUserFields) {
        return hasMandatoryFields(mandatoryUserFields);
    }

    /**
     * Counts the user's groups whose id equals the given group's id, using a null-safe comparison;
     * one match is enough for true.
     */
    public final boolean isInGroup(Attendee group) {
        int attIndex = 0;
        for (Attendee attendee : this.groups) {
            if (Intrinsics.areEqual(attendee.getId(), group.getId())) {
                attIndex++;
            }
        }
        return 0 < attIndex;
    }

    /**
     * Only mandatory fields are checked, and the first blank one returns false; an absent value
     * reads as blank. An empty field list gives true.
     */
    public final boolean hasFilledAdditionalFields(AdditionalFieldList additionalUserFields) {
        for (AdditionalField field : additionalUserFields) {
            if (field.isMandatory() && StringUtils.isBlank(getAdditionalField(field.getId()))) {
                return false;
            }
        }
        return true;
    }


    public final SessionList getSessions() {
        return this.sessions;
    }

    /**
     * A missing key yields an empty string, never null, so callers can test the result with
     * isBlank.
     */
    public final String getAdditionalField(String attributeId) {
        return JsonHelper.INSTANCE.optString(this.additionalFields, attributeId, "");
    }

    // The user's standing, shown with what the user posts
    public final CategoryItem getConnectAttendance() {
        return getStanding();
    }

    public final CategoryItem getStanding() {
        return this.standing;
    }

    /**
     * Same membership test as isInGroup(Attendee), but against a raw id; Invitation.isVisibleTo
     * relies on it.
     */
    public final boolean hasGroupId(String groupId) {
        int attIndex = 0;
        for (Attendee attendee : this.groups) {
            if (Intrinsics.areEqual(attendee.getId(), groupId)) {
                attIndex++;
            }
        }
        return 0 < attIndex;
    }

    public final String getStatus() {
        return this.status;
    }

    public final SiteList getTickets() {
        return this.tickets;
    }

    /**
     * Uses the score total, not the points field: a total of 250 gives "250 Points".
     */
    public final String getPointsLabel() {
        Object[] objArr = new Object[1];
        objArr[0] = String.valueOf(this.score.getTotal());
        String format = String.format("%s Points", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return format;
    }

    public final boolean isAdmin() {
        return this.admin;
    }

    /**
     * Phone confirmation is read from the same confirmed flag, which defaults to true.
     */
    public final boolean isPhoneConfirmed() {
        return isConfirmed();
    }

    public final boolean isConfirmed() {
        return this.confirmed;
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public String getAuthHeader() {
        // With id 42 and token t1 the header is Token token="U:42:t1"; String.format writes a null
        // token as the text null.
        Object[] objArr = new Object[2];
        objArr[0] = this.id;
        objArr[1] = this.authenticationToken;
        String format = String.format("Token token=\"U:%s:%s\"", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return format;
    }

    /**
     * True when any of the user's groups reports isMeetingRequestVisible; with no groups it is
     * false.
     */
    public final boolean isGroupAdmin() {
        int admin = 0;
        for (Attendee attendee : this.groups) {
            if (attendee.isMeetingRequestVisible()) {
                admin++;
            }
        }
        return 0 < admin;
    }

    public final String getAbout() {
        return this.about;
    }

    /**
     * Each flagged profile field is checked against the matching stored value, and the first blank
     * one returns false; date of birth only needs to be non-null. An empty list gives true.
     */
    public final boolean hasMandatoryFields(FieldList mandatoryUserFields) {
        for (ProfileField mandatoryField : mandatoryUserFields) {
            if (mandatoryField.isPhone() && StringUtils.isBlank(phone)) return false;
            if (mandatoryField.isLastName() && StringUtils.isBlank(lastName)) return false;
            if (mandatoryField.isCompany() && StringUtils.isBlank(company)) return false;
            if (mandatoryField.isAbout() && StringUtils.isBlank(about)) return false;
            if (mandatoryField.isStatus() && StringUtils.isBlank(status)) return false;
            if (mandatoryField.isDateOfBirth() && (dateOfBirth == null)) return false;
            if (mandatoryField.isDesignation() && StringUtils.isBlank(designation)) return false;
        }
        return true;
    }

    public final boolean canAssignBadge(User other, GroupRuleList userBadgeRules) {
        return qualifiesForBadge(other, userBadgeRules);
    }

    // Badges

    public final boolean qualifiesForBadge(User other, GroupRuleList userBadgeRules) {
        Intrinsics.checkParameterIsNotNull(other, "user");
        Intrinsics.checkParameterIsNotNull(userBadgeRules, "userBadgeRules");

        for (GroupRule rule : userBadgeRules) {
            if (!rule.getFromGroup().isVisibleTo(this)  || !rule.getToGroup().isVisibleTo(other)) { continue; }
            if (rule.getComparison() == null) return true;
            if (matchesBadgeRule(rule.getComparison(), other)) return true;
        }
        return false;
    }

    /**
     * Compares one field of both users case-insensitively, so "Sales" and "sales" match. A blank
     * value on this user returns false, so two users who both lack the field never match.
     */
    private boolean matchesBadgeRule(FieldCondition comparison, User other) {
        // Additional fields are looked up by name without their prefix in additional_fields; other
        // fields are read from the raw JSON in the else branch.
        if (comparison.isAdditionalField()) {
            String field = comparison.getFieldNameWithoutPrefix();

            String othersValue = other.getAdditionalField(field);
            String currentusersValue = this.getAdditionalField(field);
            if (StringUtils.isBlank(currentusersValue)) return false;

            return  StringsKt.equals(currentusersValue, othersValue, true);
        }
        else {
            String field = comparison.getFieldName();

            String currentUserValue = this.getStringFromJson(field);
            if (StringUtils.isBlank(currentUserValue)) return false;

            String otherUserValue = other.getStringFromJson(field);
            return StringsKt.equals(currentUserValue, otherUserValue, true);
        }
    }

    /**
     * Every condition must match, and the first mismatch stops the loop; an empty list gives true.
     */
    public final boolean matchesAllRules(LocationList2 rules) {
        Intrinsics.checkParameterIsNotNull(rules, "rules");

        for (FieldCondition rule: rules) {
            if (!matchesRule(rule)) return false;
        }
        return true;
    }

    /**
     * Compares the rule's value with this user's value, ignoring case. Unlike matchesBadgeRule,
     * there is no blank check, so blank values are compared like any others.
     */
    private boolean matchesRule(FieldCondition rule) {
        if (rule.isAdditionalField()) {
            String fieldName = rule.getFieldNameWithoutPrefix();
            String fieldValue = this.getAdditionalField(fieldName);

            return (StringsKt.equals(rule.getValue(), fieldValue, true));
        } else {
            String fieldName = rule.getFieldName();
            String ruleValue = rule.getValue();
            String fieldValue = getStringFromJson(fieldName);

            return StringsKt.equals(ruleValue, fieldValue, true);
        }
    }

    private static String typeName;

    public static String typeName() {
        return typeName;
    }
    public static final Companion Companion;

    public static final String entityName = "User";

    // The avatar and the name shown with it
    public final String getAvatarUrl() {
        return getPhotoUrl();
    }

    // The avatar and the name again, under the names the session questions use
    public final String getDefaultUserFieldsCopy() {
        return getPhotoUrl();
    }

    public final String getDefaultUserFields() {
        return getFullName();
    }

    public final String avatarUrl() {
        return getPhotoUrl();
    }

    public final String displayName() {
        return getFullName();
    }

    public final String getDisplayName() {
        return getFullName();
    }

    // What the user shares with others, as their groups allow it
    public final GroupList getPrivacy() {
        return getGroups();
    }

    static {
        // The class initializer sets the type name before Companion is created, so
        // Companion.getTypeName and typeName() both return "User" once the class is loaded.
        User.typeName = "User";
        Companion = new Companion(null);
        User.typeName = "User";
    }

}
