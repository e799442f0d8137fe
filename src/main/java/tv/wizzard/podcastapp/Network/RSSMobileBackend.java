/*
 * Turns an RSS podcast feed into plain maps: a show map in the inherited parsedResponse and a list
 * of item maps in parsedItems. fetchShow looks up the feed URL for a show id, downloads it and
 * pull-parses it. fetchItems then hands out either that item list or, for deleted items, stored
 * items not refreshed since the fetch began, so fetchShow must run first. While parsing, flags
 * track whether the parser is inside an item, the channel owner or the channel image, and
 * itemIndex points at the current item's map. Enclosure and duration gather in a separate role map
 * that is attached when the item closes.
 */
package tv.wizzard.podcastapp.Network;

import android.util.Log;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.Managers.ExternalShowManager;
import tv.wizzard.podcastapp.Utils.Utils;

public class RSSMobileBackend extends MobileBackend {

    private static final String TAG = "RSSMobileBackend";
    /**
     * Set at an item's start tag and cleared in completeItemUpdate; it decides whether title,
     * description, link and image go to the current item or to the show.
     */
    private boolean insideItem = false;
    /**
     * This flag and the one below are only set outside an item; they limit itunes:email and url to
     * the channel owner and channel image.
     */
    private boolean insideChannelOwner = false;
    private boolean insideChannelImage = false;

    /**
     * Holds one map per item in feed order, so itemIndex is both the item count so far and the
     * index of the item being filled.
     */
    private ArrayList<Map> parsedItems = null;
    /**
     * Media fields of the current item; prepareItemUpdate gives it defaults and completeItemUpdate
     * wraps it in the item's roles list.
     */
    private HashMap<String, Object> itemRole = null;
    /**
     * Id of the show now loaded; 0 means none, and the catch in fetchShow resets it to 0.
     */
    private long rssDestId = 0;
    private int itemIndex;
    /**
     * Null until the first fetchShow; fetchItems passes it to queryUnupdatedItems when deleted
     * items are asked for.
     */
    private Date cutoffTime;

    @Override
    public boolean fetchShow(String destIdString) {
        try {
            // A non-numeric id throws here and ends in the catch, which returns false.
            long destId = Long.parseLong(destIdString);

            // A repeat call for the show already loaded returns at once and keeps the earlier
            // parse, so a changed feed is not fetched again by this instance. A failed fetch
            // loads nothing, so it is tried again.
            if (destId == rssDestId) {
                return true;
            }
            rssDestId = destId;
            // The cutoff is taken before the download starts.
            cutoffTime = new Date(System.currentTimeMillis());
            // The show map starts anew, whatever an earlier fetch left here.
            parsedResponse = null;
            String feedUrl = PodcastAppDatabaseHelper.get().queryExternalShowFeed(rssDestId);

            // With no stored feed URL, parsedResponse stays null and the call still returns true.
            if (feedUrl != null) {
                String response = getUrl(feedUrl);
                Log.i(TAG, "response is " + response);

                // This writes title, description and other show fields into parsedResponse.
                // Parsing must run before item_count is added; a feed with no item counts 0.
                parseRss(response);
                addToParsedResponseDict("item_count",parsedItems.size());
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to fetch show", e);
            rssDestId = 0;
            return false;
        }
    }

    @Override
    public boolean fetchItems(String destId, int page, boolean deletedItems) {
        // Only page 1 is served; it holds every item of the feed. Any other page returns false and
        // leaves parsedResponse untouched.
        if (page != 1) {
            return false;
        }

        // With deletedItems set, the result lists stored items that this fetch did not refresh,
        // each stamped with the current UTC time as last_updated.
        if (deletedItems) {
            // Both arguments come from the last fetchShow, so this depends on that call having
            // run.
            ItemDatabase.ItemCursor c = PodcastAppDatabaseHelper.get().queryUnupdatedItems(cutoffTime, rssDestId);
            c.moveToFirst();

            ArrayList itemArray = new ArrayList();
            // The loop ends when getItem gives null, which is past the last row.
            Item item = c.getItem();
            while (item != null) {
                HashMap map = new HashMap();

                SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                // The id is narrowed to int, as completeItemUpdate does for item_id in parsed
                // items.
                map.put("item_id", (int) item.getItemId());
                map.put("last_updated", timestampFormat.format(Calendar.getInstance().getTime()));
                itemArray.add(map);

                c.moveToNext();
                item = c.getItem();
            }

            c.close();
            parsedResponse = itemArray;
        } else {
            parsedResponse = parsedItems;
        }

        return true;
    }

    private void parseRss(String response) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespaces off, a prefixed tag such as itunes:owner arrives as one name, which
        // processElement compares whole.
        factory.setNamespaceAware(false);

        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(response));

