/*
 * Parses an exhibitor's documents from a JSON array into a private list and exposes only size,
 * indexed get, isEmpty and iteration over it, with no add or remove methods of its own.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

// The documents (brochures) of an exhibitor
public final class DocumentList implements Iterable<Document> {
    private final List<Document> documents = new ArrayList<>();

    public DocumentList(JSONArray documents) {
        Intrinsics.checkParameterIsNotNull(documents, "documents");
        int length = documents.length();
        for (int i = 0; i < length; i++) {
            JSONObject json = JsonHelper.INSTANCE.getJsonObjectAt(documents, i);
            // An element that is not an object aborts the parse with a NullPointerException.
            if (json == null) {
                Intrinsics.throwNpe();
            }
            this.documents.add(new Document(json));
        }
    }

    public final int size() {
        return documents.size();
    }

    public final Document get(int index) {
        return documents.get(index);
    }

    public final boolean isEmpty() {
        return documents.isEmpty();
    }

    @Override
    public Iterator<Document> iterator() {
        // Hands out the backing list's own iterator, so a for-each walks the documents in array
        // order.
        return documents.iterator();
    }
}
