/*
 * Reads a string from the app's default shared preferences and returns null when the key has no
 * stored value.
 */
package tv.wizzard.podcastapp.Managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LibsynPrefManager {
    public static String getStringPref(Context context, String key){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(key, null);
    }
}
