/*
 * A lazily created singleton that forwards show reads and writes to the database helper singleton,
 * and decides whether premium content is installed. Methods that return a cursor hand it over
 * open, so the caller must close it. getShow and premiumInstalled close their own cursors before
 * they return.
 */
package tv.wizzard.podcastapp.Managers;

import android.database.sqlite.SQLiteDatabase;

import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class ShowManager {
  private static ShowManager sShowManager;

  public static ShowManager get() {
    if (sShowManager == null) {
      sShowManager = new ShowManager();
    }
    return sShowManager;
  }

  private ShowManager() {
  }

  public long updateShow(SQLiteDatabase db, Show show) {
    return PodcastAppDatabaseHelper.get().updateShow(db, show);
  }

  public long updateShow(Show show) {
    return PodcastAppDatabaseHelper.get().updateShow(show);
  }

  /**
   * Returns the first row for the id, or null when the query has no rows, because moveToFirst on
   * an empty cursor leaves it after the last row.
   */
  public Show getShow(long destId) {
    ShowDatabase.ShowCursor cursor = PodcastAppDatabaseHelper.get().queryShow(destId);
    cursor.moveToFirst();
    Show show = (cursor.isAfterLast() ? null : cursor.getShow());
    cursor.close();
    return show;
  }

  public ShowDatabase.ShowCursor getShows(SQLiteDatabase db) {
    return PodcastAppDatabaseHelper.get().queryShows(db);
  }

  public ShowDatabase.ShowCursor getShows() {
    return PodcastAppDatabaseHelper.get().queryShows();
  }

  public ShowDatabase.ShowCursor queryMyShowsWithAudio() {
    return PodcastAppDatabaseHelper.get().queryMyShowsWithAudio();
  }


  public ShowDatabase.ShowCursor queryMyShows(String searchstring) {
    return PodcastAppDatabaseHelper.get().queryMyShows(searchstring);
  }

  public ShowDatabase.ShowCursor queryMyPushShows() {
    return PodcastAppDatabaseHelper.get().queryMyPushShows();
  }

  /**
   * When the app_dest_id resource is set, only that show counts. A missing show gives false, and
   * so does an archives state other than "premium". Otherwise hasPremium decides.
   */
  public boolean premiumInstalled() {
    if (!Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id))) {
      Show show = get().getShow(Long.valueOf(LibsynApp.getContext().getResources().getString(R.string.app_dest_id)));
      if (show != null && (show.getArchivesState() == null || !show.getArchivesState().equals("premium"))) {
        return false;
      }
      return show != null && show.hasPremium();
    }

    // With no configured id, scans the rows from queryMyShows("") and returns true at the first
    // show with premium. The cursor is closed on both exits.
    ShowDatabase.ShowCursor c = ShowManager.get().queryMyShows("");
    c.moveToPosition(-1);
    while (c.moveToNext()) {
      Show show = c.getShow();
      if (show.hasPremium()) {
        c.close();
        return true;
      }
    }
    c.close();

    return false;
  }

  public boolean updateInstallPosition(long destId, int position) {
    return PodcastAppDatabaseHelper.get().updateInstallPositionForShow(destId, position);
  }
}
