/*
 * Stores playlist definitions in the playlists table and converts rows to and from Playlist
 * objects. Writes go through updatePlaylist, which looks a row up by id and then updates or
 * inserts it. Reads come back as PlaylistCursor wrappers, whose getPlaylist builds one Playlist
 * from the current row. Dates are kept as whole seconds, so a round trip drops the milliseconds.
 * During an upgrade, checkStandaloneUpgrade works only on the SQLiteDatabase handed in: for each
 * installed show it creates any missing starred-only and downloaded-only playlist, then fills its
 * episode order through ItemDatabase and PlaylistOrderDatabase.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Table helper for playlists. A row with a dest id is a show's starred or downloaded list; a row
 * with dest id 0 is a user playlist, placed by list_order. Dates are stored in seconds.
 */
public class PlaylistDatabase {
    /**
     * Table name used by every statement in this class, while the shows query in
     * checkStandaloneUpgrade names its own table and columns directly.
     */
    private static final String TABLE_PLAYLIST = "playlists";

    /**
     * Column names; getPlaylist and updatePlaylist find each column by these strings, so they must
     * match both PLAYLIST_TABLE and the table already on disk.
     */
    private static final String COLUMN_PLAYLIST_ROWID = "_id";
    private static final String COLUMN_PLAYLIST_TIMESTAMP = "timestamp";
    private static final String COLUMN_PLAYLIST_NAME = "name";
    private static final String COLUMN_PLAYLIST_DEST_ID = "dest_id";
    private static final String COLUMN_PLAYLIST_DOWNLOADED_ONLY = "include_downloaded_only";
    private static final String COLUMN_PLAYLIST_STARRED_ONLY = "include_starred_only";
    private static final String COLUMN_PLAYLIST_INCLUDE_PLAYED = "include_played";
    private static final String COLUMN_PLAYLIST_LIST_ORDER = "list_order";
    private static final String COLUMN_PLAYLIST_DURATION = "playlist_duration";
    private static final String COLUMN_PLAYLIST_COUNT = "playlist_count";
    private static final String COLUMN_PLAYLIST_NEXT_SHOW_TITLE = "next_show_title";
    private static final String COLUMN_PLAYLIST_NEXT_SHOW_URL = "next_show_url";
    private static final String COLUMN_PLAYLIST_NEXT_EPISODE_TITLE = "next_episode_title";
    private static final String COLUMN_PLAYLIST_INCLUDE_VIDEO = "include_video";
    private static final String COLUMN_PLAYLIST_INCLUDE_AUDIO = "include_audio";
    private static final String COLUMN_PLAYLIST_INCLUDE_PREMIUM = "include_premium";
    private static final String COLUMN_PLAYLIST_NEWER_THAN = "include_newer_than";
    private static final String COLUMN_PLAYLIST_FILTER_TERM = "filter_term";

