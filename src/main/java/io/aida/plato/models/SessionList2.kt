/*
 * A list of Media that sorts itself by Media's natural order when it is built from JSON or copied
 * from a collection. Title filtering returns a new list that keeps the existing order.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonHelper
import org.json.JSONArray
import java.util.Collections

class SessionList2 : ArrayList<Media> {

    /**
     * Starts empty and is not sorted; items added later keep insertion order.
     */
    constructor() {}

    constructor(collection: Collection<Media>) : super(collection) {
        Collections.sort(this)
    }

    constructor(post: JSONArray) : super() {
        for (i in 0..post.length() - 1) {
            val sessionObject = JsonHelper.getJsonObjectAt(post, i)
            // A null entry in the array throws here.
            add(Media(sessionObject!!))
        }
        Collections.sort(this)
    }

    fun copy(): SessionList2 {
        return SessionList2(this)
    }

    /**
     * The match is a case-insensitive substring test, so an empty query keeps every session. A
     * session with a null title throws.
     */
    fun filterByTitle(query: String): SessionList2 {
        val filteredSessions = SessionList2()

        for (oneSession in this) {
            if (oneSession.title!!.lowercase().contains(query.lowercase())) {
                filteredSessions.add(oneSession)
            }
        }
        return filteredSessions
    }
}
