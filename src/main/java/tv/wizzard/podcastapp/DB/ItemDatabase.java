/*
 * Keeps episodes in one SQLite table and turns rows back into Item objects through ItemCursor.
 * List screens pass a ListDescriptor: getQuerySelection and appendScope turn it into a WHERE
 * expression plus bind values, and queryItems and queryNextItems run it. For playlists they join
 * the playlist order table and order by its display order. Writes go through updateItem, which
 * upserts by server item id, stores dates as seconds and removes the login token from bonus urls.
 * Count, mark-date and bulk-update helpers each scope their work to one show by destination id.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.LoginFragment;

/**
 * Table helper for episodes, keyed by the server's item_id. Times are stored in seconds. The
 * layout is the one ItemMigrateDb leaves behind (ITEM_23), so new and upgraded databases match.
 */
public class ItemDatabase {
    /**
     * The same name is used for the playlist order joins, so both tables must live in the same
     * database.
     */
    private static final String TABLE_ITEM = "episodes";

    private static final String COLUMN_ITEM_ROWID = "_id";
    private static final String COLUMN_ITEM_ID = "item_id";
    private static final String COLUMN_ITEM_DEST_ID = "destination";
    private static final String COLUMN_ITEM_TITLE = "title";
    private static final String COLUMN_ITEM_BODY = "body";
    private static final String COLUMN_ITEM_BODY_DIRTY = "body_dirty";
    private static final String COLUMN_ITEM_URL = "url";
    private static final String COLUMN_ITEM_FILE_CLASS = "file_class";
    private static final String COLUMN_ITEM_PERMALINK = "permalink_url";
    private static final String COLUMN_ITEM_BGIMAGE = "bg_image";
    private static final String COLUMN_ITEM_THUMB = "thumb_image";
    private static final String COLUMN_ITEM_BONUS = "bonus_url";
    private static final String COLUMN_ITEM_PDF = "pdf_url";
    private static final String COLUMN_ITEM_WALLPAPER = "wallpaper_url";
    private static final String COLUMN_ITEM_DURATION = "duration";
    private static final String COLUMN_ITEM_FILE_SIZE = "file_size";
    private static final String COLUMN_ITEM_STAR = "is_starred";
    private static final String COLUMN_ITEM_IS_LOCKED = "is_premium_locked";
    private static final String COLUMN_ITEM_DOWNLOADED = "downloaded_path";
    private static final String COLUMN_ITEM_RELEASED = "release_date";
    private static final String COLUMN_ITEM_TIMESTAMP = "release_timestamp";
    private static final String COLUMN_ITEM_LAST_PLAYED = "last_played_pos";
    private static final String COLUMN_ITEM_LOW_URL = "low_url";
    private static final String COLUMN_ITEM_LOW_DURATION = "low_duration";
    private static final String COLUMN_ITEM_LOW_FILE_SIZE = "low_file_size";
    private static final String COLUMN_ITEM_LOW_FILE_CLASS = "low_file_class";
    private static final String COLUMN_ITEM_UPDATE_TIMESTAMP = "update_timestamp";
    private static final String COLUMN_ITEM_IS_PLAYED = "is_played";
    private static final String COLUMN_ITEM_SORT_DATE = "sort_date";
    private static final String COLUMN_ITEM_STAR_SORT_DATE = "star_sort_date";
    private static final String COLUMN_ITEM_LOCKABLE = "is_lockable";
    private static final String COLUMN_ITEM_BONUS_FILECLASS = "bonus_file_class";
    private static final String COLUMN_ITEM_BONUS_TITLE = "bonus_title";
    private static final String COLUMN_ITEM_BONUS_PDF_TITLE = "bonus_pdf_title";
    // spelled as in existing databases
    private static final String COLUMN_ITEM_BONUS_WALLPAPER_TITLE = "bonus_walpaper_title";
    private static final String COLUMN_ITEM_IS_AUTO_DOWNLOAD = "is_auto_download";
    private static final String COLUMN_ITEM_IS_NEW = "is_new";
    private static final String COLUMN_ITEM_COMMENT_URL = "comment_url";
    private static final String COLUMN_ITEM_CATEGORY_ID = "item_category_id";
    private static final String COLUMN_ITEM_IS_PLAYING = "is_playing";

