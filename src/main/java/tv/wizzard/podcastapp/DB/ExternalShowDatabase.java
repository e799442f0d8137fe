/*
 * Maps external feed URLs to numeric destination ids in a SQLite table made by create or by
 * migrateToVersion at version 25. updateExternalShow upserts by dest_id, and the two
 * queryExternalShow overloads look a show up by feed URL or by dest_id. queryExternalLastDestId
 * returns the row with the smallest dest_id. Every query returns an ExternalShowCursor whose
 * getExternalShow reads the current row back into an ExternalShow.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.wizzard.podcastapp.DB.SqlHelper.TableColumn;

public class ExternalShowDatabase {

    private boolean dbCreated = false;

    private static final String TABLE_EXTERNAL_SHOW = "external_show";
    private static final String COLUMN_EXTERNALSHOW_DESTID = "dest_id";
    private static final String COLUMN_EXTERNALSHOW_FEED_URL = "feed_url";

    /**
     * dest_id is an INTEGER PRIMARY KEY and so the rowid; feed_url must not be null but has no
     * uniqueness constraint.
     */
    private static final TableColumn[] EXTERNAL_SHOW_TABLE = {
            new TableColumn(COLUMN_EXTERNALSHOW_DESTID, " INTEGER PRIMARY KEY "),
            new TableColumn(COLUMN_EXTERNALSHOW_FEED_URL, " TEXT NOT NULL ")
    };

    public void create(SQLiteDatabase db) {
        if(dbCreated) {
            return;
        }

        SqlHelper sqlHelper = new SqlHelper(EXTERNAL_SHOW_TABLE);
        sqlHelper.setTableName(TABLE_EXTERNAL_SHOW);
        db.execSQL(sqlHelper.getCreateSql());
        dbCreated = true;
    }
    /**
     * Only version 25 creates the table; other versions leave it alone.
     */
    public void migrateToVersion(SQLiteDatabase db, int version) {
        switch (version) {
            case 25:
                create(db);
                break;
        }
    }

    /**
     * Upserts keyed on dest_id, not feed_url, so the same URL saved under two dest_ids gives two
     * rows. The insert path returns the dest_id itself because it is the rowid, or -1 on failure.
     * The update path returns the existing row's first column.
     */
    public long updateExternalShow(ExternalShow externalShow,
                                 SQLiteOpenHelper helper) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_EXTERNALSHOW_DESTID, externalShow.getDestId());
        values.put(COLUMN_EXTERNALSHOW_FEED_URL, externalShow.getFeedUrl());
        long showId = -1;
        ExternalShowCursor cursor = queryExternalShow(externalShow.getDestId(), helper);
        if (cursor.moveToFirst()) {
            showId = cursor.getLong(0);
            helper.getWritableDatabase()
                    .update(TABLE_EXTERNAL_SHOW, values, COLUMN_EXTERNALSHOW_DESTID + "=?",
                            new String[]{"" + externalShow.getDestId()});
        } else {
            showId = helper.getWritableDatabase()
                    .insert(TABLE_EXTERNAL_SHOW,
                            null,
                            values);
        }
        cursor.close();
        return showId;
    }
    /**
     * Returns only the first row whose feed_url matches exactly, because feed_url is not unique
     * and the limit is one.
     */
    public ExternalShowCursor queryExternalShow(String feedUrl, SQLiteOpenHelper helper) {
        Cursor cursor = helper.getReadableDatabase()
                .query(TABLE_EXTERNAL_SHOW,
                        null,
                        COLUMN_EXTERNALSHOW_FEED_URL + " = ?",
                        new String[] { feedUrl },
                        null,
                        null,
                        null,
                        "1");
        return new ExternalShowCursor(cursor);
    }
    public ExternalShowCursor queryExternalShow(long destId, SQLiteOpenHelper helper) {
        Cursor cursor = helper.getReadableDatabase()
                .query(TABLE_EXTERNAL_SHOW,
                        null,
                        COLUMN_EXTERNALSHOW_DESTID + " = ?",
                        new String[] { String.valueOf(destId) },
                        null,
                        null,
                        null,
                        "1");
        return new ExternalShowCursor(cursor);
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXTERNAL_SHOW);
    }

    /**
     * Sorting dest_id ascending with a limit of one yields the smallest stored id, for example -7
     * when the table holds -3 and -7. An empty table gives an empty cursor.
     */
    public ExternalShowCursor queryExternalLastDestId(PodcastAppDatabaseHelper helper) {
        Cursor cursor = helper.getReadableDatabase()
                .query(TABLE_EXTERNAL_SHOW,
                        null,
                        null,
                        null,
                        null,
                        null,
                        COLUMN_EXTERNALSHOW_DESTID + " ASC",
                        "1");
        return new ExternalShowCursor(cursor);
    }

    public static class ExternalShowCursor extends CursorWrapper {
        public ExternalShowCursor(Cursor c) { super(c); }

        public ExternalShow getExternalShow() {
            // Returns null when the cursor is not on a row; otherwise builds the show from dest_id
            // and feed_url, both read by column name.
            if (isBeforeFirst() || isAfterLast()) return null;
            long destId = getLong(getColumnIndex(COLUMN_EXTERNALSHOW_DESTID));
            ExternalShow externalShow = new ExternalShow(destId);
            externalShow.setFeedUrl(getString(getColumnIndex(COLUMN_EXTERNALSHOW_FEED_URL)));
            return externalShow;
        }
    }

}
