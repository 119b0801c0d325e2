/*
 * Reads one group rule from JSON: an optional comparison condition plus the source and target
 * groups, each built as an Attendee. The comparison is null when absent, but both groups are
 * always objects. Callers therefore need to null-check only getComparison.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class GroupRule extends JsonModel {

    //region: Member variables

    private final FieldCondition comparison;
    private final Attendee fromGroup;
    private final Attendee toGroup;

    //endregion

    //region: Constructor

    public GroupRule(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper.INSTANCE.getString2(jsonObject, "id");
        JsonHelper.INSTANCE.getString2(jsonObject, "name");

        FieldCondition comparison;
        // comparison stays null when getJsonObject finds no object under that key. Otherwise a
        // FieldCondition is built from it.
        if (JsonHelper.INSTANCE.getJsonObject(jsonObject, "comparison") == null) {
            comparison = null;
        } else {
            JSONObject comparison_json = JsonHelper.INSTANCE.getJsonObject(jsonObject, "comparison");
            if (comparison_json == null) {
                throw new NullPointerException();
            } else {
                comparison = new FieldCondition(comparison_json);
            }
        }
        this.comparison = comparison;

        // A missing from_group or to_group still produces an Attendee, built from an empty JSON
        // object.
        this.fromGroup = new Attendee(JsonHelper.INSTANCE.optJsonObject(jsonObject, "from_group", new JSONObject()));
        this.toGroup = new Attendee(JsonHelper.INSTANCE.optJsonObject(jsonObject, "to_group", new JSONObject()));
    }

    //endregion

    //region: Accessors

    public final FieldCondition getComparison() {
        return this.comparison;
    }

    public final Attendee getFromGroup() {
        return this.fromGroup;
    }

    public final Attendee getToGroup() {
        return this.toGroup;
    }

    //endregion
}
