/*
 * Reads a profile with a required identity string and a list of connect groups parsed from the
 * "connect_groups" array.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import io.aida.plato.util.json.JsonHelper;

public final class ConnectProfile extends JsonModel {
    private final String identity;
    private final SearchCategoryList connectGroups;

    public final String getIdentity() {
        return identity;
    }

    public final SearchCategoryList getConnectGroups() {
        return connectGroups;
    }

    public ConnectProfile(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        String identityString = JsonHelper.INSTANCE.getString2((json), "identity");
        // A missing "identity" throws a NullPointerException before the group list is read.
        if (identityString == null) {
            Intrinsics.throwNpe();
        }
        identity = identityString;
        // The array returned by getJsonArray goes to SearchCategoryList unchecked.
        connectGroups = new SearchCategoryList(JsonHelper.INSTANCE.getJsonArray((json), "connect_groups"));
    }
}
