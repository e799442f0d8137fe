/*
 * Pulls catalog, show, episode and alert data from the backend and writes it into the local
 * database. onHandleIntent picks the dest ids to sync: the one named in the intent extra, the
 * single-show app's id from resources, or, after refreshCatalog, the shows in My Shows. For each
 * id it calls refreshShow, and only if that succeeds, refreshAlerts; it then broadcasts an update,
 * and at the end it recomputes every playlist once. One sync start time is passed through every
 * step, both as the stamp on rows written and as the limit for removing rows not seen. str, num
 * and parseDate turn the loosely typed response maps into field values.
 */
package tv.wizzard.podcastapp.Network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import tv.wizzard.podcastapp.DB.Alert;
import tv.wizzard.podcastapp.DB.AlertDatabase;
import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.DB.Category;
import tv.wizzard.podcastapp.DB.CategoryDatabase;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemCategory;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.Managers.AlertsManager;
import tv.wizzard.podcastapp.Managers.ApplicationManager;
import tv.wizzard.podcastapp.Managers.AutoDownloadManager;
import tv.wizzard.podcastapp.Managers.CategoryManager;
import tv.wizzard.podcastapp.Managers.ExternalShowManager;
import tv.wizzard.podcastapp.Managers.ItemCategoryManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Managers.ShowParseProgress;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Syncs the database with the backend: for the catalog app the application, its shows and
 * categories, then each show (the app's own, the installed ones, or the one named by the
 * "tv.wizzard.podcastapp.destId" extra) with its episodes page by page and its alerts. Rows are
 * stamped with the sync time, and those a complete sync did not see are removed. A failed fetch
 * leaves the stored rows as they were.
 */
public class BackendService extends IntentService {
    private static final String TAG = "BackendService";
    /**
     * When this extra is present, only that show is synced and the refresh type becomes
     * REFRESH_SHOW.
     */
    public static final String EXTRA_DEST_ID = "tv.wizzard.podcastapp.destId";
    /**
     * The refresh type is passed on to the ShowParseProgress of each show.
     */
    public static final int REFRESH_ALL = 0;
    public static final int REFRESH_SHOW = 1;

    public BackendService() {
        // IntentService uses TAG as the name of its worker thread.
        super(TAG);
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Stored times have whole seconds, so the sync mark is cut to a second.
        Date start = new Date(System.currentTimeMillis() / 1000 * 1000);
        ArrayList<Long> destIds = new ArrayList<Long>();
        int refreshType = REFRESH_ALL;

        if (intent != null && intent.hasExtra(EXTRA_DEST_ID)) {
            refreshType = REFRESH_SHOW;
            destIds.add(intent.getLongExtra(EXTRA_DEST_ID, 0));
        } else if (!Utils.empty(getString(R.string.app_dest_id))) {
            destIds.add(Long.valueOf(getString(R.string.app_dest_id)));
        } else {
            // The catalog runs first, so the shows read from My Shows already carry the catalog's
            // newest data.
            refreshCatalog(getString(R.string.app_catalog_id), start);
            ShowDatabase.ShowCursor c = ShowManager.get().queryMyShows("");
            // Positioning at -1 makes the first moveToNext land on row 0; an empty cursor adds no
            // ids.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                destIds.add(c.getShow().getDestId());
            }
            c.close();
        }