    /**
     * Column definitions that create() passes to SqlHelper. The NOT NULL columns without a DEFAULT
     * need a value on every insert: item_id, destination, title, url, release_date,
     * release_timestamp, low_url, update_timestamp, sort_date, star_sort_date and
     * item_category_id. updateItem always puts all of them.
     */
    private static final SqlHelper.TableColumn[] ITEM_TABLE = {
            new SqlHelper.TableColumn(COLUMN_ITEM_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_ITEM_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TITLE, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_URL, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_THUMB, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_PDF, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DURATION, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED, " TEXT NULL DEFAULT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_LOCKABLE, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_FILECLASS, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYING, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_CATEGORY_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ITEM_IS_NEW, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_ITEM_COMMENT_URL, " TEXT NULL "),
    };

    /**
     * A path counts as downloaded only when it is neither NULL nor "". The list filter and
     * queryDownloadedCount share this text, so a list and its count agree.
     */
    private static final String DOWNLOADED_SELECTION = "(" + COLUMN_ITEM_DOWNLOADED + " IS NOT NULL AND " + COLUMN_ITEM_DOWNLOADED + " <> '')";
    /**
     * Same rule for the bonus url, shared by the "Bonus" scope and queryItemCountForBonus.
     */
    private static final String BONUS_SELECTION = "(" + COLUMN_ITEM_BONUS + " IS NOT NULL AND " + COLUMN_ITEM_BONUS + " <> '')";

    /**
     * Wraps a query over episodes (all of its columns) so each row can be turned into an Item.
     */
    public static class ItemCursor extends CursorWrapper {
        public ItemCursor(Cursor c) {
            super(c);
        }

        /**
         * Returns null when the cursor is not on a row, for example on an empty result.
         */
        public Item getItem() {
            if (isBeforeFirst() || isAfterLast())
                return null;

            // Columns are found by name, so the wrapped query must select every column. The
            // queries here pass a null column list or select e.*. The server item id goes to the
            // constructor; the local row id is set separately.
            Item item = new Item(getLong(getColumnIndex(COLUMN_ITEM_ID)));
            item.setId(getLong(getColumnIndex(COLUMN_ITEM_ROWID)));
            item.setDestId(getLong(getColumnIndex(COLUMN_ITEM_DEST_ID)));
            item.setTitle(getString(getColumnIndex(COLUMN_ITEM_TITLE)));
            item.setBody(getString(getColumnIndex(COLUMN_ITEM_BODY)));
            item.setBodyDirty(getString(getColumnIndex(COLUMN_ITEM_BODY_DIRTY)));
            item.setUrl(getString(getColumnIndex(COLUMN_ITEM_URL)));
            item.setFileClass(getString(getColumnIndex(COLUMN_ITEM_FILE_CLASS)));
            item.setPermalink(getString(getColumnIndex(COLUMN_ITEM_PERMALINK)));
            item.setBgImage(getString(getColumnIndex(COLUMN_ITEM_BGIMAGE)));
            item.setThumb(getString(getColumnIndex(COLUMN_ITEM_THUMB)));
            item.setBonus(getString(getColumnIndex(COLUMN_ITEM_BONUS)));
            item.setPdf(getString(getColumnIndex(COLUMN_ITEM_PDF)));
            item.setWallpaper(getString(getColumnIndex(COLUMN_ITEM_WALLPAPER)));
            item.setDuration(getInt(getColumnIndex(COLUMN_ITEM_DURATION)));
            item.setFileSize(getInt(getColumnIndex(COLUMN_ITEM_FILE_SIZE)));
            // Flags are stored as 0 or 1; any nonzero value reads as true.
            item.setStar(getInt(getColumnIndex(COLUMN_ITEM_STAR)) != 0);
            item.setDownloaded(getString(getColumnIndex(COLUMN_ITEM_DOWNLOADED)));
            item.setReleased(getString(getColumnIndex(COLUMN_ITEM_RELEASED)));
            // A missing date was written as 0, so it comes back as Date(0), not null.
            item.setTimeStamp(dateAt(COLUMN_ITEM_TIMESTAMP));
            item.setLastPlayed(getInt(getColumnIndex(COLUMN_ITEM_LAST_PLAYED)));
            item.setLowUrl(getString(getColumnIndex(COLUMN_ITEM_LOW_URL)));
            item.setLowDuration(getInt(getColumnIndex(COLUMN_ITEM_LOW_DURATION)));
            item.setLowFileSize(getInt(getColumnIndex(COLUMN_ITEM_LOW_FILE_SIZE)));
            item.setLowFileClass(getString(getColumnIndex(COLUMN_ITEM_LOW_FILE_CLASS)));
            item.setUpdateTimestamp(dateAt(COLUMN_ITEM_UPDATE_TIMESTAMP));
            // setPlayed clears the new flag, so it runs before setIsNew.
            item.setPlayed(getInt(getColumnIndex(COLUMN_ITEM_IS_PLAYED)) != 0);
            item.setIsNew(getInt(getColumnIndex(COLUMN_ITEM_IS_NEW)) != 0);
            item.setSortDate(dateAt(COLUMN_ITEM_SORT_DATE));
            item.setStarSortDate(dateAt(COLUMN_ITEM_STAR_SORT_DATE));
            item.setLockable(getInt(getColumnIndex(COLUMN_ITEM_LOCKABLE)) != 0);
            item.setBonusFileClass(getString(getColumnIndex(COLUMN_ITEM_BONUS_FILECLASS)));
            item.setBonusTitle(getString(getColumnIndex(COLUMN_ITEM_BONUS_TITLE)));
            item.setBonusPdfTitle(getString(getColumnIndex(COLUMN_ITEM_BONUS_PDF_TITLE)));
            item.setBonusWallpaperTitle(getString(getColumnIndex(COLUMN_ITEM_BONUS_WALLPAPER_TITLE)));
            item.setAutoDownload(getInt(getColumnIndex(COLUMN_ITEM_IS_AUTO_DOWNLOAD)) != 0);
            item.setIsPlaying(getInt(getColumnIndex(COLUMN_ITEM_IS_PLAYING)) != 0);
            // The category id is read with getLong to match the INTEGER column holding an
            // ItemCategory row id.
            item.setItemCategoryId(getLong(getColumnIndex(COLUMN_ITEM_CATEGORY_ID)));
            item.setCommentUrl(getString(getColumnIndex(COLUMN_ITEM_COMMENT_URL)));
            return item;
        }

        // stored seconds to a Date
        private Date dateAt(String column) {
            // The column holds seconds, so 1500 becomes Date(1500000) in milliseconds.
            return new Date(getLong(getColumnIndex(column)) * 1000);
        }
    }

    /**
     * Creates the table from ITEM_TABLE in its listed order.
     */
    public void create(SQLiteDatabase db) {
        SqlHelper sqlHelper = new SqlHelper(ITEM_TABLE);
        sqlHelper.setTableName(TABLE_ITEM);
        db.execSQL(sqlHelper.getCreateSql());
    }

    public void dropTable(SQLiteDatabase db) {
        // IF EXISTS keeps this from failing when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM);
    }

    /**
     * Runs ItemMigrateDb's step for this version; versions without a step leave the table alone.
     */
    public void migrateToVersion(SQLiteDatabase db, int version) {
        // Each case runs exactly one ItemMigrateDb step. There is no default, so other versions
        // are a no-op here.
        switch (version) {
            case 9:
                ItemMigrateDb.migrateToVersion9(db);
                break;
            case 10:
                ItemMigrateDb.migrateToVersion10(db);
                break;
            case 11:
                ItemMigrateDb.migrateToVersion11(db);
                break;
            case 13:
                ItemMigrateDb.migrateToVersion13(db);
                break;
            case 14:
                ItemMigrateDb.migrateToVersion14(db);
                break;
            case 16:
                ItemMigrateDb.migrateToVersion16(db);
                break;
            case 20:
                ItemMigrateDb.migrateToVersion20(db);
                break;
            case 23:
                ItemMigrateDb.migrateToVersion23(db);
                break;
        }
    }

    /**
     * Episodes keep the same layout in every build, so there is nothing to check.
     */
    public void checkStandaloneUpgrade(SQLiteDatabase db) {
    }

    /**
     * Builds a WHERE expression over episodes for the list and appends one bind value to args for
     * each "?" in it. A null descriptor selects nothing. Types below 1000 are limited to their show
     * (dest id 0 means every show); playlists (1000 and up) use their own filters instead.
     */
    public String getQuerySelection(ListDescriptor ld, ArrayList<String> args) {
        // An always-false expression, so a missing descriptor yields an empty list rather than
        // every row.
        if (ld == null) {
            return "(1 = 0)";
        }

        // The always-true seed lets every filter below start with " AND " whatever filters come
        // first.
        StringBuilder sel = new StringBuilder("(1 = 1)");
        // Playlist types ignore the show and category. They filter on the playlist's own settings
        // instead.
        if (ld.getType() >= LibsynListDescriptor.TYPE_PLAYLIST_DETAIL_OFFSET) {
            if (ld.isStar()) {
                sel.append(" AND " + COLUMN_ITEM_STAR + " = 1");
            }
            if (ld.isDownload()) {
                sel.append(" AND " + DOWNLOADED_SELECTION);
            }
            // Example: a limit of 5000 ms binds "5" and keeps rows released after second 5. A
            // limit of 0 or less adds no filter.
            if (ld.getIncludeNewerThan() > 0) {
                // the descriptor holds milliseconds, the table seconds
                sel.append(" AND " + COLUMN_ITEM_TIMESTAMP + " > ?");
                args.add(String.valueOf(ld.getIncludeNewerThan() / 1000));
            }
            // Played rows are dropped unless the playlist includes them.
            if (!ld.isPlayed()) {
                sel.append(" AND " + COLUMN_ITEM_IS_PLAYED + " = 0");
            }
            // Both types bind "audio" and "video", one type binds just its name, and neither adds
            // an always-false term, so the list is empty. Other file classes never reach a
            // playlist.
            if (ld.isIncludeAudio() && ld.isIncludeVideo()) {
                sel.append(" AND " + COLUMN_ITEM_FILE_CLASS + " IN (?, ?)");
                args.add("audio");
                args.add("video");
            } else if (ld.isIncludeAudio() || ld.isIncludeVideo()) {
                sel.append(" AND " + COLUMN_ITEM_FILE_CLASS + " = ?");
                args.add(ld.isIncludeAudio() ? "audio" : "video");
            } else {
                sel.append(" AND (1 = 0)");
            }
            // Without premium, only rows not marked lockable remain.
            if (!ld.isIncludePremium()) {
                sel.append(" AND " + COLUMN_ITEM_LOCKABLE + " = 0");
            }
        } else {
            // A dest id of 0 adds no show filter, so the list spans every show.
            if (ld.getDestId() != 0) {
                sel.append(" AND " + COLUMN_ITEM_DEST_ID + " = ?");
                args.add(String.valueOf(ld.getDestId()));
            }
            // Types other than these three are limited only by the show.
            switch (ld.getType()) {
                case LibsynListDescriptor.TYPE_FAVORITES:
                    sel.append(" AND " + COLUMN_ITEM_STAR + " = 1");
                    break;
                case LibsynListDescriptor.TYPE_DOWNLOADS:
                    sel.append(" AND " + DOWNLOADED_SELECTION);
                    break;
                case LibsynListDescriptor.TYPE_CATEGORY:
                    sel.append(" AND " + COLUMN_ITEM_CATEGORY_ID + " = ?");
                    args.add(String.valueOf(ld.getItemCategoryId()));
                    break;
            }
        }

        // The title must contain the search text anywhere; an empty or missing text adds nothing.
        if (!Utils.empty(ld.getSearchText())) {
            sel.append(" AND " + COLUMN_ITEM_TITLE + " LIKE ?");
            args.add("%" + ld.getSearchText() + "%");
        }
        // Each "?" is appended together with its bind value, so args stays in the same order as
        // the placeholders, with the scope's last.
        appendScope(sel, ld.getScope(), args);
        return sel.toString();
    }

    /**
     * Adds the search view's scope ("All", "Audio", "Video", "Text", "PDF", "Unplayed", "Played",
     * "Bonus", "Premium"); null or "All" adds nothing. Text is every class other than audio, video
     * and pdf.
     */
    private void appendScope(StringBuilder sel, String scope, ArrayList<String> args) {
        // Unknown scope names, like "All", fall through every branch below and add nothing.
        if (scope == null) {
            return;
        }
        // The class is bound in lower case, so "PDF" matches rows whose class is "pdf".
        if (scope.equals("Audio") || scope.equals("Video") || scope.equals("PDF")) {
            sel.append(" AND " + COLUMN_ITEM_FILE_CLASS + " = ?");
            args.add(scope.toLowerCase());
        } else if (scope.equals("Text")) {
            // The IS NULL test keeps rows without a class: NOT IN on a NULL yields NULL in SQL,
            // which would drop them.
            sel.append(" AND (" + COLUMN_ITEM_FILE_CLASS + " IS NULL OR " + COLUMN_ITEM_FILE_CLASS + " NOT IN (?, ?, ?))");
            args.add("audio");
            args.add("video");
            args.add("pdf");
        } else if (scope.equals("Unplayed")) {
            sel.append(" AND " + COLUMN_ITEM_IS_PLAYED + " = 0");
        } else if (scope.equals("Played")) {
            sel.append(" AND " + COLUMN_ITEM_IS_PLAYED + " = 1");
        } else if (scope.equals("Bonus")) {
            sel.append(" AND " + BONUS_SELECTION);
        } else if (scope.equals("Premium")) {
            sel.append(" AND " + COLUMN_ITEM_LOCKABLE + " = 1");
        }
    }

    /**
     * Every row of the table on the given db when ld is null, otherwise the rows of the list.
     */
    public ItemCursor queryItems(SQLiteDatabase db, ListDescriptor ld) {
        // Unlike getQuerySelection, a null descriptor here returns every episode, newest sort date
        // first.
        if (ld == null) {
            return new ItemCursor(db.query(TABLE_ITEM, null, null, null, null, null, COLUMN_ITEM_SORT_DATE + " DESC"));
        }

        ArrayList<String> args = new ArrayList<String>();
        String selection = getQuerySelection(ld, args);
        if (ld.isFindCurrentlyPlaying()) {
            // This term has no placeholder, so it can follow the selection without touching args.
            selection += " AND " + COLUMN_ITEM_IS_PLAYING + " = 1";
        }

        if (ld.getType() >= LibsynListDescriptor.TYPE_PLAYLIST_DETAIL_OFFSET) {
            // A playlist lists its unplayed order rows in display order; new rows (order 0) come
            // first, newest first.
            args.add(0, String.valueOf(ld.getPlaylistId()));
            // The playlist id goes to the front of args because its "?" comes before the
            // selection's placeholders in this SQL. Order rows whose playlist_id or played flag
            // does not match are never joined in.
            return new ItemCursor(db.rawQuery("SELECT e.* FROM " + TABLE_ITEM + " e INNER JOIN " +
                    PlaylistOrderDatabase.TABLE_PLAYLIST_ORDER + " p ON e." + COLUMN_ITEM_ID + " = p.item_id " +
                    "WHERE p.playlist_id = ? AND p.played = 0 AND (" + selection + ") " +
                    "ORDER BY p." + PlaylistOrderDatabase.COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER + " ASC, e." + COLUMN_ITEM_SORT_DATE + " DESC",
                    args.toArray(new String[args.size()])));
        }

        // Non-playlist lists sort newest first by the column sortColumn picks.
        return new ItemCursor(db.query(TABLE_ITEM, null, selection, args.toArray(new String[args.size()]),
                null, null, sortColumn(ld) + " DESC"));
    }

    /**
     * Favorites are ordered by the time they were starred, other lists by sort date, newest first.
     */
    private String sortColumn(ListDescriptor ld) {
        return ld.getType() == LibsynListDescriptor.TYPE_FAVORITES ? COLUMN_ITEM_STAR_SORT_DATE : COLUMN_ITEM_SORT_DATE;
    }

    public ItemCursor queryItems(PodcastAppDatabaseHelper helperDB, ListDescriptor ld) {
        // Only reads, so the readable database is enough.
        return queryItems(helperDB.getReadableDatabase(), ld);
    }

    /**
     * The items of the list next to the given item, nearest first: with doNewest the ones above it
     * (newer, or earlier in a playlist), otherwise the ones below it. An unknown item gives none.
     */
    public ItemCursor queryNextItems(PodcastAppDatabaseHelper helperDB, ListDescriptor ld, long itemId, boolean doNewest) {
        ArrayList<String> args = new ArrayList<String>();
        // A null descriptor gives the always-false selection, so this returns no rows.
        String selection = getQuerySelection(ld, args);
        SQLiteDatabase db = helperDB.getReadableDatabase();

        // Bind order follows the SQL text: the playlist id for the join, then the selection's
        // values, then the playlist id and item id for the subquery.
        if (ld != null && ld.getType() >= LibsynListDescriptor.TYPE_PLAYLIST_DETAIL_OFFSET) {
            String playlistId = String.valueOf(ld.getPlaylistId());
            String order = "p." + PlaylistOrderDatabase.COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER;
            args.add(0, playlistId);
            args.add(playlistId);
            args.add(String.valueOf(itemId));
            // The subquery finds the given item's display order. doNewest takes smaller orders in
            // descending order, otherwise larger ones ascending. Example: from order 5, doNewest
            // yields 4, 3, 2 and so on.
            return new ItemCursor(db.rawQuery("SELECT e.* FROM " + TABLE_ITEM + " e INNER JOIN " +
                    PlaylistOrderDatabase.TABLE_PLAYLIST_ORDER + " p ON e." + COLUMN_ITEM_ID + " = p.item_id " +
                    "WHERE p.playlist_id = ? AND p.played = 0 AND (" + selection + ") AND " + order +
                    (doNewest ? " < " : " > ") + "(SELECT " + PlaylistOrderDatabase.COLUMN_PLAYLIST_ORDER_DISPLAY_ORDER +
                    " FROM " + PlaylistOrderDatabase.TABLE_PLAYLIST_ORDER + " WHERE playlist_id = ? AND item_id = ?) " +
                    "ORDER BY " + order + (doNewest ? " DESC" : " ASC"),
                    args.toArray(new String[args.size()])));
        }

        // This must be the same column the list is sorted by, so "next" matches what the list
        // shows.
        String column = ld == null ? COLUMN_ITEM_SORT_DATE : sortColumn(ld);
        // The item id is added last because the subquery's "?" is the last placeholder.
        args.add(String.valueOf(itemId));
        // doNewest keeps larger dates in ascending order, so the nearest newer item comes first.
        // An unknown item makes the subquery NULL, and every comparison with it fails.
        return new ItemCursor(db.query(TABLE_ITEM, null,
                selection + " AND " + column + (doNewest ? " > " : " < ") +
                        "(SELECT " + column + " FROM " + TABLE_ITEM + " WHERE " + COLUMN_ITEM_ID + " = ?)",
                args.toArray(new String[args.size()]), null, null, column + (doNewest ? " ASC" : " DESC")));
    }

    /**
     * Looks up by the server's item id; at most one row.
     */
    public ItemCursor queryItem(long itemId, SQLiteOpenHelper helperDB) {
        // The "1" limit returns at most one row even if several rows shared an item id.
        return new ItemCursor(helperDB.getReadableDatabase().query(TABLE_ITEM, null,
                COLUMN_ITEM_ID + " = ?", new String[] { String.valueOf(itemId) }, null, null, null, "1"));
    }

    public ItemCursor queryNewestAudioItem(long destId, SQLiteOpenHelper helperDB) {
        // The newest audio episode by release time. The cursor is empty when the show has no
        // audio.
        return new ItemCursor(helperDB.getReadableDatabase().query(TABLE_ITEM, null,
                COLUMN_ITEM_DEST_ID + " = ? AND " + COLUMN_ITEM_FILE_CLASS + " = ?",
                new String[] { String.valueOf(destId), "audio" }, null, null, COLUMN_ITEM_TIMESTAMP + " DESC", "1"));
    }

    /**
     * The show's items (every show's when destId is 0) released from "from" up to and including "asOf", newest first.
     */
    public ItemCursor queryMarkDateRange(PodcastAppDatabaseHelper helperDB, Date from, Date asOf, long destId) {
        // Both dates must be non-null. They are cut to whole seconds and both ends are inclusive;
        // for example, 10000 ms binds "10".
        ArrayList<String> args = new ArrayList<String>();
        String selection = COLUMN_ITEM_TIMESTAMP + " >= ? AND " + COLUMN_ITEM_TIMESTAMP + " <= ?";
        args.add(String.valueOf(from.getTime() / 1000));
        args.add(String.valueOf(asOf.getTime() / 1000));
        // A dest id of 0 leaves out the show filter, covering every show.
        if (destId != 0) {
            selection += " AND " + COLUMN_ITEM_DEST_ID + " = ?";
            args.add(String.valueOf(destId));
        }
        return new ItemCursor(helperDB.getReadableDatabase().query(TABLE_ITEM, null, selection,
                args.toArray(new String[args.size()]), null, null, COLUMN_ITEM_SORT_DATE + " DESC"));
    }

    /**
     * The show's items whose update time is earlier than mark, i.e. not refreshed since then.
     */
    public ItemCursor queryUnupdatedItems(PodcastAppDatabaseHelper helperDB, Date mark, long destId) {
        // The comparison is strict, so a row stamped exactly at mark's second counts as updated.
        return new ItemCursor(helperDB.getReadableDatabase().query(TABLE_ITEM, null,
                COLUMN_ITEM_DEST_ID + " = ? AND " + COLUMN_ITEM_UPDATE_TIMESTAMP + " < ?",
                new String[] { String.valueOf(destId), String.valueOf(mark.getTime() / 1000) },
                null, null, null));
    }

    /**
     * The show's items released after mark or already set to auto download, newest first.
     */
    public ItemCursor queryShowNewOrAutoDownloadItems(PodcastAppDatabaseHelper helperDB, Date mark, long destId) {
        // The parentheses keep the OR inside the show filter, so other shows' auto download rows
        // stay out.
        return new ItemCursor(helperDB.getReadableDatabase().query(TABLE_ITEM, null,
                COLUMN_ITEM_DEST_ID + " = ? AND (" + COLUMN_ITEM_TIMESTAMP + " > ? OR " + COLUMN_ITEM_IS_AUTO_DOWNLOAD + " = 1)",
                new String[] { String.valueOf(destId), String.valueOf(mark.getTime() / 1000) },
                null, null, COLUMN_ITEM_SORT_DATE + " DESC"));
    }

    public ItemCursor queryAutoDownloadedItems(PodcastAppDatabaseHelper helperDB, long destId) {
        // Rows flagged for auto download in one show, newest sort date first.
        return new ItemCursor(helperDB.getReadableDatabase().query(TABLE_ITEM, null,
                COLUMN_ITEM_DEST_ID + " = ? AND " + COLUMN_ITEM_IS_AUTO_DOWNLOAD + " = 1",
                new String[] { String.valueOf(destId) }, null, null, COLUMN_ITEM_SORT_DATE + " DESC"));
    }

    /**
     * One row with playlist_count and playlist_duration over the playlist's unplayed order rows.
     */
    public Cursor queryPlaylistInfo(PodcastAppDatabaseHelper helperDB, long playlistId) {
        // COUNT and SUM always give one row. IFNULL turns the NULL sum of an empty playlist into
        // 0.
        return helperDB.getReadableDatabase().rawQuery("SELECT COUNT(*) AS playlist_count, " +
                "IFNULL(SUM(e." + COLUMN_ITEM_DURATION + "), 0) AS playlist_duration FROM " + TABLE_ITEM + " e INNER JOIN " +
                PlaylistOrderDatabase.TABLE_PLAYLIST_ORDER + " p ON e." + COLUMN_ITEM_ID + " = p.item_id " +
                "WHERE p.playlist_id = ? AND p.played = 0", new String[] { String.valueOf(playlistId) });
    }

    /**
     * Inserts the item, or overwrites the row with the same item id; returns the row id.
     */
    public long updateItem(SQLiteDatabase db, Item item) {
        // Every column is put, so an update overwrites the whole row, including fields the Item
        // holds as null.
        ContentValues values = new ContentValues();
        values.put(COLUMN_ITEM_ID, item.getItemId());
        values.put(COLUMN_ITEM_DEST_ID, item.getDestId());
        values.put(COLUMN_ITEM_TITLE, notNull(item.getTitle()));
        values.put(COLUMN_ITEM_BODY, item.getBody());
        values.put(COLUMN_ITEM_BODY_DIRTY, item.getBodyDirty());
        values.put(COLUMN_ITEM_URL, notNull(item.getUrl()));
        values.put(COLUMN_ITEM_FILE_CLASS, item.getFileClass());
        values.put(COLUMN_ITEM_PERMALINK, item.getPermalink());
        values.put(COLUMN_ITEM_BGIMAGE, item.getBgImage());
        values.put(COLUMN_ITEM_THUMB, item.getThumb());
        values.put(COLUMN_ITEM_BONUS, unauth(item.getBonus()));
        values.put(COLUMN_ITEM_PDF, unauth(item.getPdf()));
        values.put(COLUMN_ITEM_WALLPAPER, unauth(item.getWallpaper()));
        values.put(COLUMN_ITEM_DURATION, item.getDuration());
        values.put(COLUMN_ITEM_FILE_SIZE, item.getFileSize());
        values.put(COLUMN_ITEM_STAR, item.isStar() ? 1 : 0);
        values.put(COLUMN_ITEM_DOWNLOADED, item.getDownloaded());
        values.put(COLUMN_ITEM_RELEASED, notNull(item.getReleased()));
        values.put(COLUMN_ITEM_TIMESTAMP, seconds(item.getTimeStamp()));
        values.put(COLUMN_ITEM_LAST_PLAYED, item.getLastPlayed());
        values.put(COLUMN_ITEM_LOW_URL, notNull(item.getLowUrl()));
        values.put(COLUMN_ITEM_LOW_DURATION, item.getLowDuration());
        values.put(COLUMN_ITEM_LOW_FILE_SIZE, item.getLowFileSize());
        values.put(COLUMN_ITEM_LOW_FILE_CLASS, item.getLowFileClass());
        values.put(COLUMN_ITEM_UPDATE_TIMESTAMP, seconds(item.getUpdateTimestamp()));
        values.put(COLUMN_ITEM_IS_PLAYED, item.isPlayed() ? 1 : 0);
        values.put(COLUMN_ITEM_SORT_DATE, seconds(item.getSortDate()));
        values.put(COLUMN_ITEM_STAR_SORT_DATE, seconds(item.getStarSortDate()));
        values.put(COLUMN_ITEM_LOCKABLE, item.isLockable() ? 1 : 0);
        values.put(COLUMN_ITEM_BONUS_FILECLASS, item.getBonusFileClass());
        values.put(COLUMN_ITEM_BONUS_TITLE, item.getBonusTitle());
        values.put(COLUMN_ITEM_BONUS_PDF_TITLE, item.getBonusPdfTitle());
        values.put(COLUMN_ITEM_BONUS_WALLPAPER_TITLE, item.getBonusWallpaperTitle());
        values.put(COLUMN_ITEM_IS_AUTO_DOWNLOAD, item.isAutoDownload() ? 1 : 0);
        values.put(COLUMN_ITEM_IS_PLAYING, item.isPlaying() ? 1 : 0);
        values.put(COLUMN_ITEM_CATEGORY_ID, item.getItemCategoryId());
        values.put(COLUMN_ITEM_IS_NEW, item.isNew() ? 1 : 0);
        values.put(COLUMN_ITEM_COMMENT_URL, item.getCommentUrl());

        long rv;
        String[] args = new String[] { String.valueOf(item.getItemId()) };
        // Looks up an existing row by server item id. If found, its row id is kept and the row is
        // updated; otherwise a new row is inserted.
        Cursor cursor = db.query(TABLE_ITEM, new String[] { COLUMN_ITEM_ROWID }, COLUMN_ITEM_ID + " = ?", args, null, null, null, "1");
        if (cursor.moveToFirst()) {
            rv = cursor.getLong(0);
            db.update(TABLE_ITEM, values, COLUMN_ITEM_ID + " = ?", args);
        } else {
            // SQLiteDatabase.insert returns -1 when the insert fails, and that value then becomes
            // the item's id.
            rv = db.insert(TABLE_ITEM, null, values);
        }
        // The lookup cursor is closed on both paths before returning.
        cursor.close();
        // The Item gets the local row id, whether it was found or newly inserted.
        item.setId(rv);
        return rv;
    }

    public long updateItem(Item item, SQLiteOpenHelper helperDB) {
        // A convenience overload that takes the writable database from the helper.
        return updateItem(helperDB.getWritableDatabase(), item);
    }

    /**
     * True when a row with this item id was deleted.
     */
    public boolean removeItem(long itemId, SQLiteOpenHelper helperDB) {
        return helperDB.getWritableDatabase().delete(TABLE_ITEM, COLUMN_ITEM_ID + " = ?", new String[] { String.valueOf(itemId) }) != 0;
    }

    /**
     * Saves the play position of the item with this item id; true when a row changed.
     */
    public boolean updateProgressForItem(long itemId, int progress, SQLiteOpenHelper helperDB) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ITEM_LAST_PLAYED, progress);
        return helperDB.getWritableDatabase().update(TABLE_ITEM, values, COLUMN_ITEM_ID + " = ?", new String[] { String.valueOf(itemId) }) != 0;
    }

    public int queryItemCountForPremium(long destId, SQLiteOpenHelper helperDB) {
        // These counters all limit to one show, except the category count, and share the selection
        // rules used by the lists.
        return count(helperDB, COLUMN_ITEM_DEST_ID + " = ? AND " + COLUMN_ITEM_LOCKABLE + " = 1", String.valueOf(destId));
    }

    public int queryItemCountForBonus(long destId, SQLiteOpenHelper helperDB) {
        return count(helperDB, COLUMN_ITEM_DEST_ID + " = ? AND " + BONUS_SELECTION, String.valueOf(destId));
    }

    public int queryItemCountForFileClass(long destId, String fileClass, SQLiteOpenHelper helperDB) {
        return count(helperDB, COLUMN_ITEM_DEST_ID + " = ? AND " + COLUMN_ITEM_FILE_CLASS + " = ?", String.valueOf(destId), fileClass);
    }

    public int queryItemCount(long destId, SQLiteOpenHelper helperDB) {
        return count(helperDB, COLUMN_ITEM_DEST_ID + " = ?", String.valueOf(destId));
    }

    public int queryNewItemCount(long destId, SQLiteOpenHelper helperDB) {
        return count(helperDB, COLUMN_ITEM_DEST_ID + " = ? AND " + COLUMN_ITEM_IS_NEW + " = 1", String.valueOf(destId));
    }

    public int queryFavoritedCount(long destId, SQLiteOpenHelper helperDB) {
        return count(helperDB, COLUMN_ITEM_DEST_ID + " = ? AND " + COLUMN_ITEM_STAR + " = 1", String.valueOf(destId));
    }

    public int queryDownloadedCount(long destId, SQLiteOpenHelper helperDB) {
        return count(helperDB, COLUMN_ITEM_DEST_ID + " = ? AND " + DOWNLOADED_SELECTION, String.valueOf(destId));
    }

    public int queryItemsForCategoryCount(long itemCategoryId, SQLiteOpenHelper helperDB) {
        // Counts across all shows, since category ids are not tied to a destination.
        return count(helperDB, COLUMN_ITEM_CATEGORY_ID + " = ?", String.valueOf(itemCategoryId));
    }

    /**
     * Sets the update time (seconds) of the show's episodes, limited by the where expression over
     * episodes when it is not empty. Returns the number of rows changed.
     */
    public int setAllEpisodesUpdated(long destId, String where, long timeStamp, SQLiteOpenHelper helperDB) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ITEM_UPDATE_TIMESTAMP, timeStamp);
        // The value is written as given, with no conversion from milliseconds.
        return updateShowEpisodes(destId, where, values, helperDB);
    }

    /**
     * Sets or clears the new flag of the show's episodes, limited as above. Returns the number of
     * rows changed.
     */
    public int setAllEpisodesUpdated(long destId, String where, boolean isNew, SQLiteOpenHelper helperDB) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ITEM_IS_NEW, isNew ? 1 : 0);
        // Stored as 1 or 0, like the other flags.
        return updateShowEpisodes(destId, where, values, helperDB);
    }

    private int updateShowEpisodes(long destId, String where, ContentValues values, SQLiteOpenHelper helperDB) {
        // The caller's where text is inserted as is and wrapped in parentheses, so an OR inside it
        // cannot escape the show limit. It must contain no "?", because destId is the only bind
        // value.
        String selection = COLUMN_ITEM_DEST_ID + " = ?";
        if (!Utils.empty(where)) {
            selection += " AND (" + where + ")";
        }
        // Returns the number of rows the update changed.
        return helperDB.getWritableDatabase().update(TABLE_ITEM, values, selection, new String[] { String.valueOf(destId) });
    }

    private int count(SQLiteOpenHelper helperDB, String selection, String... args) {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(helperDB.getReadableDatabase(), TABLE_ITEM, selection, args);
    }

    // A missing date is stored as 0, like the other tables do.
    private static long seconds(Date date) {
        // Example: 10500 ms is stored as 10, because integer division drops the fraction.
        return date == null ? 0 : date.getTime() / 1000;
    }

    // The NOT NULL text columns take "" for a missing value.
    private static String notNull(String value) {
        return value == null ? "" : value;
    }

    // Item's bonus, pdf and wallpaper getters put the login token in; the row keeps the url without it.
    private static String unauth(String url) {
        // Nothing changes when the url is null or no user is logged in. Otherwise every
        // "/auth_token/" segment with the current token is removed.
        return url == null || !LoginFragment.isLoggedIn() ? url : url.replace("/auth_token/" + LoginFragment.getLoginToken(0), "");
    }
}
