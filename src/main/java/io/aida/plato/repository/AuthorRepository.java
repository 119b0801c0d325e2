/*
 * Stores each author's account JSON in the authors table, keyed by the id read from that JSON.
 * saveAuthor parses the text into an Account, then updates or inserts the row according to
 * hasAuthor. loadAuthor reads the single row back into an Account. Unlike the organisations cache,
 * loading an author that has no row is an error, not an empty result.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.aida.plato.models.Account;
import io.aida.plato.repository.base.DatabaseRepository;
import io.aida.plato.util.json.JsonHelper;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.json.JSONObject;

public final class AuthorRepository extends DatabaseRepository {
    private static String authorsTable = "authors";
    private static String idColumn = "id";
    private static String authorIdColumn = "author_id";
    private static String valueColumn = "value";
    /**
     * loadAuthor relies on this order and reads value at index 2.
     */
    private static final String[] columns = new String[]{idColumn, authorIdColumn, valueColumn};

    public AuthorRepository(Context context) {
        super(context);
    }

    /**
     * True when any row has this author_id. The id is bound as an argument, and the cursor is
     * closed before returning.
     */
    private final boolean hasAuthor(final String authorId) {
        Cursor cursor = getDatabase().rawQuery("Select * from " + authorsTable + " where " + authorIdColumn + "=?", new String[]{authorId});
        Intrinsics.checkExpressionValueIsNotNull((Object) cursor, "cursor");
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public final Account saveAuthor(String userJson) {
        Intrinsics.checkParameterIsNotNull(userJson, "userJson");
        try {
            // new JSONObject throws on malformed text, and this happens before any database write.
            Account user = new Account(
                    new JSONObject(userJson)
            );
            ContentValues values = new ContentValues();
            // The key comes from the parsed account rather than from a separate argument. Later
            // lookups find the row by this value.
            String authorId = user.getId();
            values.put(authorIdColumn, authorId);
            values.put(valueColumn, userJson);
            // Keeps one row per author: an existing row is overwritten with the new JSON,
            // otherwise a new row is inserted.
            if (hasAuthor(authorId)) {
                Log.d("AuthorsRepository", "Updating Author : " + authorId);
                getDatabase().update(authorsTable, values, authorIdColumn + "=?", new String[]{authorId});
                Log.d("AuthorsRepository", "Updated Author : " + authorId);
            } else {
                Log.d("AuthorsRepository", "Creating Author : " + authorId);
                getDatabase().insert(authorsTable, null, values);
                Log.d("AuthorsRepository", "Created Author : " + authorId);
            }
            return user;
        } catch (Exception e) {
            Log.e("AuthorsRepository", "Error When Creating/Updating Authors" + userJson, e);
            throw new RuntimeException(e);
        }
    }

    public final Account loadAuthor(String authorId) {
        Intrinsics.checkParameterIsNotNull(authorId, "authorId");
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] objArray = new Object[]{authorIdColumn};
        // Yields "author_id=?", which is bound to authorId in the query below.
        String selection = String.format("%s=?", Arrays.copyOf(objArray, objArray.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) selection, "java.lang.String.format(format, *args)");
        SQLiteDatabase database = getDatabase();
        Cursor cursor = database.query(authorsTable, columns, selection, new String[]{authorId}, null, null, null);
        try {
            Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
            // Duplicate rows for one id raise an error instead of one of them being chosen.
            if (cursor.getCount() > 1) {
                throw new RuntimeException("More than one Author With the same id found");
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // Index 2 of the projection is the value column holding the saved JSON.
                String authorString = cursor.getString(2);
                JSONObject authorJson = JsonHelper.INSTANCE.parseJsonObject(authorString);
                return new Account(authorJson);
            }
            // A missing row throws instead of returning a default, so call this only for an id
            // that saveAuthor has stored.
            throw new RuntimeException("Asking for unsaved author, Preferences and DB went out of Sync");
        } finally {
            // Closes the cursor on every exit, including both throws.
            cursor.close();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
