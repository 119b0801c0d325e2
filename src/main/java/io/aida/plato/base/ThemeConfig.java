/*
 * Reads a theme's colours and background image URL from JSON once, in the constructor, into final
 * string fields that the getters return unchanged. Each colour is a string read by key through
 * JsonHelper.optString with "#000000" as its fallback, so a missing colour key yields that value
 * rather than failing. The image URL is read with getString and has no fallback here. The full
 * JSON text is also handed to JsonModel.
 */
package io.aida.plato.base;

import io.aida.plato.models.JsonModel;

import io.aida.plato.util.json.JsonHelper;

import org.json.JSONObject;

public final class ThemeConfig extends JsonModel {

    private final String primaryColor;
    private final String primaryDarkColor;
    private final String secondaryColor;
    private final String tabColor;
    private final String background1;
    private final String background2;
    private final String cardColor;
    private final String textTab;
    private final String textPrimary;
    private final String textSecondary;
    private final String textBackground;
    private final String textCard;

    /**
     * Unlike the colours, this field gets no default from this class.
     */
    private final String backgroundImageUrl;

    public ThemeConfig(JSONObject jsonObject) {
        super(jsonObject.toString());
        // Keys map one to one: primary, primary_dark, secondary, tab, background1, background2 and
        // card; for example, JSON without "tab" gives getTabColor() "#000000".
        primaryColor = JsonHelper.INSTANCE.optString(jsonObject, "primary", "#000000");
        primaryDarkColor = JsonHelper.INSTANCE.optString(jsonObject, "primary_dark", "#000000");
        secondaryColor = JsonHelper.INSTANCE.optString(jsonObject, "secondary", "#000000");
        tabColor = JsonHelper.INSTANCE.optString(jsonObject, "tab", "#000000");
        background1 = JsonHelper.INSTANCE.optString(jsonObject, "background1", "#000000");
        background2 = JsonHelper.INSTANCE.optString(jsonObject, "background2", "#000000");
        cardColor = JsonHelper.INSTANCE.optString(jsonObject, "card", "#000000");

        // Text colours use the text_ prefix of their surface, e.g. "text_card" for text on cards
        // and "text_tab" for tab labels.
        textPrimary = JsonHelper.INSTANCE.optString(jsonObject, "text_primary", "#000000");
        textSecondary = JsonHelper.INSTANCE.optString(jsonObject, "text_secondary", "#000000");
        textBackground = JsonHelper.INSTANCE.optString(jsonObject, "text_background", "#000000");
        textCard = JsonHelper.INSTANCE.optString(jsonObject, "text_card", "#000000");
        textTab = JsonHelper.INSTANCE.optString(jsonObject, "text_tab", "#000000");

        // Read with getString, not optString, so whatever JsonHelper returns for a missing key is
        // stored as is.
        backgroundImageUrl = JsonHelper.INSTANCE.getString(jsonObject, "background_image_url");
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getCardColor() {
        return cardColor;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getTabColor() {
        return tabColor;
    }

    public String getTextBackground() {
        return textBackground;
    }

    public String getTextCard() {
        return textCard;
    }

    public String getTextPrimary() {
        return textPrimary;
    }

    public String getTextSecondary() {
        return textSecondary;
    }

    public String getTextTab() {
        return textTab;
    }

    public String getBackground1() {
        return background1;
    }

    public String getBackground2() {
        return background2;
    }

    public String getPrimaryDarkColor() {
        return primaryDarkColor;
    }
}
