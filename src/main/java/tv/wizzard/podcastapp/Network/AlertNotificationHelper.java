/*
 * Turns an alert into a system notification whose tap opens the matching screen, or opens that
 * screen directly. The alert's target picks the screen. An item id leads to a back stack built by
 * RestoreViewManager, and a URL leads to a web view stacked over the item detail's parents. Any
 * other alert opens the main activity on the alerts page. Every notification variant ends in
 * sendNotification.
 */
package tv.wizzard.podcastapp.Network;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import tv.wizzard.podcastapp.DB.Alert;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.AlertsDescriptor;
import tv.wizzard.podcastapp.Managers.RestoreViewManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.ItemDetailActivity;
import tv.wizzard.podcastapp.Views.WebViewActivity;

public class AlertNotificationHelper {

  /**
   * An item id wins over a URL, with -1 meaning no item, and an empty URL falls through to the
   * alerts page. The show supplies the notification title and the alert supplies its text.
   */
  public void createNotification(Alert alert) {
    Show show = ShowManager.get().getShow(alert.getDestId());
    if (alert.getItemId() != -1) {
      createNotification(alert.getItemId(), show.getTitle(), alert.getTitle());
    } else if (!Utils.empty(alert.getUrl())) {
      createNotification(alert.getUrl(), show.getTitle(), alert.getTitle());
    } else {
      createNotification(show.getTitle(), alert.getTitle());
    }
  }

  public void createNotification(long itemId, String showTitle, String itemTitle) {
    TaskStackBuilder taskStackBuilder = RestoreViewManager.get().buildBackStackForAlerts(itemId);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces its
    // extras with the new ones.
    sendNotification(taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT), showTitle, itemTitle);
  }

  public void createNotification(String url, String showTitle, String itemTitle) {
    TaskStackBuilder taskStackBuilder = createUrlIntentStack(url);
    sendNotification(taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT), showTitle, itemTitle);
  }

  /**
   * Starts the same activity stacks the notifications would, without posting a notification.
   */
  public void launchToItemId(long itemId) {
    RestoreViewManager.get().buildBackStackForAlerts(itemId).startActivities();
  }

  public void launchToUrl(String url) {
    createUrlIntentStack(url).startActivities();
  }

  private TaskStackBuilder createUrlIntentStack(String url) {
    Intent intent = new Intent(LibsynApp.getContext(), WebViewActivity.class);
    intent.setData(Uri.parse(url));

    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(LibsynApp.getContext());
    // Places the parent activities declared for ItemDetailActivity below the web view, so Back
    // from the page moves into those activities.
    taskStackBuilder.addParentStack(ItemDetailActivity.class);
    taskStackBuilder.addNextIntent(intent);
    // Index 0 is the root of the stack, and it receives an AlertsDescriptor under the
    // pageDescriptor key.
    intent = taskStackBuilder.editIntentAt(0);
    intent.putExtra("pageDescriptor", new AlertsDescriptor());

    return taskStackBuilder;
  }

  public void createNotification(String showTitle, String itemTitle) {
    Intent parentIntent = new Intent(LibsynApp.getContext(), MainActivity.class);
    Bundle bundle = new Bundle();
    bundle.putParcelable("pageDescriptor", new AlertsDescriptor());
    parentIntent.putExtras(bundle);
    sendNotification(PendingIntent.getActivity(LibsynApp.getContext(), 0, parentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT), showTitle, itemTitle);
  }

  /**
   * Send the notification
   *
   * @param contentIntent the intent launched when the notification is tapped
   */
  private void sendNotification(PendingIntent contentIntent, String showTitle, String itemTitle) {
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(LibsynApp.getContext())
            .setSmallIcon(R.drawable.ic_icon_inbox_filled)
            .setContentTitle(showTitle).setContentText(itemTitle).setContentIntent(contentIntent);

    NotificationManager notificationManager = (NotificationManager) LibsynApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    // Uses one fixed id, so each new alert notification replaces the previous one instead of
    // adding another.
    notificationManager.notify(R.integer.libsyn_message_notification_id, notificationBuilder.build());
  }

}
