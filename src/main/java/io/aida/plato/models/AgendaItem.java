/*
 * Builds a dated agenda entry from a JSON object and exposes it through the Session interface so
 * it can be listed and ordered with other sessions. The constructor reads the item id, the
 * optional feature id and the scheduled date. The title comes from a Presentation that callers
 * attach later with setPresentation, and it is empty until then. The day-level getters strip the
 * time from the scheduled date, while the time getters and the ordering use the full timestamp.
 * Tracks, location, attendance and header are always null.
 */
package io.aida.plato.models;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class AgendaItem
        extends FlaggedItem
        implements Session {

    private final String itemId;

    @Nullable
    private final String featureId;
    @NotNull
    private final Date scheduledDate;
    private Presentation presentation;

    /**
     * The whole JSON text goes to FlaggedItem first. If getString gives null for item_id, a
     * NullPointerException is thrown and no item is built. feature_id may stay null.
     */
    public AgendaItem(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());

        // user_id is read but not kept
        JsonHelper.INSTANCE.getString(jsonObject, "user_id");

        String itemId = JsonHelper.INSTANCE.getString(jsonObject, "item_id");
        if (itemId == null) {
            Intrinsics.throwNpe();
            throw null;

        } else {
            this.itemId = itemId;
            this.featureId = JsonHelper.INSTANCE.getString(jsonObject, "feature_id");
            // Every date getter in this class derives from this one value.
            this.scheduledDate = JsonHelper.INSTANCE.getEpochDate(jsonObject, "scheduled_date");
        }
    }

    @NotNull
    @Override
    public Date getDate() {
        // Rebuilds the date from year, month and day only, so the result is local midnight of the
        // scheduled day. For a schedule at 14:30, this returns 00:00 of that same day. A new Date
        // is made on each call.
        return new Date(this.scheduledDate.getYear(), this.scheduledDate.getMonth(), this.scheduledDate.getDate());

    }


    /**
     * Until this is called, getTitle returns an empty string. Once it is set, the presentation
     * must have a slideshow or getTitle throws.
     */
    public final void setPresentation(@NotNull Presentation presentation) {
        this.presentation = presentation;
    }

    @NotNull
    @Override
    public String getTitle() {
        String title;
        String slideshowTitle;
        // With no presentation the title is empty. With one, the slideshow's title is used, and a
        // null slideshow throws a NullPointerException.
        if (this.presentation != null) {
            Presentation currentPresentation = this.presentation;
            if (currentPresentation == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            Slideshow slideshow = currentPresentation.getSlideshow();
            if (slideshow == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            slideshowTitle = slideshow.getTitle();
        } else {
            slideshowTitle = "";
        }

        title = slideshowTitle;
        return title;
    }

    @Nullable
    @Override
    public Attendance getTracks() {
        return null;
    }

    @Nullable
    @Override
    public LocationItem getLocation() {
        return null;
    }

    @NotNull
    @Override
    public String getItemId() {
        return this.itemId;
    }

    @NotNull
    @Override
    public Date getStartDate() {
        // Start and end get the same midnight truncation as getDate, so at the day level both fall
        // on the same day.
        return new Date(this.scheduledDate.getYear(), this.scheduledDate.getMonth(), this.scheduledDate.getDate());
    }

    @NotNull
    @Override
    public Date getEndDate() {
        return new Date(this.scheduledDate.getYear(), this.scheduledDate.getMonth(), this.scheduledDate.getDate());
    }

    @Nullable
    @Override
    public SessionAttendance getAttendance() {
        return null;
    }

    @NotNull
    @Override
    public String getDisplayTitle() {
        // Same value as getTitle, so it also stays empty until setPresentation is called.
        return this.getTitle();
    }

    @NotNull
    @Override
    public Date getStartTime() {
        return this.scheduledDate;
    }

    @Override
    public int compareTo(@NotNull Session another) {
        // Orders by the full start timestamp, so two items on the same day still sort by time of
        // day. Equal timestamps give 0.
        return this.getStartTime().compareTo(another.getStartTime());
    }

    @Override
    public String getId() {
        return getItemId();
    }

    @Override
    public Date getEndTime() {
        // End time and creation time both return the scheduled Date field itself. A caller that
        // changes the returned Date changes this item.
        return this.scheduledDate;
    }

    @Override
    public Date getCreatedAt() {
        return this.scheduledDate;
    }

    @Override
    public TitledItem getHeader() {
        return null;
    }

    public final String getFeatureId() {
        return this.featureId;
    }

    @NotNull
    public final Date getScheduledDate() {
        return this.scheduledDate;
    }


}
