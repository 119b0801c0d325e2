/*
 * Binds the user-and-feature repository to ItemFeedback, parsing each stored value as one JSON
 * object, but gives it no table: getTableName always throws. Any inherited call that needs the
 * table name therefore fails with an IllegalAccessException.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.ItemFeedback;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

final public class SessionQuestionRepository extends UserFeatureRepository<ItemFeedback> {
    public SessionQuestionRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @Override
    protected String getTableName() {
        // The checked exception escapes undeclared through sneakyThrow; the throw keyword only
        // satisfies the compiler.
        throw sneakyThrow(new IllegalAccessException("Should not be used. Just creating for satisfying the type system in SessionQuestionLikeCommentService"));
    }

    @Override
    public ItemFeedback fromJson(String contentJson) {
        return new ItemFeedback(JsonHelper.INSTANCE.parseJsonObject(contentJson));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast to T into no cast at run time.
        throw (T) thrown;
    }
}
