/*
 * Turns one comment's JSON into a timeline entry and keeps its text, id, author, net vote count
 * and time. It exposes these through the TimelineItem and Labeled views: the author's full name is
 * the user name, the text is the content and the id is the label. Every comment shows the same
 * default profile drawable and has no image URL or description. Equality and hashing use the id
 * alone, and comments sort newest first.
 */
package io.aida.plato.models

import com.thoughtworks.live2018.R
import io.aida.plato.util.json.JsonHelper
import org.json.JSONObject
import java.util.Date

class Comment(jsonObject: JSONObject) : JsonModel(jsonObject.toString()), TimelineItem, Labeled {

    override val text: String = JsonHelper.optString(jsonObject, "text", "")

    override val id: String = JsonHelper.optString(jsonObject, "id", "")

    val user: User = User(JsonHelper.optJsonObject(jsonObject, "user", JSONObject()))

    init {
        // up_votes and down_votes are read but not kept
        JsonHelper.optInt(jsonObject, "up_votes", 0)
        JsonHelper.optInt(jsonObject, "down_votes", 0)
    }

    val netVotes: Int = JsonHelper.optInt(jsonObject, "net_votes", 0)

    override val time: Date = JsonHelper.getEpochDate(jsonObject, "time")

    override val userName: String
        get() = user.fullName

    override val timestamp: Date
        get() = time

    override val imageResId: Int?
        get() = R.drawable.profile_default

    override val imageUrl: String?
        get() = null

    override val type: String
        get() = typeName

    override val content: String
        get() = text

    override val description: String?
        get() = null

    override val label: String
        get() = id

    /**
     * The result depends only on id, so two comments with the same id are equal even if their text
     * or time differ. This matches hashCode.
     */
    override fun equals(obj: Any?): Boolean {
        var retVal = false

        if (this === obj) {
            retVal = true
        } else if (this.id != null && obj is Comment) {
            retVal = this.id == obj.id
        }

        return retVal
    }

    override fun hashCode(): Int {
        val prime = 31
        var hash = 1
        // The hash is built from id alone, which keeps it consistent with equals.
        hash = prime * hash + this.id.hashCode()
        return hash
    }

    /**
     * Orders by time, latest first. If this comment is at 10:00 and the other is at 11:00,
     * before() holds and 1 is returned, so this one sorts after. Comparing with any non-Comment
     * item throws.
     */
    override fun compareTo(other: TimelineItem): Int {
        if (other is Comment) {
            val item = other as Comment
            return if (time == item.time) 0 else if (time.before(item.time)) 1 else -1
        } else {
            throw RuntimeException("Incompatible comparison")
        }
    }

    companion object {
        /**
         * The same type string is returned by typeName, getTypeName, typeName() and commentType().
         */
        private var typeName = "Comment"

        fun getTypeName(): String {
            return typeName
        }

        fun typeName(): String = getTypeName()

        fun commentType(): String = getTypeName()
    }
}
