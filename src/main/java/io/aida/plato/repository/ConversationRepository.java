/*
 * Keeps one database row per conversation for a single user at one organisation level, holding the
 * conversation JSON in "value" plus an unread count. Rows are keyed by organisation id, user id
 * and item id; getWhereClause and getWhereArgs build that key and are shared by lookup, upsert,
 * delete and unread updates. save upserts after probing with hasItem, while setUnread only touches
 * rows that already exist, so a conversation must be saved before its unread count can be set.
 * Reads rebuild Conversation objects from the JSON and copy the unread column into them.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User;
import io.aida.plato.models.FeedItemList;
import io.aida.plato.repository.base.DatabaseRepository;
import io.aida.plato.util.json.JsonHelper;

final public class ConversationRepository extends DatabaseRepository {

    /**
     * Supplies the organisation id, its column name and the level-specific table name for every
     * query.
     */
    private final OrganisationLevel level;
    /**
     * Owner of the rows; every query and write here is restricted to this user id.
     */
    private final String userId;

    public ConversationRepository(Context context, OrganisationLevel level, String userId) {
        super(context);
        this.level = level;
        this.userId = userId;
    }

    /**
     * True when at least one row exists under the organisation, user and item key; the cursor is
     * closed before returning.
     */
    private boolean hasItem(String conversationId) {
        String table = getUserTableName();
        String selection = getWhereClause();
        String[] selectionArgs = getWhereArgs(conversationId);
        String[] columns = getColumns();
        Cursor cursor = getDatabase().query(table, columns, selection, selectionArgs, null, null, null);
        boolean hasItem = cursor.getCount() > 0;
        cursor.close();
        return hasItem;
    }

    public final Conversation findByItemId(String conversationId) {

        String table = getUserTableName();
        String selection = getWhereClause();
        String[] selectionArgs = getWhereArgs(conversationId);

        String[] columns = getColumns();

        Cursor cursor = getDatabase().query(table, columns, selection, selectionArgs, null, null, null);


        try {

            // More than one row under the same key throws rather than choosing one; zero rows
            // yields null.
            if (cursor.getCount() > 1) {
                throw new RuntimeException("More than one Entity With the same id found");
            } else if (cursor.getCount() == 1) {

                cursor.moveToFirst();
                // Indexes follow getColumns: 2 is "value", the conversation JSON, and 5 is
                // "unread".
                String jsonString = cursor.getString(2);
                org.json.JSONObject json = JsonHelper.INSTANCE.parseJsonObject(jsonString);
                Conversation conversation = new Conversation(json);
                conversation.setUnreadCount(cursor.getInt(5));
                return conversation;
            } else {
                return null;
            }
        } finally {
            // Runs in every branch, including the throw, so the cursor is closed however the
            // method exits.
            cursor.close();
        }

    }


    /**
     * Removes only the row under this user's key for the conversation's item id; rows of other
     * users for the same item are untouched.
     */
    public void delete(Conversation conversation) {
        String table = getUserTableName();
        String whereClause = getWhereClause();
        String[] whereArgs = getWhereArgs(conversation.getItemId());
        getDatabase().delete(table, whereClause, whereArgs);
    }



    public final FeedItemList findAllForUser() {
        // Filters by organisation and user only, so all of this user's conversation rows are read,
        // not a single item.
        String selection = String.format("%s=? and %s=?", level.getOrganisationIdColumn(), "user_id");
        String[] selectionArgs = new String[]{level.getOrganisationId(), userId};
        FeedItemList conversations = new FeedItemList();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(getUserTableName(), getColumns(), selection, selectionArgs, null, null, null);
            if (cursor != null) {
                // An empty result skips the loop and the empty FeedItemList is returned.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String jsonObject = cursor.getString(2);
                        JSONObject json = JsonHelper.INSTANCE.parseJsonObject(jsonObject);
                        final Conversation conversation = new Conversation(json);
                        conversation.setUnreadCount(cursor.getInt(5));
                        // Only conversations with more than one participant are listed
                        if (conversation.getUsers().size() > 1) {
                            conversations.add(conversation);
                        }
                        cursor.moveToNext();
                    }
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversations;
    }

    // The direct (not group) conversation with the given user, or null.
    public final Conversation findByUserId(String otherUserId) {
        // Searches only what findAllForUser returns, so conversations with one or fewer
        // participants are never matched; the first match wins.
        for (Conversation conversation : findAllForUser()) {
            User other = conversation.getOtherUser(userId);
            // otherUserId must not be null, since equals is called on it; a null other user is
            // skipped before the comparison.
            if (!conversation.isGroup() && other != null && otherUserId.equals(other.getId())) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * findByItemId and findAllForUser read these by position; inserting a column before "unread"
     * would shift index 5 and break them.
     */
    protected final String[] getColumns() {
        String[] columns = new String[]{"id", level.getOrganisationIdColumn(), "value", "user_id", "item_id", "unread"};
        return columns;
    }

    protected final String getUserTableName() {
        return level.getTableName("user_conversations");

    }


    protected final String getWhereClause() {
        // Placeholders line up with getWhereArgs: organisation id, user id, item id.
        String selection = String.format("%s=? and %s=? and %s=?", level.getOrganisationIdColumn(), "user_id", "item_id");
        return selection;
    }


    protected final String[] getWhereArgs(String itemId) {
        String[] whereArgs = new String[]{level.getOrganisationId(), userId, itemId};
        return whereArgs;
    }

    /**
     * Upserts by key: the same ContentValues serve as the update set or the inserted row. "unread"
     * is not among the values, so an update leaves the stored unread count as it was.
     */
    public final Conversation save(Conversation conversation) {
        try {
            ContentValues values = new ContentValues();
            values.put(level.getOrganisationIdColumn(), level.getOrganisationId());
            values.put("value", conversation.toString());
            values.put("user_id", userId);
            values.put("item_id", conversation.getItemId());
            if (hasItem(conversation.getItemId())) {
                //update
                String whereClause = getWhereClause();
                String[] whereArgs = getWhereArgs(conversation.getItemId());
                getDatabase().update(getUserTableName(), values, whereClause, whereArgs);
            } else {
                //insert
                getDatabase().insert(getUserTableName(), null, values);
            }
        } catch (Exception e) {
            // Any failure is logged with the table name and the conversation, then rethrown
            // wrapped in a RuntimeException.
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getUserTableName() + " " + conversation, e);
            throw new RuntimeException(e);
        }
        return conversation;
    }

    public final void setUnread(Conversation conversation, int unread) {
        // Does nothing when no row exists yet; only the unread column changes, and the stored JSON
        // is left as is.
        if (hasItem(conversation.getItemId())) {
            ContentValues values = new ContentValues();
            values.put("unread", unread);
            String whereClause = getWhereClause();
            String[] whereArgs = getWhereArgs(conversation.getItemId());

            getDatabase().update(getUserTableName(), values, whereClause, whereArgs);
        }
    }


    public static final class Companion {
        private Companion() {
        }

    }

}
