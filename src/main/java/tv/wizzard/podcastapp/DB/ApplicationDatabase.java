/*
 * Keeps the app settings in a one-row SQLite application table and maps that row to and from an
 * Application. create builds the table from APP_TABLE through SqlHelper; migrateToVersion calls it
 * for version 14 and hands versions 18, 21, 22 and 24 to ApplicationMigrateDb. updateApplication
 * reads the existing row through queryApp, then updates it by _id or inserts the first row, and
 * stores the resulting id on the Application. AppCursor converts only the current row, so callers
 * must move the cursor onto a row first.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ApplicationDatabase {
    private static final String TABLE_APP = "application";
    private static final String COLUMN_APP_HAS_ALERTS = "has_alerts";
    private static final String COLUMN_APP_ROWID = "_id";
    private static final String COLUMN_APP_TITLE = "title";
    private static final String COLUMN_APP_PHONE = "phone";
    private static final String COLUMN_APP_TWITTER = "twitter";
    private static final String COLUMN_APP_WEBSITE = "website";
    private static final String COLUMN_APP_FACEBOOK = "facebook";
    private static final String COLUMN_APP_EMAIL = "email";
    private static final String COLUMN_APP_URL = "url";
    private static final String COLUMN_APP_TROUBLESHOOTING_URL = "troubleshooting_url";
    private static final String COLUMN_APP_BG_URL              = "bg_url";
    private static final String COLUMN_APP_ENABLE_CATEGORIES   = "enable_categories";
    private static final String COLUMN_APP_TOPBAR_MAIN_IMAGE   = "topbar_main_image";
    private static final String COLUMN_APP_CATEGORIES_STATE    = "categories_state";
    private static final String COLUMN_APP_SHOW_SORT           = "show_sort";

    /**
     * Column order matters: updateApplication reads the row id as column 0.
     */
    private static final SqlHelper.TableColumn[] APP_TABLE = new SqlHelper.TableColumn[]{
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

    static public class AppCursor extends CursorWrapper {
        public AppCursor(Cursor c)
            { super(c); }

        /**
         * Returns null unless the cursor sits on a row; the integer columns enable_categories and
         * has_alerts become true for any nonzero value.
         */
        public Application getApp() {
            if(!isBeforeFirst() && !isAfterLast()) {
                // The row id is read with getInt and widened to long before being passed to the
                // constructor.
                long id = getInt(getColumnIndex(COLUMN_APP_ROWID));
                Application rv = new Application(id);
                rv.setTitle(getString(getColumnIndex(COLUMN_APP_TITLE)));
                rv.setPhone(getString(getColumnIndex(COLUMN_APP_PHONE)));
                rv.setTwitter(getString(getColumnIndex(COLUMN_APP_TWITTER)));
                rv.setWebsite(getString(getColumnIndex(COLUMN_APP_WEBSITE)));
                rv.setFacebook(getString(getColumnIndex(COLUMN_APP_FACEBOOK)));
                rv.setEmail(getString(getColumnIndex(COLUMN_APP_EMAIL)));
                rv.setUrl(getString(getColumnIndex(COLUMN_APP_URL)));
                rv.setTroubleshootingUrl(getString(getColumnIndex(COLUMN_APP_TROUBLESHOOTING_URL)));
                rv.setBgUrl(getString(getColumnIndex(COLUMN_APP_BG_URL)));
                rv.setEnableCategories(getInt(getColumnIndex(COLUMN_APP_ENABLE_CATEGORIES)) != 0);
                rv.setTopbarMainImageUrl(getString(getColumnIndex(COLUMN_APP_TOPBAR_MAIN_IMAGE)));
                rv.setCategoriesState(getString(getColumnIndex(COLUMN_APP_CATEGORIES_STATE)));
                rv.setHasAlerts(getInt(getColumnIndex(COLUMN_APP_HAS_ALERTS)) != 0);
                rv.setShowSort(getString(getColumnIndex(COLUMN_APP_SHOW_SORT)));

                return rv;
            }
            else
                return null;
        }
    }

    /**
     * Unlike AlertDatabase.create there is no guard flag, so each call executes the CREATE
     * statement from SqlHelper.
     */
    public void create(SQLiteDatabase db) {
        SqlHelper sqlHelper = new SqlHelper(APP_TABLE);
        sqlHelper.setTableName(TABLE_APP);
        db.execSQL(sqlHelper.getCreateSql());
    }

    public void migrateToVersion(SQLiteDatabase db, int versionNumber) {
        // Each call applies one version step; any number without a case leaves the table
        // unchanged.
        switch(versionNumber) {
            case 14:
                create(db);
                break;
                case 18:
                    ApplicationMigrateDb.migrateToVersion18(db);
                    break;
                case 22:
                    ApplicationMigrateDb.migrateToVersion22(db);
                    break;
                case 21:
                    ApplicationMigrateDb.migrateToVersion21(db);
                    break;
                case 24:
                    ApplicationMigrateDb.migrateToVersion24(db);
                    break;
            }
    }


    /**
     * Writes every field of app into the table's single row and returns that row's id, or -1 if
     * the insert fails; null fields are stored as NULL, which these text columns allow.
     */
    public long updateApplication(Application app, SQLiteOpenHelper helperDB) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_TITLE, app.getTitle());
        values.put(COLUMN_APP_PHONE, app.getPhone());
        values.put(COLUMN_APP_TWITTER, app.getTwitter());
        values.put(COLUMN_APP_WEBSITE, app.getWebsite());
        values.put(COLUMN_APP_FACEBOOK, app.getFacebook());
        values.put(COLUMN_APP_EMAIL, app.getEmail());
        values.put(COLUMN_APP_URL, app.getUrl());
        values.put(COLUMN_APP_TROUBLESHOOTING_URL, app.getTroubleshootingUrl());
        values.put(COLUMN_APP_BG_URL, app.getBgUrl());
        // Stored as 1 or 0 so the != 0 test in getApp restores the flag.
        values.put(COLUMN_APP_ENABLE_CATEGORIES, app.getEnableCategories() == true ? 1 : 0);
        values.put(COLUMN_APP_TOPBAR_MAIN_IMAGE, app.getTopbarMainImageUrl());
        values.put(COLUMN_APP_CATEGORIES_STATE, app.getCategoriesState());
        // Passed as a Java boolean, which Android binds as 1 or 0, matching the integer test in
        // getApp.
        values.put(COLUMN_APP_HAS_ALERTS, app.hasAlerts());
        values.put(COLUMN_APP_SHOW_SORT, app.getShowSort());

        long rv;
        // the table holds a single row
        ApplicationDatabase.AppCursor appCursor = queryApp(helperDB);
        // If a row exists, its _id serves both as the update key and as the return value;
        // otherwise the first row is inserted.
        if (appCursor.moveToFirst()) {
            rv = appCursor.getLong(0);

            helperDB.getWritableDatabase().update(
                    TABLE_APP,
                    values,
                    COLUMN_APP_ROWID + "=?",
                    new String[]{"" + rv}
            );
        } else
            rv = helperDB.getWritableDatabase().insert(TABLE_APP, null, values);

        appCursor.close();

        // Keeps the object's id in step with the stored row, including -1 when the insert fails,
        // the same value an unsaved Application holds.
        app.setId(rv);

        return rv;
    }

    /**
     * Limit 1 with no ordering: since the table holds one row, the cursor has that row or is
     * empty.
     */
    public AppCursor queryApp(SQLiteDatabase db) {
        Cursor wrapped = db.query(TABLE_APP,
                null, //columns - null: select all
                null, //selection
                null, //selectionArgs
                null, //groupBy
                null, //having
                null, //orderBy
                "1");
        return new AppCursor(wrapped);
    }

    /**
     * Same query through the helper's readable database.
     */
    public AppCursor queryApp(SQLiteOpenHelper helperDB) {
        return queryApp(helperDB.getReadableDatabase());
    }

    /**
     * Removes the table and all settings; IF EXISTS avoids an error when the table is absent.
     */
    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP);
    }
}
