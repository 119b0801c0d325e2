/*
 * Wraps a document's JSON and keeps its title, download URL, time and cover. Documents sort by
 * time, oldest first. A flat file name is derived from the URL by cutting it at the "documents/"
 * segment.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonHelper
import org.json.JSONObject
import java.util.Date

class Document(json: JSONObject) : JsonModel(json.toString()), Comparable<Document> {

    init {
        // id is read but not kept
        JsonHelper.optString(json, "id", "")
    }

    val title: String = JsonHelper.optString(json, "title", "")

    val documentUrl: String? = JsonHelper.getString2(json, "document_url")

    init {
        // can_download is read but not kept
        JsonHelper.optBoolean(json, "can_download", false)
    }

    private val time: Date = JsonHelper.getEpochDate(json, "time")

    val cover: Cover2 = Cover2(JsonHelper.getJsonArray(json, "cover"))

    val hasCover: Boolean
        get() = cover != null && cover.items.size > 0

    override fun compareTo(another: Document): Int {
        return time.compareTo(another.time)
    }

    /**
     * For "files/documents/a/b.pdf" the result is "documents_a_b.pdf". If "documents/" is absent,
     * indexOf gives -1, which is raised to 0, so the whole URL is flattened: "x/y.pdf" becomes
     * "x_y.pdf". A null URL gives null.
     */
    val documentFileName: String?
        get() {
            val documentUrl = documentUrl
            if (documentUrl != null) {
                val startIndex = documentUrl.indexOf("documents/").coerceAtLeast(0)
                val fileName = documentUrl.substring(startIndex, documentUrl.length)
                return fileName.replace('/', '_')
            } else {
                return null
            }
        }

    companion object
}
