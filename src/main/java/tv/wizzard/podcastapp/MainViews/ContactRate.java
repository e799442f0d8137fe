/*
 * Contact row and static helper that ask the user to rate the app in the store that installed it.
 * rateValid requires a reported installer and a non-private build. checkRate shows a three-button
 * prompt once more than RATE_TIMEOUT seconds have passed since the last answer, or since the APK
 * update when no answer time is stored. Every answer is recorded, in seconds, in the
 * LibsynLastRatePromptTime preference.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class ContactRate extends ContactItem {
    /**
     * Five days expressed in seconds: 432,000.
     */
    private static int RATE_TIMEOUT = 60 * 60 * 24 * 5; //5 days

    public ContactRate(String title, BaseContactElem contactElem) {
        super(title, TYPE_RATE, contactElem);
    }

    public static boolean rateValid() {
        // Both conditions must hold: an installer package name must be reported, and the
        // is_private string resource must not equal "1".
        return !Utils.empty(Utils.getPackageInstaller()) && !LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1");
    }

    @Override
    void contactSelected(Activity activity) {
        openStore(activity);
    }

    private static void openStore(Activity act) {
        if (Utils.getPackageInstaller().contains("amazon")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("amzn://apps/android?p=" + Utils.getPackageName()));
            act.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + Utils.getPackageName()));
            act.startActivity(intent);
        }
    }

    static public void checkRate(final Activity act, String appName) {
        long lastTime = getLastUpdateOrAskTime();
        // A negative elapsed time, which comes from an answer time stored in the future, never
        // passes this check.
        if(rateValid() && lastTime > RATE_TIMEOUT) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle("Rate " + appName)
                    .setMessage("If you enjoy using " + appName + ", would you mind taking a moment to rate it? It won\u2019t take more than a minute. Thanks for your support!")
                    .setPositiveButton("Rate It Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openStore(act);
                            //set to a big number - but not x2 max long
                            Utils.saveLongPreference(System.currentTimeMillis()/1000 + (60 * 60 * 24 * 365), "LibsynLastRatePromptTime");
                        }
                    })
                    .setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Storing now plus one year (31,536,000 s) keeps the elapsed time
                            // negative until that moment, so without an app update the next prompt
                            // comes about a year and five days later.
                            Utils.saveLongPreference(System.currentTimeMillis()/1000 + (60 * 60 * 24 * 365), "LibsynLastRatePromptTime");
                        }
                    })
                    .setNeutralButton("Remind Me Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Storing the current time restarts the five-day wait.
                            Utils.saveLongPreference(System.currentTimeMillis()/1000, "LibsynLastRatePromptTime");
                        }
                    })

                    .show();
        }
    }

    /**
     * Returns the seconds since the last stored answer, or since the APK was last updated when the
     * stored value is 0. When the update time is unknown it returns 0 outright, which keeps the
     * prompt hidden.
     */
    private static long getLastUpdateOrAskTime() {
        long lastTime = 0;
        if(Utils.apkUpdateTime() == 0) {
            return (lastTime);
        }
        long apkTimeInSeconds = Utils.apkUpdateTime()/1000;
        long currentTimeInSeconds = System.currentTimeMillis()/1000;
        long apkUpdateSecondsAgo = currentTimeInSeconds - apkTimeInSeconds;

        lastTime = Utils.readLongPreference("LibsynLastRatePromptTime");
        //special case:  user rated because lastrate time "is greater than now"
        //and apk was recently updated
        if(lastTime > currentTimeInSeconds &&
                apkUpdateSecondsAgo < RATE_TIMEOUT) {
            // Resetting to now cancels the year-long suppression: elapsed time becomes 0, so the
            // prompt can return five days later. For example, an update two days ago combined with
            // a stored time 300 days ahead makes the next prompt due five days from now.
            lastTime = currentTimeInSeconds;
            Utils.saveLongPreference(lastTime, "LibsynLastRatePromptTime");
        }
        if(lastTime != 0) {
            // For example, a last answer at now minus 500,000 s returns 500,000, which exceeds
            // 432,000 and lets checkRate prompt.
            return (currentTimeInSeconds - lastTime);
        }

        return (apkUpdateSecondsAgo);
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_rate;
    }

    @Override
    public String getDescription() {
        return "Rate the App";
    }
}