        for (long destId : destIds) {
            // Alerts are refreshed only for a show that could be fetched.
            if (refreshShow(destId, refreshType, start)) {
                refreshAlerts(destId, start);
                // The single-show app's show gets its pushes from the start (the catalog app
                // subscribes the shows it installs); a subscribed show is skipped.
                if (String.valueOf(destId).equals(getString(R.string.app_dest_id))) {
                    SNSManager.get().subscribeToShow(ShowManager.get().getShow(destId));
                }
            }
            // Each dest id is broadcast even when its fetch failed, so listeners also hear about a
            // sync that changed nothing.
            Bundle b = new Bundle();
            b.putLong("destId", destId);
            new LibsynBroadcast(this).sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", b);
        }
        // Playlists are recomputed once, after every show in the list has been synced.
        PlaylistManager.get().determineAllPlaylists();
    }

    /**
     * The three fetches do not depend on each other: a failed one skips only its own part, and the
     * dest id 0 broadcast at the end is always sent.
     */
    private void refreshCatalog(String catalogId, Date start) {
        MobileBackend backend = new MobileBackend();
        if (backend.fetchApplication(catalogId)) {
            Map m = (Map) backend.parsedResponse;
            // The stored application is reused, so keys missing from the response keep their
            // stored values through the fallbacks of str and num.
            Application app = ApplicationManager.get().getApplication();
            if (app == null) {
                app = new Application();
            }
            applyContact(app, m);
            app.setBgUrl(str(m, "bg_url", app.getBgUrl()));
            // The current flag is passed in as 1 or 0 so that a missing key keeps it; any nonzero
            // value turns it on.
            app.setEnableCategories(num(m, "enable_categories", app.getEnableCategories() ? 1 : 0) != 0);
            app.setShowSort(str(m, "show_sort", app.getShowSort()));
            ApplicationManager.get().updateApplication(app);
        }

        if (backend.fetchShows(catalogId, null)) {
            List shows = (List) backend.parsedResponse;
            // A show's position is its index in the response, so the catalog keeps the order the
            // server sent.
            for (int i = 0; i < shows.size(); i++) {
                Map m = (Map) shows.get(i);
                // A show listed by its RSS feed gets a dest id of its own, kept as an external show.
                String feedUrl = str(m, "feed_url", null);
                long destId = Utils.empty(feedUrl) ? num(m, "dest_id", 0) : ExternalShowManager.retrieveDestId(feedUrl);
                Show show = loadShow(destId);
                applyShow(show, m);
                show.setPosition(i);
                ShowManager.get().updateShow(show);
            }
        }

        if (backend.fetchCategories(catalogId)) {
            for (Object o : (List) backend.parsedResponse) {
                Map m = (Map) o;
                // Categories are rebuilt from the response alone; no stored fields are carried
                // over, and each one is stamped with the sync start.
                Category category = new Category(num(m, "cat_id", 0));
                category.setName(str(m, "name", ""));
                category.setCount((int) num(m, "count", 0));
                category.setImageUrl(str(m, "image_url", null));
                category.setTimeStamp(start);
                CategoryManager.get().updateCategory(category);
            }
            // Categories not stamped with this sync's start are removed. This runs only after a
            // successful fetch, so a failed fetch keeps every stored category.
            CategoryDatabase.CategoryCursor c = CategoryManager.get().queryUnupdatedCategories(start);
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                CategoryManager.get().removeCategory(c.getCategory().getCatId());
            }
            c.close();
        }
        // The catalog announces itself with dest id 0 once its shows and categories are stored.
        Bundle b = new Bundle();
        b.putLong("destId", 0);
        new LibsynBroadcast(this).sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", b);
    }

    /**
     * Returns false when the show could not be fetched. Episodes are removed only after every page
     * arrived, so an interrupted sync keeps what is stored.
     */
    private boolean refreshShow(long destId, int refreshType, Date start) {
        // A show with a stored RSS feed is fetched through the RSS backend, and any other through
        // the mobile backend.
        boolean external = PodcastAppDatabaseHelper.get().queryExternalShowFeed(destId) != null;
        MobileBackend backend = external ? new RSSMobileBackend() : new MobileBackend();
        ShowParseProgress progress = new ShowParseProgress(destId, refreshType);
        progress.setUpdateStartTime(start);

        if (!backend.fetchShow("" + destId)) {
            return false;
        }
        Map showMap = (Map) backend.parsedResponse;
        Show show = loadShow(destId);
        applyShow(show, showMap);
        // A show never synced reads back a last update of 0.
        Date previous = show.getLastUpdated();
        progress.setCutoffDate(previous != null && previous.getTime() > 0 ? previous : null);
        // A missing item_count gives 0. The loop then does not run, 0 >= 0 counts as complete, and
        // every stored episode not saved in this sync is removed.
        int itemCount = (int) num(showMap, "item_count", 0);
        // Episodes are marked new only when the show already had some.
        boolean markNew = ItemManager.get().getItemCount(destId) > 0;

        progress.setPageNumber(1);
        // If each page held 20 episodes and item_count were 45, pages 1, 2 and 3 would add 20, 20
        // and 5, and the loop would stop at 45.
        while (progress.getEpisodeCount() < itemCount
                && backend.fetchItems("" + destId, progress.getPageNumber(), false)) {
            List items = (List) backend.parsedResponse;
            // An empty page stops paging early; the count then stays short of item_count, and the
            // removal step is skipped.
            if (items == null || items.isEmpty()) {
                break;
            }
            for (Object o : items) {
                saveItem((Map) o, destId, markNew);
            }
            progress.setEpisodeCount(progress.getEpisodeCount() + items.size());
            progress.setPageNumber(progress.getPageNumber() + 1);
        }

        if (progress.getEpisodeCount() >= itemCount) {
            progress.setProcessingDeleted(true);
            // Each map in the response to the call with true is read only for its item_id, and
            // that item is removed.
            if (backend.fetchItems("" + destId, 1, true)) {
                for (Object o : (List) backend.parsedResponse) {
                    ItemManager.get().removeItem(num((Map) o, "item_id", 0));
                }
            }
            // saveItem stamps each item with the time it was saved, which is never earlier than
            // start because start was rounded down. So only items this sync did not touch fall
            // under the query.
            ItemDatabase.ItemCursor c = ItemManager.get().queryUnupdatedItems(progress.getUpdateStartTime(), destId);
            c.moveToFirst();
            // The loop ends when getItem returns null, which happens once the cursor has gone past
            // the last row.
            for (Item item = c.getItem(); item != null; c.moveToNext(), item = c.getItem()) {
                ItemManager.get().removeItem(item.getItemId());
            }
            c.close();
        } else {
            Log.i(TAG, "Show " + destId + " got " + progress.getEpisodeCount() + " of " + itemCount + " episodes");
        }

        ItemManager im = ItemManager.get();
        // Counts and media flags are read after the removals, so they describe only the episodes
        // that remain.
        show.setItemCount(im.getItemCount(destId));
        show.setHasAudio(im.getItemCountForFileClass(destId, "audio") > 0);
        show.setHasVideo(im.getItemCountForFileClass(destId, "video") > 0);
        show.setHasPdf(im.getItemCountForFileClass(destId, "pdf") > 0);
        show.setHasText(im.getItemCountForFileClass(destId, "text") > 0);
        show.setHasBonus(im.getItemCountForBonus(destId) > 0);
        show.setHasPremium(im.getItemCountForPremium(destId) > 0);
        // This time becomes the cutoff date of the next sync.
        show.setLastUpdated(start);
        ShowManager.get().updateShow(show);

        // Episodes released since the previous sync are the candidates for auto-download.
        Date since = progress.getCutoffDate() != null ? progress.getCutoffDate() : start;
        new AutoDownloadManager().manageAutoDownloadsForShow(show, since);
        return true;
    }

    private void refreshAlerts(long destId, Date start) {
        MobileBackend backend = new MobileBackend();
        // An RSS show has no backend alerts, so its stored alerts are left as they are; a failed
        // fetch also returns before anything is removed.
        if (PodcastAppDatabaseHelper.get().queryExternalShowFeed(destId) != null || !backend.fetchAlerts("" + destId)) {
            return;
        }
        for (Object o : (List) backend.parsedResponse) {
            Map m = (Map) o;
            Alert alert = new Alert(num(m, "alert_id", 0));
            alert.setDestId(destId);
            alert.setItemId(num(m, "item_id", 0));
            alert.setTitle(str(m, "title", ""));
            alert.setUrl(str(m, "url", ""));
            alert.setReleased(str(m, "release_date", ""));
            alert.setTimeStamp(parseDate(alert.getReleased()));
            alert.setUpdateTimestamp(start);
            AlertsManager.get().updateAlert(alert);
        }
        // The query covers alerts from every show, so the dest id check below keeps the removal to
        // this show's alerts.
        AlertDatabase.AlertsCursor c = AlertsManager.get().queryUnupdatedAlerts(start);
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            Alert alert = c.getAlerts();
            if (alert.getDestId() == destId) {
                AlertsManager.get().removeAlert(alert.getAlertId());
            }
        }
        c.close();
    }

    private Show loadShow(long destId) {
        Show show = ShowManager.get().getShow(destId);
        if (show == null) {
            show = new Show(destId);
            // The app id is the dest id as text until a response supplies app_id.
            show.setAppId("" + destId);
            // Not in My Shows until installed (FavoritesManager asks below 0).
            show.setInstallPosition(-1);
        }
        return show;
    }

    /**
     * Keys missing from the map (an RSS show has few) leave the stored value.
     */
    private void applyShow(Show show, Map m) {
        applyContact(show, m);
        show.setAppId(str(m, "app_id", show.getAppId()));
        show.setShowId(num(m, "show_id", show.getShowId()));
        show.setDescription(str(m, "show_description", show.getDescription()));
        // The show's artwork: its readers (tiles, share image) take it from the url field.
        show.setUrl(str(m, "image_url", show.getUrl()));
        show.setSplashUrl(str(m, "splash_url", show.getSplashUrl()));
        show.setBgUrl(str(m, "bg_url", show.getBgUrl()));
        show.setArchivesState(str(m, "archives_state", show.getArchivesState()));
        show.setItemsUrl(str(m, "items_url", show.getItemsUrl()));
        show.setProductId(str(m, "product_id", show.getProductId()));
        show.setWallpaperUrl(str(m, "wallpaper_url", show.getWallpaperUrl()));
        show.setWallpaperTitle(str(m, "wallpaper_title", show.getWallpaperTitle()));
        show.setPdfUrl(str(m, "pdf_url", show.getPdfUrl()));
        show.setPdfTitle(str(m, "pdf_title", show.getPdfTitle()));
        show.setBonusUrl(str(m, "bonus_url", show.getBonusUrl()));
        show.setBonusTitle(str(m, "bonus_title", show.getBonusTitle()));
        // Unlike the other fields, is_authorized falls back to 0, not the stored value, so a
        // response without it clears authorization.
        show.setIsAuthorized(num(m, "is_authorized", 0) != 0);
    }

    /**
     * Used for both the application and a show; each field falls back to the element's current
     * value.
     */
    private void applyContact(BaseContactElem elem, Map m) {
        elem.setTitle(str(m, "title", elem.getTitle()));
        elem.setUrl(str(m, "url", elem.getUrl()));
        elem.setEmail(str(m, "contact_email", elem.getEmail()));
        elem.setWebsite(str(m, "contact_website", elem.getWebsite()));
        elem.setPhone(str(m, "contact_phone", elem.getPhone()));
        elem.setTwitter(str(m, "contact_twitter", elem.getTwitter()));
        elem.setFacebook(str(m, "contact_facebook", elem.getFacebook()));
        elem.setTroubleshootingUrl(str(m, "troubleshooting_url", elem.getTroubleshootingUrl()));
        elem.setTopbarMainImageUrl(str(m, "topbar_main_image", elem.getTopbarMainImageUrl()));
        elem.setCategoriesState(str(m, "categories_state", elem.getCategoriesState()));
        // The stored flag passes through as 1 or 0, so a missing key keeps it.
        elem.setHasAlerts(num(m, "has_alerts", elem.hasAlerts() ? 1 : 0) != 0);
    }

    /**
     * Server fields overwrite the stored episode; what the user did with it (star, download,
     * position, played) is kept.
     */
    private void saveItem(Map m, long destId, boolean markNew) {
        // A missing item_id gives 0, and the item is then stored under id 0.
        long itemId = num(m, "item_id", 0);
        Item item = ItemManager.get().getItem(itemId);
        if (item == null) {
            item = new Item(itemId);
            // The new flag is set only when the item is created; an existing item keeps its own
            // flag.
            item.setIsNew(markNew);
        }
        item.setDestId(destId);
        // Unlike applyShow, missing keys here overwrite stored fields with the fallback, not the
        // stored value.
        item.setTitle(str(m, "item_title", ""));
        item.setBody(str(m, "item_body", null));
        item.setBodyDirty(str(m, "item_body_full", null));
        item.setPermalink(str(m, "permalink_url", null));
        item.setThumb(str(m, "image_url", null));
        item.setBgImage(str(m, "image_url", null));
        item.setCommentUrl(str(m, "comment_url", null));
        item.setBonus(str(m, "bonus_url", null));
        // The bonus pages read these without a null check: "" when not given.
        item.setBonusTitle(str(m, "bonus_title", ""));
        item.setBonusFileClass(str(m, "bonus_file_class", ""));
        item.setPdf(str(m, "pdf_url", null));
        item.setBonusPdfTitle(str(m, "bonus_pdf_title", ""));
        item.setWallpaper(str(m, "wallpaper_url", null));
        item.setBonusWallpaperTitle(str(m, "bonus_wallpaper_title", null));
        item.setLockable(num(m, "is_lockable", 0) != 0);
        item.setReleased(str(m, "release_date", ""));
        Date released = parseDate(item.getReleased());
        item.setTimeStamp(released);
        item.setSortDate(released);
        // The star sort date is set once, from the first release date, and later syncs leave it
        // alone.
        if (item.getStarSortDate() == null) {
            item.setStarSortDate(released);
        }

        // The high_quality role is the main media; a low_quality role, when given, is the stream.
        Map high = null;
        // Example: for roles [low_quality, A, B], high is A, low is the low_quality role, and B is
        // ignored. With only a low_quality role, both use it; with no roles, both are an empty
        // map, which gives "" urls and zero numbers.
        Map low = null;
        Object roles = m.get("roles");
        if (roles instanceof List) {
            for (Object r : (List) roles) {
                // Each role must be a Map, and any tag other than low_quality counts toward high.
                if ("low_quality".equals(((Map) r).get("role_tag"))) {
                    low = (Map) r;
                } else if (high == null) {
                    high = (Map) r;
                }
            }
        }
        if (high == null) {
            high = low != null ? low : new HashMap();
        }
        if (low == null) {
            low = high;
        }
        item.setUrl(str(high, "content_url", ""));
        item.setFileClass(str(high, "file_class", ""));
        item.setDuration((int) num(high, "duration", 0));
        item.setFileSize((int) num(high, "file_size", 0));
        item.setLowUrl(str(low, "content_url", ""));
        item.setLowFileClass(str(low, "file_class", ""));
        item.setLowDuration((int) num(low, "duration", 0));
        item.setLowFileSize((int) num(low, "file_size", 0));

        String category = str(m, "item_category", null);
        if (!Utils.empty(category)) {
            // Found by name, or added; either way its row id comes back.
            ItemCategory itemCategory = new ItemCategory(-1);
            itemCategory.setName(category);
            item.setItemCategoryId(ItemCategoryManager.get().updateItemCategory(itemCategory));
        }

        // The time of saving, compared with start in refreshShow's removal query.
        item.setUpdateTimestamp(new Date());
        ItemManager.get().updateItem(item);
    }

    /**
     * Numbers become whole-number text, so 12.7 gives "12"; any other non-null value goes through
     * toString.
     */
    private static String str(Map m, String key, String fallback) {
        Object value = m.get(key);
        if (value == null) {
            return fallback;
        }
        if (value instanceof Number) {
            return String.valueOf(((Number) value).longValue());
        }
        return value.toString();
    }

    /**
     * Non-empty strings must parse as a long: "12.5" or "abc" throw NumberFormatException. Empty
     * strings, null and any other type give the fallback.
     */
    private static long num(Map m, String key, long fallback) {
        Object value = m.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !Utils.empty((String) value)) {
            return Long.parseLong((String) value);
        }
        return fallback;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in UTC, as both backends send release_date; the epoch if unreadable.
     */
    private static Date parseDate(String date) {
        // release_date falls back to "" in its callers; that text fails to parse and gives the
        // epoch.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date);
        } catch (Exception e) {
            // A null date also fails in parse, and that failure is caught here too, giving
            // Date(0).
            return new Date(0);
        }
    }
}
