/*
 * Models one group of additional user fields parsed from JSON, with an id, name, position, kind
 * and a nested field list. Several accessors expose the same data under other names for the
 * interfaces it implements: the title is the name, and the additional user fields are the primary
 * fields. Visibility for a given user is computed on each call by running the primary fields
 * through VisibilityFilter.
 */
package io.aida.plato.models;

import java.util.List;

import io.aida.plato.util.functional.Functional;
import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class FormItem extends BaseTile<FormItem> implements AdditionalFieldGroup, FieldCategory, FormSection {

    private final String id;
    private final String name;
    private final int position;
    private final int kind;
    private final AdditionalFieldList additionalFields;

    public FormItem(JSONObject json) {
        super(json.toString());
        id = JsonHelper.INSTANCE.optString(json, "id", "");
        name = JsonHelper.INSTANCE.optString(json, "name", "");
        position = JsonHelper.INSTANCE.optInt(json, "position", 0);
        // The kind stays a raw integer; isSingleChoice treats the value 1 as single choice and any
        // other value as not.
        kind = JsonHelper.INSTANCE.optInt(json, "kind", 0);
        additionalFields = new AdditionalFieldList(JsonHelper.INSTANCE.getJsonArray(json, "additional_user_fields"));
    }

    public final String getName() {
        return name;
    }

    public final boolean isSingleChoice() {
        return kind == 1;
    }

    /**
     * Only primary fields are filtered, and the result is rebuilt on every call; nothing is
     * cached.
     */
    public final AdditionalFieldList getVisibleFields(User user) {
        List<AdditionalField> fields = Functional.select(getPrimaryFields(), new VisibilityFilter(user));
        return new AdditionalFieldList(fields);
    }

    /**
     * This re-runs the full visibility filter each time, so callers looping over fields pay that
     * cost on every call.
     */
    public final int countVisibleFields(User user) {
        return getVisibleFields(user).size();
    }

    public final String getId() {
        return id;
    }

    public final AdditionalFieldList getPrimaryFields() {
        return additionalFields.getPrimaryFields();
    }

    public final AdditionalFieldList getSecondaryFields() {
        return additionalFields.getSecondaryFields();
    }

    /**
     * This returns the same list as getPrimaryFields.
     */
    public final AdditionalFieldList getAdditionalUserFields() {
        return getPrimaryFields();
    }

    public final String getTitle() {
        return getName();
    }

    // The fields a ticket shows
    public final AdditionalFieldList getFields() {
        return getSecondaryFields();
    }

    @Override
    public int getPosition() {
        return position;
    }
}
