/*
 * Stores a QuestionList2 per feature and organisation level, under the key session_questions. It
 * also carries an item id, which it adds to the column values that the base class builds.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.QuestionList2;
import io.aida.plato.repository.base.LevelFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

public final class SessionQuestionRepository2 extends LevelFeatureRepository<QuestionList2> {
    /**
     * Set once in the constructor, then written to the item_id column by addValues.
     */
    private final String itemId;

    public SessionQuestionRepository2(Context context, String featureId, String itemId, OrganisationLevel level) {
        super(context, featureId, level);
        this.itemId = itemId;
    }

    @Override
    public QuestionList2 fromJson(String json) {
        return new QuestionList2(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected QuestionList2 createDefault() {
        return new QuestionList2();
    }

    @Override
    protected void addValues(ContentValues values) {
        // Calling super first keeps the base columns. Because ContentValues.put replaces an
        // existing key, the item_id put next is the value that gets written.
        super.addValues(values);
        values.put("item_id", itemId);
    }

    @Override
    protected String getTableKey() {
        return "session_questions";
    }
}
