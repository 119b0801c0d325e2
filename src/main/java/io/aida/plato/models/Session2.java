/*
 * Builds an agenda session from JSON in the constructor. The id is required, and the optional
 * parts are either left null (location, image) or filled with empty defaults (document, tracks,
 * speakers, attendees). Sessions sort by start time, and the track list serves as both
 * getAttendance() and getTracks(). featureId is the one mutable field, set from JSON and
 * replaceable through setFeatureId. The Companion gives the type name "Session".
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.DateUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

// A session of an agenda
public final class Session2 extends JsonModel implements Session {

    /**
     * The type name shared by postType and Companion.getType().
     */
    private static String typeName = "Session";

    public static final String postType = typeName;

    public static final Companion Companion = new Companion(null);

    private final String id;
    private final String title;
    private final String description;
    private final Date startTime;
    private final Date endTime;
    private final LocationItem location;
    private final Attendance tracks;
    private final UserList speakers;
    private final UserList attendees;
    private final Document document;
    private final Link image;
    private final String color;
    /**
     * The only field that is not final, so setFeatureId can reassign it after construction.
     */
    private String featureId;

    public Session2(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        // The id is required. If getString gives null, throwNpe throws a NullPointerException and
        // no session is built.
        String id = JsonHelper.INSTANCE.getString(json, "id");
        if (id == null) {
            Intrinsics.throwNpe();
        }
        this.id = id;
        this.title = JsonHelper.INSTANCE.optString(json, "title", "");
        this.description = JsonHelper.INSTANCE.optString(json, "description", "");
        // Both times come from the ISO strings through DateUtils.parseIsoTimestamp. Whatever that
        // returns for a bad or missing string ends up in the fields and reaches compareTo.
        this.startTime = DateUtils.parseIsoTimestamp(JsonHelper.INSTANCE.getString(json, "start_time"));
        this.endTime = DateUtils.parseIsoTimestamp(JsonHelper.INSTANCE.getString(json, "end_time"));
        JSONObject locationJson = JsonHelper.INSTANCE.getJsonObject(json, "location");
        // With no location object, the location stays null, and callers must handle that.
        this.location = locationJson != null ? new LocationItem(locationJson) : null;
        this.tracks = new Attendance(JsonHelper.INSTANCE.getJsonArray(json, "tracks"));
        this.speakers = new UserList(JsonHelper.INSTANCE.getJsonArray(json, "speakers"));
        this.attendees = new UserList(JsonHelper.INSTANCE.getJsonArray(json, "attendees"));
        // A missing document is built from an empty object, so document is never null and
        // hasPresentation() can call it without a check.
        this.document = new Document(JsonHelper.INSTANCE.optJsonObject(json, "document", new JSONObject()));
        JSONObject imageJson = JsonHelper.INSTANCE.getJsonObject(json, "image");
        // Unlike document, a missing image stays null.
        this.image = imageJson != null ? new Link(imageJson) : null;
        this.color = JsonHelper.INSTANCE.getString(json, "color");
        this.featureId = JsonHelper.INSTANCE.getString(json, "feature_id");
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getItemId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    // The day of the session
    @Override
    public Date getDate() {
        // Returns the start day through getStartDay(), not the raw startTime.
        return getStartDay();
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    @Override
    public Date getCreatedAt() {
        // A session has no creation time of its own, so its start time stands in for it.
        return startTime;
    }

    @Override
    public Attendance getAttendance() {
        return tracks;
    }

    @Override
    public Attendance getTracks() {
        return tracks;
    }

    // The first track, shown as the session's badge
    public final ColoredTitle getTrack() {
        // Gives the first track, or null when the list is empty. For example, tracks [A, B] show
        // A.
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    @Override
    public LocationItem getLocation() {
        return location;
    }

    @Override
    public TitledItem getHeader() {
        // Sessions have no header, so any caller of getHeader() must accept null.
        return null;
    }

    public final UserList getSpeakers() {
        return speakers;
    }

    public final UserList attendees() {
        return attendees;
    }

    public final Document getDocument() {
        return document;
    }

    /**
     * True only when the document's URL is non-empty. Because an empty document is built for
     * missing JSON, this is false in that case.
     */
    public final boolean hasPresentation() {
        return StringUtils.isNotEmpty(document.getDocumentUrl());
    }

    public final Link getImage() {
        return image;
    }

    public final String getColor() {
        return color;
    }

    public final String getFeatureId() {
        return featureId;
    }

    public final void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    @Override
    public int compareTo(Session another) {
        // Ascending by start time, so an earlier session sorts first.
        return this.getStartTime().compareTo(another.getStartTime());
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getType() {
            return typeName;
        }
    }
}
