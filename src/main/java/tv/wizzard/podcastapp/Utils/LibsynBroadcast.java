package tv.wizzard.podcastapp.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sends the app's broadcasts (DB_*_UPDATED, SYSTEM_MESSAGE, SKIP_CHANGED, PLAYTHROUGH, ...) as
 * global broadcasts that only holders of the app's private permission receive, which is also the
 * permission the PLAYTHROUGH receiver asks of its sender. Safe to call from any thread.
 */
public class LibsynBroadcast {

    /**
     * Receivers must hold this permission to get any of these broadcasts. Changing it cuts off
     * every receiver and sender that names it.
     */
    public static final String PRIVATE_PERMISSION = "com.livehappy.android.happy.PRIVATE";

    private Context mContext;

    public LibsynBroadcast(Context context) {
        mContext = context;
    }

    public void sendBroadcast(String action) {
        sendBroadcast(action, null);
    }

    public void sendBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        // Without extras the intent carries only the action.
        if (extras != null)
            intent.putExtras(extras);
        mContext.sendBroadcast(intent, PRIVATE_PERMISSION);
    }
}
