/*
 * Keeps a SQLite table of download records, each tying a download_id to an item_id, a source URL,
 * a destination path and a type code. Callers first run create or migrateToVersion against the
 * database being built or upgraded, then use a SQLiteOpenHelper for everything else:
 * updateDownloads upserts by download_id, removeDownloads deletes by it, and the query methods
 * wrap their results in DownloadsCursor. DownloadsCursor.getDownloads turns the current row back
 * into a Downloads object, so a caller must move the cursor onto a row first and close the cursor
 * afterwards.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.wizzard.podcastapp.DB.SqlHelper.TableColumn;

public class DownloadsDatabase {

    private static final String TAG = "DownloadsDatabase";
    /**
     * Set once the CREATE statement has run. It belongs to this instance, so a second create call
     * on the same object issues nothing, even if it is given a different database.
     */
    private boolean dbCreated = false;

    //table "downloads"
    private static final String TABLE_DOWNLOADS = "downloads";
    private static final String COLUMN_DOWNLOADS_ROWID = "_id";
    private static final String COLUMN_DOWNLOADS_ID = "download_id";
    private static final String COLUMN_ITEM_ID = "item_id";
    private static final String COLUMN_DOWNLOADS_SOURCE_URL = "source_url";
    private static final String COLUMN_DOWNLOADS_DEST_PATH = "dest_path";
    private static final String COLUMN_DOWNLOADS_TYPE = "download_type";

    /**
     * Column names with the SQL type clauses that SqlHelper joins into the CREATE TABLE statement;
     * download_type becomes -1 when an insert leaves it out.
     */
    private static final TableColumn[] DOWNLOADS_TABLE = {
            new TableColumn(COLUMN_DOWNLOADS_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new TableColumn(COLUMN_DOWNLOADS_ID, " INTEGER NOT NULL "),
            new TableColumn(COLUMN_ITEM_ID, " INTEGER NOT NULL"),
            new TableColumn(COLUMN_DOWNLOADS_SOURCE_URL, " TEXT NOT NULL "),
            new TableColumn(COLUMN_DOWNLOADS_DEST_PATH, " TEXT NOT NULL "),
            new TableColumn(COLUMN_DOWNLOADS_TYPE, " INTEGER NOT NULL DEFAULT -1 ")
    };

    public void create(SQLiteDatabase db) {
        if(dbCreated) {
            return;
        }

        SqlHelper sqlHelper = new SqlHelper(DOWNLOADS_TABLE);
        sqlHelper.setTableName(TABLE_DOWNLOADS);
        db.execSQL(sqlHelper.getCreateSql());
        dbCreated = true;
    }
    /**
     * Only version 13 creates the table; every other version falls through the switch and leaves
     * the schema untouched.
     */
    public void migrateToVersion(SQLiteDatabase db, int version) {
        switch (version) {
            case 13:
                create(db);
                break;
        }
    }
    /**
     * Upserts keyed on download_id, using a lookup through queryDownload to choose between update
     * and insert. The update path returns the first column of the found row and ignores how many
     * rows update changed; the insert path returns SQLiteDatabase.insert's new row id, or -1 if
     * the insert fails.
     */
    public long updateDownloads(Downloads downloads,
                                   SQLiteOpenHelper helper) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOWNLOADS_ID, downloads.getDownloadsId());
        values.put(COLUMN_ITEM_ID, downloads.getItemId());
        values.put(COLUMN_DOWNLOADS_SOURCE_URL, downloads.getSourceUrl());
        values.put(COLUMN_DOWNLOADS_DEST_PATH, downloads.getDestPath());
        values.put(COLUMN_DOWNLOADS_TYPE, downloads.getType());
        long rowId = -1;
        DownloadsCursor cursor = queryDownload(downloads.getDownloadsId(), helper);
        if (cursor.moveToFirst()) {
            rowId = cursor.getLong(0);
            helper.getWritableDatabase()
                    .update(TABLE_DOWNLOADS, values, COLUMN_DOWNLOADS_ID + "=?",
                            new String[]{"" + downloads.getDownloadsId()});
        } else {
            rowId = helper.getWritableDatabase()
                    .insert(TABLE_DOWNLOADS,
                            null,
                            values);
        }
        cursor.close();
        return rowId;
    }
    /**
     * Deletes every row with the given download_id. Returns true when at least one row went and
     * false when none matched.
     */
    public boolean removeDownloads(long downloadsId,
                                   SQLiteOpenHelper helper) {
        boolean removed = false;
        int rows = helper.getWritableDatabase()
                .delete(TABLE_DOWNLOADS,
                        COLUMN_DOWNLOADS_ID + "=?",
                        new String[]{"" + downloadsId});
        if (rows != 0) {
            removed = true;
        }
        return removed;
    }

    public DownloadsCursor queryAllDownloads(SQLiteOpenHelper helper) {
        Cursor cursor = helper.getReadableDatabase()
                .query(TABLE_DOWNLOADS,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,null);
        return new DownloadsCursor(cursor);
    }

    /**
     * The "1" limit means the cursor holds at most one row, the first with this download_id.
     */
    public DownloadsCursor queryDownload(long downloadId, SQLiteOpenHelper helper) {
        Cursor cursor = helper.getReadableDatabase()
                .query(TABLE_DOWNLOADS,
                        null,
                        COLUMN_DOWNLOADS_ID + " = ?",
                        new String[] { String.valueOf(downloadId) },
                        null,
                        null,
                        null,
                        "1");
        return new DownloadsCursor(cursor);
    }

    /**
     * Both item_id and download_type must match. With the limit of one, the cursor holds at most
     * one row even if several downloads share that pair.
     */
    public DownloadsCursor queryDownload(long itemId, int type, SQLiteOpenHelper helper) {
        Cursor cursor = helper.getReadableDatabase()
                .query(TABLE_DOWNLOADS,
                        null,
                        COLUMN_ITEM_ID + " = ? and " + COLUMN_DOWNLOADS_TYPE + " = ?",
                        new String[] { String.valueOf(itemId),
                                String.valueOf(type)
                        },
                        null,
                        null,
                        null,
                        "1");
        return new DownloadsCursor(cursor);
    }
    public static class DownloadsCursor extends CursorWrapper {
        public DownloadsCursor(Cursor c) { super(c); }

        /**
         * Returns null when the cursor is before the first row or past the last, so a fresh cursor
         * yields null until moveToFirst or moveToNext succeeds.
         */
        public Downloads getDownloads() {
            if (isBeforeFirst() || isAfterLast()) return null;
            long downloadsId = getLong(getColumnIndex(COLUMN_DOWNLOADS_ID));
            Downloads downloads = new Downloads(downloadsId);
            downloads.setId(getLong(getColumnIndex(COLUMN_DOWNLOADS_ROWID)));
            downloads.setItemId(getLong(getColumnIndex(COLUMN_ITEM_ID)));
            downloads.setSourceUrl(getString(getColumnIndex(COLUMN_DOWNLOADS_SOURCE_URL)));
            downloads.setDestPath(getString(getColumnIndex(COLUMN_DOWNLOADS_DEST_PATH)));
            downloads.setType(getInt(getColumnIndex(COLUMN_DOWNLOADS_TYPE)));
            return downloads;
        }
    }

    public void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);
    }
}
