/*
 * Moves the application table through schema versions 17, 18, 21, 22 and 24 by rebuilding the
 * table rather than altering it in place. Each column array lists one version's full layout in
 * order. Each migrate method pairs the previous layout with the next one. It creates a temporary
 * table from the new layout, copies every row with one literal appended for the added column,
 * drops the old table, and renames the copy to application. Each method expects the table to have
 * exactly its predecessor's columns, so the methods must run in ascending order, each once.
 */
package tv.wizzard.podcastapp.DB;

import android.database.sqlite.SQLiteDatabase;

public class ApplicationMigrateDb
{
    /**
     * These column names are shared by every layout below. They must stay identical to the names
     * the live application table uses, because the copy statements select them from it by name.
     */
    private static final String COLUMN_APP_ROWID = "_id";
    private static final String COLUMN_APP_TITLE = "title";
    private static final String COLUMN_APP_PHONE = "phone";
    private static final String COLUMN_APP_TWITTER = "twitter";
    private static final String COLUMN_APP_WEBSITE = "website";
    private static final String COLUMN_APP_FACEBOOK = "facebook";
    private static final String COLUMN_APP_EMAIL = "email";
    private static final String COLUMN_APP_URL = "url";
    private static final String COLUMN_APP_TROUBLESHOOTING_URL = "troubleshooting_url";
    private static final String COLUMN_APP_BG_URL = "bg_url";
    private static final String COLUMN_APP_ENABLE_CATEGORIES = "enable_categories";
    private static final String COLUMN_APP_TOPBAR_MAIN_IMAGE = "topbar_main_image";
    private static final String COLUMN_APP_CATEGORIES_STATE = "categories_state";
    private static final String COLUMN_APP_HAS_ALERTS = "has_alerts";
    private static final String COLUMN_APP_SHOW_SORT = "show_sort";

    /**
     * Layout at version 17: eleven columns, ending with enable_categories. Each later array
     * repeats every earlier entry in the same order and appends one column. That is what lets a
     * migration copy the old columns and supply a value for only the last one.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE_17 = new SqlHelper.TableColumn[]
    {
        new SqlHelper.TableColumn(COLUMN_APP_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
        new SqlHelper.TableColumn(COLUMN_APP_TITLE, " TEXT NULL "),
        new SqlHelper.TableColumn(COLUMN_APP_PHONE, " TEXT NULL "),
        new SqlHelper.TableColumn(COLUMN_APP_TWITTER, " TEXT NULL "),
        new SqlHelper.TableColumn(COLUMN_APP_WEBSITE, " TEXT NULL "),
        new SqlHelper.TableColumn(COLUMN_APP_FACEBOOK, " TEXT NULL "),
        new SqlHelper.TableColumn(COLUMN_APP_EMAIL, " TEXT NULL "),
        new SqlHelper.TableColumn(COLUMN_APP_URL, " TEXT NULL "),
        new SqlHelper.TableColumn(COLUMN_APP_TROUBLESHOOTING_URL, " TEXT NULL "),
        new SqlHelper.TableColumn(COLUMN_APP_BG_URL, " TEXT NULL "),
        new SqlHelper.TableColumn(COLUMN_APP_ENABLE_CATEGORIES, " INTEGER NOT NULL DEFAULT 0 ")
    };

    /**
     * Version 18 adds topbar_main_image as the twelfth column.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE_18 = new SqlHelper.TableColumn[]
    {
            new SqlHelper.TableColumn(COLUMN_APP_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_APP_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_APP_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_APP_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_APP_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_APP_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_APP_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_APP_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_APP_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_APP_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_APP_ENABLE_CATEGORIES, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_APP_TOPBAR_MAIN_IMAGE, " TEXT NULL ")
    };

    /**
     * Version 21 adds categories_state as the thirteenth column.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE_21 = new SqlHelper.TableColumn[]
            {
                    new SqlHelper.TableColumn(COLUMN_APP_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_APP_TITLE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_PHONE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TWITTER, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_WEBSITE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_FACEBOOK, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_EMAIL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TROUBLESHOOTING_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_BG_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_ENABLE_CATEGORIES, " INTEGER NOT NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_APP_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_CATEGORIES_STATE, " TEXT NULL ")
            };

    /**
     * Version 22 adds has_alerts. It is the only added column that is an INTEGER, which is why
     * migrateToVersion22 appends a numeric 0 instead of an empty string.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE_22 = new SqlHelper.TableColumn[]
            {
                    new SqlHelper.TableColumn(COLUMN_APP_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_APP_TITLE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_PHONE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TWITTER, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_WEBSITE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_FACEBOOK, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_EMAIL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TROUBLESHOOTING_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_BG_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_ENABLE_CATEGORIES, " INTEGER NOT NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_APP_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_CATEGORIES_STATE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_HAS_ALERTS, " INTEGER NULL DEFAULT 0 ")
            };

    /**
     * Version 24 adds show_sort as the fifteenth column. No version 23 layout exists here, so
     * migrateToVersion24 copies straight from the version 22 layout.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE_24 = new SqlHelper.TableColumn[]
            {
                    new SqlHelper.TableColumn(COLUMN_APP_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
                    new SqlHelper.TableColumn(COLUMN_APP_TITLE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_PHONE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TWITTER, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_WEBSITE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_FACEBOOK, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_EMAIL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_TROUBLESHOOTING_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_BG_URL, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_ENABLE_CATEGORIES, " INTEGER NOT NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_APP_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_CATEGORIES_STATE, " TEXT NULL "),
                    new SqlHelper.TableColumn(COLUMN_APP_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
                    new SqlHelper.TableColumn(COLUMN_APP_SHOW_SORT, " TEXT NULL ")
            };



    /**
     * Rebuilds application with the topbar_main_image column and fills it with an empty string for
     * every existing row.
     */
    static void migrateToVersion18(SQLiteDatabase database)
    {
        // The old layout is only used for its column list in the SELECT, so it is not given a
        // table name.
        SqlHelper applicationHelper17 = new SqlHelper(APP_TABLE_17);

        SqlHelper applicationHelper18 = new SqlHelper(APP_TABLE_18);
        // A distinct temporary name is needed because the old application table still exists while
        // the rows are copied.
        applicationHelper18.setTableName("application_18");

        database.execSQL(applicationHelper18. getCreateSql());

        // Inserts into the 12 new columns from the 11 version 17 columns followed by the literal
        // ''. The counts match only while APP_TABLE_18 has exactly one more column than
        // APP_TABLE_17.
        String insertSql = "INSERT INTO application_18" +
                " (" + applicationHelper18.getColumns() + ")" +
                "SELECT " + applicationHelper17.getColumns() +
                " , '' FROM application;";
        database.execSQL(insertSql);
        // The drop must come after the copy; in the reverse order every row would be lost.
        database.execSQL("DROP TABLE application;");
        // Renaming the copy restores the table name that the rest of the database code queries.
        database.execSQL("ALTER TABLE application_18 RENAME TO application;");
    }


