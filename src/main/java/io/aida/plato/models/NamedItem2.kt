/*
 * Holds an id, a name and an optional image URL read from JSON, sorts by the name's first letter
 * and matches filters against the name.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import org.json.JSONObject

public class NamedItem2(json: JSONObject) : JsonModel(json.toString()), Comparable<NamedItem2>, StringMatcher {

    val id: String
    val name: String
    val imageUrl: String?

    init {
        this.id = JsonHelper.getString2(json, "id")!!
        this.name = JsonHelper.getString2(json, "name")!!
        this.imageUrl = JsonHelper.getString2(json, "image_url")
    }

    override fun compareTo(another: NamedItem2): Int {
        // Compare by first character
        val firstChar = this.name.uppercase()[0]
        val secondChar = another.name.uppercase()[0]
        return if (firstChar == secondChar) {
            0
        } else if (firstChar < secondChar) {
            -1
        } else {
            1
        }
    }

    override fun matches(filter: String): Boolean {
        if (StringUtils.isBlank(filter)) {
            return true
        }
        // Case-insensitive substring test, and a blank filter matches every item.
        return this.name.lowercase().contains(filter.lowercase())
    }
}
