/*
 * Holds a StandingList parsed from the "showcase_items" array of a JSON object, and picks one
 * Standing for a given CategoryItem through findShowcaseItem.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;

import io.aida.plato.util.json.JsonHelper;
import org.json.JSONObject;

public final class ShowcaseList extends JsonModel {
    private final StandingList showcaseItems;

    /**
     * Without an item, returns the first showcase item that has no standing.
     * With an item, returns the showcase item whose standing matches it, otherwise
     * the last one positioned before the item (or the first one).
     */
    public final Standing findShowcaseItem(CategoryItem item) {
        // An empty list returns null whether or not an item is given.
        if(this.showcaseItems.size() == 0) {
            return null;
        } else if(item != null) {
            // The fallback starts at the first entry and is replaced by each scanned entry whose
            // position is below the item's, so it ends as the last such entry in list order. For
            // example, an item at position 5 with entries at 1, 3 and 7 and no id match gives the
            // entry at 3.
            Standing result = (Standing)this.showcaseItems.get(0);
            Intrinsics.checkExpressionValueIsNotNull(result, "showcaseItems[0]");
            Iterator iterator = this.showcaseItems.iterator();

            while(iterator.hasNext()) {
                Standing showcaseItem = (Standing)iterator.next();
                String itemId = item.getId();
                CategoryItem standing = showcaseItem.getStanding();

                // The id match is checked before the position update, so the first matching entry
                // wins regardless of position. An entry with no standing matches only when the
                // item id is null.
                boolean matches = Intrinsics.areEqual((Object) itemId, standing != null ? (Object) standing.getId() : (Object) null);
                if(matches) {
                    return showcaseItem;
                }

                if(item.getPosition() > showcaseItem.getPosition()) {
                    Intrinsics.checkExpressionValueIsNotNull(showcaseItem, "showcaseItem");
                    result = showcaseItem;
                }
            }

            return result;
        } else {
            Iterator iterator = this.showcaseItems.iterator();
            Object element;

            do {
                if(!iterator.hasNext()) {
                    return null;
                }

                element = iterator.next();
            } while(((Standing)element).getStanding() != null);

            return (Standing)element;
        }
    }

    public ShowcaseList(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        this.showcaseItems = new StandingList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "showcase_items"));
    }
}
