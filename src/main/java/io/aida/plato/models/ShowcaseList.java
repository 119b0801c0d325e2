package io.aida.plato.models;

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
        if(this.showcaseItems.size() == 0) {
            return null;
        } else if(item != null) {
            Standing result = (Standing)this.showcaseItems.get(0);
            m.x.d.i_2.a(result, "showcaseItems[0]");
            Iterator iterator = this.showcaseItems.iterator();

            while(iterator.hasNext()) {
                Standing showcaseItem = (Standing)iterator.next();
                String itemId = item.getId();
                CategoryItem standing = showcaseItem.getStanding();

                boolean matches = m.x.d.i_2.a((Object) itemId, standing != null ? (Object) standing.getId() : (Object) null);
                if(matches) {
                    return showcaseItem;
                }

                if(item.getPosition() > showcaseItem.getPosition()) {
                    m.x.d.i_2.a(showcaseItem, "showcaseItem");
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
        m.x.d.i_2.b(jsonObject, "jsonObject");
        this.showcaseItems = new StandingList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "showcase_items"));
    }
}
