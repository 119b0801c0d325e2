/*
 * Reads an attendee ticket from JSON. The code and id are required, and the names, contact
 * details, party counts and alternate codes are optional. From these it derives display strings,
 * answers search queries against the name or any code, and resolves profile or additional-field
 * values. Additional-field values are read from the user's additional fields. Several getters
 * simply forward to others.
 */
package io.aida.plato.models

import io.aida.plato.functional.CollectionOps
import io.aida.plato.functional.Predicate
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Arrays

class Ticket(jsonObject: JSONObject) : JsonModel(jsonObject.toString()) {

    /**
     * Throws on construction if code is absent or null.
     */
    private val code: String = JsonHelper.getString2(jsonObject, "code")!!

    val id: String = JsonHelper.getString2(jsonObject, "id")!!

    val user: User = User(JsonHelper.optJsonObject(jsonObject, "user", JSONObject()))

    val ticketType: Category2 = Category2(JsonHelper.optJsonObject(jsonObject, "ticket_type", JSONObject()))

    val firstName: String = JsonHelper.optString(jsonObject, "first_name", "")

    private val lastName: String = JsonHelper.optString(jsonObject, "last_name", "")

    private val email: String = JsonHelper.optString(jsonObject, "email", "")

    private val phone: String = JsonHelper.optString(jsonObject, "phone", "")

    private val externalId: String = JsonHelper.optString(jsonObject, "external_id", "")

    private val adults: Int? = JsonHelper.optInt(jsonObject, "adults", 0)

    private val kids: Int? = JsonHelper.optInt(jsonObject, "kids", 0)

    init {
        // additional_fields is read but not kept
        JsonHelper.optJsonObject(jsonObject, "additional_fields", JSONObject())
    }

    private val alternateCodes: JSONArray = JsonHelper.getJsonArray(jsonObject, "alternate_codes")

    val time: Double? = JsonHelper.getDoubleOrNull(jsonObject, "time")

    // The paging marker of the ticket: its time
    val marker: Double?
        get() = time

    /**
     * If the first name is empty and the last name is "Lee", the joined string " Lee" is trimmed
     * to "Lee". The trim strips every character at or below the space character.
     */
    val fullName: String
        get() {
            var fullName = firstName
            if (StringUtils.isNotEmpty(lastName)) {
                fullName += " $lastName"
            }

            return fullName.trim { it <= ' ' }
        }

    val kidsCount: String
        get() = kids.toString()

    /**
     * With adults 2 and kids 1 the result is "4", and with adults 2 alone it is "3".
     */
    val partySize: String
        get() = (adults!! + kids!! + 1).toString()

    val adultsPlusOne: String
        get() = (adults!! + 1).toString()


    /**
     * This list is rebuilt on each access. Alternate codes come in array order and the main code
     * is added last. A null entry in the array throws.
     */
    val allCodes: List<String>
        get() {
            val allCodes = ArrayList<String>()

            for (i in 0..alternateCodes.length() - 1) {
                val alternateCode = JsonHelper.getStringAt(alternateCodes, i)
                allCodes.add(alternateCode!!)
            }

            allCodes.add(code)

            return allCodes
        }

    /**
     * The name is checked first, then every code. All checks are case-insensitive substring tests,
     * so an empty query always matches.
     */
    fun matchesQuery(query: String): Boolean {
        if (fullName.lowercase().contains(query.lowercase())) {
            return true
        }

        val allCodesMatchingQuery = CollectionOps.filter(allCodes,
                object : Predicate<String>() {
                    override fun test(input: String): Boolean {
                        return input.lowercase().contains(query.lowercase())
                    }
                }
        )

        return !allCodesMatchingQuery.isEmpty()
    }

    fun getKids(): String = kidsCount

    val ticketCodes: List<String>
        get() = allCodes

    fun getAdditionalValue(id: String): String = getUserValue(id)

    fun getProfileValue(field: ProfileField): String = getFieldValue(field)

    fun getProfileFieldValue(field: ProfileField): String = getFieldValue(field)

    fun getUserValue(id: String): String {
        return JsonHelper.optString(user.additionalFields, id, "")
    }

    /**
     * For a multi-select field, a stored value of "b,a" with options a (label "A") and b (label
     * "B") yields "A,B". Labels follow the option order, not the stored order. A trailing comma
     * leaves no empty entry. Single-select fields map the stored id to its label, and every other
     * field returns the raw value.
     */
    fun getAdditionalFieldValue(additionalUserField: AdditionalField): String {
        val additionalFields = user.additionalFields
        val fieldValue = JsonHelper.optString(additionalFields, additionalUserField.id!!, "")
        var value = ""

        if (additionalUserField.isDataType2) {
            val selectedValues = Arrays.asList(*fieldValue.split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray())
            val fields = additionalUserField.options.size
            for (afn in 0..fields - 1) {
                if (selectedValues.contains(additionalUserField.options.get(afn).id)) {
                    if (StringUtils.isEmpty(value))
                        value = additionalUserField.options.get(afn).getLabel()
                    else
                        value += "," + additionalUserField.options.get(afn).getLabel()
                }
            }
        } else if (additionalUserField.isDataType1) {
            value = additionalUserField.options.findByItemId(fieldValue)
        } else {
            value = fieldValue
        }

        return value
    }

    /**
     * The checks run in this order and the first match wins. A field that matches none returns
     * "N/A".
     */
    fun getFieldValue(field: ProfileField): String {
        if (field.isFirstName)
            return firstName
        else if (field.isLastName)
            return lastName
        else if (field.isPhone)
            return phone
        else if (field.isEmail)
            return email
        else if (field.isExternalId)
            return externalId
        else if (field.isDesignation)
            return user.designation
        else if (field.isCompany)
            return user.company
        else
            return "N/A"
    }
}
