/*
 * Stores show records in the shows table and converts rows to and from Show objects, identifying a
 * show by its dest id rather than by its row id. updateShow writes a Show by looking its dest id
 * up with queryShow, then updating or inserting. The query methods return ShowCursor wrappers
 * whose getShow reads one Show from the current row. Every My Shows query shares the
 * install_position > 0 rule and sorts by catalog position. Dates are kept as whole seconds and a
 * null date is written as 0, so it reads back as the epoch rather than null; schema changes are
 * handed to ShowMigrateDb one version at a time.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Table helper for shows, keyed by dest_id. Shows in My Shows have an install position above 0.
 * The layout is the one ShowMigrateDb leaves behind (SHOW_22).
 */
public class ShowDatabase {
    /**
     * Table name; PlaylistDatabase's upgrade query names this same table and its dest_id and
     * install_position columns directly, so renaming any of them affects it too.
     */
    private static final String TABLE_SHOW = "shows";

    /**
     * Column names; getShow and updateShow find each column by these strings, so they must match
     * both SHOW_TABLE and the table the migrations leave on disk.
     */
    private static final String COLUMN_SHOW_ROWID = "_id";
    private static final String COLUMN_SHOW_DEST_ID = "dest_id";
    private static final String COLUMN_SHOW_APPID = "app_id";
    private static final String COLUMN_SHOW_TITLE = "title";
    private static final String COLUMN_SHOW_PHONE = "phone";
    private static final String COLUMN_SHOW_TWITTER = "twitter";
    private static final String COLUMN_SHOW_WEBSITE = "website";
    private static final String COLUMN_SHOW_FACEBOOK = "facebook";
    private static final String COLUMN_SHOW_EMAIL = "email";
    private static final String COLUMN_SHOW_ARCHIVES_STATE = "archives_state";
    private static final String COLUMN_SHOW_URL = "url";
    private static final String COLUMN_SHOW_SELECTED_POSITION = "selected_position";
    private static final String COLUMN_SHOW_THUMBNAIL = "thumbnail";
    private static final String COLUMN_SHOW_LAST_UPDATED = "last_updated";
    private static final String COLUMN_SHOW_SPLASH_URL = "splash_url";
    private static final String COLUMN_SHOW_ICON_URL = "icon_url";
    private static final String COLUMN_SHOW_BG_URL = "bg_url";
    private static final String COLUMN_SHOW_POSITION = "position";
    private static final String COLUMN_SHOW_INSTALL_POSITION = "install_position";
    private static final String COLUMN_SHOW_PRODUCT_ID = "product_id";
    private static final String COLUMN_SHOW_PURCHASE_REQUEST_ID = "purchase_request_id";
    private static final String COLUMN_SHOW_CUTOFF_DATE = "cutoff_date";
    private static final String COLUMN_SHOW_LAST_SEARCH_TERM = "last_search_term";
    private static final String COLUMN_SHOW_WALLPAPER_URL = "wallpaper_url";
    private static final String COLUMN_SHOW_PDF_URL = "pdf_url";
    private static final String COLUMN_SHOW_BONUS_URL = "bonus_url";
    private static final String COLUMN_SHOW_TROUBLESHOOTING_URL = "troubleshooting_url";
    private static final String COLUMN_SHOW_HAS_AUDIO = "has_audio";
    private static final String COLUMN_SHOW_HAS_VIDEO = "has_video";
    private static final String COLUMN_SHOW_HAS_TEXT = "has_text";
    private static final String COLUMN_SHOW_HAS_PDF = "has_pdf";
    private static final String COLUMN_SHOW_HAS_BONUS = "has_bonus";
    private static final String COLUMN_SHOW_HAS_PREMIUM = "has_premium";
    private static final String COLUMN_SHOW_WALLPAPER_TITLE = "wallpaper_title";
    private static final String COLUMN_SHOW_PDF_TITLE = "pdf_title";
    private static final String COLUMN_SHOW_BONUS_TITLE = "bonus_title";
    private static final String COLUMN_SHOW_ITEM_COUNT = "item_count";
    private static final String COLUMN_SHOW_HAS_ALERTS = "has_alerts";
    private static final String COLUMN_SHOW_APP_ROWID = "app_rowid";
    private static final String COLUMN_SHOW_DESCRIPTION = "description";
    private static final String COLUMN_SHOW_ID = "show_id";
    private static final String COLUMN_SHOW_CATEGORIES_STATE = "categories_state";
    private static final String COLUMN_SHOW_TOPBAR_MAIN_IMAGE = "topbar_main_image";
    private static final String COLUMN_SHOW_ITEMS_URL = "items_url";
    private static final String COLUMN_SHOW_IS_AUTHORIZIED = "is_authorized";
    private static final String COLUMN_SHOW_SNS_SUBSCRIPTION_ARN = "sns_subscription_arn";