        // Each parse starts with no item.
        insideItem = false;
        itemIndex = 0;
        parsedItems = new ArrayList<Map>();
        int eventType = xpp.getEventType();

        // Only start and end tags change state; element text is read inside processElement with
        // nextText.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                processElement(xpp);
            } else if (eventType == XmlPullParser.END_TAG) {
                endElement(xpp);
            }

            eventType = xpp.next();
        }
    }

    /**
     * nextText moves the parser onto the element's end tag, and the loop's next() then steps past
     * it, so endElement never sees end tags for text elements. It only needs to see them for item,
     * itunes:owner and image.
     */
    private void processElement(XmlPullParser xpp) throws Exception {
        if (xpp.getName().equalsIgnoreCase("item")) {
            prepareItemUpdate();
        } else if (xpp.getName().equalsIgnoreCase("itunes:owner")) {
            if (!insideItem) {
                insideChannelOwner = true;
            }
        } else if (xpp.getName().equalsIgnoreCase("itunes:image")) {
            int count = xpp.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attrName = xpp.getAttributeName(i);
                String attrValue = xpp.getAttributeValue(i);
                Log.i(TAG, "Attribute name:"+attrName+"value:"+attrValue);
                if (attrName.equalsIgnoreCase("href")) {
                    if (insideItem) {
                        addToParsedItemArray("image_url", attrValue);
                    } else {
                        // A later url inside a channel image also writes image_url; whichever
                        // comes last stays.
                        addToParsedResponseDict("image_url", attrValue);
                    }
                }
            }
        } else if (xpp.getName().equalsIgnoreCase("image")) {
            if (!insideItem) {
                insideChannelImage = true;
            }
        } else if (xpp.getName().equalsIgnoreCase("title")) {
            // Any title outside an item, whatever its parent, goes to the show map, and later ones
            // replace earlier ones.
            String title = xpp.nextText();
            if (insideItem) {
                addToParsedItemArray("item_title", title);
            } else {
                addToParsedResponseDict("title", title);
            }
        } else if (xpp.getName().equalsIgnoreCase("description")) {
            String description = xpp.nextText();
            if (insideItem) {
                // The same text is stored under both body keys.
                addToParsedItemArray("item_body", description);
                addToParsedItemArray("item_body_full", description);
            } else {
                addToParsedResponseDict("show_description", description);
            }
        } else if (xpp.getName().equalsIgnoreCase("link")) {
            String link = xpp.nextText();
            if (insideItem) {
                addToParsedItemArray("permalink_url", link);
            } else {
                addToParsedResponseDict("contact_website", link);
            }
        } else if (xpp.getName().equalsIgnoreCase("itunes:email")) {
            String email = xpp.nextText();
            if (insideChannelOwner) {
                addToParsedResponseDict("contact_email", email);
            }
        } else if (xpp.getName().equalsIgnoreCase("url")) {
            String url = xpp.nextText();
            if (insideChannelImage) {
                addToParsedResponseDict("image_url", url);
            }
        } else if (xpp.getName().equalsIgnoreCase("pubDate")) {
            // A pubDate outside an item is not read; the loop steps over its text.
            if (insideItem) {
                String pubDate = xpp.nextText();
                Date rssDate = Utils.parseRfc822DateString(pubDate);
                SimpleDateFormat outputTS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The output is in UTC whatever the device zone, so an instant at 04:00 GMT is
                // written with time 04:00:00.
                outputTS.setTimeZone(TimeZone.getTimeZone("UTC"));
                addToParsedItemArray("release_date", outputTS.format(rssDate));
            }
        } else if (xpp.getName().equalsIgnoreCase("enclosure")) {
            if (insideItem) {
                int count = xpp.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attrName = xpp.getAttributeName(i);
                    String attrValue = xpp.getAttributeValue(i);
                    Log.i(TAG, "Attribute name:"+attrName+"value:"+attrValue);
                    // The enclosure address fills both content_url and clean_url.
                    if (attrName.equalsIgnoreCase("url")) {
                        itemRole.put("content_url", attrValue);
                        itemRole.put("clean_url", attrValue);
                    } else if (attrName.equalsIgnoreCase("type")) {
                        String fileClass = null;
                        // Matched by substring in this order: "audio/mpeg" gives audio,
                        // "video/mp4" video and "application/pdf" pdf. Any other type keeps the
                        // empty default.
                        if (attrValue.contains("audio")) {
                            fileClass = "audio";
                        } else if (attrValue.contains("video")) {
                            fileClass = "video";
                        } else if (attrValue.contains("pdf")) {
                            fileClass = "pdf";
                        }

                        if (fileClass != null) {
                            itemRole.put("file_class", fileClass);
                        }
                    }
                }
            }
        } else if (xpp.getName().equalsIgnoreCase("itunes:duration")) {
            String duration = xpp.nextText();
            if (insideItem) {
                double seconds = secondsForTimeString(duration);
                itemRole.put("duration", seconds);
            }
        } else if (xpp.getName().equalsIgnoreCase("guid")) {
            String guid = xpp.nextText();
            if (insideItem) {
                addToParsedItemArray("item_guid", guid);
            }
        }
    }

    /**
     * Splits on colons: "1:02:03" gives 3723, "45:30" gives 2730, "90" gives 90, and four or more
     * parts give 0. A non-numeric or empty part throws NumberFormatException, which ends the whole
     * parse in fetchShow's catch.
     */
    private double secondsForTimeString(String duration) {
        String[] durComponents = duration.split(":");
        double hours = 0.0;
        double minutes = 0.0;
        double seconds = 0.0;

        switch (durComponents.length) {
            case 3:
                hours = Double.parseDouble(durComponents[0]);
                minutes = Double.parseDouble(durComponents[1]);
                seconds = Double.parseDouble(durComponents[2]);
                break;
            case 2:
                minutes = Double.parseDouble(durComponents[0]);
                seconds = Double.parseDouble(durComponents[1]);
                break;
            case 1:
                seconds = Double.parseDouble(durComponents[0]);
                break;
            default:
                return 0;
        }

        return hours*60*60 + minutes*60 + seconds;
    }

    /**
     * role_tag is fixed to high_quality, and nothing here changes file_size from 0.0.
     */
    private void prepareItemUpdate() {
        insideItem = true;
        itemRole = new HashMap<String, Object>();
        itemRole.put("content_url", "");
        itemRole.put("clean_url", "");
        itemRole.put("file_class", "");
        itemRole.put("file_size", new Double(0.0));
        itemRole.put("role_tag", "high_quality");
    }

    private void addToParsedItemArray(String updateField, Object updateValue) {
        if (parsedItems == null) {
            parsedItems = new ArrayList<Map>();
        }

        // Pads with empty maps so that index itemIndex exists when an item's first field arrives.
        while (parsedItems.size() <= itemIndex) {
            parsedItems.add(new HashMap());
        }

        Map parsedItem = parsedItems.get(itemIndex);

        if (parsedItem != null) {
            if (updateValue instanceof String) {
                // Values are trimmed here, as in addToParsedResponseDict, because feed text often
                // carries whitespace around the element content.
                updateValue = ((String) updateValue).trim();
            }

            parsedItem.put(updateField,updateValue);
        }
    }

    private void addToParsedResponseDict(String updateField, Object updateValue) {
        if (parsedResponse == null) {
            parsedResponse = new HashMap();
        }

        // Writes happen only while parsedResponse is a map; if fetchItems has left a list there,
        // they are dropped. fetchShow nulls it first so that the parse builds a new map.
        if (parsedResponse instanceof Map) {
            if (updateValue instanceof String) {
                updateValue = ((String) updateValue).trim();
            }

            ((Map) parsedResponse).put(updateField, updateValue);
        }
    }

    private void endElement(XmlPullParser xpp) {
        if (xpp.getName().equalsIgnoreCase("item")) {
            // The item must be completed before the index moves on, because completeItemUpdate
            // reads the map at the current index.
            completeItemUpdate();
            itemIndex++;
        } else if (xpp.getName().equalsIgnoreCase("itunes:owner")) {
            if (!insideItem) {
                insideChannelOwner = false;
            }
        } else if (xpp.getName().equalsIgnoreCase("image")) {
            if (!insideItem) {
                insideChannelImage = false;
            }
        }
    }

    private void completeItemUpdate() {
        // Reads the map created by the first field written for this item.
        Map item = parsedItems.get(itemIndex);
        String body = (String) item.get("item_body");
        String title = (String) item.get("item_title");
        String rssGuid = (String)item.get("item_guid");
        // Any of guid, title and body may be null if the item lacked that element.
        long itemId = ExternalShowManager.retrieveItemId(rssGuid, title, body);
        Log.i(TAG, "item is:"+itemId);
        addToParsedItemArray("item_id", (int)itemId);
        ArrayList itemRoleArray = new ArrayList();
        // Each item gets a list holding exactly one role.
        itemRoleArray.add(itemRole);
        addToParsedItemArray("roles", itemRoleArray);
        // From here on, title, link and similar tags apply to the show again.
        insideItem = false;
    }
}
