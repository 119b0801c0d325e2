/*
 * Holds one condition parsed from JSON: the name of the field it targets and the value text, which
 * defaults to empty.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonHelper
import org.json.JSONObject

class FieldCondition(json: JSONObject) : JsonModel(json.toString()) {

    val fieldName: String?
    val value: String

    /**
     * Both accessors force fieldName to be non-null. For example, "additional_fields.abc" is
     * reported as additional and reduced to "abc".
     */
    val isAdditionalField: Boolean
        get() = fieldName!!.startsWith("additional_fields.")

    // Drops the "additional_fields." prefix (18 characters)
    val fieldNameWithoutPrefix: String
        get() = fieldName!!.substring(18)

    init {
        fieldName = JsonHelper.getString2(json, "field_name")
        JsonHelper.getString2(json, "operator")
        value = JsonHelper.optString(json, "value", "")
    }
}
