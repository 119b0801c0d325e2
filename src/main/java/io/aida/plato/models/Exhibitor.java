/*
 * Reads an exhibitor from its JSON once in the constructor, with empty-string defaults for most
 * missing text fields, and derives three nested values: a comma-joined category string, a products
 * gallery and a document list. Exhibitors sort alphabetically by title with case ignored, and
 * matches filters them by a substring of the title when searching.
 */
package io.aida.plato.models;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import kotlin.jvm.internal.Intrinsics;

// An exhibitor of an event: contact details, hall and stall, categories, products and brochures
public final class Exhibitor extends JsonModel implements Comparable<Exhibitor>, StringMatcher {
    private final String id;
    private final String title;
    private final String logo;
    private final String contactPerson;
    private final String address;
    private final String email;
    private final String phone;
    private final String about;
    private final String web;
    private final String hall;
    private final String stall;
    private final String categories;
    private final GalleryItem products;
    private final DocumentList documents;

    public Exhibitor(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.id = JsonHelper.INSTANCE.optString(json, "id", "");
        // The title falls back to "name" and then to the empty string, so compareTo and matches
        // still get a string when both keys are missing.
        this.title = JsonHelper.INSTANCE.optString(json, "title", JsonHelper.INSTANCE.optString(json, "name", ""));
        this.logo = JsonHelper.INSTANCE.getString(json, "logo_url");
        this.contactPerson = JsonHelper.INSTANCE.optString(json, "contact_person", "");
        this.address = JsonHelper.INSTANCE.optString(json, "address", "");
        this.email = JsonHelper.INSTANCE.optString(json, "email", "");
        this.phone = JsonHelper.INSTANCE.optString(json, "phone", "");
        this.about = JsonHelper.INSTANCE.optString(json, "about", "");
        this.web = JsonHelper.INSTANCE.optString(json, "web", "");
        this.hall = JsonHelper.INSTANCE.optString(json, "hall", "");
        this.stall = JsonHelper.INSTANCE.optString(json, "stall", "");

        // the category titles, joined for display
        CategoryList4 categoryList = new CategoryList4(JsonHelper.INSTANCE.getJsonArray(json, "categories"));
        // CategoryList4 has already sorted by position, so titles Tech at position 1 and Food at
        // position 2 join as "Tech, Food"; no categories give an empty string.
        StringBuilder names = new StringBuilder();
        for (CategoryItem category : categoryList) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(category.getTitle());
        }
        this.categories = names.toString();

        // the products are shown as a gallery
        JsonObjectBuilder builder = new JsonObjectBuilder();
        // Each construction draws a new random id, so two Exhibitor objects built from the same
        // JSON carry galleries with different ids.
        builder.putString("id", UUID.randomUUID().toString());
        builder.putString("title", "products");
        // The exhibitor's "products" array becomes the gallery's "gallery_items", so products
        // reuse the gallery model unchanged.
        builder.putArray("gallery_items", JsonHelper.INSTANCE.getJsonArray(json, "products"));
        this.products = new GalleryItem(builder.getJson());

        // The "documents" array is parsed right away, so an element there that is not an object
        // makes this constructor fail.
        this.documents = new DocumentList(JsonHelper.INSTANCE.getJsonArray(json, "documents"));
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getLogo() {
        return logo;
    }

    public final String getContactPerson() {
        return contactPerson;
    }

    public final String getAddress() {
        return address;
    }

    public final String getEmail() {
        return email;
    }

    public final String getPhone() {
        return phone;
    }

    public final String getAbout() {
        return about;
    }

    public final String getWeb() {
        return web;
    }

    public final String getHall() {
        return hall;
    }

    public final String getStall() {
        return stall;
    }

    public final String getCategories() {
        return categories;
    }

    public final GalleryItem getProducts() {
        return products;
    }

    public final DocumentList getDocuments() {
        return documents;
    }

    // Alphabetical
    @Override
    public int compareTo(Exhibitor another) {
        Intrinsics.checkParameterIsNotNull(another, "another");
        // Case is ignored, so "apple" sorts before "Banana".
        return title.compareToIgnoreCase(another.title);
    }

    @Override
    public boolean matches(String filter) {
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        // A filter that StringUtils treats as empty matches every exhibitor; otherwise the title
        // must contain the filter with case ignored, so "exp" matches "Tech Expo".
        return StringUtils.isEmpty(filter) || title.toLowerCase().contains(filter.toLowerCase());
    }
}
