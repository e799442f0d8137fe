/*
 * Opens the app's single SQLite database and routes its creation, its upgrade and most reads and
 * writes to eleven per-table helper objects, each built once in the constructor. get() creates one
 * shared instance from the application context, so every caller shares the same helper and table
 * objects. When the tables are first created, two default playlists (starred-only and
 * downloaded-only) are seeded if the app_dest_id string resource is non-empty, and their ids are
 * saved in preferences. Upgrades either step every table through each version in turn or, when the
 * old version is too old or any step throws, drop and rebuild everything and later broadcast a
 * system message. The public methods mostly pass through to one table helper with this helper as
 * the connection source; a few read a single-row cursor and return one value.
 */
package tv.wizzard.podcastapp.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public class PodcastAppDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper as the schema version. Raising it makes onUpgrade run with the
	 * stored version as oldVersion, and every table helper is then migrated one step at a time up
	 * to this value.
	 */
	private static final int VERSION = 25;

	private static final String DB_NAME = "data";
	private final ShowDatabase mShowDb;
	private final ItemDatabase mItemDb;
	private final AlertDatabase mAlertDb;
	private final CategoryDatabase mCategoryDb;
	private final DownloadsDatabase mDownloadsDb;
	private final PlaylistOrderDatabase mPlaylistOrderDb;
	private final PlaylistDatabase mPlaylistDb;
	private final ApplicationDatabase mAppDb;
	private final ItemCategoryDatabase mItemCategoryDb;
	private final ExternalShowDatabase mExternalShowDb;
	private final ExternalItemDatabase mExternalItemDb;

	/**
	 * The shared instance. It is set on the first call to get() and kept for the life of the
	 * process.
	 */
	static private PodcastAppDatabaseHelper sPodcastAppDatabaseHelper = null;

	private PodcastAppDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		mShowDb = new ShowDatabase();
		mItemDb = new ItemDatabase();
		mAlertDb = new AlertDatabase();
		mCategoryDb = new CategoryDatabase();
		mDownloadsDb = new DownloadsDatabase();
		mPlaylistOrderDb = new PlaylistOrderDatabase();
		mPlaylistDb = new PlaylistDatabase();
		mAppDb = new ApplicationDatabase();
		mItemCategoryDb = new ItemCategoryDatabase();
		mExternalShowDb = new ExternalShowDatabase();
		mExternalItemDb = new ExternalItemDatabase();
	}

	/**
	 * Builds the helper on the first call from LibsynApp.getContext(), so that context must be
	 * available before any database access. Later calls return the same object.
	 */
	public static PodcastAppDatabaseHelper get() {
		if (sPodcastAppDatabaseHelper == null) {
			sPodcastAppDatabaseHelper = new PodcastAppDatabaseHelper(LibsynApp.getContext());
		}
		return sPodcastAppDatabaseHelper;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		if (db.isReadOnly()) {
			return;
		}

		checkStandaloneUpgrade(db);
	}

	/**
	 * The show, item and playlist checks run only when app_dest_id is empty. This is the opposite
	 * case to the seeding in onCreate, which runs only when it is non-empty.
	 */
	private void checkStandaloneUpgrade(SQLiteDatabase db) {
		if (Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id))) {
			// verify if upgrade is needed
			mShowDb.checkStandaloneUpgrade(db);
			mItemDb.checkStandaloneUpgrade(db);
			mPlaylistDb.checkStandaloneUpgrade(db);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mShowDb.create(db);
		mItemDb.create(db);
		mAlertDb.create(db);
		mCategoryDb.create(db);
		mDownloadsDb.create(db);
		mPlaylistOrderDb.create(db);
		mPlaylistDb.create(db);
		mAppDb.create(db);
		mItemCategoryDb.create(db);
		mExternalShowDb.create(db);
		mExternalItemDb.create(db);

		// for standalone apps create the standard playlist records
		if (!Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id))) {
			// Start presuming this is a first time run...  add initial records to the database
			createInitialRecords(db);
		}
	}

	/**
	 * Works on the db handed in from onCreate rather than calling getWritableDatabase(), because
	 * SQLiteOpenHelper rejects a recursive open while onCreate is running. app_dest_id must parse
	 * as an int here, or parseInt throws.
	 */
	private void createInitialRecords(SQLiteDatabase db) {
		// create starred only playlist
		Playlist playlist = new Playlist();
		playlist.setTimeStamp(new Date(System.currentTimeMillis()));
		playlist.setIncludeStarredOnly(true);
		playlist.setDestId(Integer.parseInt(LibsynApp.getContext().getResources().getString(R.string.app_dest_id)));
		// The returned row id serves as the list id for the order rows and as the value saved in
		// preferences below.
		long playlistId = mPlaylistDb.updatePlaylist(playlist, db);
		ArrayList<String> args = new ArrayList<String>();
		ListDescriptor listDescriptor = playlist.determineListDescriptor();
		// getQuerySelection fills args with the bind arguments for the selection it returns, so
		// each playlist needs a fresh list.
		String selectionString = mItemDb.getQuerySelection(listDescriptor, args);
		// Fills the playlist order table for the new playlist from the items matching the
		// selection. The last argument is false here, whereas the public determinePlaylist passes
		// true.
		mPlaylistOrderDb.determinePlaylist(db, playlistId, selectionString, args, false);
		// Other code can find the starred playlist through this preference key. After dropDBs
		// rebuilds the tables, the new id overwrites the old one.
		Utils.saveLongPreference(playlistId, "LibsynStarPlaylist");

		// create standard downloaded playlist
		playlist = new Playlist();
		playlist.setTimeStamp(new Date(System.currentTimeMillis()));
		playlist.setIncludeDownloadedOnly(true);
		playlist.setDestId(Integer.parseInt(LibsynApp.getContext().getResources().getString(R.string.app_dest_id)));
		playlistId = mPlaylistDb.updatePlaylist(playlist, db);
		args = new ArrayList<String>();
		listDescriptor = playlist.determineListDescriptor();
		selectionString = mItemDb.getQuerySelection(listDescriptor, args);
		mPlaylistOrderDb.determinePlaylist(db, playlistId, selectionString, args, false);
		Utils.saveLongPreference(playlistId, "LibsynDownloadPlaylist");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// verify the current db isn't significantly older than the oldest version we support upgrading to a newer one
			if (oldVersion < Integer.valueOf(LibsynApp.getContext().getResources().getString(R.string.libsyn_min_db_version))) {
				dropDBs(db);
			} else if (oldVersion < 8) {
				// we don't support migration that far back...  drop all data DBs and start simple
				dropDBs(db);
			} else {
				// bump up from old version to newer one step at a time
				boolean migrateDownloads = false;
				// The loop header has no update part, because i is advanced by the ++i in the
				// first migrate call. Every helper then receives the same target version. Example:
				// with oldVersion 12 and newVersion 25, the first pass targets 13 and the last
				// targets 25, 13 passes in all.
				for (int i = oldVersion; i < newVersion;) {
					mShowDb.migrateToVersion(db, ++i);
					mItemDb.migrateToVersion(db, i);
					mAlertDb.migrateToVersion(db, i);
					mCategoryDb.migrateToVersion(db, i);
					mDownloadsDb.migrateToVersion(db, i);
					mPlaylistOrderDb.migrateToVersion(db, i);
					mPlaylistDb.migrateToVersion(db, i);
					mAppDb.migrateToVersion(db, i);
					mItemCategoryDb.migrateToVersion(db, i);
					mExternalShowDb.migrateToVersion(db, i);
					mExternalItemDb.migrateToVersion(db, i);

					// i is the version just migrated to, so this is true only when the range
					// crosses version 13. With oldVersion 13 or higher, the first target is
					// already 14 and the download migration is skipped.
					if (i == 13) {
						migrateDownloads = true;
					}
				}

				// once all tables are migrated, match download references if passing version 13
				if (migrateDownloads) {
					// Runs only after every table has reached newVersion, so items and shows are
					// read and written with the final schema.
					doDownloadMigration(db);
				}
			}
		} catch (Exception e) {
			// A failure partway through the loop can leave some tables migrated and others not.
			// This path discards all data rather than keep a mixed schema. An exception thrown by
			// dropDBs itself is not caught here.
			dropDBs(db);
		}
	}

	/**
	 * Drops every table, then calls onCreate to recreate them and reseed the standalone playlists.
	 * It then schedules the user message, because all saved episode state is gone.
	 */
	private void dropDBs(SQLiteDatabase db) {
		mItemDb.dropTable(db);
		mShowDb.dropTable(db);
		mCategoryDb.dropTable(db);
		mAlertDb.dropTable(db);
		mDownloadsDb.dropTable(db);
		mPlaylistOrderDb.dropTable(db);
		mPlaylistDb.dropTable(db);
		mAppDb.dropTable(db);
		mItemCategoryDb.dropTable(db);
		mExternalShowDb.dropTable(db);
		mExternalItemDb.dropTable(db);
		// Must follow the drops, because onCreate creates the tables again and would clash with
		// any that still existed.
		onCreate(db);

		// saved data is lost, so alert the user after a short delay
		class UpgradeRunnable implements Runnable {

			@Override
			public void run() {
				// The title and message extras travel with the SYSTEM_MESSAGE broadcast action
				// sent below.
				Bundle extras = new Bundle();
				extras.putString("title", "Unable to upgrade");
				extras.putString("message", "Saved items such as played episodes, starred and downloaded episodes cannot be retained.  Previous app version was too old to recover.");
				LibsynBroadcast lb = new LibsynBroadcast(LibsynApp.getContext());
				lb.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", extras);
			}
		}

		// The Handler runs on the main looper, whichever thread opened the database. The five
		// second delay lets the app finish starting before the system message broadcast is sent.
		new Handler(Looper.getMainLooper()).postDelayed(new UpgradeRunnable(), 5000);
	}

	/**
	 * Visits every item (the null descriptor passed to queryItems), looks up the show matching the
	 * item's dest id, and recomputes the downloaded flag from that show's app id before writing
	 * the item back. Items with no matching show are left unchanged.
	 */
	private void doDownloadMigration(SQLiteDatabase db) {
		// crack through all items, and show downloaded is relative to app id
		ItemDatabase.ItemCursor itemCursor = mItemDb.queryItems(db, null);
		itemCursor.moveToFirst();
		Item item = itemCursor.getItem();
		// The loop ends only when getItem returns null, which it relies on once the cursor has
		// moved past the last row.
		while (item != null) {
			// find the show for the item
			ShowDatabase.ShowCursor showCursor = mShowDb.queryShow(db, item.getDestId());
			showCursor.moveToFirst();
			Show show = showCursor.getShow();
			if (show != null) {
				// now reset the flag based on the app id
				item.checkAlreadyDownloaded(show.getAppId());
				mItemDb.updateItem(db, item);
			}
			itemCursor.moveToNext();
			item = itemCursor.getItem();
			// Each show cursor is closed inside the loop after use, so at most one is open at a
			// time alongside the item cursor.
			showCursor.close();
		}
		itemCursor.close();
	}

	// delegations

	public long updateShow(SQLiteDatabase writeTarget, Show show) {
		// Passes the caller's database as both arguments, so the write happens on that connection
		// (for example one that already has a transaction open) rather than on one obtained
		// through this helper.
		return mShowDb.updateShow(writeTarget, writeTarget, show);
	}

	public long updateShow(Show show) {
		// This overload passes the helper itself, so the show table code gets its own connection.
		return mShowDb.updateShow(show, this);
	}

	public ShowDatabase.ShowCursor queryShow(long id) {
		return mShowDb.queryShow(id, this);
	}

	public long updateItem(Item item) {
		return mItemDb.updateItem(item, this);
	}

	public boolean removeItem(long id) {
		return mItemDb.removeItem(id, this);
	}

	public ItemDatabase.ItemCursor queryItem(long id) {
		return mItemDb.queryItem(id, this);
	}

	public ItemDatabase.ItemCursor queryNewestAudioItem(long destId) {
		return mItemDb.queryNewestAudioItem(destId, this);
	}

	public ItemDatabase.ItemCursor queryMarkDateRange(Date from, Date asOf, long destId) {
		return mItemDb.queryMarkDateRange(this, from, asOf, destId);
	}

	public ItemDatabase.ItemCursor queryUnupdatedItems(Date mark, long destId) {
		return mItemDb.queryUnupdatedItems(this, mark, destId);
	}

	public ItemDatabase.ItemCursor queryShowNewOrAutoDownloadItems(Date mark, long destId) {
		return mItemDb.queryShowNewOrAutoDownloadItems(this, mark, destId);
	}

	public ItemDatabase.ItemCursor queryAutoDownloadedItems(long destId) {
		return mItemDb.queryAutoDownloadedItems(this, destId);
	}

	public ItemDatabase.ItemCursor queryItems(ListDescriptor listDescriptor) {
		return mItemDb.queryItems(this, listDescriptor);
	}

	public Cursor queryPlaylistInfo(long playlistId) {
		return mItemDb.queryPlaylistInfo(this, playlistId);
	}

	public long updateCategory(Category category) {
		return mCategoryDb.updateCategory(category, this);
	}

	public CategoryDatabase.CategoryCursor queryCategory(long categoryId) {
		return mCategoryDb.queryCategory(categoryId, this);
	}

	public long updateDownloads(Downloads download) {
		return mDownloadsDb.updateDownloads(download, this);
	}

	public boolean removeDownloads(long id) {
		return mDownloadsDb.removeDownloads(id, this);
	}

	public DownloadsDatabase.DownloadsCursor queryAllDownloads() {
		return mDownloadsDb.queryAllDownloads(this);
	}

	public DownloadsDatabase.DownloadsCursor queryDownload(long id) {
		return mDownloadsDb.queryDownload(id, this);
	}

	public DownloadsDatabase.DownloadsCursor queryDownload(long itemId, int type) {
		return mDownloadsDb.queryDownload(itemId, type, this);
	}

	public boolean updateProgressForItem(long id, int progress) {
		return mItemDb.updateProgressForItem(id, progress, this);
	}

	public boolean updateInstallPositionForShow(long destId, int position) {
		return mShowDb.updateInstallPositionForShow(destId, position, this);
	}

	public long updatePlaylistOrder(PlaylistOrder order) {
		return mPlaylistOrderDb.updatePlaylistOrder(order, this);
	}

	public PlaylistOrderDatabase.PlaylistOrderCursor queryPlaylistOrder(long id) {
		return mPlaylistOrderDb.queryPlaylistOrder(id, this);
	}

	/**
	 * Delegates to the two-id overload of queryPlaylistOrder. The item id comes first and the list
	 * id second.
	 */
	public PlaylistOrderDatabase.PlaylistOrderCursor queryPlaylistOrderByItemIdAndList(long itemId, long listId) {
		return mPlaylistOrderDb.queryPlaylistOrder(itemId, listId, this);
	}

	public long updatePlaylist(Playlist list) {
		return mPlaylistDb.updatePlaylist(list, this);
	}

	public PlaylistDatabase.PlaylistCursor queryPlaylist(long id) {
		return mPlaylistDb.queryPlaylist(id, this);
	}

	public PlaylistDatabase.PlaylistCursor queryPlaylist(long destId, boolean starredOnly, boolean downloadedOnly) {
		return mPlaylistDb.queryPlaylist(destId, starredOnly, downloadedOnly, this);
	}

	public PlaylistDatabase.PlaylistCursor queryPlaylists(boolean hidden) {
		return mPlaylistDb.queryPlaylists(this, hidden);
	}

	public int queryMaxPlaylistOrder() {
		return mPlaylistDb.queryMaxPlaylistOrder(this);
	}

	public void determinePlaylist(Playlist list) {
		// Rebuilds the playlist's order rows on a writable connection. It then reads the items
		// back in list order and numbers them from 1. Example: three matching items get display
		// orders 1, 2 and 3. With no matching items, no display order is set.
		ArrayList<String> args = new ArrayList<String>();
		ListDescriptor listDescriptor = list.determineListDescriptor();
		// getQuerySelection fills args with the bind values for the selection it returns.
		String selectionString = mItemDb.getQuerySelection(listDescriptor, args);
		mPlaylistOrderDb.determinePlaylist(getWritableDatabase(), list.getId(), selectionString, args, true);

		// now crack through the entire list and assess the new order
		int indexNumber = 0;
		// Reads through ItemManager rather than mItemDb, so the items come back in the order the
		// order rows just written produce.
		ItemDatabase.ItemCursor itemCursor = ItemManager.get().queryItems(listDescriptor);
		itemCursor.moveToFirst();
		while (!itemCursor.isAfterLast()) {
			Item item = itemCursor.getItem();
			indexNumber++;
			item.setDisplayOrder(indexNumber, listDescriptor);
			itemCursor.moveToNext();
		}
		itemCursor.close();
	}

	public int getMaxOrderForPlaylistId(long listId) {
		return mPlaylistOrderDb.getMaxOrderForPlaylistId(listId, this);
	}

	public boolean setOrderForEpisode(long listId, long episodeId, int displayOrder) {
		return mPlaylistOrderDb.setOrderForEpisode(listId, episodeId, displayOrder, this);
	}

	public ItemDatabase.ItemCursor queryNextItems(ListDescriptor listDescriptor, long itemId, boolean doNewest) {
		return mItemDb.queryNextItems(this, listDescriptor, itemId, doNewest);
	}

	public int queryItemCountForPremium(long showId) {
		return mItemDb.queryItemCountForPremium(showId, this);
	}

	public int queryItemCountForBonus(long destId) {
		return mItemDb.queryItemCountForBonus(destId, this);
	}

	public int queryItemCountForFileClass(long destId, String fileClass) {
		return mItemDb.queryItemCountForFileClass(destId, fileClass, this);
	}

	public int queryItemCount(long destId) {
		return mItemDb.queryItemCount(destId, this);
	}

	public int queryNewItemCount(long destId) {
		return mItemDb.queryNewItemCount(destId, this);
	}

	public int queryFavoritedCount(long destId) {
		return mItemDb.queryFavoritedCount(destId, this);
	}

	public int queryDownloadedCount(long destId) {
		return mItemDb.queryDownloadedCount(destId, this);
	}

	public int setAllEpisodesUpdated(long destId, String where, long timeStamp) {
		// The two setAllEpisodesUpdated overloads differ only in their third argument: a long
		// timestamp or a boolean new flag.
		return mItemDb.setAllEpisodesUpdated(destId, where, timeStamp, this);
	}

	public int setAllEpisodesUpdated(long destId, String where, boolean isNew) {
		return mItemDb.setAllEpisodesUpdated(destId, where, isNew, this);
	}

	public AlertDatabase.AlertsCursor queryAlert(long id) {
		return mAlertDb.queryAlert(id, this);
	}

	public long updateAlert(Alert alert) {
		return mAlertDb.updateAlert(alert, this);
	}

	public AlertDatabase.AlertsCursor queryAlerts(long destId) {
		return mAlertDb.queryAlerts(destId, this);
	}

	public AlertDatabase.AlertsCursor queryUnupdatedAlerts(Date mark) {
		return mAlertDb.queryUnupdatedAlerts(this, mark);
	}

	public boolean removeAlert(long id) {
		return mAlertDb.removeAlert(id, this);
	}

	public long updateApplication(Application app) {
		return mAppDb.updateApplication(app, this);
	}

	public ApplicationDatabase.AppCursor queryApplication() {
		return mAppDb.queryApp(this);
	}

	public CategoryDatabase.CategoryCursor queryUnupdatedCategories(Date mark) {
		return mCategoryDb.queryUnupdatedCategories(this, mark);
	}

	public boolean removeCategory(long id) {
		return mCategoryDb.removeCategory(id, this);
	}

	public CategoryDatabase.CategoryCursor queryCategories() {
		return mCategoryDb.queryCategories(this);
	}

	public ShowDatabase.ShowCursor queryMyShowsWithAudio() {
		return mShowDb.queryMyShowsWithAudio(this);
	}

	public ShowDatabase.ShowCursor queryMyShows(String searchString) {
		return mShowDb.queryMyShows(this, searchString);
	}

	public ShowDatabase.ShowCursor queryMyPushShows() {
		return mShowDb.queryMyPushShows(this);
	}

	public ShowDatabase.ShowCursor queryShows(SQLiteDatabase updateDb) {
		return mShowDb.queryShows(updateDb, this);
	}

	public ShowDatabase.ShowCursor queryShows() {
		return mShowDb.queryShows(this);
	}

	public void removePlaylist(long playlistId) {
		// also have to remove all the playlistorder items
		mPlaylistOrderDb.removeAllPlaylistOrder(playlistId, this);
		mPlaylistDb.removePlaylist(playlistId, this);
	}

	public ItemCategoryDatabase.ItemCategoryCursor queryCategoryByName(String name) {
		return mItemCategoryDb.queryCategoryByName(this, name);
	}

	public long updateItemCategory(ItemCategory category) {
		return mItemCategoryDb.updateItemCategory(category, this);
	}

	public int countItemCategories() {
		return mItemCategoryDb.countItemCategories(this);
	}

	public ItemCategoryDatabase.ItemCategoryCursor queryItemCategories() {
		return mItemCategoryDb.queryItemCategories(this);
	}

	public int queryItemsForCategoryCount(long id) {
		return mItemDb.queryItemsForCategoryCount(id, this);
	}

	public boolean removeItemCategory(long id) {
		return mItemCategoryDb.removeItemCategory(id, this);
	}

	public long queryExternalShow(String feedUrl) {
		// Returns the dest id of the first row matching the feed URL, or -1 when there is none.
		// The cursor is closed before returning on both paths.
		ExternalShowDatabase.ExternalShowCursor cursor = mExternalShowDb.queryExternalShow(feedUrl, this);
		cursor.moveToFirst();
		ExternalShow externalShow = null;
		if (!cursor.isAfterLast()) {
			externalShow = cursor.getExternalShow();
		}
		cursor.close();
		if (externalShow != null) {
			return externalShow.getDestId();
		} else {
			return -1;
		}
	}

	public long queryExternalLastDestId() {
		// Returns the dest id from the first row of the helper's query, or -1 when the table
		// yields no row.
		ExternalShowDatabase.ExternalShowCursor cursor = mExternalShowDb.queryExternalLastDestId(this);
		cursor.moveToFirst();
		ExternalShow externalShow = null;
		if (!cursor.isAfterLast()) {
			externalShow = cursor.getExternalShow();
		}
		cursor.close();
		if (externalShow != null) {
			return externalShow.getDestId();
		} else {
			return -1;
		}
	}

	public long updateExternalShow(ExternalShow externalShow ) {
		return mExternalShowDb.updateExternalShow(externalShow, this);
	}

	public String queryExternalShowFeed(long destId) {
		// Looks up the show by dest id and returns its feed URL, or null when there is no matching
		// row.
		ExternalShowDatabase.ExternalShowCursor cursor = mExternalShowDb.queryExternalShow(destId, this);
		cursor.moveToFirst();
		ExternalShow externalShow = null;
		if (!cursor.isAfterLast()) {
			externalShow = cursor.getExternalShow();
		}
		cursor.close();
		if (externalShow != null) {
			return externalShow.getFeedUrl();
		} else {
			return null;
		}
	}

	public ExternalItemDatabase.ExternalItemCursor queryExternalItemByField(String columnName, String value) {
		return mExternalItemDb.queryExternalItemByField(columnName, value, this);
	}

	public long updateExternalItem(ExternalItem externalItem) {
		return mExternalItemDb.updateExternalItem(externalItem, this);
	}

	public long queryExternalLastItemId() {
		// Returns the item id from the first row of the helper's query, or -1 when there is no
		// row. The cursor is closed before returning.
		ExternalItemDatabase.ExternalItemCursor cursor = mExternalItemDb.queryExternalLastItemId(this);
		cursor.moveToFirst();
		ExternalItem externalItem = null;
		if (!cursor.isAfterLast()) {
			externalItem = cursor.getExternalItem();
		}
		cursor.close();
		if (externalItem != null) {
			return externalItem.getItemId();
		} else {
			return -1;
		}
	}
}
