package tv.wizzard.podcastapp.Managers;

import tv.wizzard.podcastapp.DB.ExternalItem;
import tv.wizzard.podcastapp.DB.ExternalItemDatabase;
import tv.wizzard.podcastapp.DB.ExternalShow;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Gives shows read from an external RSS feed, and their items, ids of their own. Ids are handed out
 * downward from Integer.MAX_VALUE, clear of the backend's ids, and are kept in the external show
 * and external item tables so a feed and its items keep their ids across fetches.
 */
public class ExternalShowManager {
    /**
     * The first id handed out is 2147483647; each later show or item gets one less.
     */
    private static final long FIRST_EXTERNAL_ID = Integer.MAX_VALUE;

    /**
     * The dest id of the show read from this feed, stored as a new external show on first use.
     */
    public static synchronized long retrieveDestId(String feedUrl) {
        PodcastAppDatabaseHelper helper = PodcastAppDatabaseHelper.get();
        long destId = helper.queryExternalShow(feedUrl);
        // -1 means no external show is stored for this feed yet.
        if (destId == -1) {
            long lastDestId = helper.queryExternalLastDestId();
            // With nothing stored this gives 2147483647; if the last stored dest id is 2147483640,
            // the new one is 2147483639.
            destId = (lastDestId == -1) ? FIRST_EXTERNAL_ID : lastDestId - 1;
            ExternalShow externalShow = new ExternalShow(destId);
            externalShow.setFeedUrl(feedUrl);
            // The id is stored before it is returned. The next call for this feed then finds it,
            // and the next new feed counts down from it. The method is synchronized so two callers
            // cannot take the same id.
            helper.updateExternalShow(externalShow);
        }
        return destId;
    }

    /**
     * The item id of an RSS item, matched by guid, or by title then description when the item has
     * no guid. An item seen for the first time gets a new id.
     */
    public static synchronized long retrieveItemId(String guid, String title, String body) {
        PodcastAppDatabaseHelper helper = PodcastAppDatabaseHelper.get();
        String column = ExternalItemDatabase.COLUMN_EXTERNALITEM_GUID;
        String value = guid;
        // An item without a guid is matched by title. With no title either, it is matched by
        // description, which may itself be empty.
        if (Utils.empty(guid)) {
            if (!Utils.empty(title)) {
                column = ExternalItemDatabase.COLUMN_EXTERNALITEM_TITLE;
                value = title;
            } else {
                column = ExternalItemDatabase.COLUMN_EXTERNALITEM_DESCRIPTION;
                value = body;
            }
        }

        ExternalItemDatabase.ExternalItemCursor cursor = helper.queryExternalItemByField(column, value);
        // On an empty cursor isAfterLast is already true, so no item is read.
        cursor.moveToFirst();
        ExternalItem externalItem = null;
        if (!cursor.isAfterLast()) {
            externalItem = cursor.getExternalItem();
        }
        // The cursor is closed on both paths, before any insert.
        cursor.close();
        if (externalItem != null) {
            return externalItem.getItemId();
        }

        // Items count down from their own last id, separate from the dest ids.
        long lastItemId = helper.queryExternalLastItemId();
        long itemId = (lastItemId == -1) ? FIRST_EXTERNAL_ID : lastItemId - 1;
        externalItem = new ExternalItem(itemId);
        // All three fields are stored whatever was matched, so a later lookup by any of them finds
        // this row.
        externalItem.setGuid(guid);
        externalItem.setTitle(title);
        externalItem.setItemDescription(body);
        helper.updateExternalItem(externalItem);
        return itemId;
    }
}
