/*
 * Describes a custom job field parsed from JSON: its numeric data type, visibility and mandatory
 * flags, options, min/max config, dependencies and an optional linked user field. The type
 * predicates classify the field, and resolveOptionLabels uses them to turn a stored value into
 * display text. For option-based types it looks option ids up in additionalOptions or in the user
 * field's options. fieldKey and dependencyFieldKey build keys with the "additional_fields."
 * prefix, the same prefix FieldCondition checks for and strips.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonHelper
import org.json.JSONObject

class JobAdditionalField(json: JSONObject) : JsonModel(json.toString()) {

    val id: String
    val name: String
    val dataType: Int
    private val mandatory: Boolean
    private val visibleToWorker: Boolean
    private val visibleToCustomer: Boolean
    private val jobTransitions: PostList2
    private val jobStates: StageList
    val additionalOptions: OptionList2
    private val config: ValueRange
    private val dependencies: MenuItemList
    val userField: AdditionalField?

    val fieldKey: String
        get() = "additional_fields." + id

    val isDataType10: Boolean
        get() = dataType == 10

    val isDataType5: Boolean
        get() = dataType == 5

    val isDataType0: Boolean
        get() = dataType == 0

    val isDataType9: Boolean
        get() = dataType == 9

    val isDataType7: Boolean
        get() = dataType == 7

    val isDataType2: Boolean
        get() = dataType == 2

    val isDataType4: Boolean
        get() = dataType == 4

    val isDataType3: Boolean
        get() = dataType == 3

    val isDataType1: Boolean
        get() = dataType == 1

    val isDataType8: Boolean
        get() = dataType == 8

    val isDataType6: Boolean
        get() = dataType == 6

    val isSingleSelect: Boolean
        get() = isDataType1

    // A field whose options are those of a user field
    val isUserFieldBased: Boolean
        get() = isDataType6

    /**
     * Only the first dependency is consulted, and it must be a DependentField or the cast throws.
     */
    val dependencyValues: List<String>
        get() = if (hasDependencies()) (dependencies.get(0) as DependentField).values else ArrayList()

    /**
     * For example, a first dependency on field "42" gives "additional_fields.42". A missing
     * dependentOnFieldId throws.
     */
    val dependencyFieldKey: String?
        get() = if (hasDependencies()) "additional_fields." + dependencies.get(0).dependentOnFieldId!! else null

    init {
        // The id is required, and a missing one throws here. The other keys have defaults: type 0,
        // not mandatory, and visible to both worker and customer.
        id = JsonHelper.getString2(json, "id")!!
        name = JsonHelper.optString(json, "name", "")
        dataType = JsonHelper.optInt(json, "data_type", 0)
        mandatory = JsonHelper.optBoolean(json, "mandatory", false)
        visibleToWorker = JsonHelper.optBoolean(json, "visible_to_worker", true)
        visibleToCustomer = JsonHelper.optBoolean(json, "visible_to_customer", true)

        jobTransitions = PostList2(JsonHelper.getJsonArray(json, "job_transitions"))
        jobStates = StageList(JsonHelper.getJsonArray(json, "job_states"))

        additionalOptions = OptionList2(JsonHelper.getJsonArray(json, "additional_job_field_options"))
        config = ValueRange(JsonHelper.optJsonObject(json, "config", JSONObject()))
        dependencies = MenuItemList(JsonHelper.getJsonArray(json, "dependencies"))

        // userField stays null when the JSON has no "additional_user_field" object.
        userField = if (JsonHelper.getJsonObject(json, "additional_user_field") == null) null else AdditionalField(JsonHelper.getJsonObject(json, "additional_user_field")!!)
    }

    fun hasDependencies(): Boolean {
        return !dependencies.isEmpty()
    }

    fun isMandatory(): Boolean {
        return mandatory
    }

    fun isVisibleToCustomer(): Boolean {
        return visibleToCustomer
    }

    fun isVisibleToWorker(): Boolean {
        return visibleToWorker
    }

    val configMaxValue: Int
        get() = config.maximum

    val configMinValue: Int
        get() = config.minimum

    /**
     * Stages are matched by id, so a different instance with the same id counts as present.
     */
    fun hasJobState(state: Stage): Boolean {
        for (s in jobStates) {
            if (s.id == state.id) {
                return true
            }
        }
        return false
    }

    fun hasJobTransition(jobTransition: WorkflowTransition): Boolean {
        for (t in jobTransitions) {
            if (t.id == jobTransition.id) {
                return true
            }
        }
        return false
    }

    /**
     * Types 0, 3, 4, 5, 7, 8, 9 and 10, and any code outside 0–10, return the value unchanged.
     * Types 1, 2 and 6 resolve option ids to names, and an id with no matching option contributes
     * nothing.
     */
    fun resolveOptionLabels(value: String): String? {
        if (isDataType0 || isDataType3 || isDataType4 || isDataType5 ||
                isDataType7 || isDataType8 || isDataType9 || isDataType10) {
            return value
        }

        var resolvedValue = ""

        // Type 1 returns the first option whose id equals the whole value. If none matches, it
        // falls through and returns "".
        if (isDataType1) {
            for (o in additionalOptions) {
                if (o.id == value) {
                    return o.name
                }
            }
        } else if (isDataType2) {
            // Trailing empty pieces are dropped, so "a,b," gives ["a","b"] and "" gives no ids at
            // all.
            val ids = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            for (id in ids) {
                for (o in additionalOptions) {
                    if (o.id == id) {
                        // Names are joined in the order the ids appear. For example, "b,a" with
                        // a→"Red" and b→"Blue" gives "Blue, Red".
                        resolvedValue = if (StringUtils.isEmpty(resolvedValue)) resolvedValue + o.name!! else resolvedValue + ", " + o.name
                    }
                }
            }
        } else if (isDataType6) {
            // Type 6 resolves ids the same way but against the linked user field's options.
            // Without a user field it returns "".
            if (userField != null) {
                val ids = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                for (id in ids) {
                    for (o in userField.options) {
                        if (o.id == id) {
                            resolvedValue = if (StringUtils.isEmpty(resolvedValue)) resolvedValue + o.name!! else resolvedValue + ", " + o.name
                        }
                    }
                }
            }
        } else {
            return value
        }

        return resolvedValue
    }
}
