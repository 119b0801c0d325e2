/*
 * Models a lesson tile parsed from JSON: identity, title, position, a cover and the list of
 * content items. The constructor requires both "id" and "identity" to be non-null. The find
 * methods scan the content items in order and return the first assessment, presentation or survey
 * whose id matches, or null. The three ById aliases forward to those searches.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Lesson extends BaseTile<Lesson> {
    private final String identity;
    private final int position;
    private final String title;
    private final Cover2 cover;
    private final ContentItemList lessonItems;

    private static String typeName = "Lesson";

    public static final Companion Companion = new Companion(null);

    public Lesson(JSONObject json) {
        super(json.toString());

        // The "id" value must be present, or construction fails with a null-pointer exception.
        // Only "identity" is stored.
        String id = JsonHelper.INSTANCE.getString(json, "id");
        if (id == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        String identity = JsonHelper.INSTANCE.getString(json, "identity");
        if (identity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.identity = identity;
        this.title = JsonHelper.INSTANCE.getString(json, "title");
        JsonHelper.INSTANCE.getString(json, "description");

        // Lessons without a "position" sort at 0.
        position = JsonHelper.INSTANCE.optInt(json, "position", 0);

        JSONArray itemsJson = JsonHelper.INSTANCE.getJsonArray(json, "lesson_items");
        lessonItems = new ContentItemList(itemsJson);

        JSONArray coverJson = JsonHelper.INSTANCE.getJsonArray(json, "cover");
        cover = new Cover2(coverJson);
    }

    /**
     * True only when the cover has at least one image URL.
     */
    public final boolean hasCover() {
        return cover != null && cover.getImageUrls().size() > 0;
    }

    /**
     * Checks items in list order and returns the first assessment whose identity equals id,
     * compared null-safely. With no match, or an empty list, it returns null.
     */
    public final Assessment findAssessment(String id) {
        for (ContentItem contentItem : lessonItems) {
            if (contentItem.isAssessment()) {
                // An item flagged as an assessment must carry one, or the search stops with a
                // null-pointer exception.
                if (contentItem.getAssessment() == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                if (Intrinsics.areEqual(contentItem.getAssessment().getIdentity(), id)) {
                    return contentItem.getAssessment();
                }
            }
        }

        return null;
    }

    /**
     * Same scan as findAssessment, but over presentation items matched by identity.
     */
    public final Presentation findPresentation(String id) {
        for (ContentItem contentItem : lessonItems) {
            if (contentItem.isPresentation()) {
                if (contentItem.getPresentation() == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                if (Intrinsics.areEqual(contentItem.getPresentation().getIdentity(), id)) {
                    return contentItem.getPresentation();
                }
            }
        }

        return null;
    }

    /**
     * Surveys are matched by getId, not by identity as in the other two searches.
     */
    public final Survey2 findSurvey(String id) {
        for (ContentItem contentItem : lessonItems) {
            if (contentItem.isSurvey()) {
                if (contentItem.getSurvey() == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                if (Intrinsics.areEqual(contentItem.getSurvey().getId(), id)) {
                    return contentItem.getSurvey();
                }
            }
        }

        return null;
    }

    // The items of a lesson as a learning module looks them up
    public final Presentation findFooterById(String id) {
        return findPresentation(id);
    }

    public final Survey2 findActionById(String id) {
        return findSurvey(id);
    }

    public final Assessment findNodeById(String id) {
        return findAssessment(id);
    }

    public final String getIdentity() {
        return this.identity;
    }

    public final Cover2 getCover() {
        return cover;
    }

    public final ContentItemList getLessonItems() {
        return lessonItems;
    }

    /**
     * Returns the identity value, the same as getIdentity.
     */
    public final String getId() {
        return identity;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public int getPosition() {
        return position;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTypeName() {
            return typeName;
        }

    }

}
