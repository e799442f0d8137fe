package tv.wizzard.podcastapp.Network;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.LoginFragment;

/**
 * Client of the mobile backend at R.string.backend_url. Each call leaves the parsed JSON reply in
 * parsedResponse: a Map for an object, a List for an array (numbers arrive as Double).
 */
public class MobileBackend extends UrlLoader {
    private static final String TAG = "MobileBackend";

    protected Object parsedResponse = null;
    private Object mUserObject;

    private static String backendUrl(String path) {
        return LibsynApp.getContext().getString(R.string.backend_url) + path;
    }

    /**
     * Any failure returns false and leaves the previous reply in parsedResponse, so read a reply
     * only after a true return. A body that parses to JSON null also counts as a failure.
     */
    private boolean fetchJson(String url) {
        try {
            parsedResponse = new Gson().fromJson(getUrl(url), Object.class);
            return parsedResponse != null;
        } catch (Exception e) {
            Log.e(TAG, "Failed to fetch " + url, e);
            return false;
        }
    }

    /**
     * Posts the name/value pairs as a form to the backend path.
     */
    private boolean postJson(String path, String... namesAndValues) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Arguments go name, value, name, value. A trailing name without a value is dropped.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        try {
            parsedResponse = new Gson().fromJson(postUrl(backendUrl(path), pairs), Object.class);
            return parsedResponse != null;
        } catch (Exception e) {
            Log.e(TAG, "Failed to post " + path, e);
            return false;
        }
    }

    /**
     * The show map of this dest id; a logged-in user's token is sent so the reply says whether the
     * account may open the show's premium episodes (is_authorized).
     */
    public boolean fetchShow(String showIdString) {
        String url = backendUrl("show?dest_id=" + Utils.urlEncode(showIdString));
        try {
            // Any failure getting the token is swallowed, for example a non-numeric id that
            // Long.parseLong rejects. The show is then still fetched, just without auth_token.
            if (LoginFragment.isLoggedIn()) {
                url += "&auth_token=" + Utils.urlEncode(LoginFragment.getLoginToken(Long.parseLong(showIdString)));
            }
        } catch (Exception ignored) {}
        // A reply of the wrong JSON kind counts as a failure, though parsedResponse still holds
        // it.
        return fetchJson(url) && parsedResponse instanceof Map;
    }

    /**
     * One page (from 1) of the show's item maps, newest first; an empty list past the last page.
     * With deletedItems the list holds {item_id, last_updated} of the show's items deleted on the
     * backend.
     */
    public boolean fetchItems(String destId, int page, boolean deletedItems) {
        String url = backendUrl("items?dest_id=" + Utils.urlEncode(destId) + "&page=" + page);
        if (deletedItems) {
            url += "&deleted=1";
        }
        return fetchJson(url) && parsedResponse instanceof List;
    }

    public boolean fetchAlerts(String destId) {
        return fetchJson(backendUrl("alerts?dest_id=" + Utils.urlEncode(destId))) && parsedResponse instanceof List;
    }

    public boolean fetchApplication(String catalogId) {
        return fetchJson(backendUrl("application?catalog_id=" + Utils.urlEncode(catalogId))) && parsedResponse instanceof Map;
    }

    /**
     * The catalog's show maps, or only those of one category when catId is not empty.
     */
    public boolean fetchShows(String catalogId, String catId) {
        String url = backendUrl("shows?catalog_id=" + Utils.urlEncode(catalogId));
        if (!Utils.empty(catId)) {
            url += "&cat_id=" + Utils.urlEncode(catId);
        }
        return fetchJson(url) && parsedResponse instanceof List;
    }

    public boolean fetchCategories(String catalogId) {
        return fetchJson(backendUrl("categories?catalog_id=" + Utils.urlEncode(catalogId))) && parsedResponse instanceof List;
    }

    /**
     * Null when the reply is not an object (a List, say), when the key is missing, or when its
     * value is JSON null.
     */
    public Object getObjectForKey(String key) {
        if (parsedResponse instanceof Map) {
            return ((Map) parsedResponse).get(key);
        }
        return null;
    }

    /**
     * "" when the key is missing; whole numbers give no decimals, so 1 reads "1".
     */
    public String getStringForKey(String key) {
        Object value = getObjectForKey(key);
        if (value == null) {
            return "";
        }
        // Gson reads every JSON number as Double. So 42 arrives as 42.0 and gives "42", while 2.5
        // stays "2.5". A value past the long range fails the comparison and keeps Double's text,
        // such as "1.0E20".
        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return String.valueOf(((Number) value).longValue());
        }
        return value.toString();
    }

    public Object getUserObject() {
        return mUserObject;
    }

    public void setUserObject(Object userObject) {
        mUserObject = userObject;
    }

    /**
     * Creates an account; the reply carries success ("1") and error.
     */
    public boolean doRegistration(String email, String password) {
        // True only means a reply came back; whether the account was made is in success.
        return postJson("register", "email", email, "password", password);
    }

    /**
     * Signs in for the show; the reply carries success ("1"), token, authorized ("1" when the
     * account may open the show's premium episodes) and error.
     */
    public boolean doLogin(String email, String password, String destId) {
        return postJson("login", "email", email, "password", password, "dest_id", destId);
    }

    /**
     * Tells the backend the registered login of this destination, off the calling thread.
     */
    public void sendRegistration(final String login, final String destId) {
        // Nothing reports the outcome. When the thread finishes, the reply lands in this
        // instance's parsedResponse.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postJson("registration", "login", login, "dest_id", destId);
            }
        }).start();
    }

    /**
     * Tells the backend the show was added (true) or removed, off the calling thread.
     */
    public void sendAddShowNotification(final boolean added, final long showId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postJson("show_notification", "show_id", "" + showId, "added", added ? "1" : "0");
            }
        }).start();
    }

    /**
     * Today's sunrise and sunset at the last known location, in "sys" as Unix seconds. Without a
     * location the longitude is taken from the time zone.
     */
    public boolean fetchSunsetData() {
        double lat = 0;
        // The offset in ms is divided by 3600000 to get hours, then times 15 degrees per hour.
        // UTC+2 gives 30 and UTC-5 gives -75. getOffset at the current time includes daylight
        // saving. Latitude stays 0 in this case.
        double lon = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0 * 15;
        try {
            LocationManager lm = (LocationManager) LibsynApp.getContext().getSystemService(Context.LOCATION_SERVICE);
            // The passive provider returns only a fix other apps already obtained, and may return
            // null. Without location permission, the SecurityException keeps the time-zone
            // estimate.
            Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
            }
        } catch (SecurityException ignored) {}
        // This goes to sunset_url rather than the backend. Any parsed JSON kind counts as success.
        return fetchJson(LibsynApp.getContext().getString(R.string.sunset_url) + "?lat=" + lat + "&lon=" + lon);
    }
}
