/*
 * Collects the tags a contact can be given from a JSON array of strings; unlike the sibling lists,
 * an element that reads as null is skipped instead of failing the parse.
 */
package io.aida.plato.models;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The tags a contact can be given
public final class ContactTagList extends TagList {

    public ContactTagList() {
    }

    public ContactTagList(JSONArray tags) {
        Intrinsics.checkParameterIsNotNull(tags, "tags");
        int length = tags.length();
        for (int i = 0; i < length; i++) {
            String tag = JsonHelper.INSTANCE.getStringAt(tags, i);
            if (tag != null) {
                add(tag);
            }
        }
    }
}
