/*
 * Upgrades the categories table from version 13 to 14 by adding update_timestamp. It creates
 * categories_14 with the new layout, copies all rows with 0 as the new column's value, drops the
 * old table and renames the copy to categories. It therefore expects the table to have exactly the
 * five version 13 columns when it runs.
 */
package tv.wizzard.podcastapp.DB;

import android.database.sqlite.SQLiteDatabase;

public class CategoryMigrateDb
{
    /**
     * These names repeat those in CategoryDatabase and must stay equal to them, because the copy
     * selects existing columns by name.
     */
    private static final String COLUMN_CATEGORY_ROWID = "_id";
    private static final String COLUMN_CATEGORY_ID = "cat_id";
    private static final String COLUMN_CATEGORY_NAME = "name";
    private static final String COLUMN_CATEGORY_COUNT = "count";
    private static final String COLUMN_CATEGORY_IMAGE_URL = "image_url";
    public static final String COLUMN_CATEGORY_UPDATE_TIMESTAMP = "update_timestamp";

    private static final SqlHelper.TableColumn[] CATEGORY_13 = new SqlHelper.TableColumn[]
            {
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_ID, " INTEGER NOT NULL "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_NAME, " TEXT NOT NULL "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_COUNT, " INTEGER NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_IMAGE_URL, " TEXT NULL ")
            };

    private static final SqlHelper.TableColumn[] CATEGORY_14 = new SqlHelper.TableColumn[]
            {
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_ID, " INTEGER NOT NULL "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_NAME, " TEXT NOT NULL "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_COUNT, " INTEGER NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_IMAGE_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_CATEGORY_UPDATE_TIMESTAMP, " INTEGER NOT NULL ")
            };

    static void migrateToVersion14(SQLiteDatabase database)
    {
        SqlHelper categoriesHelper13 = new SqlHelper(CATEGORY_13);

        SqlHelper categoriesHelper14 = new SqlHelper(CATEGORY_14);
        categoriesHelper14.setTableName("categories_14");
        database.execSQL(categoriesHelper14.getCreateSql());
        // The trailing 0 fills update_timestamp, which is NOT NULL with no default. Every copied
        // row therefore reads back as a Date at 0. It is also earlier than any positive request
        // time, so queryUnupdatedCategories returns it.
        String query = "INSERT INTO categories_14" +
                " (" + categoriesHelper14.getColumns() + ")" +
                "SELECT " + categoriesHelper13.getColumns() +
                " , 0 ";
        query += " FROM categories;";
        database.execSQL(query);
        // Dropping only after the copy keeps the rows from being lost.
        query = "DROP TABLE categories;";
        database.execSQL(query);
        query = "ALTER TABLE categories_14 RENAME TO categories;";
        database.execSQL(query);
    }
}
