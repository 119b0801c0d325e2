/*
 * Parses an FAQ section tile: its tabs, built from the faq_tabs array with the "faq" tag passed to
 * TabList, and its position, which defaults to 0 when absent.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class FaqSection extends BaseTile<FaqSection> {

    private final TabList faqTabs;

    private final int position;

    public final TabList getFaqTabs() {
        return this.faqTabs;
    }

    @Override
    public int getPosition() {
        return this.position;
    }

    public FaqSection(JSONObject json) {
        super(json.toString());
        JsonHelper.INSTANCE.getString2(json, "identity");
        this.faqTabs = new TabList(JsonHelper.INSTANCE.getJsonArray(json, "faq_tabs"), "faq");
        this.position = JsonHelper.INSTANCE.optInt(json, "position", 0);
    }
}
