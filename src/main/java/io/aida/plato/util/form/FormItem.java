/*
 * Holds one field of a dynamic form: key, label, type code, numeric bounds, options, current
 * value, nested sub-items, a JSON config and a read-only flag. The value is the only mutable
 * state; FormItemList reads it for validation and JSON output. isVisible lets a field depend on
 * another field's value, looked up by key in a list. The shorter constructors fill the rest
 * through the mask constructor. The shared Constants object maps type codes to named getters.
 */
package io.aida.plato.util.form;

import io.aida.plato.models.FieldOptions;
import io.aida.plato.util.StringUtils;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONObject;

public final class FormItem {
    private final String key;
    private final String label;
    /**
     * A type code from Constants; FormItemList treats 4 as numeric for range checks and 13 as a
     * toggle written as a boolean.
     */
    private final int type;
    private final boolean required;
    private final int size;
    private final FieldOptions options;
    /**
     * Inclusive bounds for numeric values; a min of Integer.MIN_VALUE or a max of
     * Integer.MAX_VALUE turns range checking off entirely for the field.
     */
    private final int min;
    private final int max;
    private String value;
    private final FormItemList subItems;
    /**
     * Key of another field that controls visibility; acceptableValues lists the values of that
     * field that make this one visible.
     */
    private final String dependencyKey;
    private final List<String> acceptableValues;
    private final JSONObject config;
    private final boolean readOnly;

    /**
     * A single shared instance; Companion is the same object under a second name.
     */
    public static final FormItem.Constants CONSTANTS = new FormItem.Constants((DefaultConstructorMarker)null);
    public static final FormItem.Constants Companion = CONSTANTS;

    public FormItem(
            String key,
            String label,
            int type,
            boolean required,
            int size,
            FieldOptions options,
            int min,
            int max,
            String value,
            FormItemList subItems,
            String dependencyKey,
            List<String> acceptableValues,
            JSONObject config,
            boolean readOnly) {
        super();
        this.key = key;
        this.label = label;
        this.type = type;
        this.required = required;
        this.size = size;
        this.options = options;
        this.min = min;
        this.max = max;
        this.value = value;
        this.subItems = subItems;
        this.dependencyKey = dependencyKey;
        this.acceptableValues = acceptableValues;
        this.config = config;
        this.readOnly = readOnly;
    }

    public FormItem(String key, String label, int type, boolean required, int size, FieldOptions options, int min, int max, String value) {
        // Mask 15872 sets bits 512 through 8192. So subItems becomes an empty list, dependencyKey
        // null, acceptableValues empty, config an empty JSONObject and readOnly false. The given
        // options is kept because bit 32 is clear.
        this(key, label, type, required, size, options, min, max, value, null, null, null, null, false, 15872, null);
    }

    public FormItem(String key, String label, int type, boolean required, int size, FieldOptions options, int min, int max, String value, FormItemList subItems) {
        // Mask 15360 is 15872 without bit 512, so the given subItems is kept while the other four
        // trailing fields get their defaults.
        this(key, label, type, required, size, options, min, max, value, subItems, null, null, null, false, 15360, null);
    }

    public FormItem(String key, String label, int type, boolean required, int size, FieldOptions options, int min, int max, String value, FormItemList subItems, String dependencyKey, List<String> acceptableValues, JSONObject config) {
        // Unlike the shorter constructors, this one passes its arguments through unchanged, so
        // subItems, acceptableValues or config may end up null.
        this(key, label, type, required, size, options, min, max, value, subItems, dependencyKey, acceptableValues, config, false);
    }

