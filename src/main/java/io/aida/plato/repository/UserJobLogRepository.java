/*
 * Keeps a user's job log as a NoteList2 of JobNote entries per organisation level, user and
 * feature, using ItemRepository. The table name is the level's form of user_job_logs. fetchItem
 * reads a JSON array into a NoteList2, and emptyList supplies an empty one.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.JobNote;
import io.aida.plato.models.NoteList2;
import io.aida.plato.repository.base.ItemRepository;
import io.aida.plato.util.json.JsonHelper;

public final class UserJobLogRepository extends ItemRepository<JobNote, NoteList2> {
    public UserJobLogRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_job_logs");
    }

    @Override
    public NoteList2 fetchItem(String json) {
        return new NoteList2(JsonHelper.INSTANCE.parseJsonArray(json));
    }

    @Override
    protected NoteList2 emptyList() {
        return new NoteList2();
    }
}
