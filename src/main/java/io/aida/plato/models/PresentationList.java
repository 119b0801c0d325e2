/*
 * A BaseList of Presentation built from a JSON array in array order, with lookup by identity and a
 * shallow copy.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;

import io.aida.plato.components.likes.BaseList;
import io.aida.plato.util.json.JsonHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PresentationList extends BaseList<Presentation> {
    /**
     * Compares against getIdentity rather than an id. Returns the first match in list order, or
     * null, including on an empty list.
     */
    public final Presentation findPresentation(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Iterable presentations = (Iterable)this;
        Iterator iterator = presentations.iterator();

        Object element;
        Presentation found;
        do {
            if(!iterator.hasNext()) {
                found = null;
                return found;
            }

            element = iterator.next();
        } while(!Intrinsics.areEqual((Object) ((Presentation)element).getIdentity(), (Object) id));

        found = (Presentation)element;
        return found;
    }

    @Override
    public BaseList<Presentation> copy() {
        // Filled with addAll, so the copy keeps the current order and holds the same Presentation
        // objects.
        PresentationList newPresentationList = new PresentationList();
        newPresentationList.addAll(this);
        return newPresentationList;
    }

    public PresentationList() {
    }

    public PresentationList(JSONArray presentations) {
        super();
        Intrinsics.checkParameterIsNotNull(presentations, "presentations");
        int length = presentations.length();

        for(int i = 0; i < length; ++i) {
            // Each element must yield a JSON object. A null throws NullPointerException and stops
            // parsing.
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(presentations, i);
            if(object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new Presentation(object));
        }

    }
}