    /**
     * Same rebuild for version 21, adding categories_state with '' for each existing row. The
     * SELECT supplies the 12 version 18 columns plus one literal to fill the 13 new ones.
     */
    static void migrateToVersion21(SQLiteDatabase database)
    {
        SqlHelper applicationHelper18 = new SqlHelper(APP_TABLE_18);

        SqlHelper applicationHelper21 = new SqlHelper(APP_TABLE_21);
        applicationHelper21.setTableName("application_21");

        database.execSQL(applicationHelper21.getCreateSql());

        String insertSql = "INSERT INTO application_21" +
                " (" + applicationHelper21.getColumns() + ")" +
                "SELECT " + applicationHelper18.getColumns() +
                " , '' FROM application;";
        database.execSQL(insertSql);
        // Runs only after the INSERT above has finished, so the old rows already exist in
        // application_21.
        database.execSQL("DROP TABLE application;");
        database.execSQL("ALTER TABLE application_21 RENAME TO application;");
    }


    /**
     * Rebuild for version 22, adding has_alerts after the 13 version 21 columns.
     */
    public static void migrateToVersion22(SQLiteDatabase database)
    {
        SqlHelper applicationHelper21 = new SqlHelper(APP_TABLE_21);

        SqlHelper applicationHelper22 = new SqlHelper(APP_TABLE_22);
        applicationHelper22.setTableName("application_22");

        database.execSQL(applicationHelper22.getCreateSql());

        // Concatenating the int 0 produces an unquoted 0 in the SQL. Existing rows therefore get
        // the integer 0 in has_alerts, matching its DEFAULT 0, rather than the text '' the other
        // migrations use.
        String insertSql = "INSERT INTO application_22" +
                " (" + applicationHelper22.getColumns() + ")" +
                "SELECT " + applicationHelper21.getColumns() +
                " , " + 0 + " FROM application;";
        database.execSQL(insertSql);
        database.execSQL("DROP TABLE application;");
        database.execSQL("ALTER TABLE application_22 RENAME TO application;");
    }

    /**
     * Rebuild for version 24, adding show_sort. It reads the version 22 layout, so it expects a
     * table with 14 columns and produces one with 15.
     */
    public static void migrateToVersion24(SQLiteDatabase database)
    {
        SqlHelper applicationHelper22 = new SqlHelper(APP_TABLE_22);

        SqlHelper applicationHelper24 = new SqlHelper(APP_TABLE_24);
        applicationHelper24.setTableName("application_24");

        database.execSQL(applicationHelper24.getCreateSql());

        // Existing rows get '' for show_sort, an empty string rather than NULL.
        String insertSql = "INSERT INTO application_24" +
                " (" + applicationHelper24.getColumns() + ")" +
                "SELECT " + applicationHelper22.getColumns() +
                " , '' FROM application;";
        database.execSQL(insertSql);
        database.execSQL("DROP TABLE application;");
        database.execSQL("ALTER TABLE application_24 RENAME TO application;");
    }
            
}
