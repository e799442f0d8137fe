/*
 * Receives DownloadManager's notification-click broadcast and passes the first clicked download id
 * to DownloadsManager. Any further ids in the array are ignored.
 */
package tv.wizzard.podcastapp.Network;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tv.wizzard.podcastapp.Managers.DownloadsManager;

public class DownloadClickedReceiver extends BroadcastReceiver {
  private static final String TAG = "DownloadClickedReciever";

  @Override
  public void onReceive(Context context, Intent intent) {
    long[] extraClickDownloadIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
    // The log line is written only when at least one id arrived.
    if (extraClickDownloadIds.length > 0) {
      DownloadsManager.get().downloadNotificationClicked(extraClickDownloadIds[0]);
      Log.i(TAG, "Received broadcast intent: " + intent.getAction());
    }
  }
}
