/*
 * Caches one JSON array of organisations per author id in the SQLite table author_organisations,
 * keeping the raw text in the value column. saveOrganisations parses the text first, then updates
 * the existing row or inserts a new one, depending on hasAuthor. loadOrganisations reads that row
 * back and rebuilds an OrganisationList. Both use getDatabase from DatabaseRepository and expect
 * at most one row per author id.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.aida.plato.models.OrganisationList;
import io.aida.plato.repository.base.DatabaseRepository;
import io.aida.plato.util.json.JsonHelper;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.json.JSONArray;

public final class AuthorOrganisationsRepository extends DatabaseRepository {
    private static String organisationsTable = "author_organisations";
    private static String idColumn = "id";
    private static String authorIdColumn = "author_id";
    private static String valueColumn = "value";
    /**
     * The order matters: loadOrganisations reads the JSON text by position, and index 2 here is
     * valueColumn.
     */
    private static final String[] columns = new String[]{idColumn, authorIdColumn, valueColumn};

    public AuthorOrganisationsRepository(Context context) {
        super(context);
    }

    /**
     * True when at least one row matches. The author id is bound as a query argument rather than
     * joined into the SQL, and the cursor is closed before the result is returned.
     */
    private final boolean hasAuthor(String authorId) {
        Cursor cursor = getDatabase().rawQuery("Select * from " + organisationsTable + " where " + authorIdColumn + "=?", new String[]{authorId});
        Intrinsics.checkExpressionValueIsNotNull((Object) cursor, "cursor");
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public final OrganisationList loadOrganisations(String authorId) {
        Intrinsics.checkParameterIsNotNull(authorId, "authorId");
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Object[] array = new Object[]{authorIdColumn};
        // Formats to "author_id=?". The author id itself is supplied separately through
        // selectionArgs.
        String selection = String.format("%s=?", Arrays.copyOf(array, array.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) selection, "java.lang.String.format(format, *args)");
        SQLiteDatabase database = getDatabase();
        String table = organisationsTable;
        String[] columns = AuthorOrganisationsRepository.columns;
        String[] selectionArgs = new String[]{authorId};
        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);
        try {
            Intrinsics.checkExpressionValueIsNotNull((Object) cursor, "cursor");
            // Two or more rows for one author id are treated as bad data and raise an error,
            // rather than one row being picked.
            if (cursor.getCount() > 1) {
                throw new RuntimeException("More than one Author Entry With the same id found");
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // Position 2 in the projection {id, author_id, value} is value, the stored JSON
                // array text.
                String json = cursor.getString(2);
                JSONArray array1 = JsonHelper.INSTANCE.parseJsonArray(json);
                return new OrganisationList(array1);
            }
            // With no saved row, the result is a list built with no JSON rather than null or an
            // exception.
            return new OrganisationList();
        } finally {
            // Runs on all three exits (the throw and both returns), so the cursor is always
            // closed.
            cursor.close();
        }
    }

    public final OrganisationList saveOrganisations(String authorId, String organisationsJson) {
        Intrinsics.checkParameterIsNotNull(authorId, "authorId");
        Intrinsics.checkParameterIsNotNull(organisationsJson, "organisationsJson");
        try {
            // Parsing comes before any write, so if JsonHelper throws, nothing is stored.
            JSONArray organisationsArray = JsonHelper.INSTANCE.parseJsonArray(organisationsJson);
            OrganisationList organisations = new OrganisationList(
                    organisationsArray
            );
            ContentValues values = new ContentValues();
            values.put(authorIdColumn, authorId);
            // The caller's string is stored exactly as given, not a re-serialisation of the parsed
            // list.
            values.put(valueColumn, organisationsJson);
            // Updating an existing row keeps one row per author on repeated saves. The update
            // rewrites both author_id and value.
            if (hasAuthor(authorId)) {
                Log.d("AuthorsRepository", "Updating Author Organisations: " + authorId);
                getDatabase().update(organisationsTable, values, authorIdColumn + "=?", new String[]{authorId});
                Log.d("AuthorsRepository", "Updated Author Organsiations: " + authorId);
            } else {
                Log.d("AuthorsRepository", "Creating Author : " + authorId);
                getDatabase().insert(organisationsTable, null, values);
                Log.d("AuthorsRepository", "Created Author : " + authorId);
            }
            return organisations;
        } catch (Exception e) {
            Log.e("AuthorsRepository", "Error When Creating/Updating Authors" + organisationsJson, e);
            throw new RuntimeException(e);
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
