/*
 * Parses one additional form field from JSON into immutable values and answers questions about it.
 * The constructor reads every key once: id and name are required, every other key falls back to a
 * default, and the nested arrays and objects go to OptionList2, ItemList2, ValueRange and
 * RegistrationConfig. Callers use the data-type checks to pick how to present the field. They use
 * dependsOn and matchesDependencies to decide, against other fields and their current answers,
 * whether it applies.
 */
package io.aida.plato.models;

import java.util.HashMap;
import java.util.Iterator;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class AdditionalField extends JsonModel {

    public AdditionalField(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        // A missing id or name makes getString2 yield null, and throwNpe then aborts construction
        // with a NullPointerException, so every built field has both.
        String string = JsonHelper.INSTANCE.getString2(json, "id");
        if (string == null) {
            Intrinsics.throwNpe();
        }
        this.fieldId = string;
        String string2 = JsonHelper.INSTANCE.getString2(json, "name");
        if (string2 == null) {
            Intrinsics.throwNpe();
        }
        this.name = string2;
        // Absent data_type becomes 0, which no isDataTypeN check matches, so such a field is none
        // of the named kinds.
        this.dataType = JsonHelper.INSTANCE.optInt(json, "data_type", 0);
        this.mandatory = JsonHelper.INSTANCE.optBoolean(json, "mandatory", false);
        this.userEditable = JsonHelper.INSTANCE.optBoolean(json, "user_editable", true);
        this.options = new OptionList2(JsonHelper.INSTANCE.getJsonArray(json, "additional_user_field_options"));
        this.dependencies = new ItemList2(JsonHelper.INSTANCE.getJsonArray(json, "dependencies"));
        // An absent config yields an empty object, so ValueRange falls back to its own defaults
        // for min and max.
        this.config = new ValueRange(JsonHelper.INSTANCE.optJsonObject(json, "config", new JSONObject()));
        this.visible = JsonHelper.INSTANCE.optBoolean(json, "visible", true);
        this.registrationConfig = new RegistrationConfig(JsonHelper.INSTANCE.optJsonObject(json, "registration_config", new JSONObject()));
    }
    private final RegistrationConfig registrationConfig;
    private final boolean visible;
    private final ValueRange config;
    private final ItemList2 dependencies;
    private final OptionList2 options;
    private final boolean userEditable;
    private final boolean mandatory;
    private final int dataType;
    private final String name;
    private final String fieldId;

    /**
     * Prefixes the id, e.g. an id of "42" gives "additional_fields.42".
     */
    public final String getKey() {
        return "additional_fields." + this.fieldId;
    }

    public final String getName() {
        return this.name;
    }

    public final RegistrationConfig getRegistrationConfig() {
        return this.registrationConfig;
    }

    public final boolean hasDependencies() {
        return !this.dependencies.isEmpty();
    }

    public final boolean isDataType5() {
        return this.dataType == 5;
    }

    public final boolean isDataType6() {
        return this.dataType == 6;
    }

    public final boolean isDataType7() {
        return this.dataType == 7;
    }

    // The data types by name (see util.form.FormItem.Constants for the codes)
    public final boolean isSingleSelect() {
        return isDataType1();
    }

    public final boolean isMultiSelect() {
        return isDataType2();
    }

    public final boolean isRange() {
        return isDataType3();
    }

    public final boolean isDate() {
        return isDataType5();
    }

    public final boolean isTime() {
        return isDataType7();
    }

    public final boolean isFile() {
        return isDataType8();
    }

    public final boolean isPhoto() {
        return this.dataType == 9;
    }

    // The field as a registration form shows it
    public final String getLabel() {
        return getName();
    }

    public final int getType() {
        return getDataType();
    }

    /**
     * Reads the registration config's mandatory flag, not this field's own mandatory value.
     */
    public final boolean isRequired() {
        return isRegistrationMandatory();
    }

    public final int getMin() {
        return getConfigMin();
    }

    public final int getMax() {
        return getConfigMax();
    }

    public final boolean isMandatory() {
        return this.mandatory;
    }

    public final boolean isRegistrationMandatory() {
        return this.registrationConfig.isMandatory();
    }

    public final boolean isDataType2() {
        return this.dataType == 2;
    }

    public final boolean isDataType3() {
        return this.dataType == 3;
    }

    public final boolean isDataType1() {
        return this.dataType == 1;
    }

    public final boolean isDataType8() {
        return this.dataType == 8;
    }

    public final boolean isUserEditable() {
        return this.userEditable;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final int getConfigMax() {
        return this.config.getMaximum();
    }

    public final int getConfigMin() {
        return this.config.getMinimum();
    }

    /**
     * True when any dependency names the other field's id as the one it depends on; with no
     * dependencies the loop is skipped and the answer is false.
     */
    public final boolean dependsOn(AdditionalField field) {
        Intrinsics.checkParameterIsNotNull(field, "field");
        if (hasDependencies()) {
            Iterator<FieldDependency> it = this.dependencies.iterator();
            while (it.hasNext()) {
                if (Intrinsics.areEqual(it.next().getDependentOnFieldId(), field.fieldId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final String getId() {
        return this.fieldId;
    }

    public final OptionList2 getOptions() {
        return this.options;
    }

    public final int getDataType() {
        return this.dataType;
    }

    /**
     * Checks that every dependency holds in the given answers, which are keyed by field id. The
     * answer stored under each dependency's dependent-on id must equal its expected value,
     * compared with null-safe equality. For example, a dependency on id "7" with value "yes"
     * passes only if the map holds "yes" under "7". A missing key reads as null and fails unless
     * the expected value is null too. A field with no dependencies always matches.
     */
    public final boolean matchesDependencies(HashMap<String, String> value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (hasDependencies()) {
            Iterator<FieldDependency> it = this.dependencies.iterator();
            while (it.hasNext()) {
                FieldDependency next = it.next();
                if (!Intrinsics.areEqual(next.getValue(), value.get(next.getDependentOnFieldId()))) {
                    return false;
                }
            }
        }
        return true;
    }
}