    /**
     * Column order and types used to build the CREATE statement. _id comes first, and
     * updatePlaylist relies on that when it reads the id with getLong(0). Apart from the text
     * columns, include_newer_than is the only column that allows NULL, and getPlaylist and
     * updatePlaylist keep that NULL instead of turning it into 0.
     */
    private static final SqlHelper.TableColumn[] PLAYLIST_TABLE = {
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_TIMESTAMP, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_NAME, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_DEST_ID, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_DOWNLOADED_ONLY, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_STARRED_ONLY, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_PLAYED, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_LIST_ORDER, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_DURATION, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_NEXT_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_NEXT_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_NEXT_EPISODE_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_VIDEO, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_AUDIO, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_PREMIUM, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_NEWER_THAN, " INTEGER NULL DEFAULT NULL "),
            new SqlHelper.TableColumn(COLUMN_PLAYLIST_FILTER_TERM, " TEXT NULL ")
    };

    /**
     * Wraps a query over playlists so each row can be turned into a Playlist.
     */
    public static class PlaylistCursor extends CursorWrapper {
        /**
         * The wrapped cursor must return every playlists column, since getPlaylist looks each one
         * up by name.
         */
        public PlaylistCursor(Cursor c) {
            super(c);
        }

        /**
         * Returns null when the cursor is not on a row. A stored NULL newer-than date stays null.
         */
        public Playlist getPlaylist() {
            // Lets callers pass a cursor they have not moved yet, or one already past the end, and
            // get null back instead of an out-of-bounds read.
            if (isBeforeFirst() || isAfterLast())
                return null;

            Playlist playlist = new Playlist();
            playlist.setId(getLong(getColumnIndex(COLUMN_PLAYLIST_ROWID)));
            // Stored seconds are scaled back to milliseconds, so a stored 1,700,000,000 becomes
            // 1,700,000,000,000 ms.
            playlist.setTimeStamp(new Date(getLong(getColumnIndex(COLUMN_PLAYLIST_TIMESTAMP)) * 1000));
            playlist.setName(getString(getColumnIndex(COLUMN_PLAYLIST_NAME)));
            playlist.setDestId(getLong(getColumnIndex(COLUMN_PLAYLIST_DEST_ID)));
            // Flags are written as 0 or 1, but any nonzero value reads as true.
            playlist.setIncludeDownloadedOnly(getInt(getColumnIndex(COLUMN_PLAYLIST_DOWNLOADED_ONLY)) != 0);
            playlist.setIncludeStarredOnly(getInt(getColumnIndex(COLUMN_PLAYLIST_STARRED_ONLY)) != 0);
            playlist.setIncludePlayed(getInt(getColumnIndex(COLUMN_PLAYLIST_INCLUDE_PLAYED)) != 0);
            playlist.setListOrder(getLong(getColumnIndex(COLUMN_PLAYLIST_LIST_ORDER)));
            playlist.setPlaylistDuration(getLong(getColumnIndex(COLUMN_PLAYLIST_DURATION)));
            playlist.setPlaylistCount(getLong(getColumnIndex(COLUMN_PLAYLIST_COUNT)));
            playlist.setNextShowTitle(getString(getColumnIndex(COLUMN_PLAYLIST_NEXT_SHOW_TITLE)));
            playlist.setNextShowUrl(getString(getColumnIndex(COLUMN_PLAYLIST_NEXT_SHOW_URL)));
            playlist.setNextEpisodeTitle(getString(getColumnIndex(COLUMN_PLAYLIST_NEXT_EPISODE_TITLE)));
            playlist.setIncludeVideo(getInt(getColumnIndex(COLUMN_PLAYLIST_INCLUDE_VIDEO)) != 0);
            playlist.setIncludeAudio(getInt(getColumnIndex(COLUMN_PLAYLIST_INCLUDE_AUDIO)) != 0);
            playlist.setIncludePremium(getInt(getColumnIndex(COLUMN_PLAYLIST_INCLUDE_PREMIUM)) != 0);
            // The index is looked up once because it is used twice, first for the null check and
            // then for the read.
            int newerThan = getColumnIndex(COLUMN_PLAYLIST_NEWER_THAN);
            // Without the isNull check, getLong would read NULL as 0 and give the epoch instead of
            // null.
            playlist.setIncludeNewerThan(isNull(newerThan) ? null : new Date(getLong(newerThan) * 1000));
            playlist.setFilterTerm(getString(getColumnIndex(COLUMN_PLAYLIST_FILTER_TERM)));
            return playlist;
        }
    }

    public void create(SQLiteDatabase db) {
        // SqlHelper builds the CREATE TABLE statement from PLAYLIST_TABLE and the table name set
        // on the next line.
        SqlHelper sqlHelper = new SqlHelper(PLAYLIST_TABLE);
        sqlHelper.setTableName(TABLE_PLAYLIST);
        db.execSQL(sqlHelper.getCreateSql());
    }

    public void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets this run even when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
    }

    /**
     * The table first appears at version 13, with playlist_order.
     */
    public void migrateToVersion(SQLiteDatabase db, int version) {
        // Only the step to version 13 touches this table; every other version does nothing here.
        if (version == 13) {
            create(db);
        }
    }

    /**
     * Gives every show in My Shows the starred and downloaded playlists that installShow creates,
     * adding any that are missing. Only the given db is used, since this runs while it opens.
     */
    public void checkStandaloneUpgrade(SQLiteDatabase db) {
        // Uses the same install_position > 0 rule that ShowDatabase uses for My Shows.
        Cursor shows = db.rawQuery("SELECT dest_id FROM shows WHERE install_position > 0", null);
        while (shows.moveToNext()) {
            // Each installed show gets two checks: the starred-only list (true, false) and the
            // downloaded-only list (false, true).
            addMissingShowPlaylist(db, shows.getLong(0), true, false);
            addMissingShowPlaylist(db, shows.getLong(0), false, true);
        }
        // The shows cursor is closed only after the loop, since each pass reads from it.
        shows.close();
    }

    /**
     * Looks for a row with this dest id and exactly this pair of flags. If one exists nothing
     * changes, so calling this again for the same show adds nothing.
     */
    private void addMissingShowPlaylist(SQLiteDatabase db, long destId, boolean starredOnly, boolean downloadedOnly) {
        PlaylistCursor cursor = queryPlaylist(destId, starredOnly, downloadedOnly, db);
        // Only whether a row exists matters, so the cursor is closed straight away.
        boolean found = cursor.moveToFirst();
        cursor.close();
        if (found) {
            return;
        }

        // The new playlist gets the current time, the show's dest id and its one flag, while every
        // other field keeps what a new Playlist holds.
        Playlist playlist = new Playlist();
        playlist.setTimeStamp(new Date(System.currentTimeMillis()));
        playlist.setDestId(destId);
        playlist.setIncludeStarredOnly(starredOnly);
        playlist.setIncludeDownloadedOnly(downloadedOnly);
        // The row is written first so that its id can anchor the playlist_order rows built below.
        long playlistId = updatePlaylist(playlist, db);
        ArrayList<String> args = new ArrayList<String>();
        // getQuerySelection returns a WHERE clause for the playlist's descriptor and appends its
        // bind values to args; both are then passed on to fill the playlist's episode order.
        String selection = new ItemDatabase().getQuerySelection(playlist.determineListDescriptor(), args);
        new PlaylistOrderDatabase().determinePlaylist(db, playlistId, selection, args, false);
    }

    /**
     * Inserts the playlist, or overwrites the row with its id; a new row's id is set on the
     * playlist. Returns the row id.
     */
    public long updatePlaylist(Playlist playlist, SQLiteDatabase db) {
        // Every column is written, so an update replaces the whole row with the playlist's current
        // fields.
        ContentValues values = new ContentValues();
        // A null timestamp is stored as 0 to satisfy NOT NULL. Integer division drops the
        // milliseconds, so 1,700,000,000,999 ms is stored as 1,700,000,000.
        values.put(COLUMN_PLAYLIST_TIMESTAMP, playlist.getTimeStamp() == null ? 0 : playlist.getTimeStamp().getTime() / 1000);
        values.put(COLUMN_PLAYLIST_NAME, playlist.getName());
        values.put(COLUMN_PLAYLIST_DEST_ID, playlist.getDestId());
        values.put(COLUMN_PLAYLIST_DOWNLOADED_ONLY, playlist.getIncludeDownloadedOnly() ? 1 : 0);
        values.put(COLUMN_PLAYLIST_STARRED_ONLY, playlist.getIncludeStarredOnly() ? 1 : 0);
        values.put(COLUMN_PLAYLIST_INCLUDE_PLAYED, playlist.isIncludePlayed() ? 1 : 0);
        values.put(COLUMN_PLAYLIST_LIST_ORDER, playlist.getListOrder());
        values.put(COLUMN_PLAYLIST_DURATION, playlist.getPlaylistDuration());
        values.put(COLUMN_PLAYLIST_COUNT, playlist.getPlaylistCount());
        values.put(COLUMN_PLAYLIST_NEXT_SHOW_TITLE, playlist.getNextShowTitle());
        values.put(COLUMN_PLAYLIST_NEXT_SHOW_URL, playlist.getNextShowUrl());
        values.put(COLUMN_PLAYLIST_NEXT_EPISODE_TITLE, playlist.getNextEpisodeTitle());
        values.put(COLUMN_PLAYLIST_INCLUDE_VIDEO, playlist.isIncludeVideo() ? 1 : 0);
        values.put(COLUMN_PLAYLIST_INCLUDE_AUDIO, playlist.isIncludeAudio() ? 1 : 0);
        values.put(COLUMN_PLAYLIST_INCLUDE_PREMIUM, playlist.isIncludePremium() ? 1 : 0);
        // The ternary's type is Long, so null reaches ContentValues and is stored as SQL NULL in
        // this nullable column.
        values.put(COLUMN_PLAYLIST_NEWER_THAN, playlist.getIncludeNewerThan() == null ? null : playlist.getIncludeNewerThan().getTime() / 1000);
        values.put(COLUMN_PLAYLIST_FILTER_TERM, playlist.getFilterTerm());

        long rv;
        // Whether to update or insert depends only on whether a row with this id exists, not on
        // the id being nonzero.
        PlaylistCursor cursor = queryPlaylist(playlist.getId(), db);
        if (cursor.moveToFirst()) {
            // Column 0 is _id, the first column in PLAYLIST_TABLE.
            rv = cursor.getLong(0);
            db.update(TABLE_PLAYLIST, values, COLUMN_PLAYLIST_ROWID + " = ?", new String[] { String.valueOf(playlist.getId()) });
        } else {
            // insert returns the new row id, or -1 if it fails, and that value is both set on the
            // playlist and returned.
            rv = db.insert(TABLE_PLAYLIST, null, values);
            playlist.setId(rv);
        }
        cursor.close();
        return rv;
    }

    public long updatePlaylist(Playlist playlist, SQLiteOpenHelper helperDB) {
        // Opens the writable database through the helper and defers to the SQLiteDatabase
        // overload.
        return updatePlaylist(playlist, helperDB.getWritableDatabase());
    }

    private PlaylistCursor queryPlaylist(long id, SQLiteDatabase db) {
        // The id is unique, and the limit of 1 keeps the cursor to at most one row.
        return new PlaylistCursor(db.query(TABLE_PLAYLIST, null, COLUMN_PLAYLIST_ROWID + " = ?",
                new String[] { String.valueOf(id) }, null, null, null, "1"));
    }

    public PlaylistCursor queryPlaylist(long id, SQLiteOpenHelper helperDB) {
        return queryPlaylist(id, helperDB.getReadableDatabase());
    }

    private PlaylistCursor queryPlaylist(long destId, boolean starredOnly, boolean downloadedOnly, SQLiteDatabase db) {
        // Matches on dest id and both flags; the booleans are bound as the strings 1 and 0, which
        // SQLite compares against the stored integers.
        return new PlaylistCursor(db.query(TABLE_PLAYLIST, null,
                COLUMN_PLAYLIST_DEST_ID + " = ? AND " + COLUMN_PLAYLIST_STARRED_ONLY + " = ? AND " + COLUMN_PLAYLIST_DOWNLOADED_ONLY + " = ?",
                new String[] { String.valueOf(destId), starredOnly ? "1" : "0", downloadedOnly ? "1" : "0" },
                null, null, null, "1"));
    }

    /**
     * The show's starred-only or downloaded-only playlist; at most one row.
     */
    public PlaylistCursor queryPlaylist(long destId, boolean starredOnly, boolean downloadedOnly, SQLiteOpenHelper helperDB) {
        return queryPlaylist(destId, starredOnly, downloadedOnly, helperDB.getReadableDatabase());
    }

    /**
     * With hidden, every playlist including the shows' own; otherwise only user playlists. Both
     * in list order.
     */
    public PlaylistCursor queryPlaylists(PodcastAppDatabaseHelper helperDB, boolean hidden) {
        // A null selection returns every row, so show playlists and user playlists share a single
        // list_order sequence.
        return new PlaylistCursor(helperDB.getReadableDatabase().query(TABLE_PLAYLIST, null,
                hidden ? null : COLUMN_PLAYLIST_DEST_ID + " = 0", null, null, null, COLUMN_PLAYLIST_LIST_ORDER + " ASC"));
    }

    /**
     * The highest list order of the user playlists, 0 when there are none.
     */
    public int queryMaxPlaylistOrder(PodcastAppDatabaseHelper helperDB) {
        // MAX over no matching rows still yields one row holding NULL, so moveToFirst succeeds and
        // getInt reads that NULL as 0.
        Cursor cursor = helperDB.getReadableDatabase().rawQuery("SELECT MAX(" + COLUMN_PLAYLIST_LIST_ORDER + ") FROM " +
                TABLE_PLAYLIST + " WHERE " + COLUMN_PLAYLIST_DEST_ID + " = 0", null);
        int maxOrder = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return maxOrder;
    }

    /**
     * True when the row was deleted.
     */
    public boolean removePlaylist(long playlistId, PodcastAppDatabaseHelper helperDB) {
        // delete returns the number of rows removed, and the id matches at most one row.
        return helperDB.getWritableDatabase().delete(TABLE_PLAYLIST, COLUMN_PLAYLIST_ROWID + " = ?",
                new String[] { String.valueOf(playlistId) }) != 0;
    }
}
