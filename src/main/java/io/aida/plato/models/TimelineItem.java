/*
 * Derives the generic component fields of a timeline entry from a few core ones: text, subtitle,
 * item type, icon, author and time. An implementation supplies those, and every date view here
 * returns getTime.
 */
package io.aida.plato.models;

import java.util.Date;

import io.aida.plato.components.likes.ComponentItem;

public interface TimelineItem extends Comparable<TimelineItem>, ComponentItem, TimelineContent {

    // ComponentItem's members, from the entry's own (a post's or poll's text is its description)
    @Override
    default String getDescription() {
        // Prefers the subtitle and falls back to the text when the subtitle is null.
        return getSubtitle() != null ? getSubtitle() : getText();
    }

    @Override
    default String getText() {
        return null;
    }

    @Override
    default String getType() {
        return getItemType();
    }

    @Override
    default Integer getSourceImageResId() {
        return getIconResId();
    }

    @Override
    default Integer getCount() {
        // Entries carry no count by default.
        return null;
    }

    @Override
    default String getName() {
        return getAuthor();
    }

    @Override
    default String getTitle() {
        return getText();
    }

    @Override
    default Date getCreatedAt() {
        return getTime();
    }

    // The date the timeline pages by
    default Date getDate() {
        return getTime();
    }

    @Override
    default Date getUpdatedAt() {
        return getTime();
    }
}