    public final String getKey() {
        return this.key;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getType() {
        return this.type;
    }

    public final int getMin() {
        return this.min;
    }

    public final int getMax() {
        return this.max;
    }

    public final FieldOptions getOptions() {
        return this.options;
    }

    public final int getSize() {
        return this.size;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final FormItemList getSubItems() {
        return this.subItems;
    }

    public final boolean hasValue() {
        // Presence is whatever StringUtils.hasText decides; getMissingRequired flags required
        // fields for which this is false.
        return StringUtils.hasText(this.value);
    }

    public final boolean isRequired() {
        return this.required;
    }


    public final JSONObject getConfig() {
        return this.config;
    }

    public final boolean isReadOnly() {
        return this.readOnly;
    }

    public final boolean isVisible(FormItemList formItems) {
        if (this.dependencyKey == null) {
            return true;
        } else {
            FormItem dependency = formItems.findItem(this.dependencyKey);
            // If the controlling key is absent from the list, the field stays visible. Otherwise
            // it is visible only when that field's current value is in acceptableValues. For
            // example, with acceptableValues ["yes"], a dependency value of "yes" shows it and
            // "no" hides it.
            return dependency != null ? this.acceptableValues.contains(dependency.value) : true;
        }
    }

    // Default-arguments constructor: each bit set in mask replaces the matching argument with its default
    public FormItem(String key, String label, int type, boolean required, int size, FieldOptions options, int min, int max, String value, FormItemList subItems, String dependencyKey, List acceptableValues, JSONObject config, boolean readOnly, int mask, DefaultConstructorMarker marker) {
        this(key, label, type, required, size,
                (mask & 32) != 0 ? new FieldOptions() : options,
                min, max, value,
                (mask & 512) != 0 ? new FormItemList() : subItems,
                (mask & 1024) != 0 ? null : dependencyKey,
                (mask & 2048) != 0 ? (List) CollectionsKt.emptyList() : acceptableValues,
                (mask & 4096) != 0 ? new JSONObject() : config,
                (mask & 8192) != 0 ? false : readOnly);
    }

    /**
     * Named accessors for field type codes: the codeX methods return the raw integers, and the
     * named getters and aliases are built on them.
     */
    public static final class Constants {
        public final int codeZero() {
            return 0;
        }

        public final int codeOne() {
            return 1;
        }

        public final int codeTwo() {
            return 2;
        }

        public final int codeThree() {
            return 3;
        }

        public final int codeFour() {
            return 4;
        }

        public final int codeFive() {
            return 5;
        }

        public final int codeSix() {
            return 6;
        }

        public final int codeSeven() {
            return 7;
        }

        public final int codeEight() {
            return 8;
        }

        private Constants() {
        }

        public final int codeNine() {
            return 9;
        }

        public final int codeTen() {
            return 10;
        }

        public final int codeEleven() {
            return 11;
        }

        public final int codeTwelve() {
            return 12;
        }

        public final int codeThirteen() {
            return 13;
        }

        public final int codeFourteen() {
            return 14;
        }

        public final int codeMinusOne() {
            return -1;
        }

        public final int codeMinusTwo() {
            return -2;
        }

        /**
         * This constructor only delegates, which lets CONSTANTS be created with a null marker.
         */
        public Constants(DefaultConstructorMarker marker) {
            this();
        }

        // The field types by name; the codes are the server's data_type values.
        public final int getFreeTextType() { return codeZero(); }

        public final int getSingleSelectType() { return codeOne(); }

        public final int getMultiSelectType() { return codeTwo(); }

        public final int getRangeType() { return codeThree(); }

        public final int getNumericType() { return codeFour(); }

        public final int getDateType() { return codeFive(); }

        public final int getLookupSingleSelectType() { return codeSix(); }

        public final int getTimeType() { return codeSeven(); }

        public final int getLocationType() { return codeEight(); }

        public final int getPhotoType() { return codeNine(); }

        public final int getImageType() { return codeTen(); }

        public final int getDateTimeType() { return codeEleven(); }

        public final int getCollectionType() { return codeTwelve(); }

        public final int getToggleType() { return codeThirteen(); }

        public final int getLabelValueType() { return codeFourteen(); }

        public final int getPlainLabelType() { return codeMinusOne(); }

        public final int getDividerType() { return codeMinusTwo(); }

        /**
         * Aliases: text is free text (0), select and dropdown are single select (1), and header
         * and section are plain label (-1).
         */
        public final int getTextType() { return getFreeTextType(); }

        public final int getSelectType() { return getSingleSelectType(); }

        public final int getDropdownType() { return getSingleSelectType(); }

        public final int getHeaderType() { return getPlainLabelType(); }

        public final int getSectionType() { return getPlainLabelType(); }

        // A field whose options come from a user field: a single select over those options.
        public final int getDefaultSize() { return getLookupSingleSelectType(); }
    }
}
