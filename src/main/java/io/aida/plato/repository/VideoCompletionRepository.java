/*
 * Stores a user's completion record per item, scoped by feature and additionally by album, in the
 * level's "user_video_completions" table. It widens the inherited item lookup with an album_id
 * term: getItemSelection and getItemSelectionArgs list the same five keys in the same order,
 * getColumns adds album_id to the read set, and addValues writes the feature and album ids into
 * saved rows. Stored values are parsed as one JSON object into an AlbumItem.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.AlbumItem;
import io.aida.plato.repository.base.UserFeatureRepository;
import io.aida.plato.util.json.JsonHelper;

final public class VideoCompletionRepository extends UserFeatureRepository<AlbumItem> {
    /**
     * Column names shared by the selection, the column list and the written values; assigned once
     * in the static block below.
     */
    private static String idColumn;
    private static String valueColumn;
    private static String userIdColumn;
    private static String itemIdColumn;
    private static String dirtyColumn;
    private static String featureIdColumn;
    private static String albumIdColumn;


    static {
        idColumn = "id";
        valueColumn = "value";
        userIdColumn = "user_id";
        itemIdColumn = "item_id";
        dirtyColumn = "dirty";
        featureIdColumn = "feature_id";
        albumIdColumn = "album_id";
    }

    public VideoCompletionRepository(Context context, OrganisationLevel level, String userId, String featureId, String albumId) {
        super(context, level, userId, featureId);
        // Fixed per instance, the album id narrows every item lookup to that album.
        this.albumId = albumId;
    }

    private final String albumId;


    @Override
    protected String[] getItemSelectionArgs(String itemId) {
        // Order must match getItemSelection: organisation id, user id, feature id, item id, album
        // id.
        String[] itemSelectionArgs = new String[]{getLevel().getOrganisationId(), getUserId(), getFeatureId(), itemId, albumId};
        return itemSelectionArgs;
    }

    @Override
    protected String[] getColumns() {
        String[] columns = new String[]{idColumn, getLevel().getOrganisationIdColumn(), valueColumn, dirtyColumn, featureIdColumn, userIdColumn, itemIdColumn, albumIdColumn};
        return columns;
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_video_completions");
    }

    @Override
    protected String getItemSelection() {
        // Five placeholders; for an organisation column X this reads "X=? and user_id=? and
        // feature_id=? and item_id=? and album_id=?".
        String selection = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", getLevel().getOrganisationIdColumn(), userIdColumn, featureIdColumn, itemIdColumn, albumIdColumn);
        return selection;
    }

    @Override
    protected AlbumItem fromJson(String contentJson) {
        return new AlbumItem(JsonHelper.INSTANCE.parseJsonObject(contentJson));
    }

    @Override
    protected void addValues(ContentValues values) {
        // Only these two columns are put here, so a saved row carries the feature and album ids
        // that getItemSelection filters on.
        values.put(featureIdColumn, getFeatureId());
        values.put(albumIdColumn, albumId);
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
