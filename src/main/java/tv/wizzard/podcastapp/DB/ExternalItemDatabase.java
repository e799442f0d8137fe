/*
 * Stores items identified by a caller-chosen item_id, each with an optional GUID, title and
 * description, in a SQLite table made by create or by migrateToVersion at version 25.
 * updateExternalItem upserts by item_id, and the query methods return ExternalItemCursor wrappers
 * whose getExternalItem rebuilds an ExternalItem from the current row. queryExternalLastItemId
 * lets callers find the smallest item_id already stored.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.wizzard.podcastapp.DB.SqlHelper.TableColumn;

public class ExternalItemDatabase {

    /**
     * Guards create for this instance only; once it is true, later create calls do nothing.
     */
    private boolean dbCreated = false;

    private static final String TABLE_EXTERNAL_ITEM = "external_item";
    private static final String COLUMN_EXTERNALITEM_ITEMID = "item_id";
    public static final String COLUMN_EXTERNALITEM_GUID = "guid";
    public static final String COLUMN_EXTERNALITEM_DESCRIPTION = "description";
    public static final String COLUMN_EXTERNALITEM_TITLE = "title";

    /**
     * In SQLite an INTEGER PRIMARY KEY is an alias for the rowid, so the item_id the caller
     * chooses is the row's rowid. The text columns accept null.
     */
    private static final TableColumn[] EXTERNAL_ITEM_TABLE = {
            new TableColumn(COLUMN_EXTERNALITEM_ITEMID, " INTEGER PRIMARY KEY "),
            new TableColumn(COLUMN_EXTERNALITEM_GUID, " TEXT NULL "),
            new TableColumn(COLUMN_EXTERNALITEM_DESCRIPTION, " TEXT NULL "),
            new TableColumn(COLUMN_EXTERNALITEM_TITLE, " TEXT NULL ")
    };

    public void create(SQLiteDatabase db) {
        if(dbCreated) {
            return;
        }

        SqlHelper sqlHelper = new SqlHelper(EXTERNAL_ITEM_TABLE);
        sqlHelper.setTableName(TABLE_EXTERNAL_ITEM);
        db.execSQL(sqlHelper.getCreateSql());
        dbCreated = true;
    }
    /**
     * Creates the table only when migrating to version 25; other versions do nothing here.
     */
    public void migrateToVersion(SQLiteDatabase db, int version) {
        switch (version) {
            case 25:
                create(db);
                break;
        }
    }

    /**
     * Upserts keyed on item_id. Because item_id is the rowid, the insert path returns that same
     * id, so inserting item 42 returns 42, or -1 when the insert fails. The update path returns
     * the first column of the existing row rather than the update count.
     */
    public long updateExternalItem(ExternalItem externalItem,
                                 SQLiteOpenHelper helper) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_EXTERNALITEM_ITEMID, externalItem.getItemId());
        values.put(COLUMN_EXTERNALITEM_GUID, externalItem.getGuid());
        values.put(COLUMN_EXTERNALITEM_DESCRIPTION, externalItem.getItemDescription());
        values.put(COLUMN_EXTERNALITEM_TITLE, externalItem.getTitle());
        long rowId = -1;
        ExternalItemCursor cursor = queryExternalItem(externalItem.getItemId(), helper);
        if (cursor.moveToFirst()) {
            rowId = cursor.getLong(0);
            helper.getWritableDatabase()
                    .update(TABLE_EXTERNAL_ITEM, values, COLUMN_EXTERNALITEM_ITEMID + "=?",
                            new String[]{"" + externalItem.getItemId()});
        } else {
            rowId = helper.getWritableDatabase()
                    .insert(TABLE_EXTERNAL_ITEM,
                            null,
                            values);
        }
        cursor.close();
        return rowId;
    }
    /**
     * Matches on the primary key, so at most one row can come back whatever the limit.
     */
    public ExternalItemCursor queryExternalItem(long itemId, SQLiteOpenHelper helper) {
        Cursor cursor = helper.getReadableDatabase()
                .query(TABLE_EXTERNAL_ITEM,
                        null,
                        COLUMN_EXTERNALITEM_ITEMID + " = ?",
                        new String[] { String.valueOf(itemId) },
                        null,
                        null,
                        null,
                        "1");
        return new ExternalItemCursor(cursor);
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXTERNAL_ITEM);
    }

    /**
     * columnName becomes part of the WHERE text and must name a column of this table, such as the
     * public GUID, title or description constants; the value is bound as an argument. No limit is
     * set, so every matching row comes back.
     */
    public ExternalItemCursor queryExternalItemByField(String columnName,
                                                   String queryString,
                                                   PodcastAppDatabaseHelper helper) {
        Cursor cursor = helper.getReadableDatabase()
                .query(TABLE_EXTERNAL_ITEM,
                        null,
                        columnName + " = ?",
                        new String[] { String.valueOf(queryString) },
                        null,
                        null,
                        null);
        return new ExternalItemCursor(cursor);
    }

    /**
     * Sorts ascending with limit 1. External item ids count down, so the smallest item_id is the
     * last one given out; the cursor is empty when the table is empty.
     */
    public ExternalItemCursor queryExternalLastItemId(PodcastAppDatabaseHelper helper) {
        Cursor cursor = helper.getReadableDatabase()
                .query(TABLE_EXTERNAL_ITEM,
                        null,
                        null,
                        null,
                        null,
                        null,
                        COLUMN_EXTERNALITEM_ITEMID + " ASC",
                        "1");
        return new ExternalItemCursor(cursor);
    }

    public static class ExternalItemCursor extends CursorWrapper {
        public ExternalItemCursor(Cursor c) { super(c); }

        /**
         * Returns null unless the cursor sits on a row. Each column is read by name, so the result
         * does not depend on column order.
         */
        public ExternalItem getExternalItem() {
            if (isBeforeFirst() || isAfterLast()) return null;
            long itemId = getLong(getColumnIndex(COLUMN_EXTERNALITEM_ITEMID));
            ExternalItem externalItem = new ExternalItem(itemId);
            externalItem.setGuid(getString(getColumnIndex(COLUMN_EXTERNALITEM_GUID)));
            externalItem.setItemDescription(getString(getColumnIndex(COLUMN_EXTERNALITEM_DESCRIPTION)));
            externalItem.setTitle(getString(getColumnIndex(COLUMN_EXTERNALITEM_TITLE)));
            return externalItem;
        }
    }

}
