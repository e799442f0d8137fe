package tv.wizzard.podcastapp;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.firebase.iid.FirebaseInstanceId;

import tv.wizzard.podcastapp.Alarm.LibsynAlarmManager;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Holds the application context for code that runs outside an Activity, and does the app-wide
 * start: the Facebook SDK (SNSManager reads its context), push registration and the alarm.
 */
public class LibsynApp extends Application {

    private static Context sContext;
    // True from process start until RestoreViewManager.mainStart has run once.
    private static boolean sNewBoot = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically keeps no
        // Activity alive.
        sContext = getApplicationContext();

        // Initialized before SNSManager.doInit, which reads the SDK's context.
        FacebookSdk.sdkInitialize(sContext);

        SNSManager sns = SNSManager.get();
        sns.doInit(sContext);
        // ADM devices get their token from ADM; the others take the current Firebase token, since
        // onTokenRefresh only runs when a token is issued or replaced.
        if (!isADMAvailable()) {
            String token = FirebaseInstanceId.getInstance().getToken();
            // A token that Utils.empty rejects is not passed on to SNSManager.
            if (!Utils.empty(token)) {
                sns.setRegistrationToken(token);
            }
        }
        // Called whether or not a token was set above.
        sns.registerWithSNS();

        // Alarms do not survive a process restart or reboot, so a set one is armed again.
        new LibsynAlarmManager().scheduleAlarm(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isNewBoot() {
        return sNewBoot;
    }

    public static void setNewBoot(boolean newBoot) {
        sNewBoot = newBoot;
    }

    /**
     * The ADM class exists only on Amazon devices (or as a compile-time stand-in), so it is found
     * and asked through reflection; it counts only when it reports itself supported.
     */
    public static boolean isADMAvailable() {
        try {
            Class<?> adm = Class.forName("com.amazon.device.messaging.ADM");
            // ADM needs a context, so this only works once onCreate has set sContext.
            Object instance = adm.getConstructor(Context.class).newInstance(sContext);
            // A result that is not a Boolean throws ClassCastException, which the catch below
            // turns into false.
            return (Boolean) adm.getMethod("isSupported").invoke(instance);
        } catch (Exception | LinkageError e) {
            return false;
        }
    }
}
