/*
 * Reads an invitation from JSON and decides whether a user may see it by checking the user's
 * groups for the invitation's target group id.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public class Invitation extends JsonModel {

    /**
     * id, from_group_id and to_group_id must be present or NullPointerException is thrown; the
     * title template may be null.
     */
    public Invitation(JSONObject json) {
        super(json.toString());

        Intrinsics.checkParameterIsNotNull(json, "json");
        String idString = JsonHelper.INSTANCE.getString(json, "id");
        if (idString == null) throw new NullPointerException();
        id = idString;

        titleTemplate = JsonHelper.INSTANCE.getString(json, "title_template");
        JsonHelper.INSTANCE.getString(json, "description_template");
        if (JsonHelper.INSTANCE.getString(json, "from_group_id") == null) throw new NullPointerException();
        String toGroupIdString = JsonHelper.INSTANCE.getString(json, "to_group_id");
        if (toGroupIdString == null) throw new NullPointerException();
        toGroupId = toGroupIdString;
    }

    /**
     * Visible exactly when one of the user's groups has the id taken from to_group_id.
     */
    public final boolean isVisibleTo(User currentUser) {
        Intrinsics.checkParameterIsNotNull(currentUser, "currentUser");
        return currentUser.hasGroupId(toGroupId);
    }

    public final String getId() { return this.id; }
    public final String getTitle() { return this.titleTemplate; }
    private final String id;
    private final String titleTemplate;
    private final String toGroupId;
}
