/*
 * Stores categories in the categories table and reads them back as Category objects. Writes go
 * through updateCategory, which looks up the row by cat_id and then updates or inserts. Reads
 * return a CategoryCursor whose getCategory converts the current row. Update times are stored as
 * whole seconds and turned back into Date values on read, and queryUnupdatedCategories compares
 * them with a request time to find categories not refreshed since then. Every cursor returned here
 * belongs to the caller, who must close it.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class CategoryDatabase
{
    private static final String TABLE_CATEGORY = "categories";

    private static final String COLUMN_CATEGORY_ROWID = "_id";
    private static final String COLUMN_CATEGORY_ID = "cat_id";
    private static final String COLUMN_CATEGORY_NAME = "name";
    private static final String COLUMN_CATEGORY_COUNT = "count";
    private static final String COLUMN_CATEGORY_IMAGE_URL = "image_url";
    public static final String COLUMN_CATEGORY_UPDATE_TIMESTAMP = "update_timestamp";

    /**
     * This is the current layout. It must equal the version 14 layout in CategoryMigrateDb,
     * because a migrated table and a freshly created one are read by the same code.
     */
    private static final SqlHelper.TableColumn[] CATEGORY_TABLE = new SqlHelper.TableColumn[]
    {
            new SqlHelper.TableColumn(COLUMN_CATEGORY_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_NAME, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_COUNT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_IMAGE_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_CATEGORY_UPDATE_TIMESTAMP, " INTEGER NOT NULL ")
    };

    public void create(SQLiteDatabase sqLiteDatabase)
    {
        SqlHelper sqlHelper = new SqlHelper(CATEGORY_TABLE);
        sqlHelper.setTableName(TABLE_CATEGORY);

        sqLiteDatabase.execSQL(sqlHelper.getCreateSql());
    }

    /**
     * Only version 14 changes this table; any other version number does nothing here.
     */
    public void migrateToVersion(SQLiteDatabase database, int version)
    {
        if(version == 14)
        {
            CategoryMigrateDb.migrateToVersion14(database);
        }
    }

    /**
     * Upserts by cat_id and returns the row id. That is the existing row's first column when a
     * match is found. Otherwise it is the id returned by insert, which SQLiteDatabase gives as -1
     * when the insert fails.
     */
    public long updateCategory(Category category, SQLiteOpenHelper dbHelper)
    {
        ContentValues values = new ContentValues();

        values.put(COLUMN_CATEGORY_ID, category.getCatId());
        values.put(COLUMN_CATEGORY_NAME, category.getName());
        values.put(COLUMN_CATEGORY_COUNT, category.getCount());
        values.put(COLUMN_CATEGORY_IMAGE_URL, category.getImageUrl());

        // Milliseconds are cut to whole seconds; for example, a Date at 90,500 ms stores 90. A
        // null time stores 0.
        long updateTimestamp = category.getTimeStamp() == null ? 0 : category.getTimeStamp().getTime() / 1000;
        values.put(COLUMN_CATEGORY_UPDATE_TIMESTAMP, updateTimestamp);

        long rowId = -1;

        // Whether this lookup finds a row decides update versus insert. The cursor stays open
        // until after the write.
        CategoryCursor categoryCursor = queryCategory(category.getCatId(), dbHelper);

        if(categoryCursor.moveToFirst())
        {
            rowId = categoryCursor.getLong(0);
            dbHelper.getWritableDatabase().update(TABLE_CATEGORY,
                    values,
                    COLUMN_CATEGORY_ID + "=?",
                    new String[]{"" + category.getCatId()});
        }
        else
        {
            rowId = dbHelper.getWritableDatabase().insert(TABLE_CATEGORY, null, values);
        }

        categoryCursor.close();
        return rowId;
    }

    /**
     * The limit "1" returns at most one row even if several rows share the cat_id.
     */
    public CategoryCursor queryCategory(long id, SQLiteOpenHelper dbHelper)
    {
        Cursor wrapped = dbHelper.getReadableDatabase().query(TABLE_CATEGORY,
                null,
                COLUMN_CATEGORY_ID + " = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null,
                "1"
        );
        return new CategoryCursor(wrapped);
    }

    public static class CategoryCursor extends CursorWrapper
    {

        public CategoryCursor(Cursor cursor)
        {
            super(cursor);
        }

        /**
         * Returns null unless the cursor sits on a row, so callers must move it first, for example
         * with moveToFirst or moveToNext.
         */
        public Category getCategory()
        {
            if (isBeforeFirst() || isAfterLast())
                return null;

            long catId = getLong(getColumnIndex(COLUMN_CATEGORY_ID));
            Category category = new Category(catId);

            category.setId(getLong(getColumnIndex(COLUMN_CATEGORY_ROWID)));
            category.setName(getString(getColumnIndex(COLUMN_CATEGORY_NAME)));
            category.setCount(getInt(getColumnIndex(COLUMN_CATEGORY_COUNT)));
            category.setImageUrl(getString(getColumnIndex(COLUMN_CATEGORY_IMAGE_URL)));

            // The int is widened to long before the multiply, so the seconds-to-milliseconds step
            // runs in long arithmetic. A stored 90 becomes a Date at 90,000 ms, and a stored 0
            // becomes a Date at 0 rather than null.
            long updateTimeStamp = getInt(getColumnIndex(COLUMN_CATEGORY_UPDATE_TIMESTAMP));
            category.setTimeStamp(new Date(updateTimeStamp * 1000));
            return category;
        }
    }

    public void dropTable(SQLiteDatabase database)
    {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
    }

    /**
     * Finds categories whose stored seconds are earlier than the request time in seconds;
     * lastCategoriesRequest must not be null. The number is placed in quotes, but SQLite applies
     * the column's INTEGER affinity to the literal, so the comparison stays numeric.
     */
    public CategoryCursor queryUnupdatedCategories(PodcastAppDatabaseHelper dbHelper, Date lastCategoriesRequest)
    {
        long timeStamp = lastCategoriesRequest.getTime() / 1000;
        Cursor wrapped = dbHelper.getReadableDatabase().query(TABLE_CATEGORY,
                null,
                COLUMN_CATEGORY_UPDATE_TIMESTAMP + " < " + "'" + timeStamp + "'",
                null,
                null,
                null,
                null
        );
        return new CategoryCursor(wrapped);
    }

    /**
     * Deletes every row with this cat_id and reports true when at least one row was removed.
     */
    public boolean removeCategory(long catId, PodcastAppDatabaseHelper dbHelper)
    {
        boolean found = false;
        int deleted = dbHelper.getWritableDatabase().delete(TABLE_CATEGORY,
                COLUMN_CATEGORY_ID + "=?",
                new String[]{"" + catId}
        );

        if(deleted>0)
        {
            found = true;
        }
        return found;
    }

    /**
     * Returns all rows with every column and no ORDER BY, so row order is left to SQLite.
     */
    public CategoryCursor queryCategories(PodcastAppDatabaseHelper dbHelper)
    {
        Cursor wrapped = dbHelper.getReadableDatabase().query(TABLE_CATEGORY,
                null,
                null,
                null,
                null,
                null,
                null
        );
        return new CategoryCursor(wrapped);
    }


}
