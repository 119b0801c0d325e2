/*
 * Keeps Stage models parsed from a JSON array, sorted by Stage's natural ordering, and finds the
 * default stage and the transition leading into it. The list methods that take an Object are
 * narrowed so that a non-Stage argument gives false or -1 without reaching ArrayList, while a
 * Stage argument goes to the matching Stage helper. Several getters are plain aliases of
 * getDefaultStage and getDefaultTransition.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class StageList extends ArrayList<Stage> {

    public StageList() {
    }

    /**
     * The helpers call super, so they run ArrayList's own logic and do not loop back into the
     * overrides below.
     */
    public boolean containsStage(Stage stage) {
        return super.contains(stage);
    }

    public int indexOfStage(Stage stage) {
        return super.indexOf(stage);
    }

    public int lastIndexOfStage(Stage stage) {
        return super.lastIndexOf(stage);
    }

    public boolean removeStage(Stage stage) {
        return super.remove(stage);
    }

    public int stageCount() {
        return super.size();
    }

    @Override
    public final boolean contains(Object o) {
        return o instanceof Stage ? this.containsStage((Stage) o) : false;
    }

    @Override
    public final int indexOf(Object o) {
        return o instanceof Stage ? this.indexOfStage((Stage) o) : -1;
    }

    @Override
    public final int lastIndexOf(Object o) {
        return o instanceof Stage ? this.lastIndexOfStage((Stage) o) : -1;
    }

    @Override
    public final int size() {
        return this.stageCount();
    }

    @Override
    public final boolean remove(Object o) {
        return o instanceof Stage ? this.removeStage((Stage) o) : false;
    }

    public StageList(@NotNull JSONArray post) {
        super();
        int i = 0;

        for(int length = post.length(); i < length; ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(post, i);

            if (object == null) {
                Intrinsics.throwNpe();
            }

            this.add(new Stage(object));
        }

        // Collections.sort uses Stage's Comparable ordering, so the list order may differ from the
        // array order.
        Collections.sort(this);
    }

    @Nullable
    public final Stage getDefaultStage() {
        // Returns the first stage flagged is_default in sorted order. When several are flagged,
        // the later ones are ignored; when none is, the result is null.
        Iterator<Stage> iterator = this.iterator();

        while(iterator.hasNext()) {
            Stage stage = iterator.next();

            if (stage.isDefault()) {
                return stage;
            }
        }

        return null;
    }

    // The state a new job starts in
    public final Stage getValue() {
        return getDefaultStage();
    }

    public final WorkflowTransition getFirst() {
        return getDefaultTransition();
    }

    public final WorkflowTransition getSelected() {
        return getDefaultTransition();
    }

    public final WorkflowTransition firstTransition() {
        return getDefaultTransition();
    }

    public final WorkflowTransition getDefaultTransition() {
        // Null when there is no default stage, or when that stage has no transition leading into
        // it.
        Stage defaultStage = getDefaultStage();
        return defaultStage != null ? defaultStage.findCurrentTransition() : null;
    }

}
