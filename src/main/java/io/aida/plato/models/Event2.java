/*
 * Models a scheduled event parsed from a JSON object. Identity and title are required, while
 * description, location, category and feature selection id may be absent. The constructor also
 * parses ISO start and end timestamps, speakers, cover and the RSVP block, and after that every
 * field except featureSelectionId is fixed. The day accessors strip the time of day from the
 * stored timestamps, compareTo orders by start time, and getSearchText joins title and description
 * for text search. The Companion, entityType and typeName all expose the same type name "Event".
 */
package io.aida.plato.models;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.DateUtils;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Event2 extends JsonModel implements EventItem {

    public static final Companion Companion;
    
    /**
     * Returned by entityType, typeName and Companion.getType.
     */
    private static String TYPE_NAME = "Event";
    
    @NotNull private final String identity;
    
    @NotNull private final String title;
    
    @Nullable private final String description;
    
    @Override
    @Nullable
    public LocationItem getLocation() {
        return this.location;
    }
    
    @Nullable private final LocationItem location;
    
    @Override
    @Nullable
    public Event3 getCategory() {
        return this.category;
    }
    
    @Nullable private final Event3 category;
    
    @NotNull private final Date startTime;
    
    @NotNull private final Date endTime;
    
    @NotNull private final Attendance notes;
    
    @NotNull private final UserList speakers;
    
    private final int maxRsvps;
    
    @NotNull private final UserList rsvps;
    
    private final int totalRsvps;
    
    @NotNull private final Cover2 cover;
    
    /**
     * The only mutable field: setFeatureSelectionId can replace the value parsed from
     * feature_selection_id, and getFeatureId reads it back.
     */
    @Nullable private String featureSelectionId;
    
    @Override
    @NotNull
    public Attendance getNotes() {
        return this.notes;
    }
    
    /**
     * Rebuilds a Date from the start time's year, month and day, which gives local midnight of
     * that day. Example: a start at 14:30 yields 00:00 of the same day. getYear's offset from 1900
     * is what this Date constructor expects, so the year comes out unchanged.
     */
    @Override
    @NotNull
    public Date getStartDay() {
        return new Date(this.getStartTime().getYear(), this.getStartTime().getMonth(), this.getStartTime().getDate());
    }
    
    @NotNull
    public final Cover2 getCover() {
        return this.cover;
    }
    
    @Nullable
    public final String getDescription() {
        return this.description;
    }
    
    @Nullable
    public final String getFeatureSelectionId() {
        return this.featureSelectionId;
    }
    
    public final int getMaxRsvps() {
        return this.maxRsvps;
    }
    
    @NotNull
    public final UserList getSpeakers() {
        return this.speakers;
    }
    
    /**
     * Orders by startTime only, so two events that start at the same instant compare as 0 even if
     * their titles or end times differ.
     */
    @Override
    public int compareTo(Session another) {
        return this.getStartTime().compareTo(another.getStartTime());
    }
    
    public final void setFeatureSelectionId(@Nullable String featureSelectionId) {
        this.featureSelectionId = featureSelectionId;
    }
    
    @Override
    @NotNull
    public String getTitle() {
        return this.title;
    }
    
    @NotNull
    public final String getIdentity() {
        return this.identity;
    }
    
    @NotNull
    public final UserList getRsvps() {
        return this.rsvps;
    }
    
    public final int getTotalRsvps() {
        return this.totalRsvps;
    }

    @Override
    @NotNull
    public Date getEndDay() {
        return new Date(this.getEndTime().getYear(), this.getEndTime().getMonth(), this.getEndTime().getDate());
    }

    @Override
    @NotNull
    public Date getEndTime() {
        return this.endTime;
    }

    /**
     * Title and description are appended with no separator. Example: title "Keynote" and
     * description "Welcome" give "KeynoteWelcome", and a null description gives just "Keynote".
     */
    @Override
    @NotNull
    public String getSearchText() {
        StringBuilder builder = new StringBuilder().append(this.getTitle());
        String description = this.description;

        if (description == null) {
            return builder.toString();
        }

        return builder.append(description).toString();
    }

    @Override
    @NotNull
    public Date getStartTime() {
        return this.startTime;
    }

    public Event2(@NotNull final JSONObject json) {
        super(json.toString());
        String value = JsonHelper.INSTANCE.getString(json, "identity");

        // identity is required: a null from getString aborts construction with a
        // NullPointerException. title below is checked the same way.
        if (value == null) {
            Intrinsics.throwNpe();
        }

        this.identity = value;

        String description = JsonHelper.INSTANCE.getString(json, "description");
        this.description = description;
        JSONArray speakers = JsonHelper.INSTANCE.getJsonArray(json, "speakers");
        this.speakers = new UserList(speakers);
        JSONArray cover = JsonHelper.INSTANCE.getJsonArray(json, "cover");
        this.cover = new Cover2(cover);
        String featureSelectionId = JsonHelper.INSTANCE.getString(json, "feature_selection_id");
        this.featureSelectionId = featureSelectionId;
        value = JsonHelper.INSTANCE.getString(json, "title");

        if (value == null) {
            Intrinsics.throwNpe();
        }

        this.title = value;
        // notes is never read from the JSON; each event starts with its own new Attendance.
        this.notes = new Attendance();

        Date date = DateUtils.parseIsoTimestamp(JsonHelper.INSTANCE.getString(json, "start_time"));
        this.startTime = date;
        date = DateUtils.parseIsoTimestamp(JsonHelper.INSTANCE.getString(json, "end_time"));
        this.endTime = date;

        // location
        LocationItem location = null;
        // location is built only when a location object is present. The second lookup's null check
        // guards the argument to the LocationItem constructor. category below follows the same
        // steps.
        if(JsonHelper.INSTANCE.getJsonObject(json, "location") == null) {
            location = null;
        } else {
            JSONObject locationJson = JsonHelper.INSTANCE.getJsonObject(json, "location");

            if (locationJson == null) {
                Intrinsics.throwNpe();
            }
            location = new LocationItem(locationJson);
        }
        this.location = location;

        // category
        Event3 category = null;
        if(JsonHelper.INSTANCE.getJsonObject(json, "category") == null) {
            category = null;
        } else {
            JSONObject categoryJson = JsonHelper.INSTANCE.getJsonObject(json, "category");

            if (categoryJson == null) {
                Intrinsics.throwNpe();
            }
            category = new Event3(categoryJson);
        }
        this.category = category;

        // rsvps
        JSONObject event_rsvps = JsonHelper.INSTANCE.optJsonObject(json, "event_rsvps", new JSONObject());
        // max_rsvps is passed to optInt with -1 as its fallback. total and rsvps come from the
        // nested event_rsvps object, which is itself replaced by an empty JSONObject when absent.
        this.maxRsvps = JsonHelper.INSTANCE.optInt(json, "max_rsvps", -1);
        this.totalRsvps = JsonHelper.INSTANCE.optInt(event_rsvps, "total", 0);
        JSONArray rsvpsArr = JsonHelper.INSTANCE.getJsonArray(event_rsvps, "rsvps");
        this.rsvps = new UserList();
        int i = 0;

        // Each RSVP entry must be a JSON object, or construction fails with a
        // NullPointerException. Only the entry's user sub-object is kept, and an empty JSONObject
        // is passed to User when user is missing.
        for(int length = rsvpsArr.length(); i < length; ++i) {
            UserList rsvpList = this.rsvps;
            JSONObject rsvpJson = JsonHelper.INSTANCE.getJsonObjectAt(rsvpsArr, i);

            if (rsvpJson == null) {
                Intrinsics.throwNpe();
            }

            JSONObject user = JsonHelper.INSTANCE.optJsonObject(rsvpJson, "user", new JSONObject());
            rsvpList.add(new User(user));
        }
    }

    public static String entityType() {
        return TYPE_NAME;
    }

    public static String typeName() {
        return TYPE_NAME;
    }

    /**
     * Gives the same value as getFeatureSelectionId, including null.
     */
    public final String getFeatureId() {
        return getFeatureSelectionId();
    }

    public static final class Companion {
        @NotNull
        public final String getType() {
            return Event2.TYPE_NAME;
        }
        
        private Companion() {
        }
        
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    static {
        TYPE_NAME = "Event";
        Companion = new Event2.Companion((DefaultConstructorMarker)null);
        TYPE_NAME = "Event";
    }


}
