/*
 * Creates, queries and updates the SQLite alerts table and turns its rows into Alert objects
 * through AlertsCursor. create builds the table from the ALERTS_TABLE column list via SqlHelper,
 * and migrateToVersion calls it only for version 13. updateAlert first queries by alert id, then
 * updates the match or inserts a new row, so the alert id rather than _id acts as the key. Query
 * methods return cursors before the first row, which callers must move and close.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class AlertDatabase {
    /**
     * Makes create run at most once per instance; dropTable does not clear it, so calling create
     * after dropTable on the same instance does nothing.
     */
    private boolean dbCreated = false;

    private static final String TAG                    = "AlertsDatabase";

    private static final String TABLE_ALERTS           = "alerts";
    private static final String COLUMN_ALERTS_ROWID    = "_id";
    private static final String COLUMN_ALERTS_ID       = "alert_id";
    private static final String COLUMN_ALERTS_DESTID   = "dest_id";
    private static final String COLUMN_ALERTS_ITEMID   = "item_id";
    private static final String COLUMN_ALERTS_RELEASED = "release_date";
    private static final String COLUMN_ALERTS_TIMESTAMP= "release_timestamp";
    private static final String COLUMN_ALERTS_UPDATE_TIMESTAMP = "update_timestamp";
    private static final String COLUMN_ALERTS_TITLE    = "title";
    private static final String COLUMN_ALERTS_URL      = "url";

    /**
     * Column list given to SqlHelper for the CREATE statement; every column besides _id is NOT
     * NULL, so an insert from updateAlert needs non-null released, title and url values, while its
     * timestamps fall back to 0.
     */
    private static final SqlHelper.TableColumn[] ALERTS_TABLE = new SqlHelper.TableColumn[] {
            new SqlHelper.TableColumn(COLUMN_ALERTS_ROWID,     " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_ALERTS_ID,        " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ALERTS_DESTID,    " INTEGER NOT NULL"),
            new SqlHelper.TableColumn(COLUMN_ALERTS_ITEMID,    " INTEGER NOT NULL"),
            new SqlHelper.TableColumn(COLUMN_ALERTS_RELEASED,  " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ALERTS_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ALERTS_UPDATE_TIMESTAMP, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ALERTS_TITLE,     " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_ALERTS_URL,       " TEXT NOT NULL "),
    };

    static public class AlertsCursor extends CursorWrapper {
        public AlertsCursor(Cursor c)
            { super(c); }

        /**
         * Builds an Alert from the current row by column name, or returns null when the cursor is
         * before the first or after the last row, so callers move the cursor first.
         */
        public Alert getAlerts() {
            if(!isBeforeFirst() && !isAfterLast()) {
                long alertId = getLong(getColumnIndex(COLUMN_ALERTS_ID));
                Alert rv = new Alert(alertId);
                rv.setId(getLong(getColumnIndex(COLUMN_ALERTS_ROWID)));
                rv.setDestId(getLong(getColumnIndex(COLUMN_ALERTS_DESTID)));
                rv.setItemId(getLong(getColumnIndex(COLUMN_ALERTS_ITEMID)));
                rv.setReleased(getString(getColumnIndex(COLUMN_ALERTS_RELEASED)));
                // Seconds are held in a long before multiplying, so 1,700,000,000 stored seconds
                // becomes 1,700,000,000,000 ms without int overflow.
                long seconds = getInt(getColumnIndex(COLUMN_ALERTS_TIMESTAMP));
                rv.setTimeStamp(new Date(seconds * 1000));
                seconds = getInt(getColumnIndex(COLUMN_ALERTS_UPDATE_TIMESTAMP));
                rv.setUpdateTimestamp(new Date(seconds * 1000));
                rv.setTitle(getString(getColumnIndex(COLUMN_ALERTS_TITLE)));
                rv.setUrl(getString(getColumnIndex(COLUMN_ALERTS_URL)));

                return rv;
            }
            else
                return null;
        }
    }

    public void create(SQLiteDatabase db) {
        if(dbCreated)
            return;

        SqlHelper sqlHelper = new SqlHelper(ALERTS_TABLE);
        sqlHelper.setTableName(TABLE_ALERTS);
        db.execSQL(sqlHelper.getCreateSql());

        dbCreated = true;
    }

    public void migrateToVersion(SQLiteDatabase db, int versionNumber) {
        if(versionNumber == 13)
            create(db);
    }

    /**
     * Returns the existing _id on update or the id from insert, which is -1 if the insert fails;
     * the Alert's own id is never set here.
     */
    public long updateAlert(Alert alert, SQLiteOpenHelper helperDB) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALERTS_ID, alert.getAlertId());
        values.put(COLUMN_ALERTS_DESTID, alert.getDestId());
        values.put(COLUMN_ALERTS_ITEMID, alert.getItemId());
        values.put(COLUMN_ALERTS_RELEASED, alert.getReleased());
        // timestamps are stored in seconds
        long seconds = alert.getTimeStamp() == null ? 0 : alert.getTimeStamp().getTime() / 1000;
        values.put(COLUMN_ALERTS_TIMESTAMP, seconds);
        seconds = alert.getUpdateTimestamp() != null ? alert.getUpdateTimestamp().getTime() / 1000 : 0;
        values.put(COLUMN_ALERTS_UPDATE_TIMESTAMP, seconds);
        values.put(COLUMN_ALERTS_TITLE, alert.getTitle());
        values.put(COLUMN_ALERTS_URL, alert.getUrl());

        long rv = 0;
        AlertsCursor cursor = queryAlert(alert.getAlertId(), helperDB);
        // A match means this alert id is already stored; getLong(0) reads the first selected
        // column, which is _id when the table follows ALERTS_TABLE order.
        if(cursor.moveToFirst()) {
            rv = cursor.getLong(0);
            // Updates every row carrying this alert id, not only the one returned by the limited
            // query.
            helperDB.getWritableDatabase().update(TABLE_ALERTS, values, COLUMN_ALERTS_ID + "=?", new String[] { "" + alert.getAlertId() });
        }
        else
            rv = helperDB.getWritableDatabase().insert(TABLE_ALERTS, null, values);

        cursor.close();
        return rv;
    }

    /**
     * Deletes all rows with the alert id and returns true if at least one was removed.
     */
    public boolean removeAlert(long alertId, SQLiteOpenHelper helperDB) {
        long rv = helperDB.getWritableDatabase().delete(TABLE_ALERTS, COLUMN_ALERTS_ID + "=?", new String[] { "" + alertId });

        return rv != 0;
    }

    /**
     * Limit 1 returns at most one row even if the alert id appears more than once.
     */
    public AlertsCursor queryAlert(long alertId, SQLiteOpenHelper helperDB) {
        Cursor wrapped = helperDB.getReadableDatabase().query(TABLE_ALERTS,
                null, //columns - null: select all
                COLUMN_ALERTS_ID + " = ?",
                new String[] { String.valueOf(alertId) },
                null, //groupBy
                null, //having
                null, //orderBy
                "1");
        return new AlertsCursor(wrapped);
    }

    /**
     * All alerts for one destination, newest release timestamp first.
     */
    public AlertsCursor queryAlerts(long destId, PodcastAppDatabaseHelper helperDB) {
        Cursor wrapped = helperDB.getReadableDatabase().query(TABLE_ALERTS,
                null, //columns - null: select all
                COLUMN_ALERTS_DESTID + " = ?",
                new String[] { String.valueOf(destId) },
                null, //groupBy
                null, //having
                COLUMN_ALERTS_TIMESTAMP + " DESC", //orderBy
                null
                );
        return new AlertsCursor(wrapped);
    }

    /**
     * Finds rows whose update timestamp in seconds is earlier than date; a date of
     * 1,700,000,000,500 ms gives the filter update_timestamp < '1700000000'. Any exception,
     * including one from a null date, yields null, so callers must check for it.
     */
    public AlertsCursor queryUnupdatedAlerts(PodcastAppDatabaseHelper helperDB, Date date) {
        try {
            Cursor wrapped = helperDB.getReadableDatabase().query(TABLE_ALERTS,
                    null, //columns - null: select all
                    COLUMN_ALERTS_UPDATE_TIMESTAMP + " < '" + (date.getTime() / 1000) + "'", //selection
                    null, //selectionArgs
                    null, //groupBy
                    null, //having
                    null //orderBy
            );
            return new AlertsCursor(wrapped);
        }
        catch (Exception ex) {
        }
        return null;
    }


    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERTS);
    }
}
