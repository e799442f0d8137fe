/*
 * Rebuilds the SQLite shows table one schema version at a time while keeping every existing row.
 * Each migrate method runs the same four statements: create a wider table under a scratch name,
 * copy all rows from shows into it with INSERT ... SELECT, drop shows, then rename the scratch
 * table to shows. The first three steps write their SQL out by hand. The later ones describe each
 * schema as a SqlHelper.TableColumn array and build both the CREATE statement and the column lists
 * from it. Each step reads the exact columns left by the step before, so steps must run in
 * ascending order; a table in any other shape makes a step fail on a missing column or a
 * value-count mismatch.
 */
package tv.wizzard.podcastapp.DB;

import android.database.sqlite.SQLiteDatabase;

import tv.wizzard.podcastapp.Views.LoginFragment;

/**
 * Has only static members, and its only state is the database handed in. The column arrays are
 * constant and each method builds fresh SqlHelper objects, so calls share nothing but db.
 */
public class ShowMigrateDb {
    /**
     * These are the physical column names of the shows table. The hand-written SELECT lists in the
     * first three migrations spell most of them as literal text, not through these constants, so
     * renaming a constant would put it out of step with those strings and would not rename
     * anything in an existing database.
     */
    private static final String COLUMN_SHOW_APPID = "app_id";
    /**
     * Added in SHOW_14 as NOT NULL with no default, so any INSERT into a table built from SHOW_14
     * or later must give it a value; the version-14 migration gives 0.
     */
    private static final String COLUMN_SHOW_APP_ROWID = "app_rowid";
    private static final String COLUMN_SHOW_ARCHIVES_STATE = "archives_state";
    private static final String COLUMN_SHOW_BG_URL = "bg_url";
    private static final String COLUMN_SHOW_BONUS_TITLE = "bonus_title";
    private static final String COLUMN_SHOW_BONUS_URL = "bonus_url";
    private static final String COLUMN_SHOW_CATEGORIES_STATE = "categories_state";
    /**
     * Created by migrateToVersion9, which sets it to 0 for rows that existed before.
     */
    private static final String COLUMN_SHOW_CUTOFF_DATE = "cutoff_date";
    private static final String COLUMN_SHOW_DESCRIPTION = "description";
    private static final String COLUMN_SHOW_DEST_ID = "dest_id";
    private static final String COLUMN_SHOW_EMAIL = "email";
    private static final String COLUMN_SHOW_FACEBOOK = "facebook";
    private static final String COLUMN_SHOW_HAS_ALERTS = "has_alerts";
    private static final String COLUMN_SHOW_HAS_AUDIO = "has_audio";
    private static final String COLUMN_SHOW_HAS_BONUS = "has_bonus";
    private static final String COLUMN_SHOW_HAS_PDF = "has_pdf";
    private static final String COLUMN_SHOW_HAS_PREMIUM = "has_premium";
    private static final String COLUMN_SHOW_HAS_TEXT = "has_text";
    private static final String COLUMN_SHOW_HAS_VIDEO = "has_video";
    private static final String COLUMN_SHOW_ICON_URL = "icon_url";
    /**
     * This is a separate column from _id, the row key. It arrives in SHOW_15 as NOT NULL DEFAULT
     * 0, and rows copied at that step receive 0.
     */
    private static final String COLUMN_SHOW_ID = "show_id";
    /**
     * Like position, it defaults to -1 rather than 0, so a freshly inserted row that omits it
     * reads -1.
     */
    private static final String COLUMN_SHOW_INSTALL_POSITION = "install_position";
    private static final String COLUMN_SHOW_IS_AUTHORIZIED = "is_authorized";
    private static final String COLUMN_SHOW_ITEMS_URL = "items_url";
    /**
     * Unlike most added integer flags, it is NOT NULL, so a NULL value is refused even though a
     * default of 0 exists.
     */
    private static final String COLUMN_SHOW_ITEM_COUNT = "item_count";
    /**
     * Created by migrateToVersion9, which fills it with the empty string rather than NULL for rows
     * that existed before.
     */
    private static final String COLUMN_SHOW_LAST_SEARCH_TERM = "last_search_term";
    private static final String COLUMN_SHOW_LAST_UPDATED = "last_updated";
    private static final String COLUMN_SHOW_PDF_TITLE = "pdf_title";
    private static final String COLUMN_SHOW_PDF_URL = "pdf_url";
    private static final String COLUMN_SHOW_PHONE = "phone";
    private static final String COLUMN_SHOW_POSITION = "position";
    private static final String COLUMN_SHOW_PRODUCT_ID = "product_id";
    private static final String COLUMN_SHOW_PURCHASE_REQUEST_ID = "purchase_request_id";
    /**
     * Primary key of every schema here. Every migration copies it explicitly, so each row keeps
     * the same _id across a rebuild.
     */
    private static final String COLUMN_SHOW_ROWID = "_id";
    private static final String COLUMN_SHOW_SELECTED_POSITION = "selected_position";
    /**
     * Present only in SHOW_22, the last schema in this file.
     */
    private static final String COLUMN_SHOW_SNS_SUBSCRIPTION_ARN = "sns_subscription_arn";
    private static final String COLUMN_SHOW_SPLASH_URL = "splash_url";
    private static final String COLUMN_SHOW_THUMBNAIL = "thumbnail";
    private static final String COLUMN_SHOW_TITLE = "title";
    private static final String COLUMN_SHOW_TOPBAR_MAIN_IMAGE = "topbar_main_image";
    private static final String COLUMN_SHOW_TROUBLESHOOTING_URL = "troubleshooting_url";
    private static final String COLUMN_SHOW_TWITTER = "twitter";
    private static final String COLUMN_SHOW_URL = "url";
    private static final String COLUMN_SHOW_WALLPAPER_TITLE = "wallpaper_title";
    private static final String COLUMN_SHOW_WALLPAPER_URL = "wallpaper_url";
    private static final String COLUMN_SHOW_WEBSITE = "website";

