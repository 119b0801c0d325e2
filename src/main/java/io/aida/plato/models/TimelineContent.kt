package io.aida.plato.models

import java.util.Date

// The members of a timeline entry as properties, so that Kotlin entries (Comment) can override them;
// TimelineItem joins them with ComponentItem. Entries give a member under one of several names: each
// name falls back to the next.
interface TimelineContent {
    val id: String
    val time: Date
    val imageUrl: String?
    val description: String?
    val text: String?

    val subtitle: String?
        get() = null
    /**
     * Falls back to text.
     */
    val content: String?
        get() = text
    val userName: String?
        get() = null
    val author: String?
        get() = userName
    val imageResource: Int?
        get() = null
    /**
     * iconResId falls to imageResId, then to imageResource, which is null unless overridden.
     */
    val imageResId: Int?
        get() = imageResource
    val iconResId: Int?
        get() = imageResId
    /**
     * The runtime class's simple name, e.g. "Comment" for a Comment; type reads it too.
     */
    val itemType: String
        get() = javaClass.simpleName
    val type: String
        get() = itemType
    val displayTime: Date
        get() = time
    val timestamp: Date
        get() = displayTime
    /**
     * displayDate, timestamp and displayTime all end at time unless one of them is overridden.
     */
    val displayDate: Date
        get() = timestamp
    val link: String?
        get() = null
    /**
     * Defaults to the id.
     */
    val key: String?
        get() = id
}
