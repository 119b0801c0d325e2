package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;

public final class CategorizedItem extends FlaggedItem {

    @NotNull
    private final NoteList3 tags;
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
        return this.user.getId();
    }

    public CategorizedItem(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());

        this.user = new User(JsonHelper.INSTANCE.optJsonObject(jsonObject, "user", new JSONObject()));
        this.notes = JsonHelper.INSTANCE.getString(jsonObject, "notes");
        this.tags = new NoteList3(JsonHelper.INSTANCE.getJsonArray(jsonObject, "tags"));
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
    public final NoteList3 getTags() {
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
    private static int CATEGORY_A = 1;
    private static int CATEGORY_B = 2;
    private static int CATEGORY_C = 3;
    public static final Companion Companion = new Companion();


}
