/*
 * Builds a company from one JSON object: text fields default to an empty string, nested arrays
 * become list models, and the parsed users are linked back to this company. The product catalog is
 * not read as one object. It is assembled from the company's "gallery_items" array under a newly
 * generated id and the fixed title "products". Companies sort by the first letter of their name
 * and filter by a case-insensitive substring of it.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import java.util.UUID
import org.json.JSONObject

class Company(jsonObject: JSONObject) : JsonModel(jsonObject.toString()), Comparable<Company>, StringMatcher {

    val name: String
    val about: String
    val phone: String
    val email: String
    val web: String
    val logoUrl: String?
    val cover: Cover2
    val address: String
    val productCatalog: GalleryItem
    val documents: ItemList5
    val users: UserList


    init {

        name = JsonHelper.optString(jsonObject, "name", "")
        about = JsonHelper.optString(jsonObject, "about", "")
        phone = JsonHelper.optString(jsonObject, "phone", "")
        email = JsonHelper.optString(jsonObject, "email", "")
        val id = JsonHelper.getString2(jsonObject, "id")

        web = JsonHelper.optString(jsonObject, "web", "")
        address = JsonHelper.optString(jsonObject, "address", "")
        val lat = JsonHelper.getDoubleOrNull(jsonObject, "lat")
        val lng = JsonHelper.getDoubleOrNull(jsonObject, "lng")

        val rating = JsonHelper.optDouble(jsonObject, "rating", 0.0)
        val ratingCount = JsonHelper.optInt(jsonObject, "rating_count", 0)

        // A fresh random UUID is made on every construction, so two companies parsed from the same
        // JSON get catalog items with different ids.
        val builder = JsonObjectBuilder()
        builder.putString("id", UUID.randomUUID().toString())
        builder.putString("title", "products")
        builder.putArray("gallery_items", JsonHelper.getJsonArray(jsonObject, "gallery_items"))
        productCatalog = GalleryItem(builder.json)
        documents = ItemList5(JsonHelper.getJsonArray(jsonObject, "documents"))
        val categories = CategoryList4(JsonHelper.getJsonArray(jsonObject, "categories"))
        logoUrl = JsonHelper.getString2(jsonObject, "logo_url")

        users = UserList(JsonHelper.getJsonArray(jsonObject, "users"))
        cover = Cover2(JsonHelper.getJsonArray(jsonObject, "cover"))

        // This runs last in init, so every field is already assigned when each user's companies
        // collection receives this reference.
        for (user in users) {
            user.companies.add(this)
        }
    }

    override fun compareTo(another: Company): Int {
        val thisStartLetter = name.uppercase().getOrElse(0) { '\u0000' }
        val thatStartLetter = another.name.uppercase().getOrElse(0) { '\u0000' }

        // Only the first letter is compared, case-insensitively. For example, "Acme" against
        // "apple" gives 'A' == 'A', so 0, while "apple" against "Banana" gives 'A' < 'B', so -1.
        if (thisStartLetter == thatStartLetter) {
            return 0
        }
        return if (thisStartLetter < thatStartLetter) -1 else 1
    }

    override fun matches(filter: String): Boolean {
        // An empty filter matches every company. Otherwise "cme" matches "ACME" because both sides
        // are lowercased.
        return StringUtils.isEmpty(filter) || name.lowercase().contains(filter.lowercase())
    }
}
