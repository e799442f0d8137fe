/*
 * Upgrades the SQLite episodes table one schema version at a time, with one static method per
 * target version. Each method creates a table with the next layout and copies every row from
 * episodes into it with INSERT ... SELECT. New columns are filled with literals or with values
 * taken from existing columns, then the old episodes table is dropped and the new one renamed to
 * episodes. Versions 9 to 11 write their SQL out in full, while later versions build it through
 * SqlHelper from the TableColumn arrays, pairing one layout's column list with the next. Each step
 * reads the layout left by the step before, so the steps must run in ascending order on a database
 * already at the prior layout.
 */
package tv.wizzard.podcastapp.DB;

import android.database.sqlite.SQLiteDatabase;

/**
 * Has only static members, so the migrations keep no state between calls; each works only on the
 * SQLiteDatabase passed in.
 */
public class ItemMigrateDb {

  /**
   * Column names shared by every layout array below, so the same name always refers to the same
   * physical column in episodes across versions.
   */
  private static final String COLUMN_ITEM_ROWID = "_id";
  private static final String COLUMN_ITEM_ID = "item_id";
  private static final String COLUMN_ITEM_DEST_ID = "destination";
  private static final String COLUMN_ITEM_TITLE = "title";
  private static final String COLUMN_ITEM_BODY = "body";
  private static final String COLUMN_ITEM_BODY_DIRTY = "body_dirty";
  private static final String COLUMN_ITEM_URL = "url";
  private static final String COLUMN_ITEM_FILE_CLASS = "file_class";
  private static final String COLUMN_ITEM_PERMALINK = "permalink_url";
  private static final String COLUMN_ITEM_BGIMAGE = "bg_image";
  private static final String COLUMN_ITEM_THUMB = "thumb_image";
  private static final String COLUMN_ITEM_BONUS = "bonus_url";
  private static final String COLUMN_ITEM_PDF = "pdf_url";
  private static final String COLUMN_ITEM_WALLPAPER = "wallpaper_url";
  private static final String COLUMN_ITEM_DURATION = "duration";
  private static final String COLUMN_ITEM_FILE_SIZE = "file_size";
  private static final String COLUMN_ITEM_STAR = "is_starred";
  private static final String COLUMN_ITEM_IS_LOCKED = "is_premium_locked";
  private static final String COLUMN_ITEM_DOWNLOADED = "downloaded_path";
  private static final String COLUMN_ITEM_RELEASED = "release_date";
  private static final String COLUMN_ITEM_TIMESTAMP = "release_timestamp";
  private static final String COLUMN_ITEM_LAST_PLAYED = "last_played_pos";
  private static final String COLUMN_ITEM_LOW_URL = "low_url";
  private static final String COLUMN_ITEM_LOW_DURATION = "low_duration";
  private static final String COLUMN_ITEM_LOW_FILE_SIZE = "low_file_size";
  private static final String COLUMN_ITEM_LOW_FILE_CLASS = "low_file_class";
  private static final String COLUMN_ITEM_UPDATE_TIMESTAMP = "update_timestamp";
  private static final String COLUMN_ITEM_IS_PLAYED = "is_played";
  private static final String COLUMN_ITEM_SORT_DATE = "sort_date";
  private static final String COLUMN_ITEM_STAR_SORT_DATE = "star_sort_date";
  private static final String COLUMN_ITEM_LOCKABLE = "is_lockable";
  private static final String COLUMN_ITEM_BONUS_FILECLASS = "bonus_file_class";
  private static final String COLUMN_ITEM_BONUS_TITLE = "bonus_title";
  private static final String COLUMN_ITEM_BONUS_PDF_TITLE = "bonus_pdf_title";
  /**
   * The stored column name is exactly this string, so queries on this column must spell it the
   * same way, whatever the constant's name suggests.
   */
  private static final String COLUMN_ITEM_BONUS_WALLPAPER_TITLE = "bonus_walpaper_title";
  private static final String COLUMN_ITEM_IS_AUTO_DOWNLOAD = "is_auto_download";
  private static final String COLUMN_ITEM_IS_NEW = "is_new";
  private static final String COLUMN_ITEM_COMMENT_URL = "comment_url";
  private static final String COLUMN_ITEM_CATEGORY_ID = "item_category_id";
  private static final String COLUMN_ITEM_IS_PLAYING = "is_playing";

