/*
 * Builds a contact card from JSON and assembles a trimmed full name from its name parts.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;

public final class Contact extends FlaggedItem {
    private final String itemId;
    private final String firstName;
    private final String lastName;
    private final String phone;
    private final String designation;
    private final String email;
    private final String company;

    public final String getCompany() {
        return company;
    }

    public final String getDesignation() {
        return designation;
    }

    public final String getEmail() {
        return email;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final String getPhone() {
        return phone;
    }

    // Joins first and last name and trims leading and trailing whitespace
    public final String getFullName() {
        String name = firstName;
        // The space and last name are added only when lastName is non-empty, so a contact with
        // only a first name gets no trailing space.
        if (StringUtils.isNotEmpty(lastName)) {
            name = name + ' ' + lastName;
        }
        if (name == null) {
            Intrinsics.throwNpe();
        }
        // Trims from both ends at once: startIndex moves right past characters at or below ' '
        // (space and control characters), then endIndex moves left the same way. For example, "
        // Ann" with "Lee " gives " Ann Lee ", trimmed to "Ann Lee".
        int startIndex = 0;
        int endIndex = name.length() - 1;
        boolean startFound = false;
        while (startIndex <= endIndex) {
            int index = startFound ? endIndex : startIndex;
            boolean match = name.charAt(index) <= ' ';
            if (startFound) {
                if (!match) {
                    break;
                }
                endIndex--;
            } else if (match) {
                startIndex++;
            } else {
                startFound = true;
            }
        }
        // When every character is whitespace, startIndex passes endIndex and
        // subSequence(startIndex, endIndex + 1) returns an empty string.
        name = name.subSequence(startIndex, endIndex + 1).toString();
        return name;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    public Contact(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        String json2 = json.toString();
        Intrinsics.checkExpressionValueIsNotNull((json2), "json.toString()");
        String itemIdString = JsonHelper.INSTANCE.getString2((json), "item_id");
        // item_id and first_name are required; each throws a NullPointerException if absent, so
        // getFullName always starts from a non-null first name.
        if (itemIdString == null) {
            Intrinsics.throwNpe();
        }
        itemId = itemIdString;
        String firstNameString = JsonHelper.INSTANCE.getString2((json), "first_name");
        if (firstNameString == null) {
            Intrinsics.throwNpe();
        }
        firstName = firstNameString;
        // Optional text fields default to the empty string rather than null.
        lastName = JsonHelper.INSTANCE.optString((json), "last_name", "");
        email = JsonHelper.INSTANCE.optString((json), "email", "");
        phone = JsonHelper.INSTANCE.optString((json), "phone", "");
        designation = JsonHelper.INSTANCE.optString((json), "designation", "");
        company = JsonHelper.INSTANCE.optString((json), "company", "");
        setLocalId(JsonHelper.INSTANCE.optLong((json), "database_id", -1L));
    }
}