    /**
     * Column order and types for the CREATE statement. dest_id is NOT NULL but not UNIQUE, so one
     * row per dest id is kept by updateShow's lookup, not by SQLite. position and install_position
     * default to -1, so a row inserted without them sorts first and stays outside My Shows.
     */
    private static final SqlHelper.TableColumn[] SHOW_TABLE = {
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
     * Shared WHERE fragment for My Shows; both 0 and the -1 default count as not installed.
     */
    private static final String INSTALLED_SELECTION = COLUMN_SHOW_INSTALL_POSITION + " > 0";

    /**
     * Wraps a query over shows so each row can be turned into a Show.
     */
    public static class ShowCursor extends CursorWrapper {
        /**
         * The wrapped cursor must return every shows column, since getShow finds each one by name.
         */
        public ShowCursor(Cursor c) {
            super(c);
        }

        public Show getShow() {
            // Gives null rather than an out-of-bounds read when the cursor is before the first row
            // or past the last.
            if (isBeforeFirst() || isAfterLast())
                return null;

            // The Show is built from its dest id first, and the remaining fields are then copied
            // one by one.
            Show show = new Show(getLong(getColumnIndex(COLUMN_SHOW_DEST_ID)));
            show.setId(getLong(getColumnIndex(COLUMN_SHOW_ROWID)));
            show.setAppId(getString(getColumnIndex(COLUMN_SHOW_APPID)));
            show.setTitle(getString(getColumnIndex(COLUMN_SHOW_TITLE)));
            show.setPhone(getString(getColumnIndex(COLUMN_SHOW_PHONE)));
            show.setTwitter(getString(getColumnIndex(COLUMN_SHOW_TWITTER)));
            show.setWebsite(getString(getColumnIndex(COLUMN_SHOW_WEBSITE)));
            show.setFacebook(getString(getColumnIndex(COLUMN_SHOW_FACEBOOK)));
            show.setEmail(getString(getColumnIndex(COLUMN_SHOW_EMAIL)));
            show.setArchivesState(getString(getColumnIndex(COLUMN_SHOW_ARCHIVES_STATE)));
            show.setUrl(getString(getColumnIndex(COLUMN_SHOW_URL)));
            show.setSelectedPosition(getInt(getColumnIndex(COLUMN_SHOW_SELECTED_POSITION)));
            show.setThumbnail(getInt(getColumnIndex(COLUMN_SHOW_THUMBNAIL)));
            // dateAt never gives null, so a 0 written for a missing date reads back as the epoch.
            show.setLastUpdated(dateAt(COLUMN_SHOW_LAST_UPDATED));
            show.setSplashUrl(getString(getColumnIndex(COLUMN_SHOW_SPLASH_URL)));
            show.setIconUrl(getString(getColumnIndex(COLUMN_SHOW_ICON_URL)));
            show.setBgUrl(getString(getColumnIndex(COLUMN_SHOW_BG_URL)));
            show.setPosition(getInt(getColumnIndex(COLUMN_SHOW_POSITION)));
            // The install position comes back as stored, so the -1 default and 0 both mean the
            // show is not in My Shows.
            show.setInstallPosition(getInt(getColumnIndex(COLUMN_SHOW_INSTALL_POSITION)));
            show.setProductId(getString(getColumnIndex(COLUMN_SHOW_PRODUCT_ID)));
            show.setPurchaseRequestId(getString(getColumnIndex(COLUMN_SHOW_PURCHASE_REQUEST_ID)));
            show.setCutoffDate(dateAt(COLUMN_SHOW_CUTOFF_DATE));
            show.setLastSearchTerm(getString(getColumnIndex(COLUMN_SHOW_LAST_SEARCH_TERM)));
            show.setWallpaperUrl(getString(getColumnIndex(COLUMN_SHOW_WALLPAPER_URL)));
            show.setPdfUrl(getString(getColumnIndex(COLUMN_SHOW_PDF_URL)));
            show.setBonusUrl(getString(getColumnIndex(COLUMN_SHOW_BONUS_URL)));
            show.setTroubleshootingUrl(getString(getColumnIndex(COLUMN_SHOW_TROUBLESHOOTING_URL)));
            // Flags are written as 0 or 1. Any nonzero value reads as true here, while the My
            // Shows filters below match only exactly 1.
            show.setHasAudio(getInt(getColumnIndex(COLUMN_SHOW_HAS_AUDIO)) != 0);
            show.setHasVideo(getInt(getColumnIndex(COLUMN_SHOW_HAS_VIDEO)) != 0);
            show.setHasText(getInt(getColumnIndex(COLUMN_SHOW_HAS_TEXT)) != 0);
            show.setHasPdf(getInt(getColumnIndex(COLUMN_SHOW_HAS_PDF)) != 0);
            show.setHasBonus(getInt(getColumnIndex(COLUMN_SHOW_HAS_BONUS)) != 0);
            show.setHasPremium(getInt(getColumnIndex(COLUMN_SHOW_HAS_PREMIUM)) != 0);
            show.setWallpaperTitle(getString(getColumnIndex(COLUMN_SHOW_WALLPAPER_TITLE)));
            show.setPdfTitle(getString(getColumnIndex(COLUMN_SHOW_PDF_TITLE)));
            show.setBonusTitle(getString(getColumnIndex(COLUMN_SHOW_BONUS_TITLE)));
            show.setItemCount(getInt(getColumnIndex(COLUMN_SHOW_ITEM_COUNT)));
            show.setHasAlerts(getInt(getColumnIndex(COLUMN_SHOW_HAS_ALERTS)) != 0);
            show.setAppRowId(getLong(getColumnIndex(COLUMN_SHOW_APP_ROWID)));
            show.setDescription(getString(getColumnIndex(COLUMN_SHOW_DESCRIPTION)));
            show.setShowId(getLong(getColumnIndex(COLUMN_SHOW_ID)));
            show.setCategoriesState(getString(getColumnIndex(COLUMN_SHOW_CATEGORIES_STATE)));
            show.setTopbarMainImageUrl(getString(getColumnIndex(COLUMN_SHOW_TOPBAR_MAIN_IMAGE)));
            show.setItemsUrl(getString(getColumnIndex(COLUMN_SHOW_ITEMS_URL)));
            show.setIsAuthorized(getInt(getColumnIndex(COLUMN_SHOW_IS_AUTHORIZIED)) != 0);
            show.setSNSSubscriptionArn(getString(getColumnIndex(COLUMN_SHOW_SNS_SUBSCRIPTION_ARN)));
            return show;
        }

        // stored seconds to a Date
        private Date dateAt(String column) {
            // A stored 1,700,000,000 becomes Date(1,700,000,000,000).
            return new Date(getLong(getColumnIndex(column)) * 1000);
        }
    }

    public void create(SQLiteDatabase db) {
        // SqlHelper builds the CREATE TABLE statement from SHOW_TABLE and the table name set on
        // the next line.
        SqlHelper sqlHelper = new SqlHelper(SHOW_TABLE);
        sqlHelper.setTableName(TABLE_SHOW);
        db.execSQL(sqlHelper.getCreateSql());
    }

    public void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets this run even when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOW);
    }

    /**
     * Runs ShowMigrateDb's step for this version; versions without a step leave the table alone.
     */
    public void migrateToVersion(SQLiteDatabase db, int version) {
        // Each call runs at most one step. Versions with no case, such as 11, 16, 20 and 21, leave
        // the shows table unchanged.
        switch (version) {
            case 9:
                ShowMigrateDb.migrateToVersion9(db);
                break;
            case 10:
                ShowMigrateDb.migrateToVersion10(db);
                break;
            case 12:
                ShowMigrateDb.migrateToVersion12(db);
                break;
            case 13:
                ShowMigrateDb.migrateToVersion13(db);
                break;
            case 14:
                ShowMigrateDb.migrateToVersion14(db);
                break;
            case 15:
                ShowMigrateDb.migrateToVersion15(db);
                break;
            case 17:
                ShowMigrateDb.migrateToVersion17(db);
                break;
            case 18:
                ShowMigrateDb.migrateToVersion18(db);
                break;
            case 19:
                ShowMigrateDb.migrateToVersion19(db);
                break;
            case 22:
                ShowMigrateDb.migrateToVersion22(db);
                break;
        }
    }

    /**
     * Shows keep the same layout in every build, so there is nothing to check.
     */
    public void checkStandaloneUpgrade(SQLiteDatabase db) {
    }

    /**
     * Inserts the show, or overwrites the row with the same dest id; the lookup runs on queryDb
     * and the write on writeDb, so both can belong to the caller's transaction. Returns the row id.
     */
    public long updateShow(SQLiteDatabase queryDb, SQLiteDatabase writeDb, Show show) {
        // Every column is filled from the show, so an update replaces all stored fields, including
        // the install position and the catalog position.
        ContentValues values = new ContentValues();
        values.put(COLUMN_SHOW_DEST_ID, show.getDestId());
        values.put(COLUMN_SHOW_APPID, show.getAppId());
        values.put(COLUMN_SHOW_TITLE, show.getTitle());
        values.put(COLUMN_SHOW_PHONE, show.getPhone());
        values.put(COLUMN_SHOW_TWITTER, show.getTwitter());
        values.put(COLUMN_SHOW_WEBSITE, show.getWebsite());
        values.put(COLUMN_SHOW_FACEBOOK, show.getFacebook());
        values.put(COLUMN_SHOW_EMAIL, show.getEmail());
        values.put(COLUMN_SHOW_ARCHIVES_STATE, show.getArchivesState());
        values.put(COLUMN_SHOW_URL, show.getUrl());
        values.put(COLUMN_SHOW_SELECTED_POSITION, show.getSelectedPosition());
        values.put(COLUMN_SHOW_THUMBNAIL, show.getThumbnail());
        // Both dates go through seconds(), which writes 0 for null and drops the milliseconds.
        values.put(COLUMN_SHOW_LAST_UPDATED, seconds(show.getLastUpdated()));
        values.put(COLUMN_SHOW_SPLASH_URL, show.getSplashUrl());
        values.put(COLUMN_SHOW_ICON_URL, show.getIconUrl());
        values.put(COLUMN_SHOW_BG_URL, show.getBgUrl());
        values.put(COLUMN_SHOW_POSITION, show.getPosition());
        values.put(COLUMN_SHOW_INSTALL_POSITION, show.getInstallPosition());
        values.put(COLUMN_SHOW_PRODUCT_ID, show.getProductId());
        values.put(COLUMN_SHOW_PURCHASE_REQUEST_ID, show.getPurchaseRequestId());
        values.put(COLUMN_SHOW_CUTOFF_DATE, seconds(show.getCutoffDate()));
        values.put(COLUMN_SHOW_LAST_SEARCH_TERM, show.getLastSearchTerm());
        values.put(COLUMN_SHOW_WALLPAPER_URL, show.getWallpaperUrl());
        values.put(COLUMN_SHOW_PDF_URL, show.getPdfUrl());
        values.put(COLUMN_SHOW_BONUS_URL, show.getBonusUrl());
        values.put(COLUMN_SHOW_TROUBLESHOOTING_URL, show.getTroubleshootingUrl());
        values.put(COLUMN_SHOW_HAS_AUDIO, show.hasAudio() ? 1 : 0);
        values.put(COLUMN_SHOW_HAS_VIDEO, show.hasVideo() ? 1 : 0);
        values.put(COLUMN_SHOW_HAS_TEXT, show.hasText() ? 1 : 0);
        values.put(COLUMN_SHOW_HAS_PDF, show.hasPdf() ? 1 : 0);
        values.put(COLUMN_SHOW_HAS_BONUS, show.hasBonus() ? 1 : 0);
        values.put(COLUMN_SHOW_HAS_PREMIUM, show.hasPremium() ? 1 : 0);
        values.put(COLUMN_SHOW_WALLPAPER_TITLE, show.getWallpaperTitle());
        values.put(COLUMN_SHOW_PDF_TITLE, show.getPdfTitle());
        values.put(COLUMN_SHOW_BONUS_TITLE, show.getBonusTitle());
        values.put(COLUMN_SHOW_ITEM_COUNT, show.getItemCount());
        values.put(COLUMN_SHOW_HAS_ALERTS, show.hasAlerts() ? 1 : 0);
        values.put(COLUMN_SHOW_APP_ROWID, show.getAppRowId());
        values.put(COLUMN_SHOW_DESCRIPTION, show.getDescription());
        values.put(COLUMN_SHOW_ID, show.getShowId());
        values.put(COLUMN_SHOW_CATEGORIES_STATE, show.getCategoriesState());
        values.put(COLUMN_SHOW_TOPBAR_MAIN_IMAGE, show.getTopbarMainImageUrl());
        values.put(COLUMN_SHOW_ITEMS_URL, show.getItemsUrl());
        values.put(COLUMN_SHOW_IS_AUTHORIZIED, show.isAuthorized() ? 1 : 0);
        values.put(COLUMN_SHOW_SNS_SUBSCRIPTION_ARN, show.getSNSSubscriptionArn());

        long rv;
        // Bind value for the dest id, used by the update below.
        String[] args = new String[] { String.valueOf(show.getDestId()) };
        // The row is looked up by dest id with a limit of 1, through queryDb rather than writeDb.
        ShowCursor cursor = queryShow(queryDb, show.getDestId());
        if (cursor.moveToFirst()) {
            // The existing row id is read by column name rather than by position.
            rv = cursor.getLong(cursor.getColumnIndex(COLUMN_SHOW_ROWID));
            // The update matches on dest id, not on the show's own id, so the stored row keeps its
            // row id whatever the Show holds.
            writeDb.update(TABLE_SHOW, values, COLUMN_SHOW_DEST_ID + " = ?", args);
        } else {
            // insert returns the new row id, or -1 if it fails.
            rv = writeDb.insert(TABLE_SHOW, null, values);
        }
        cursor.close();
        // The id is set in both branches, so afterwards the Show holds the stored row's id, or -1
        // after a failed insert.
        show.setId(rv);
        return rv;
    }

    public long updateShow(Show show, SQLiteOpenHelper helperDB) {
        // The lookup and the write both use this one writable database.
        SQLiteDatabase db = helperDB.getWritableDatabase();
        return updateShow(db, db, show);
    }

    /**
     * An install position above 0 puts the show in My Shows; true when a row changed.
     */
    public boolean updateInstallPositionForShow(long destId, int position, SQLiteOpenHelper helperDB) {
        // Only install_position changes, so the rest of the row is left as it is.
        ContentValues values = new ContentValues();
        values.put(COLUMN_SHOW_INSTALL_POSITION, position);
        // update returns the number of rows changed, so an unknown dest id gives false.
        return helperDB.getWritableDatabase().update(TABLE_SHOW, values, COLUMN_SHOW_DEST_ID + " = ?",
                new String[] { String.valueOf(destId) }) != 0;
    }

    /**
     * Looks up by dest id; at most one row.
     */
    public ShowCursor queryShow(SQLiteDatabase db, long destId) {
        // Limited to one row; when no show has this dest id the cursor is empty and getShow
        // returns null.
        return new ShowCursor(db.query(TABLE_SHOW, null, COLUMN_SHOW_DEST_ID + " = ?",
                new String[] { String.valueOf(destId) }, null, null, null, "1"));
    }

    public ShowCursor queryShow(long destId, SQLiteOpenHelper helperDB) {
        // Opens a readable database through the helper and defers to the SQLiteDatabase overload.
        return queryShow(helperDB.getReadableDatabase(), destId);
    }

    /**
     * Every show, in catalog position order.
     */
    public ShowCursor queryShows(SQLiteOpenHelper helperDB) {
        // Passing null makes the overload below read through the helper's readable database.
        return queryShows(null, helperDB);
    }

    /**
     * As above, read through updateDb (the caller's transaction) when it is given.
     */
    public ShowCursor queryShows(SQLiteDatabase updateDb, SQLiteOpenHelper helperDB) {
        // A null updateDb falls back to a readable database from the helper.
        SQLiteDatabase db = updateDb != null ? updateDb : helperDB.getReadableDatabase();
        // No selection, so every show is returned, installed or not, sorted by catalog position.
        return new ShowCursor(db.query(TABLE_SHOW, null, null, null, null, null, COLUMN_SHOW_POSITION + " ASC"));
    }

    /**
     * The shows in My Shows; a non-empty search string keeps those whose title contains it.
     */
    public ShowCursor queryMyShows(PodcastAppDatabaseHelper helperDB, String searchString) {
        ArrayList<String> args = new ArrayList<String>();
        // Starts from the installed rule and narrows by title only when a search is given.
        String selection = INSTALLED_SELECTION;
        if (!Utils.empty(searchString)) {
            selection += " AND " + COLUMN_SHOW_TITLE + " LIKE ?";
            // The term is bound rather than built into the SQL, and the % wrappers make it a
            // substring match. For example, tech matches Tech News because SQLite's LIKE ignores
            // ASCII case. A % or _ inside the term also acts as a wildcard.
            args.add("%" + searchString + "%");
        }
        // With no search the array is empty, matching a selection that has no placeholders.
        return queryShowsWhere(helperDB, selection, args.toArray(new String[args.size()]));
    }

    public ShowCursor queryMyShowsWithAudio(SQLiteOpenHelper helperDB) {
        // The selection has no placeholders, so the bind array is null; has_audio must be exactly
        // 1.
        return queryShowsWhere(helperDB, INSTALLED_SELECTION + " AND " + COLUMN_SHOW_HAS_AUDIO + " = 1", null);
    }

    public ShowCursor queryMyPushShows(SQLiteOpenHelper helperDB) {
        // Same as the audio filter, but keeps installed shows whose has_alerts is exactly 1.
        return queryShowsWhere(helperDB, INSTALLED_SELECTION + " AND " + COLUMN_SHOW_HAS_ALERTS + " = 1", null);
    }

    private ShowCursor queryShowsWhere(SQLiteOpenHelper helperDB, String selection, String[] args) {
        // Every filtered list sorts by catalog position ascending, like queryShows.
        return new ShowCursor(helperDB.getReadableDatabase().query(TABLE_SHOW, null, selection, args,
                null, null, COLUMN_SHOW_POSITION + " ASC"));
    }

    // A missing date is stored as 0, like the other tables do.
    private static long seconds(Date date) {
        // Integer division drops the milliseconds, so 1,700,000,000,999 ms becomes 1,700,000,000.
        return date == null ? 0 : date.getTime() / 1000;
    }
}
