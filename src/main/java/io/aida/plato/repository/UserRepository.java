/*
 * Stores user records in the users table, one row per user id, with the raw JSON in the value
 * column. saveUser parses the JSON, then updates the existing row or inserts a new one. getUser
 * reads the row back and rebuilds the User, and it accepts exactly one matching row.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import io.aida.plato.models.User;
import io.aida.plato.repository.base.DatabaseRepository;
import io.aida.plato.util.json.JsonHelper;

import org.json.JSONObject;

public final class UserRepository extends DatabaseRepository {
    /**
     * getUser reads the JSON at index 2, so value must stay the third column here.
     */
    private static final String USER_COLUMNS[] = {"id", "user_id", "value"};

    public UserRepository(Context context) {
        super(context);
    }

    private boolean userExists(String userId) {
        long count = DatabaseUtils.queryNumEntries(getDatabase(), "users",
                "user_id=?", new String[]{userId});
        return count > 0;
    }

    public User saveUser(String userJson) {
        try {
            // new JSONObject throws on malformed input. The catch below logs that failure and
            // rethrows it as a RuntimeException.
            User user = new User(new JSONObject(userJson));
            ContentValues values = new ContentValues();
            String userId = user.getId();
            values.put("user_id", userId);
            values.put("value", userJson);
            // Updating when a row exists avoids a second row for the same id, which getUser would
            // reject.
            if (userExists(userId))
                getDatabase().update("users", values, "user_id=?", new String[]{userId});
            else
                getDatabase().insert("users", null, values);
            return user;
        } catch (Exception e) {
            Log.e("UsersRepository", "Error When Creating/Updating Users" + userJson, e);
            throw new RuntimeException(e);
        }
    }

    public User getUser(String userId) {
        final String query = String.format("%s=?", "user_id");
        final Cursor cursor = getDatabase().query("users", USER_COLUMNS, query, new String[]{userId}, null, null, null);
        try {
            // Two or more rows throw, and so do zero rows; only a single match returns a User.
            if (cursor.getCount() > 1)
                throw new RuntimeException("More than one User With the same id found");
            else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String json = cursor.getString(2);
                return new User(JsonHelper.INSTANCE.parseJsonObject(json));
            }
            else
                throw new RuntimeException("Asking for unsaved user, Preferences and DB went out of Sync");

        } finally {
            // Closing in finally releases the cursor on the throwing paths as well as on the
            // return.
            cursor.close();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
