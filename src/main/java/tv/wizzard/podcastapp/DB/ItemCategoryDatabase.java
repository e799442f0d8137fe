/*
 * Defines and queries the item_categories table of id and name, creating it for new databases or
 * when migrating to version 16. updateItemCategory treats the name as the key: it updates the
 * matching row or inserts a new one. The query methods return ItemCategoryCursor, which maps the
 * current row to an ItemCategory; callers close these cursors. When the app_dest_id resource is
 * empty, listing and counting join episodes and shows and keep only categories used by episodes of
 * shows with install_position above zero; otherwise the whole table is used.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class ItemCategoryDatabase {
    private static final String TABLE_ITEM_CATEGORY = "item_categories";
    private static final String COLUMN_ITEM_CATEGORY_ROWID = "_id";
    private static final String COLUMN_ITEM_CATEGORY_NAME = "name";

    /**
     * Column order matters: _id comes first, and updateItemCategory reads it as column 0.
     */
    private static final SqlHelper.TableColumn[] ITEM_CATEGORY_TABLE = {
            new SqlHelper.TableColumn(COLUMN_ITEM_CATEGORY_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_ITEM_CATEGORY_NAME, " TEXT NOT NULL ")
    };

    public void create(SQLiteDatabase db) {
        SqlHelper sqlHelper = new SqlHelper(ITEM_CATEGORY_TABLE);
        sqlHelper.setTableName(TABLE_ITEM_CATEGORY);
        db.execSQL(sqlHelper.getCreateSql());
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEM_CATEGORY);
    }

    public void migrateToVersion(SQLiteDatabase db, int version) {

        // Only the step to version 16 creates the table; every other version leaves it untouched.
        if (version == 16) {
            create(db);
        }
    }

    /**
     * Looks up the name first, so this method never adds a second row for a name already present;
     * it returns the found id or the insert's row id, which SQLiteDatabase gives as -1 when the
     * insert fails.
     */
    public long updateItemCategory(ItemCategory itemCategory, SQLiteOpenHelper dbHelper) {
        ContentValues vals = new ContentValues();
        vals.put(COLUMN_ITEM_CATEGORY_NAME, itemCategory.getName());
        ItemCategoryCursor cursor = queryCategoryByName(dbHelper, itemCategory.getName());
        long id;
        if (cursor.moveToFirst()) {
            // Index 0 is _id because the query selects all columns in table order.
            id = cursor.getLong(0);

            // Category found change it
            dbHelper.getWritableDatabase().update(TABLE_ITEM_CATEGORY, vals, COLUMN_ITEM_CATEGORY_ROWID + "=?", new String[]{id + ""});
        } else {
            id = dbHelper.getWritableDatabase().insert(TABLE_ITEM_CATEGORY, null, vals);
        }

        cursor.close();
        return id;
    }

    /**
     * The cursor starts before the first row; call moveToFirst before getCategory, which otherwise
     * returns null.
     */
    public ItemCategoryCursor queryItemCategory(long catId, SQLiteOpenHelper dbHelper) {
        Cursor wrapped = dbHelper.getReadableDatabase().query(TABLE_ITEM_CATEGORY,
                null, // columns - null selects all columns
                COLUMN_ITEM_CATEGORY_ROWID + " = ?",
                new String[]{String.valueOf(catId)}, // selectionArgs
                null, // group by
                null, // having
                null, // order by
                "1"); // limit 1 row
        return new ItemCategoryCursor(wrapped);
    }

    public ItemCategoryCursor queryCategoryByName(SQLiteOpenHelper dbHelper, String categoryName) {
        Cursor wrapped = dbHelper.getReadableDatabase().query(TABLE_ITEM_CATEGORY,
                null, // columns - null selects all columns
                COLUMN_ITEM_CATEGORY_NAME + " = ?",
                new String[]{categoryName}, // selectionArgs
                null, // group by
                null, // having
                null, // order by
                "1"); // limit 1 row
        return new ItemCategoryCursor(wrapped);
    }

    public int countItemCategories(SQLiteOpenHelper dbHelper) {
        Cursor cursor;

        // DISTINCT on id and name means a category used by many episodes counts once.
        if (Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id))) {
            // If not for a single app count only categories used by installed shows
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*)FROM (SELECT DISTINCT ic." + COLUMN_ITEM_CATEGORY_ROWID + ", ic." + COLUMN_ITEM_CATEGORY_NAME + " from " + TABLE_ITEM_CATEGORY + " AS ic INNER JOIN episodes AS ep on ic." + COLUMN_ITEM_CATEGORY_ROWID + " = ep.item_category_id INNER JOIN shows AS sh on sh.dest_id = ep.destination WHERE sh.install_position > 0) AS x", null);
        } else {
            // For a single app count all categories
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) from " + TABLE_ITEM_CATEGORY + " ORDER BY " + COLUMN_ITEM_CATEGORY_NAME + " COLLATE NOCASE ASC", null);
        }

        // COUNT(*) always returns one row, so an empty result still reads 0 here.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public ItemCategoryCursor queryItemCategories(SQLiteOpenHelper dbHelper) {

        Cursor wrapped;
        // Both branches sort by name, ignoring case.
        if (Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id))) {
            // If not for a single app return only categories used by installed shows
            wrapped = dbHelper.getReadableDatabase().rawQuery("SELECT DISTINCT ic." + COLUMN_ITEM_CATEGORY_ROWID + ", ic." + COLUMN_ITEM_CATEGORY_NAME + " from " + TABLE_ITEM_CATEGORY + " AS ic INNER JOIN episodes AS ep on ic." + COLUMN_ITEM_CATEGORY_ROWID + " = ep.item_category_id INNER JOIN shows AS sh on sh.dest_id = ep.destination WHERE sh.install_position > 0 ORDER BY " + COLUMN_ITEM_CATEGORY_NAME + " COLLATE NOCASE ASC", null);
        } else {
            // For a single app return all categories
            wrapped = dbHelper.getReadableDatabase().query(TABLE_ITEM_CATEGORY,
                    null, // columns - null selects all columns
                    null, // where
                    null, // whereArgs
                    null, // group by
                    null, // having
                    COLUMN_ITEM_CATEGORY_NAME + " COLLATE NOCASE ASC", // order by
                    null); // limit

        }
        return new ItemCategoryCursor(wrapped);
    }

    public boolean removeItemCategory(long id, PodcastAppDatabaseHelper dbHelper) {
        // Returns false when no row had that id.
        int rows = dbHelper.getWritableDatabase().delete(TABLE_ITEM_CATEGORY, COLUMN_ITEM_CATEGORY_ROWID + "=?", new String[]{"" + id});
        return (rows != 0);
    }

    /**
     * A convenience class to wrap a cursor that returns rows from the "item_categories" table.
     * The {@link #getCategory} method will give you an ItemCategory instance representing
     * the current row.
     */
    public static class ItemCategoryCursor extends CursorWrapper {
        public ItemCategoryCursor(Cursor c) {
            super(c);
        }

        /**
         * Returns null off-row; columns are found by name, so the same code reads rows from the
         * join query and the plain table query.
         */
        public ItemCategory getCategory() {
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }

            long id = getLong(getColumnIndex(COLUMN_ITEM_CATEGORY_ROWID));
            ItemCategory category = new ItemCategory(id);
            category.setName(getString(getColumnIndex(COLUMN_ITEM_CATEGORY_NAME)));

            return category;
        }
    }
}