    /**
     * Lists the same 27 columns, in the same order, as the table that migrateToVersion12 creates.
     * migrateToVersion13 uses it only to name the columns it reads from the old shows table. Every
     * name here must exist in that table, but their physical order there does not matter because
     * the SELECT picks them by name.
     */
    private static final SqlHelper.TableColumn[] SHOW_12 = {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL ")
    };

    /**
     * Holds SHOW_12's 27 entries in the same order, followed by 11 new ones: six has_* flags,
     * three *_title texts, item_count and has_alerts, for 38 in all. The INSERT pairs target
     * columns with selected values by position. If the first 27 entries fell out of step with
     * SHOW_12, values would land in the wrong columns rather than fail.
     */
    private static final SqlHelper.TableColumn[] SHOW_13 = {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 ")
    };

    /**
     * Holds SHOW_13 unchanged, then app_rowid and description, for 40 columns. This is also the
     * input schema that migrateToVersion15 selects from, so its order must stay a prefix of
     * SHOW_15.
     */
    private static final SqlHelper.TableColumn[] SHOW_14 = {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL ")
    };

    /**
     * Holds SHOW_14 followed by show_id, for 41 columns. It is the source column list for
     * migrateToVersion17.
     */
    private static final SqlHelper.TableColumn[] SHOW_15 = {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ID, " INTEGER NOT NULL DEFAULT 0 ")
    };

    /**
     * Produces a 23-column shows table whose last two columns, cutoff_date and last_search_term,
     * are new. The existing table must already have the other 21 columns that the SELECT names, or
     * SQLite rejects the copy with no such column.
     */
    public static void migrateToVersion9(SQLiteDatabase db) {
        // The statement has no IF NOT EXISTS, so if a table named shows_TEMP already exists it
        // throws before any row is moved. Its column order must match the INSERT target list
        // below, which names columns explicitly.
        db.execSQL("create table shows_TEMP (" + COLUMN_SHOW_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_SHOW_DEST_ID +
                " INTEGER NOT NULL, "+COLUMN_SHOW_APPID+ " TEXT NOT NULL," +
                COLUMN_SHOW_TITLE + " TEXT NULL, " +
                COLUMN_SHOW_PHONE + " TEXT NULL, " +
                COLUMN_SHOW_TWITTER + " TEXT NULL, " +
                COLUMN_SHOW_WEBSITE + " TEXT NULL, " +
                COLUMN_SHOW_FACEBOOK + " TEXT NULL, " +
                COLUMN_SHOW_EMAIL + " TEXT NULL, " +
                COLUMN_SHOW_ARCHIVES_STATE + " TEXT NULL, " +
                COLUMN_SHOW_URL + " TEXT NULL, " +
                COLUMN_SHOW_SELECTED_POSITION + " INTEGER NULL DEFAULT 0, " +
                COLUMN_SHOW_THUMBNAIL + " INTEGER NULL DEFAULT 0, "+
                COLUMN_SHOW_LAST_UPDATED + " INTEGER NULL DEFAULT 0, "+
                COLUMN_SHOW_SPLASH_URL + " TEXT NULL, " +
                COLUMN_SHOW_ICON_URL + " TEXT NULL, " +
                COLUMN_SHOW_BG_URL + " TEXT NULL, " +
                COLUMN_SHOW_POSITION + " INTEGER NULL DEFAULT -1, " +
                COLUMN_SHOW_INSTALL_POSITION + " INTEGER NULL DEFAULT -1, " +
                COLUMN_SHOW_PRODUCT_ID + " TEXT NULL, "+
                COLUMN_SHOW_PURCHASE_REQUEST_ID + " TEXT NULL, "+
                COLUMN_SHOW_CUTOFF_DATE + " INTEGER NULL DEFAULT 0, "+
                COLUMN_SHOW_LAST_SEARCH_TERM+ " TEXT NULL "+
                ");");
        // Copies each row with its own _id. The 21 names are read from the old table, and two
        // literals fill the new columns: cutoff_date gets 0 and last_search_term gets the empty
        // string. The count check is 21 names plus 2 literals, which equals 23 targets; a
        // different count makes SQLite refuse the statement.
        db.execSQL("INSERT INTO shows_TEMP (" +
                COLUMN_SHOW_ROWID + " , " +
                COLUMN_SHOW_DEST_ID + ", " +
                COLUMN_SHOW_APPID + ", " +
                COLUMN_SHOW_TITLE + ", " +
                COLUMN_SHOW_PHONE + ", " +
                COLUMN_SHOW_TWITTER + ", " +
                COLUMN_SHOW_WEBSITE + ", " +
                COLUMN_SHOW_FACEBOOK + ", " +
                COLUMN_SHOW_EMAIL + ", " +
                COLUMN_SHOW_ARCHIVES_STATE + ", " +
                COLUMN_SHOW_URL + ", " +
                COLUMN_SHOW_SELECTED_POSITION + ", " +
                COLUMN_SHOW_THUMBNAIL + ", " +
                COLUMN_SHOW_LAST_UPDATED + ", "+
                COLUMN_SHOW_SPLASH_URL + ", " +
                COLUMN_SHOW_ICON_URL + ", " +
                COLUMN_SHOW_BG_URL + ", " +
                COLUMN_SHOW_POSITION + ", " +
                COLUMN_SHOW_INSTALL_POSITION + ", " +
                COLUMN_SHOW_PRODUCT_ID + ", "+
                COLUMN_SHOW_PURCHASE_REQUEST_ID + ", "+
                COLUMN_SHOW_CUTOFF_DATE +", "+
                COLUMN_SHOW_LAST_SEARCH_TERM+
                ")" +
                "SELECT " + COLUMN_SHOW_ROWID + " , dest_id, app_id, title, phone, twitter, website, facebook, email, archives_state, url, selected_position, thumbnail, last_updated, " +
                "splash_url, icon_url, bg_url, position, install_position, product_id, purchase_request_id, 0, '' FROM shows;");
        // The drop comes only after the copy has filled shows_TEMP. Dropping first would lose
        // every row, because the SELECT reads from shows.
        db.execSQL("DROP TABLE shows;");
        // The rename has to follow the drop, because the name shows is taken until then. Once it
        // runs, any query on shows sees the 23-column layout.
        db.execSQL("ALTER TABLE shows_TEMP RENAME TO shows;");
    }

    /**
     * Widens the 23-column table that migrateToVersion9 leaves to 26 columns by appending
     * wallpaper_url, pdf_url and bonus_url. Each new column starts as the empty string for every
     * existing row.
     */
    public static void migrateToVersion10(SQLiteDatabase db) {
        // The first 23 columns repeat migrateToVersion9's layout in the same order, and the three
        // new ones are appended at the end. Scratch name and failure on an existing shows_TEMP are
        // the same as in that step.
        db.execSQL("create table shows_TEMP (" + COLUMN_SHOW_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_SHOW_DEST_ID +
                " INTEGER NOT NULL, "+COLUMN_SHOW_APPID+ " TEXT NOT NULL," +
                COLUMN_SHOW_TITLE + " TEXT NULL, " +
                COLUMN_SHOW_PHONE + " TEXT NULL, " +
                COLUMN_SHOW_TWITTER + " TEXT NULL, " +
                COLUMN_SHOW_WEBSITE + " TEXT NULL, " +
                COLUMN_SHOW_FACEBOOK + " TEXT NULL, " +
                COLUMN_SHOW_EMAIL + " TEXT NULL, " +
                COLUMN_SHOW_ARCHIVES_STATE + " TEXT NULL, " +
                COLUMN_SHOW_URL + " TEXT NULL, " +
                COLUMN_SHOW_SELECTED_POSITION + " INTEGER NULL DEFAULT 0, " +
                COLUMN_SHOW_THUMBNAIL + " INTEGER NULL DEFAULT 0, "+
                COLUMN_SHOW_LAST_UPDATED + " INTEGER NULL DEFAULT 0, "+
                COLUMN_SHOW_SPLASH_URL + " TEXT NULL, " +
                COLUMN_SHOW_ICON_URL + " TEXT NULL, " +
                COLUMN_SHOW_BG_URL + " TEXT NULL, " +
                COLUMN_SHOW_POSITION + " INTEGER NULL DEFAULT -1, " +
                COLUMN_SHOW_INSTALL_POSITION + " INTEGER NULL DEFAULT -1, " +
                COLUMN_SHOW_PRODUCT_ID + " TEXT NULL, "+
                COLUMN_SHOW_PURCHASE_REQUEST_ID + " TEXT NULL, "+
                COLUMN_SHOW_CUTOFF_DATE + " INTEGER NULL DEFAULT 0, "+
                COLUMN_SHOW_LAST_SEARCH_TERM+ " TEXT NULL, "+
                COLUMN_SHOW_WALLPAPER_URL+ " TEXT NULL, "+
                COLUMN_SHOW_PDF_URL+ " TEXT NULL, "+
                COLUMN_SHOW_BONUS_URL+ " TEXT NULL "+
                ");");
        // There are 26 target columns: 23 copied names plus 3 literals.
        db.execSQL("INSERT INTO shows_TEMP (" +
                COLUMN_SHOW_ROWID + " , " +
                COLUMN_SHOW_DEST_ID + ", " +
                COLUMN_SHOW_APPID + ", " +
                COLUMN_SHOW_TITLE + ", " +
                COLUMN_SHOW_PHONE + ", " +
                COLUMN_SHOW_TWITTER + ", " +
                COLUMN_SHOW_WEBSITE + ", " +
                COLUMN_SHOW_FACEBOOK + ", " +
                COLUMN_SHOW_EMAIL + ", " +
                COLUMN_SHOW_ARCHIVES_STATE + ", " +
                COLUMN_SHOW_URL + ", " +
                COLUMN_SHOW_SELECTED_POSITION + ", " +
                COLUMN_SHOW_THUMBNAIL + ", " +
                COLUMN_SHOW_LAST_UPDATED + ", "+
                COLUMN_SHOW_SPLASH_URL + ", " +
                COLUMN_SHOW_ICON_URL + ", " +
                COLUMN_SHOW_BG_URL + ", " +
                COLUMN_SHOW_POSITION + ", " +
                COLUMN_SHOW_INSTALL_POSITION + ", " +
                COLUMN_SHOW_PRODUCT_ID + ", "+
                COLUMN_SHOW_PURCHASE_REQUEST_ID + ", "+
                COLUMN_SHOW_CUTOFF_DATE +", "+
                COLUMN_SHOW_LAST_SEARCH_TERM+", "+
                COLUMN_SHOW_WALLPAPER_URL+", "+
                COLUMN_SHOW_PDF_URL+", "+
                COLUMN_SHOW_BONUS_URL+
                ")" +
                "SELECT " + COLUMN_SHOW_ROWID + " , dest_id, app_id, title, phone, twitter, website, facebook, email, archives_state, url, selected_position, thumbnail, last_updated, " +
                "splash_url, icon_url, bg_url, position, install_position, product_id, purchase_request_id, cutoff_date, last_search_term, '', '', '' FROM shows;");
        // After this statement only shows_TEMP holds the data, so a failure before the rename
        // would leave no table named shows.
        db.execSQL("DROP TABLE shows;");
        // Leaves the 26-column table that migrateToVersion12 expects, including cutoff_date and
        // last_search_term, which are now copied by name rather than refilled.
        db.execSQL("ALTER TABLE shows_TEMP RENAME TO shows;");
    }


    /**
     * Appends troubleshooting_url to the 26-column shape. The result is the 27-column layout that
     * SHOW_12 describes, so the array-driven steps from migrateToVersion13 on can read it by name.
     */
    public static void migrateToVersion12(SQLiteDatabase db) {
        // Defines troubleshooting_url as the last column, without a trailing comma, so that the
        // statement stays valid SQL.
        db.execSQL("create table shows_TEMP (" + COLUMN_SHOW_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_SHOW_DEST_ID +
                " INTEGER NOT NULL, "+COLUMN_SHOW_APPID+ " TEXT NOT NULL," +
                COLUMN_SHOW_TITLE + " TEXT NULL, " +
                COLUMN_SHOW_PHONE + " TEXT NULL, " +
                COLUMN_SHOW_TWITTER + " TEXT NULL, " +
                COLUMN_SHOW_WEBSITE + " TEXT NULL, " +
                COLUMN_SHOW_FACEBOOK + " TEXT NULL, " +
                COLUMN_SHOW_EMAIL + " TEXT NULL, " +
                COLUMN_SHOW_ARCHIVES_STATE + " TEXT NULL, " +
                COLUMN_SHOW_URL + " TEXT NULL, " +
                COLUMN_SHOW_SELECTED_POSITION + " INTEGER NULL DEFAULT 0, " +
                COLUMN_SHOW_THUMBNAIL + " INTEGER NULL DEFAULT 0, "+
                COLUMN_SHOW_LAST_UPDATED + " INTEGER NULL DEFAULT 0, "+
                COLUMN_SHOW_SPLASH_URL + " TEXT NULL, " +
                COLUMN_SHOW_ICON_URL + " TEXT NULL, " +
                COLUMN_SHOW_BG_URL + " TEXT NULL, " +
                COLUMN_SHOW_POSITION + " INTEGER NULL DEFAULT -1, " +
                COLUMN_SHOW_INSTALL_POSITION + " INTEGER NULL DEFAULT -1, " +
                COLUMN_SHOW_PRODUCT_ID + " TEXT NULL, "+
                COLUMN_SHOW_PURCHASE_REQUEST_ID + " TEXT NULL, "+
                COLUMN_SHOW_CUTOFF_DATE + " INTEGER NULL DEFAULT 0, "+
                COLUMN_SHOW_LAST_SEARCH_TERM+ " TEXT NULL, "+
                COLUMN_SHOW_WALLPAPER_URL+ " TEXT NULL, "+
                COLUMN_SHOW_PDF_URL+ " TEXT NULL, "+
                COLUMN_SHOW_BONUS_URL+ " TEXT NULL, "+
                COLUMN_SHOW_TROUBLESHOOTING_URL+ " TEXT NULL"+
                ");");
        // There are 27 target columns: 26 copied names plus an empty troubleshooting_url.
        db.execSQL("INSERT INTO shows_TEMP (" +
                COLUMN_SHOW_ROWID + " , " +
                COLUMN_SHOW_DEST_ID + ", " +
                COLUMN_SHOW_APPID + ", " +
                COLUMN_SHOW_TITLE + ", " +
                COLUMN_SHOW_PHONE + ", " +
                COLUMN_SHOW_TWITTER + ", " +
                COLUMN_SHOW_WEBSITE + ", " +
                COLUMN_SHOW_FACEBOOK + ", " +
                COLUMN_SHOW_EMAIL + ", " +
                COLUMN_SHOW_ARCHIVES_STATE + ", " +
                COLUMN_SHOW_URL + ", " +
                COLUMN_SHOW_SELECTED_POSITION + ", " +
                COLUMN_SHOW_THUMBNAIL + ", " +
                COLUMN_SHOW_LAST_UPDATED + ", "+
                COLUMN_SHOW_SPLASH_URL + ", " +
                COLUMN_SHOW_ICON_URL + ", " +
                COLUMN_SHOW_BG_URL + ", " +
                COLUMN_SHOW_POSITION + ", " +
                COLUMN_SHOW_INSTALL_POSITION + ", " +
                COLUMN_SHOW_PRODUCT_ID + ", "+
                COLUMN_SHOW_PURCHASE_REQUEST_ID + ", "+
                COLUMN_SHOW_CUTOFF_DATE +", "+
                COLUMN_SHOW_LAST_SEARCH_TERM+", "+
                COLUMN_SHOW_WALLPAPER_URL+", "+
                COLUMN_SHOW_PDF_URL+", "+
                COLUMN_SHOW_BONUS_URL+", "+
                COLUMN_SHOW_TROUBLESHOOTING_URL+
                ")" +
                "SELECT " + COLUMN_SHOW_ROWID + " , dest_id, app_id, title, phone, twitter, website, facebook, email, archives_state, url, selected_position, thumbnail, last_updated, " +
                "splash_url, icon_url, bg_url, position, install_position, product_id, purchase_request_id, cutoff_date, last_search_term, wallpaper_url, pdf_url, bonus_url, '' FROM shows;");
        // This runs only after the copy, for the same reason as in the earlier steps: the SELECT
        // above reads from shows.
        db.execSQL("DROP TABLE shows;");
        // The rename hands the name shows to the 27-column table; from here on the schema is
        // tracked by the column arrays.
        db.execSQL("ALTER TABLE shows_TEMP RENAME TO shows;");
    }


    /**
     * From this step on, the schema comes from the arrays. shows13 names the new table and
     * produces its CREATE statement, while shows12 only supplies the list of columns read from
     * shows.
     */
    static void migrateToVersion13(SQLiteDatabase db){
        // No table name is set on this helper, because only its column list is used, as the SELECT
        // list over the existing table.
        SqlHelper shows12 = new SqlHelper(SHOW_12);
        SqlHelper shows13 = new SqlHelper(SHOW_13);
        // The INSERT and the rename below refer to shows_13 as a literal string, so this name must
        // stay identical to them.
        shows13.setTableName("shows_13");
        // Creates the 38-column table. If a table named shows_13 already exists, this throws
        // before shows is touched.
        db.execSQL(shows13.getCreateSql());
        // Matches the 38 target columns by position with 27 copied columns plus 11 literals. The
        // literals are six 0s for has_audio through has_premium, three empty strings for
        // wallpaper_title, pdf_title and bonus_title, then 0 for item_count and 0 for has_alerts.
        // Each Java int 0 is concatenated into the SQL as the text 0. Adding an entry to SHOW_13
        // without a matching literal here makes SQLite reject the statement.
        db.execSQL("INSERT INTO shows_13 (" + shows13.getColumns() + ")" +
                "SELECT " + shows12.getColumns() + " , " +
                0 + " , " +
                0 + " , " +
                0 + " , " +
                0 + " , " +
                0 + " , " +
                0 + " , " +
                "''" + " , " +
                "''" + " , " +
                "''" + " , " +
                0 + " , " +
                0 +
                " FROM shows;");
        // Removes the 27-column table only after shows_13 holds every row.
        db.execSQL("DROP TABLE shows;");
        // After this, shows has the SHOW_13 layout that migrateToVersion14 selects from.
        db.execSQL("ALTER TABLE shows_13 RENAME TO shows;");
    }

    /**
     * Appends app_rowid and description. SQLite's ALTER TABLE ADD COLUMN refuses a NOT NULL column
     * that has no non-null default, which app_rowid is, so the full rebuild is needed here.
     */
    static void migrateToVersion14(SQLiteDatabase db) {
        // Supplies the 38 source names; the table built by migrateToVersion13 must hold all of
        // them.
        SqlHelper shows13 = new SqlHelper(SHOW_13);
        SqlHelper shows14 = new SqlHelper(SHOW_14);
        // Must match the literal shows_14 in the INSERT and the rename.
        shows14.setTableName("shows_14");
        db.execSQL(shows14.getCreateSql());
        // The count is 38 selected columns plus 2 literals, which equals 40 targets. The 0 goes to
        // app_rowid, which every existing row gets, because leaving it unset would break its NOT
        // NULL rule. description gets the empty string.
        db.execSQL("INSERT INTO shows_14 (" + shows14.getColumns() + ")"+
                "SELECT " + shows13.getColumns() + " , 0 , '' FROM shows;");
        // Drops the 38-column table only once shows_14 holds every row.
        db.execSQL("DROP TABLE shows;");
        // Leaves the 40-column SHOW_14 layout in place for migrateToVersion15.
        db.execSQL("ALTER TABLE shows_14 RENAME TO shows;");
    }

    /**
     * Appends show_id, giving the 41-column SHOW_15 layout.
     */
    static void migrateToVersion15(SQLiteDatabase db){
        SqlHelper shows14 = new SqlHelper(SHOW_14);
        SqlHelper shows15 = new SqlHelper(SHOW_15);
        // Must match the literal shows_15 in the INSERT and the rename.
        shows15.setTableName("shows_15");
        db.execSQL(shows15.getCreateSql());
        // The count is 40 selected columns plus one 0, which equals 41 targets. The 0 is needed
        // even though show_id has a default, because getColumns puts show_id in the target list,
        // and every listed target needs a value.
        db.execSQL("INSERT INTO shows_15 ("+shows15.getColumns()+")"+
                "SELECT "+shows14.getColumns()+" , 0 "+" FROM shows;");
        // Done only after the copy, so no row is lost.
        db.execSQL("DROP TABLE shows;");
        // Leaves the SHOW_15 layout that migrateToVersion17 reads.
        db.execSQL("ALTER TABLE shows_15 RENAME TO shows;");
    }

    /**
     * Holds SHOW_15 followed by categories_state, for 42 columns; it is the source list for
     * migrateToVersion18. The blank line before the closing brace has no effect on the array.
     */
    private static final SqlHelper.TableColumn[] SHOW_17 = {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ID, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CATEGORIES_STATE, " TEXT NULL ")

    };

    /**
     * Appends categories_state to the SHOW_15 layout and starts it empty for every existing row.
     */
    static void migrateToVersion17(SQLiteDatabase db){
        SqlHelper shows15 = new SqlHelper(SHOW_15);
        SqlHelper shows17 = new SqlHelper(SHOW_17);
        // Must match the literal shows_17 used by the INSERT and the rename.
        shows17.setTableName("shows_17");
        db.execSQL(shows17.getCreateSql());
        // The count is 41 selected columns plus one empty string, which equals 42 targets; the
        // empty string fills categories_state.
        db.execSQL("INSERT INTO shows_17 ("+shows17.getColumns()+")"+
                "SELECT "+shows15.getColumns()+", ''"+" FROM shows;");
        // Done only after the copy into shows_17.
        db.execSQL("DROP TABLE shows;");
        // Leaves the 42-column table that migrateToVersion18 selects from.
        db.execSQL("ALTER TABLE shows_17 RENAME TO shows;");
    }

    /**
     * Holds SHOW_17 followed by topbar_main_image, for 43 columns; it is the source list for
     * migrateToVersion19.
     */
    private static final SqlHelper.TableColumn[] SHOW_18 = {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ID, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CATEGORIES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TOPBAR_MAIN_IMAGE, " TEXT NULL ")
    };

    /**
     * Appends topbar_main_image and fills it with the empty string for all existing rows.
     */
    static void migrateToVersion18(SQLiteDatabase db){
        SqlHelper shows17 = new SqlHelper(SHOW_17);
        SqlHelper shows18 = new SqlHelper(SHOW_18);
        // Must match the literal shows_18 in the INSERT and the rename.
        shows18.setTableName("shows_18");
        db.execSQL(shows18.getCreateSql());
        // The count is 42 selected columns plus one literal, which equals 43 targets.
        db.execSQL("INSERT INTO shows_18 ("+shows18.getColumns()+")"+
                "SELECT "+shows17.getColumns()+" , ''"+" FROM shows;");
        // Done only once shows_18 holds every row.
        db.execSQL("DROP TABLE shows;");
        // Leaves the SHOW_18 layout, which migrateToVersion19 both selects from and receives after
        // the logout call.
        db.execSQL("ALTER TABLE shows_18 RENAME TO shows;");
    }


    /**
     * Holds SHOW_18 followed by items_url and is_authorized, for 45 columns; it is the source list
     * for migrateToVersion22.
     */
    private static final SqlHelper.TableColumn[] SHOW_19 = {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ID, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CATEGORIES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEMS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_IS_AUTHORIZIED, " INTEGER NULL DEFAULT 0 ")
    };

    /**
     * Calls LoginFragment.logout on the same database first, then appends items_url and
     * is_authorized to the shows table.
     */
    static void migrateToVersion19(SQLiteDatabase db){
        // Runs before any statement below, so it sees the version-18 tables. If it throws, shows
        // is left exactly as it was, because the rebuild has not started.
        LoginFragment.logout(db);
        SqlHelper shows18 = new SqlHelper(SHOW_18);
        SqlHelper shows19 = new SqlHelper(SHOW_19);
        // Must match the literal shows_19 in the INSERT and the rename.
        shows19.setTableName("shows_19");
        db.execSQL(shows19.getCreateSql());
        // The count is 43 selected columns plus two literals, which equals 45 targets. The
        // literals follow SHOW_19's tail order, the empty string for items_url and then 0 for
        // is_authorized. Swapping them would put each value in the other column.
        db.execSQL("INSERT INTO shows_19 ("+shows19.getColumns()+")"+
                "SELECT "+shows18.getColumns()+" , '' , "+" 0 "+
                " FROM shows;");
        // Done only after shows_19 holds every row.
        db.execSQL("DROP TABLE shows;");
        // Leaves the 45-column table that migrateToVersion22 reads.
        db.execSQL("ALTER TABLE shows_19 RENAME TO shows;");
    }

    /**
     * Holds SHOW_19 followed by sns_subscription_arn, for 46 columns; it is the newest layout this
     * file builds.
     */
    private static final SqlHelper.TableColumn[] SHOW_22 = {
            new SqlHelper.TableColumn(COLUMN_SHOW_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DEST_ID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APPID, " TEXT NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PHONE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TWITTER, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WEBSITE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_FACEBOOK, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_EMAIL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ARCHIVES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SELECTED_POSITION, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_THUMBNAIL, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_UPDATED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SPLASH_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ICON_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BG_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_INSTALL_POSITION, " INTEGER NULL DEFAULT -1 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PRODUCT_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PURCHASE_REQUEST_ID, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CUTOFF_DATE, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_LAST_SEARCH_TERM, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TROUBLESHOOTING_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_AUDIO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_VIDEO, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_TEXT, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PDF, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_BONUS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_PREMIUM, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_WALLPAPER_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_PDF_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_BONUS_TITLE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEM_COUNT, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_HAS_ALERTS, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_APP_ROWID, " INTEGER NOT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_DESCRIPTION, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ID, " INTEGER NOT NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_CATEGORIES_STATE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_TOPBAR_MAIN_IMAGE, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_ITEMS_URL, " TEXT NULL "),
            new SqlHelper.TableColumn(COLUMN_SHOW_IS_AUTHORIZIED, " INTEGER NULL DEFAULT 0 "),
            new SqlHelper.TableColumn(COLUMN_SHOW_SNS_SUBSCRIPTION_ARN, " TEXT NULL ")
    };

    /**
     * Appends sns_subscription_arn and starts it empty for every existing row.
     */
    static void migrateToVersion22(SQLiteDatabase db){
        SqlHelper shows19 = new SqlHelper(SHOW_19);
        SqlHelper shows22 = new SqlHelper(SHOW_22);
        // Must match the literal shows_22 in the INSERT and the rename.
        shows22.setTableName("shows_22");
        db.execSQL(shows22.getCreateSql());
        // The count is 45 selected columns plus one empty string, which equals 46 targets.
        db.execSQL("INSERT INTO shows_22 ("+shows22.getColumns()+")"+
                "SELECT "+shows19.getColumns()+" , ''"+" FROM shows;");
        // Done only after the copy, so shows_22 already holds every row.
        db.execSQL("DROP TABLE shows;");
        // Leaves shows in the 46-column SHOW_22 layout with every row's _id unchanged.
        db.execSQL("ALTER TABLE shows_22 RENAME TO shows;");
    }
}
