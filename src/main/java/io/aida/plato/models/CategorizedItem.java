/*
 * Models a contact entry read from JSON: the user it belongs to, optional notes, a list of tags
 * and a numeric category. Its item id is the user's id, so two entries for the same user share an
 * id. The category constants can be read through the static getters or through the Companion
 * instance, and both read the same fields.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class CategorizedItem extends FlaggedItem {

    @NotNull
    private final TagList tags;
    private final int category;

    private final String notes;

    @NotNull
    private final User user;

    @NotNull
    public final User getUser() {
        return this.user;
    }

    @Nullable
    public final String getNotes() {
        return this.notes;
    }

    @NotNull
    @Override
    public String getItemId() {
        // The id comes from the nested user, not from the entry's own JSON.
        return this.user.getId();
    }

    /**
     * When there is no user object, an empty JSONObject is used, so a User is always built. When
     * there is no category, it defaults to CATEGORY_A, which starts at 1.
     */
    public CategorizedItem(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());

        this.user = new User(JsonHelper.INSTANCE.optJsonObject(jsonObject, "user", new JSONObject()));
        this.notes = JsonHelper.INSTANCE.getString(jsonObject, "notes");
        this.tags = new ContactTagList(JsonHelper.INSTANCE.getJsonArray(jsonObject, "tags"));
        this.category = JsonHelper.INSTANCE.optInt(jsonObject, "category", CATEGORY_A);
    }

    public static final class Companion {
        private Companion() {
        }

        public final int getCategoryA() {
            return CATEGORY_A;
        }

        public final int getCategoryB() {
            return CATEGORY_B;
        }

        public final int getCategoryC() {
            return CATEGORY_C;
        }
    }

    @NotNull
    public final TagList getTags() {
        return this.tags;
    }

    public final int getCategory() {
        return this.category;
    }

    public static final int getCategoryA() {
        return CategorizedItem.CATEGORY_A;
    }

    public static final int getCategoryB() {
        return CategorizedItem.CATEGORY_B;
    }

    public static final int getCategoryC() {
        return CategorizedItem.CATEGORY_C;
    }

    // category values
    // The temperature of a contact: the categories A, B and C
    public static final int HOT = 1;
    public static final int WARM = 2;
    public static final int COLD = 3;

    /**
     * These start with the same numbers as HOT, WARM and COLD: A is 1, B is 2 and C is 3. Both the
     * static getters and the Companion return these fields.
     */
    private static int CATEGORY_A = 1;
    private static int CATEGORY_B = 2;
    private static int CATEGORY_C = 3;
    public static final Companion Companion = new Companion();


}
