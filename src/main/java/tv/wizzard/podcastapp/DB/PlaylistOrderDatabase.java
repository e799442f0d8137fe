/*
 * Maintains the playlist_order table, which links an episode (item_id) to a playlist with a
 * display position and a played flag. The table is created when the schema migrates through
 * version 13. Rows are written by an update-or-insert keyed on the row id and read back through
 * PlaylistOrderCursor. determinePlaylist rebuilds a playlist from an SQL filter over the episodes
 * table: it deletes unplayed rows that no longer match, inserts rows for newly matching episodes,
 * and can then recompute the playlist's count, duration and next-episode summary.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Utils.Utils;

public class PlaylistOrderDatabase {

    private static final String TAG = "PlaylistOrderDatabase";
    public static final String TABLE_PLAYLIST_ORDER = "playlist_order";

    private static final String COLUMN_PLAYLIST_ORDER_ROWID = "_id";
    private static final String COLUMN_PLAYLIST_ORDER_ITEM_ID = "item_id";
    private static final String COLUMN_PLAYLIST_ORDER_PLAYLIST_ID = "playlist_id";
    public static final String COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER = "display_order";
    private static final String COLUMN_PLAYLIST_ORDER_PLAYED = "played";

    /**
     * Column order matters: _id comes first, so a SELECT * row has the row id at index 0.
     * display_order and played default to 0 only when an insert leaves them out.
     */
    private static final SqlHelper.TableColumn[] PLAYLIST_ORDER_TABLE =
        { new SqlHelper.TableColumn(COLUMN_PLAYLIST_ORDER_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
          new SqlHelper.TableColumn(COLUMN_PLAYLIST_ORDER_ITEM_ID, " INTEGER NOT NULL "),
          new SqlHelper.TableColumn(COLUMN_PLAYLIST_ORDER_PLAYLIST_ID, " INTEGER NOT NULL "),
          new SqlHelper.TableColumn(COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER, " INTEGER NOT NULL DEFAULT 0 "),
          new SqlHelper.TableColumn(COLUMN_PLAYLIST_ORDER_PLAYED, " INTEGER NOT NULL DEFAULT 0 ")
        };

    /**
     * SqlHelper turns the column array and table name into the CREATE TABLE statement.
     */
    public void create(SQLiteDatabase db) {
        SqlHelper sqlHelper = new SqlHelper(PLAYLIST_ORDER_TABLE);
        sqlHelper.setTableName(TABLE_PLAYLIST_ORDER);
        db.execSQL(sqlHelper.getCreateSql());
    }

    /**
     * Only an upgrade through version 13 does anything here. Every other version leaves the table
     * untouched.
     */
    public void migrateToVersion(SQLiteDatabase db, int version) {
        switch(version) {
            case 13:
                create(db);
                break;
        }
    }

    /**
     * The lookup is keyed on po.getId(). If a row with that _id exists, all four data columns are
     * overwritten and that id is returned. Otherwise a new row is inserted, SQLite assigns a fresh
     * _id that ignores po.getId(), and insert's result is returned (-1 if the insert fails).
     */
    public long updatePlaylistOrder(PlaylistOrder po, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PLAYLIST_ORDER_ITEM_ID, po.getItemId());
        cv.put(COLUMN_PLAYLIST_ORDER_PLAYLIST_ID, po.getPlaylistId());
        cv.put(COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER, po.getDisplayOrder());
        cv.put(COLUMN_PLAYLIST_ORDER_PLAYED, (po.isPlayed() ? 1 : 0));

        long id;
        PlaylistOrderCursor plCursor = queryPlaylistOrder(po.getId(), db);
        if (plCursor.moveToFirst()) {
            // Column 0 is _id because the query uses a null projection and _id is declared first.
            id = plCursor.getLong(0);
            db.update(TABLE_PLAYLIST_ORDER, cv, COLUMN_PLAYLIST_ORDER_ROWID + "=?", new String[] {"" + po.getId() });
        } else {
            id = db.insert(TABLE_PLAYLIST_ORDER, null, cv);
        }
        plCursor.close();
        return id;
    }

    public long updatePlaylistOrder(PlaylistOrder po, SQLiteOpenHelper dbHelper) {
        return updatePlaylistOrder(po, dbHelper.getWritableDatabase());
    }

    public PlaylistOrderCursor queryPlaylistOrder(long poId, SQLiteOpenHelper dbHelper) {
        return queryPlaylistOrder(poId, dbHelper.getReadableDatabase());
    }

    /**
     * The "1" limit means the cursor holds at most one row.
     */
    public PlaylistOrderCursor queryPlaylistOrder(long poId, SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_PLAYLIST_ORDER, null, COLUMN_PLAYLIST_ORDER_ROWID + " = ?",
                new String[] { String.valueOf(poId) }, null, null, null, "1");
        return new PlaylistOrderCursor(cursor);
    }

    /**
     * Finds the link between one episode and one playlist. If duplicate links exist, only the
     * first row found is returned.
     */
    public PlaylistOrderCursor queryPlaylistOrder(long itemId, long playlistId, PodcastAppDatabaseHelper dbHelper) {
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_PLAYLIST_ORDER, null, "(" +
                COLUMN_PLAYLIST_ORDER_ITEM_ID + " = ? AND " +
                COLUMN_PLAYLIST_ORDER_PLAYLIST_ID + " = ? )", new String[] {String.valueOf(itemId), String.valueOf(playlistId)}, null, null, null, "1");
        return new PlaylistOrderCursor(cursor);
    }

    /*  Removes all playlist_order entries of the playlist for unplayed items which aren't in
        the episode set selected by the expression and selection args.
     */
    public void deletePlaylistOrder(SQLiteDatabase sqLiteDatabase, long playlistId, String expression, ArrayList<String> selectionArgs) {

        // The playlist id is appended last because its placeholder follows every placeholder in
        // the caller's expression. This mutates the caller's list, which is why determinePlaylist
        // passes copies.
        selectionArgs.add(String.valueOf(playlistId));
        // The expression is spliced into the SQL as text. Rows marked played are never removed
        // here, even when their episode no longer matches.
        sqLiteDatabase.execSQL("DELETE FROM playlist_order WHERE item_id NOT IN " +
                " (SELECT item_id FROM episodes WHERE " + expression + ") " +
                "  AND playlist_id = ? AND played = 0", selectionArgs.toArray(new String[selectionArgs.size()]));

    }

    /*  Query to get a list of items for a certain playlist that don't currently have an entry in
        playlist order.
     */
    public ItemDatabase.ItemCursor queryNewPlaylistOrders(SQLiteDatabase sqLiteDatabase, long playlistId, String expression, ArrayList<String> selectionArgs) {
        // Appended last for the same placeholder-order reason as in deletePlaylistOrder.
        selectionArgs.add(String.valueOf(playlistId));

        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM episodes " +
                " WHERE  (" +  expression + ") " +
                "AND item_id NOT IN (SELECT item_id FROM playlist_order WHERE playlist_id = ? ) ", selectionArgs.toArray(new String[selectionArgs.size()]));
        return new ItemDatabase.ItemCursor(cursor);
    }


    // Removes unplayed entries that no longer match, adds entries for newly matching items,
    // and optionally refreshes the playlist's summary info.
    public void determinePlaylist(SQLiteDatabase sqLiteDatabase, long playlistId, String expression, ArrayList<String> selectionArgs, boolean updatePlaylistInfo) {

        // Remove old items, keep played ones
        deletePlaylistOrder(sqLiteDatabase, playlistId, expression, new ArrayList<String>(selectionArgs));

        // Find new items
        ItemDatabase.ItemCursor newItemsCursor = queryNewPlaylistOrders(sqLiteDatabase, playlistId,expression, new ArrayList<String>(selectionArgs));
        // Only the item and playlist ids are set on each new PlaylistOrder. Its row id, display
        // order and played flag keep whatever the object starts with, and the upsert inserts
        // whenever no row has that id.
        while (newItemsCursor.moveToNext()) {
            Item item = newItemsCursor.getItem();
            PlaylistOrder po = new PlaylistOrder();
            po.setItemId(item.getItemId());
            po.setPlaylistId(playlistId);
            updatePlaylistOrder(po, sqLiteDatabase);
        }
        newItemsCursor.close();

        // Update playlist info so the new data is available everywhere
        if (!updatePlaylistInfo)
            return;

        // The summary refresh is skipped when the manager doesn't know this playlist id.
        Playlist playlist = PlaylistManager.get().getPlaylist(playlistId);

        if (playlist != null) {
            Cursor plInfoCursor = ItemManager.get().queryPlaylistInfo(playlist.getId());
            // A null or empty info cursor skips the summary entirely. A non-null cursor is still
            // closed further down.
            if (!(plInfoCursor == null || plInfoCursor.getCount() <= 0)) {
                ListDescriptor listDesc = playlist.determineListDescriptor();
                listDesc.setFindCurrentlyPlaying(true);
                // Only descriptor types at or above the playlist detail offset get count, duration
                // and next-episode values.
                if (listDesc.getType() >= LibsynListDescriptor.TYPE_PLAYLIST_DETAIL_OFFSET) {
                    plInfoCursor.moveToFirst();
                    playlist.setPlaylistCount(plInfoCursor.getInt(plInfoCursor.getColumnIndex("playlist_count")));
                    playlist.setPlaylistDuration(plInfoCursor.getInt(plInfoCursor.getColumnIndex("playlist_duration")));
                    // The first query is restricted to the currently playing episode. If it yields
                    // no item, the query is repeated without that restriction, so the first
                    // episode of the list is used instead.
                    ItemDatabase.ItemCursor ic = ItemManager.get().queryItems(listDesc);
                    ic.moveToFirst();
                    Item nextEpisode = ic.getItem();
                    ic.close();

                    if (nextEpisode == null) {
                        listDesc.setFindCurrentlyPlaying(false);
                        ic = ItemManager.get().queryItems(listDesc);
                        ic.moveToFirst();
                        nextEpisode = ic.getItem();
                        ic.close();
                    }


                    if (nextEpisode != null) {
                        playlist.setNextEpisodeTitle(nextEpisode.getTitle());
                        Show show = ShowManager.get().getShow(nextEpisode.getDestId());
                        // The show may be missing; its title is then left empty.
                        playlist.setNextShowTitle(!Utils.empty(show) ? show.getTitle() : "");
                        // The image source is the episode thumbnail first, then the show's URL. If
                        // neither exists, the previous URL is left as it was.
                        if (!Utils.empty(nextEpisode.getThumb())) {
                            playlist.setNextShowUrl((nextEpisode.getThumb()));
                        } else if (!Utils.empty(show)){
                            playlist.setNextShowUrl((show.getUrl()));
                        }
                    } else {
                        // With no episode to show, all three next-episode fields are cleared so a
                        // stale summary isn't kept.
                        playlist.setNextShowTitle("");
                        playlist.setNextEpisodeTitle("");
                        playlist.setNextShowUrl("");
                    }

                    // do an update
                    PlaylistManager.get().updatePlaylist(playlist);
                }
            }
            if (plInfoCursor != null) {
                plInfoCursor.close();
            }
        }
    }

    /**
     * An aggregate without GROUP BY returns one row even for a playlist with no entries. The
     * before-first/after-last check below is only a guard for a cursor that has no row.
     */
    public int getMaxOrderForPlaylistId(long playlistId, SQLiteOpenHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT MAX("+ COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER+ ") FROM " + TABLE_PLAYLIST_ORDER +
                 " WHERE " + COLUMN_PLAYLIST_ORDER_PLAYLIST_ID + " = ?", new String[] {"" + playlistId});

        cursor.moveToFirst();

        if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
            cursor.close();
            return 0;
        }

        int maxOrder = cursor.getInt(0);
        cursor.close();
        return maxOrder;
    }

    /**
     * Updates every row that links this episode to this playlist. It returns false when none
     * exists, for example when the episode isn't in the playlist.
     */
    public boolean setOrderForEpisode(long playlistId, long episodeItemId, int displayOrder, PodcastAppDatabaseHelper dbHelper) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER, displayOrder);
        int result = dbHelper.getWritableDatabase().update(TABLE_PLAYLIST_ORDER, cv, COLUMN_PLAYLIST_ORDER_ITEM_ID + "= ? AND " + COLUMN_PLAYLIST_ORDER_PLAYLIST_ID + " = ?", new String[] { "" + episodeItemId, "" + playlistId } );
        return (result != 0);
    }

    public void dropTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_ORDER);
    }

    public void removeAllPlaylistOrder(long playlistId, PodcastAppDatabaseHelper dbHelper) {
        // "(1 = 0)" matches no episodes, so the NOT IN test holds for every item. Every unplayed
        // row of the playlist is deleted, while rows marked played remain.
        deletePlaylistOrder(dbHelper.getWritableDatabase(), playlistId,"(1 = 0)", new ArrayList<String>());
    }

    /**
     * Wraps a raw playlist_order cursor so callers get PlaylistOrder objects instead of column
     * reads.
     */
    public static class PlaylistOrderCursor extends CursorWrapper {

        public PlaylistOrderCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * Returns null when the cursor isn't positioned on a row. The played column holds 1 or 0
         * and is read back as true for any nonzero value.
         */
        public PlaylistOrder getPlaylistOrder() {
            if (isBeforeFirst() || isAfterLast())
                return null;

            PlaylistOrder po = new PlaylistOrder();
            po.setId(getLong(getColumnIndex(COLUMN_PLAYLIST_ORDER_ROWID)));
            po.setItemId(getLong(getColumnIndex(COLUMN_PLAYLIST_ORDER_ITEM_ID)));
            po.setPlaylistId(getLong(getColumnIndex(COLUMN_PLAYLIST_ORDER_PLAYLIST_ID)));
            po.setDisplayOrder(getInt(getColumnIndex(COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER)));
            po.setPlayed(getInt(getColumnIndex(COLUMN_PLAYLIST_ORDER_PLAYED)) != 0);

            return po;
        }

    }
}
