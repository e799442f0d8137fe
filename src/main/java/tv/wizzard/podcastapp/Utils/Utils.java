package tv.wizzard.podcastapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import tv.wizzard.podcastapp.LibsynApp;

/**
 * Static helpers: emptiness tests, the app's preferences (default shared preferences, saved as
 * (value, key)), download file names and folders, dates and device facts.
 */
public class Utils {

    // Download files of one item share a folder, so each kind but the main media gets a prefix.
    public enum URL_TYPE { MASTER, BONUS, WALLPAPER, PDF }

    /**
     * Tried in order: with weekday, then without. A numeric zone ("+0000") comes before a named
     * zone ("GMT"), each with and without seconds.
     */
    private static final String[] RFC822_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm Z",
            "EEE, dd MMM yyyy HH:mm zzz", "dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss zzz"};

    public static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Strings, collections and maps count as empty when they hold nothing. Any other object counts
     * as empty only when null.
     */
    public static boolean empty(Object o) {
        if (o instanceof String)
            return empty((String) o);
        if (o instanceof Collection)
            return ((Collection) o).isEmpty();
        if (o instanceof Map)
            return ((Map) o).isEmpty();
        return o == null;
    }

    // Ids are positive, so 0 and -1 ("no id") count as empty.
    public static boolean empty(long value) {
        return value <= 0;
    }

    /**
     * When a key is missing the reads return 0, false and "".
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(LibsynApp.getContext());
    }

    public static void saveLongPreference(long value, String key) {
        // apply keeps the value in memory at once and writes it to disk in the background, so a
        // read right after sees it.
        prefs().edit().putLong(key, value).apply();
    }

    public static long readLongPreference(String key) {
        return prefs().getLong(key, 0);
    }

    public static void saveIntPreference(int value, String key) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int readIntPreference(String key) {
        return prefs().getInt(key, 0);
    }

    public static void saveStringPreference(String value, String key) {
        prefs().edit().putString(key, value).apply();
    }

    // A missing (or null) string reads as "", never null.
    public static String readStringPreference(String key) {
        String value = prefs().getString(key, "");
        return value == null ? "" : value;
    }

    public static void saveBooleanPreference(boolean value, String key) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean readBooleanPreference(String key) {
        return prefs().getBoolean(key, false);
    }

    /**
     * The download root is the chosen "libsynSaveLocation", else the app's default external files
     * folder; destTag and sub are added below it when given. Downloaded paths are stored relative
     * to the root.
     */
    public static File getExternalDir(String destTag, String sub, boolean create) {
        String location = readStringPreference("libsynSaveLocation");
        // A chosen location replaces the default root entirely. destTag and sub are each skipped
        // when empty.
        File dir = empty(location) ? LibsynApp.getContext().getExternalFilesDir(null) : new File(location);
        if (!empty(destTag))
            dir = new File(dir, destTag);
        if (!empty(sub))
            dir = new File(dir, sub);
        // Missing folders, parents included, are made only when create is set.
        if (create && !dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * The last path segment without query or auth token, decoded and limited to file-safe
     * characters, with a prefix for all kinds but MASTER: ".../Ep%201.mp3/auth_token/T?x=1" as
     * BONUS gives "bonus_Ep_1.mp3".
     */
    public static String getFileNameFromUrl(String url, URL_TYPE type) {
        // The token segment is cut before the last segment is taken, so "/file.mp3/auth_token/T"
        // still yields "file.mp3".
        String name = lastSegment(stripQuery(url).replaceAll("/auth_token/[^/]*", ""));
        try {
            // A malformed escape leaves the name encoded, and the "%" then becomes "_" below.
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignored) {
        }
        // Runs after decoding, so a decoded space also turns into "_".
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        // A url ending in "/" leaves nothing here, and "media" keeps the file name non-empty.
        if (name.length() == 0)
            name = "media";
        if (type == URL_TYPE.MASTER)
            return name;
        // Locale.US keeps the prefix "bonus", "wallpaper" or "pdf" the same whatever the device
        // language.
        return type.name().toLowerCase(Locale.US) + "_" + name;
    }

    // Older versions saved downloads under the URL's raw last path segment.
    public static String getLegacyFileNameFromUrl(String url) {
        // Applies no decoding, no token removal and no prefix: "Ep%201.mp3?x=1" stays
        // "Ep%201.mp3".
        return lastSegment(stripQuery(url));
    }

    // "destTag/itemId/file" gives "destTag/itemId".
    public static String getPathNameFromUrl(String url) {
        // A path without "/" gives "".
        int slash = url.lastIndexOf('/');
        return slash < 0 ? "" : url.substring(0, slash);
    }

    private static String stripQuery(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        // Cuts at whichever of "?" and "#" comes first.
        if (query >= 0)
            end = query;
        if (fragment >= 0 && fragment < end)
            end = fragment;
        return url.substring(0, end);
    }

    private static String lastSegment(String path) {
        // With no "/" the whole string is returned; a trailing "/" gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String urlEncode(String s) {
        try {
            // Form encoding, so a space becomes "+". Every Java platform supports UTF-8, so in
            // practice the raw-string fallback is not reached.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    // RSS pubDate in its usual forms; null when none fits.
    public static Date parseRfc822DateString(String date) {
        String trimmed = date.trim();
        for (String format : RFC822_FORMATS) {
            try {
                // A new formatter for each try, because SimpleDateFormat is not thread-safe.
                // Locale.US lets English day and month names parse on any device language. Text
                // after a matching date is ignored.
                return new SimpleDateFormat(format, Locale.US).parse(trimmed);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    // The active network's type name ("WIFI", "MOBILE", ...), or "NONE" when offline.
    public static String networkConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and a network not yet connected both read as offline.
        if (info == null || !info.isConnected())
            return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        // Every type other than Wi-Fi reports its own name; "MOBILE" is used only when that name
        // is null.
        return info.getTypeName() != null ? info.getTypeName() : "MOBILE";
    }

    public static String getPackageName() {
        return LibsynApp.getContext().getPackageName();
    }

    // The store that installed the app, or "" when unknown (side-loaded).
    public static String getPackageInstaller() {
        try {
            // Any failure reads the same as an unknown installer.
            String installer = LibsynApp.getContext().getPackageManager().getInstallerPackageName(getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    // Milliseconds of the last install or update, 0 when unknown.
    public static long apkUpdateTime() {
        try {
            // A failed lookup of the app's own package gives 0.
            return LibsynApp.getContext().getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