  /**
   * The 30-column layout, in the same order as the table migrateToVersion11 creates. Only
   * migrateToVersion13 uses it, as the SELECT list that reads the existing episodes table, so its
   * order must match the first 30 entries of ITEM_13.
   */
  private static final SqlHelper.TableColumn ITEM_12[] = {
      new SqlHelper.TableColumn(COLUMN_ITEM_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_TITLE, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BODY, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_URL, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_THUMB, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_PDF, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_STAR, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED, " TEXT NULL DEFAULT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE, " INTEGER NOT NULL " ),
  };

  /**
   * ITEM_12's 30 columns in the same order, followed by six more, for 36 in all.
   * migrateToVersion13 fills the six new columns positionally from literals appended after
   * ITEM_12's names, so reordering entries here would put values into the wrong columns.
   */
  private static final SqlHelper.TableColumn ITEM_13[] = {
      new SqlHelper.TableColumn(COLUMN_ITEM_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_TITLE, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BODY, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_URL, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_THUMB, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_PDF, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_STAR, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED, " TEXT NULL DEFAULT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE, " INTEGER NOT NULL " ),

      new SqlHelper.TableColumn(COLUMN_ITEM_LOCKABLE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_FILECLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD, " INTEGER NOT NULL DEFAULT 0 " ),
  };

  /**
   * ITEM_13's 36 columns plus is_playing, for 37 in all. It is both the target of
   * migrateToVersion14 and the source list read by migrateToVersion16, so it must keep describing
   * the table those two steps see.
   */
  private static final SqlHelper.TableColumn ITEM_14[] = {
      new SqlHelper.TableColumn(COLUMN_ITEM_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_TITLE, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BODY, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_URL, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_THUMB, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_PDF, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_STAR, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED, " TEXT NULL DEFAULT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE, " INTEGER NOT NULL " ),

      new SqlHelper.TableColumn(COLUMN_ITEM_LOCKABLE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_FILECLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD, " INTEGER NOT NULL DEFAULT 0 " ),

      new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYING, " INTEGER NOT NULL DEFAULT 0 " ),
  };

    /**
     * ITEM_14's 37 columns plus item_category_id, for 38 in all. That column is NOT NULL with no
     * DEFAULT, so any insert into this layout has to supply it; migrateToVersion16 supplies 0 for
     * each copied row.
     */
    private static final SqlHelper.TableColumn ITEM_16[] = {
        new SqlHelper.TableColumn(COLUMN_ITEM_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_ID, " INTEGER NOT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID, " INTEGER NOT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_TITLE, " TEXT NOT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_BODY, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_URL, " TEXT NOT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_THUMB, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_BONUS, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_PDF, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_STAR, " INTEGER NOT NULL DEFAULT 0 " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED, " INTEGER NOT NULL DEFAULT 0 " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED, " TEXT NULL DEFAULT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED, " TEXT NOT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP, " INTEGER NOT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL, " TEXT NOT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE, " INTEGER NOT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE, " INTEGER NOT NULL " ),

        new SqlHelper.TableColumn(COLUMN_ITEM_LOCKABLE, " INTEGER NOT NULL DEFAULT 0 " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_FILECLASS, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_TITLE, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE, " TEXT NULL " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD, " INTEGER NOT NULL DEFAULT 0 " ),

        new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYING, " INTEGER NOT NULL DEFAULT 0 " ),
        new SqlHelper.TableColumn(COLUMN_ITEM_CATEGORY_ID, " INTEGER NOT NULL " ),
    };

  /**
   * ITEM_16's 38 columns plus is_new, with a default of 0, for 39 in all. It is the target of
   * migrateToVersion20 and the source list for migrateToVersion23.
   */
  private static final SqlHelper.TableColumn ITEM_20[] = {
      new SqlHelper.TableColumn(COLUMN_ITEM_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_TITLE, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BODY, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_URL, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_THUMB, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_PDF, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_STAR, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED, " TEXT NULL DEFAULT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE, " INTEGER NOT NULL " ),

      new SqlHelper.TableColumn(COLUMN_ITEM_LOCKABLE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_FILECLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD, " INTEGER NOT NULL DEFAULT 0 " ),

      new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYING, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_CATEGORY_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_NEW, " INTEGER NOT NULL DEFAULT 0 " ),
  };

  /**
   * ITEM_20's 39 columns plus a nullable comment_url, for 40 in all, making this the newest
   * episodes layout in this class.
   */
  private static final SqlHelper.TableColumn ITEM_23[] = {
      new SqlHelper.TableColumn(COLUMN_ITEM_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DEST_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_TITLE, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BODY, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BODY_DIRTY, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_URL, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_FILE_CLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_PERMALINK, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BGIMAGE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_THUMB, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_PDF, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_WALLPAPER, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_STAR, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_LOCKED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_DOWNLOADED, " TEXT NULL DEFAULT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_RELEASED, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_TIMESTAMP, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LAST_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_URL, " TEXT NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_DURATION, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_SIZE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_LOW_FILE_CLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_UPDATE_TIMESTAMP, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYED, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_SORT_DATE, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_STAR_SORT_DATE, " INTEGER NOT NULL " ),

      new SqlHelper.TableColumn(COLUMN_ITEM_LOCKABLE, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_FILECLASS, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_PDF_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_BONUS_WALLPAPER_TITLE, " TEXT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_AUTO_DOWNLOAD, " INTEGER NOT NULL DEFAULT 0 " ),

      new SqlHelper.TableColumn(COLUMN_ITEM_IS_PLAYING, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_CATEGORY_ID, " INTEGER NOT NULL " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_IS_NEW, " INTEGER NOT NULL DEFAULT 0 " ),
      new SqlHelper.TableColumn(COLUMN_ITEM_COMMENT_URL, " TEXT NULL " ),
  };

  /**
   * Adds low_url, low_duration, low_file_size, low_file_class and update_timestamp to an episodes
   * table that does not yet have them. Each existing row's low_* values start as copies of its own
   * url, duration, file_size and file_class.
   */
  public static void migrateToVersion9(SQLiteDatabase db) {
    // The temporary table holds the full new layout; low_url and update_timestamp are NOT NULL
    // with no default, so the copy below has to supply both for every row.
    db.execSQL("create table episodes_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER NOT NULL, destination INTEGER NOT NULL, title TEXT NOT NULL, body TEXT NULL, body_dirty TEXT NULL, url TEXT NOT NULL, file_class TEXT NULL, permalink_url TEXT NULL, bg_image TEXT NULL, thumb_image TEXT NULL, bonus_url TEXT NULL, pdf_url TEXT NULL, wallpaper_url TEXT NULL, duration INTEGER NOT NULL DEFAULT 0, file_size INTEGER NOT NULL DEFAULT 0, is_starred INTEGER NOT NULL DEFAULT 0, is_premium_locked INTEGER NOT NULL DEFAULT 0, downloaded_path TEXT NULL DEFAULT NULL, release_date TEXT NOT NULL, release_timestamp INTEGER NOT NULL, last_played_pos INTEGER NOT NULL DEFAULT 0, low_url TEXT NOT NULL, low_duration INTEGER NOT NULL DEFAULT 0, low_file_size INTEGER NOT NULL DEFAULT 0, low_file_class TEXT NULL, update_timestamp INTEGER NOT NULL );");
    // The SELECT list maps positionally: url, duration, file_size and file_class are read a second
    // time to fill the four low_* columns. update_timestamp gets a single Unix-seconds value
    // worked out in Java when this string is built, so every migrated row shares it; integer
    // division truncates, so 12345 ms becomes 12.
    db.execSQL("INSERT INTO episodes_TEMP (_id , item_id, destination, title, body, body_dirty, url, file_class, permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, last_played_pos, low_url, low_duration, low_file_size, low_file_class, update_timestamp)" +
            "SELECT _id , item_id, destination, title, body, body_dirty, url, file_class, permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, last_played_pos, url, duration, file_size, file_class, " +
            (System.currentTimeMillis() / 1000)+ " FROM episodes;");
    // The old table must be dropped before the rename, because episodes_TEMP cannot take the name
    // episodes while a table by that name exists.
    db.execSQL("DROP TABLE episodes;");
    // After the rename the table is again called episodes, which is the name the next migration
    // step selects from.
    db.execSQL("ALTER TABLE episodes_TEMP RENAME TO episodes;");
  }

  /**
   * Adds an is_played column and marks every existing row as not played by copying a literal 0.
   */
  public static void migrateToVersion10(SQLiteDatabase db) {
    // The new layout is the version-9 table with is_played appended last, with a default of 0.
    db.execSQL("create table episodes_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER NOT NULL, destination INTEGER NOT NULL, title TEXT NOT NULL, body TEXT NULL, body_dirty TEXT NULL, url TEXT NOT NULL, file_class TEXT NULL, permalink_url TEXT NULL, bg_image TEXT NULL, thumb_image TEXT NULL, bonus_url TEXT NULL, pdf_url TEXT NULL, wallpaper_url TEXT NULL, duration INTEGER NOT NULL DEFAULT 0, file_size INTEGER NOT NULL DEFAULT 0, is_starred INTEGER NOT NULL DEFAULT 0, is_premium_locked INTEGER NOT NULL DEFAULT 0, downloaded_path TEXT NULL DEFAULT NULL, release_date TEXT NOT NULL, release_timestamp INTEGER NOT NULL, last_played_pos INTEGER NOT NULL DEFAULT 0, low_url TEXT NOT NULL, low_duration INTEGER NOT NULL DEFAULT 0, low_file_size INTEGER NOT NULL DEFAULT 0, low_file_class TEXT NULL, update_timestamp INTEGER NOT NULL, is_played INTEGER NOT NULL DEFAULT 0);");
    // All 27 version-9 columns are copied by name in the same order, and the trailing literal 0
    // lines up with is_played, the 28th column.
    db.execSQL("INSERT INTO episodes_TEMP (_id , item_id, destination, title, body, body_dirty, url, file_class, permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, last_played_pos, low_url, low_duration, low_file_size, low_file_class, update_timestamp, is_played)" +
            "SELECT _id , item_id, destination, title, body, body_dirty, url, file_class, permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, last_played_pos, low_url, low_duration, low_file_size, low_file_class, update_timestamp, 0 FROM episodes;");
    // Same drop-then-rename swap as in migrateToVersion9, leaving the rebuilt table under the name
    // episodes.
    db.execSQL("DROP TABLE episodes;");
    db.execSQL("ALTER TABLE episodes_TEMP RENAME TO episodes;");
  }

  /**
   * Adds sort_date and star_sort_date, starting both from each row's release_timestamp, so
   * existing rows sort by release time until something else changes them.
   */
  public static void migrateToVersion11(SQLiteDatabase db) {
    // Both new columns are NOT NULL with no default, so the copy below must provide a value for
    // each of them; the resulting 30-column layout is the one ITEM_12 describes.
    db.execSQL("create table episodes_TEMP (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER NOT NULL, destination INTEGER NOT NULL, title TEXT NOT NULL, body TEXT NULL, body_dirty TEXT NULL, url TEXT NOT NULL, file_class TEXT NULL, permalink_url TEXT NULL, bg_image TEXT NULL, thumb_image TEXT NULL, bonus_url TEXT NULL, pdf_url TEXT NULL, wallpaper_url TEXT NULL, duration INTEGER NOT NULL DEFAULT 0, file_size INTEGER NOT NULL DEFAULT 0, is_starred INTEGER NOT NULL DEFAULT 0, is_premium_locked INTEGER NOT NULL DEFAULT 0, downloaded_path TEXT NULL DEFAULT NULL, release_date TEXT NOT NULL, release_timestamp INTEGER NOT NULL, last_played_pos INTEGER NOT NULL DEFAULT 0, low_url TEXT NOT NULL, low_duration INTEGER NOT NULL DEFAULT 0, low_file_size INTEGER NOT NULL DEFAULT 0, low_file_class TEXT NULL, update_timestamp INTEGER NOT NULL, is_played INTEGER NOT NULL DEFAULT 0, sort_date INTEGER NOT NULL, star_sort_date INTEGER NOT NULL);");
    // release_timestamp is selected three times: once for its own column and once each for
    // sort_date and star_sort_date. A row released at 500 therefore gets 500 in all three columns.
    db.execSQL("INSERT INTO episodes_TEMP (_id , item_id, destination, title, body, body_dirty, url, file_class, permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, last_played_pos, low_url, low_duration, low_file_size, low_file_class, update_timestamp, is_played, sort_date, star_sort_date)" +
            "SELECT _id , item_id, destination, title, body, body_dirty, url, file_class, permalink_url, bg_image, thumb_image, bonus_url, pdf_url, wallpaper_url, duration, file_size, is_starred, is_premium_locked, downloaded_path, release_date, release_timestamp, last_played_pos, low_url, low_duration, low_file_size, low_file_class, update_timestamp, is_played, release_timestamp, release_timestamp FROM episodes;");
    // Same drop-then-rename swap, leaving the 30-column table as episodes for migrateToVersion13
    // to read.
    db.execSQL("DROP TABLE episodes;");
    db.execSQL("ALTER TABLE episodes_TEMP RENAME TO episodes;");
  }

  /**
   * Moves episodes from the 30-column ITEM_12 layout to the 36-column ITEM_13 layout. From here
   * on, both the CREATE statement and the column lists are built from the arrays.
   */
  static void migrateToVersion13(SQLiteDatabase db) {
      // This helper is used only for its column list, which becomes the SELECT list read from the
      // current episodes table.
      final SqlHelper itemTable12 = new SqlHelper(ITEM_12);
      final SqlHelper itemTable13 = new SqlHelper(ITEM_13);
      // The INSERT, DROP and RENAME below name items_13 literally, so the name set here must stay
      // the same as those strings for the created table to be the one filled and renamed.
      itemTable13.setTableName("items_13");

      // Creates items_13 with all 36 ITEM_13 columns, including the AUTOINCREMENT _id key.
      db.execSQL(itemTable13.getCreateSql());

      // The six literals after ITEM_12's 30 names line up by position with ITEM_13's last six
      // columns. That gives 0 for is_lockable, empty strings (not NULL) for bonus_file_class,
      // bonus_title, bonus_pdf_title and bonus_walpaper_title, and 0 for is_auto_download. _id is
      // copied as well, so existing row ids survive the rebuild.
      db.execSQL("INSERT INTO items_13 (" + itemTable13.getColumns() +
              ")SELECT " + itemTable12.getColumns() +
              " , 0 " +
              " , '' " +
              " , '' " +
              " , '' " +
              " , '' " +
              " , 0 " +
              " FROM episodes;");
      // Drops the old table before the rename, so the name episodes is free for items_13.
      db.execSQL("DROP TABLE episodes;");
      // Once renamed, the table matches ITEM_13, which is the layout migrateToVersion14 expects to
      // read.
      db.execSQL("ALTER TABLE items_13 RENAME TO episodes;");
  }

  /**
   * Moves episodes from ITEM_13 to ITEM_14 by appending is_playing, starting at 0 for every copied
   * row.
   */
  static void migrateToVersion14(SQLiteDatabase db) {
      // Provides the 36 source column names that the SELECT reads from the current episodes table.
      final SqlHelper itemTable13 = new SqlHelper(ITEM_13);
      final SqlHelper itemTable14 = new SqlHelper(ITEM_14);
      // This literal name must match the one used in the INSERT and RENAME statements below.
      itemTable14.setTableName("items_14");

      // Creates items_14 with the 37-column ITEM_14 layout.
      db.execSQL(itemTable14.getCreateSql());

      // The single trailing 0 fills is_playing, the only column ITEM_14 has beyond ITEM_13. Adding
      // a column to ITEM_14 without adding a matching value here would leave the INSERT with fewer
      // values than target columns.
      db.execSQL("INSERT INTO items_14 (" + itemTable14.getColumns() +
              ")SELECT " + itemTable13.getColumns() +
              " , 0 " +
              " FROM episodes;");
      // Same drop-then-rename swap; episodes now has the ITEM_14 layout.
      db.execSQL("DROP TABLE episodes;");
      db.execSQL("ALTER TABLE items_14 RENAME TO episodes;");
  }

    /**
     * Moves episodes from ITEM_14 to ITEM_16 by appending item_category_id.
     */
    static void migrateToVersion16(SQLiteDatabase db) {
        // Gives the 37 source column names read from the current episodes table.
        final SqlHelper itemTable14 = new SqlHelper(ITEM_14);
        final SqlHelper itemTable16 = new SqlHelper(ITEM_16);
        // Must match the literal items_16 used in the INSERT and RENAME below.
        itemTable16.setTableName("items_16");

        // Creates items_16 with the 38-column ITEM_16 layout, in which item_category_id is NOT
        // NULL with no default.
        db.execSQL(itemTable16.getCreateSql());

        // The trailing 0 is required rather than optional: item_category_id has no DEFAULT, so
        // without an explicit value the NOT NULL constraint would reject every copied row.
        db.execSQL("INSERT INTO items_16 (" + itemTable16.getColumns() +
                ")SELECT " + itemTable14.getColumns() +
                " , 0 " +
                " FROM episodes;");
        // Same drop-then-rename swap; episodes now has the ITEM_16 layout that migrateToVersion20
        // reads.
        db.execSQL("DROP TABLE episodes;");
        db.execSQL("ALTER TABLE items_16 RENAME TO episodes;");
    }

  /**
   * Moves episodes from ITEM_16 to ITEM_20 by appending is_new, with every copied row starting at
   * 0.
   */
  static void migrateToVersion20(SQLiteDatabase db) {
    // Supplies the 38 source column names selected from episodes.
    final SqlHelper itemTable16 = new SqlHelper(ITEM_16);
    final SqlHelper itemTable20 = new SqlHelper(ITEM_20);
    // Must match the literal items_20 used in the INSERT and RENAME below.
    itemTable20.setTableName("items_20");

    // Creates items_20 with the 39-column ITEM_20 layout.
    db.execSQL(itemTable20.getCreateSql());

    // The trailing 0 lines up with is_new, the 39th target column, after the 38 columns copied by
    // name.
    db.execSQL("INSERT INTO items_20 (" + itemTable20.getColumns() +
            ")SELECT " + itemTable16.getColumns() +
            " , 0 " +
            " FROM episodes;");
    // Same drop-then-rename swap; episodes now has the ITEM_20 layout that migrateToVersion23
    // reads.
    db.execSQL("DROP TABLE episodes;");
    db.execSQL("ALTER TABLE items_20 RENAME TO episodes;");
  }

  /**
   * Moves episodes from ITEM_20 to ITEM_23 by appending comment_url, set to an empty string for
   * every copied row.
   */
  static void migrateToVersion23(SQLiteDatabase db) {
    // Supplies the 39 source column names selected from the current episodes table.
    final SqlHelper itemTable20 = new SqlHelper(ITEM_20);
    final SqlHelper itemTable23 = new SqlHelper(ITEM_23);
    // Must match the literal items_23 used in the INSERT and RENAME below.
    itemTable23.setTableName("items_23");

    // Creates items_23 with the 40-column ITEM_23 layout.
    db.execSQL(itemTable23.getCreateSql());

    // The trailing '' fills comment_url. Copied rows therefore hold an empty string rather than
    // NULL, even though the column is declared TEXT NULL.
    db.execSQL("INSERT INTO items_23 (" + itemTable23.getColumns() +
            ")SELECT " + itemTable20.getColumns() +
            " , '' " +
            " FROM episodes;");
    // Same drop-then-rename swap, leaving episodes in the newest layout, ITEM_23.
    db.execSQL("DROP TABLE episodes;");
    db.execSQL("ALTER TABLE items_23 RENAME TO episodes;");
  }
}
