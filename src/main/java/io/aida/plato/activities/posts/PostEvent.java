/*
 * Event carrying an item string and its type; the edit screen posts one holding the edited post
 * after a successful save.
 */
package io.aida.plato.activities.posts;

public final class PostEvent {

    public PostEvent(String item, String type) {
        this.item = item;
        this.type = type;
    }

    private String item;
    private String type;

    public final String getItem() {
        return item;
    }

    public final String getType() {
        return type;
    }

    /**
     * Returns the same value as getItem.
     */
    public final String getData() {
        return getItem();
    }
}
