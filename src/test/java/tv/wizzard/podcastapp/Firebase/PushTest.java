/*
 * Exercises the app's push path under Robolectric. Each test starts an AppHost over a sample data
 * file and then does one of two things: it runs the token service, or it delivers a message to the
 * message service and inspects the notification that service posts. push returns the intents held
 * by that notification's content PendingIntent. tapInTray instead relaunches MainActivity with the
 * message's extras, as the system tray does, and reports the screen it starts. The alerts check
 * rewrites the data file and then runs BackendService, so the next sync stores the new alert
 * before the Alerts page is read.
 */
package tv.wizzard.podcastapp.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.wizzard.podcastapp.AppHost.waitFor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.MainViews.MenuPagesTest;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.ItemDetailFragment;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;
import tv.wizzard.podcastapp.Views.WebViewActivity;

/** Push registration through the Firebase and SNS stand-ins, and push messages as notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppHost host;
    /**
     * Kept so a test can rewrite the file the host was built on and have the next sync read the
     * change.
     */
    private File data;
    /**
     * The activity startApp returns, used below as the Context for intents and system services.
     */
    private Activity main;

    @Before
    public void start() throws Exception {
        data = AppHost.sampleData(null, null);
        host = new AppHost(data);
        // Every test relies on host and main being set here; stop then shuts the host down after
        // each test.
        main = host.startApp();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void tokenRegistersEndpointAndSubscribesTheShow() throws Exception {
        // Empties the stored token preference before the service runs, so the token checked next
        // can only have been saved by this run.
        Utils.saveStringPreference("", "LibsynSNSToken");
        // create then startCommand(0, 1) runs onCreate and onStartCommand with no flags and start
        // id 1, as a system start would.
        Robolectric.buildService(LibsynFirebase.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, SNSManager.getRegistrationToken());

        // Endpoint creation and subscription finish off the test thread, so this polls until show
        // 1001 holds a subscription ARN.
        waitFor(() -> !Utils.empty(ShowManager.get().getShow(1001).getSNSSubscriptionArn()));
        Show show = ShowManager.get().getShow(1001);
        String endpoint = Utils.readStringPreference("LibsynSNSEndpointArn");
        AmazonSNSClient sns = new AmazonSNSClient(null);
        // Reads the saved endpoint back through SNS and checks that its Token attribute is the
        // Firebase token, which shows the endpoint was registered for this device's token.
        assertEquals(token, sns.getEndpointAttributes(new GetEndpointAttributesRequest().withEndpointArn(endpoint))
                .getAttributes().get("Token"));
        // Subscribing the endpoint again gives the subscription that the app holds
        assertEquals(show.getSNSSubscriptionArn(), sns.subscribe(new SubscribeRequest(
                "arn:aws:sns:us-east-1:123456789012:mobilepush_2001", "application", endpoint)).getSubscriptionArn());
    }

    /** Delivers a message as the push host would and returns the intents its notification opens. */
    private List<Intent> push(String key, String value) {
        // The gcm.notification title and body extras mimic a delivered notification message; the
        // body is what the notification text is checked against below.
        Intent message = new Intent(main, LibsynMessageService.class)
                .putExtra("gcm.notification.title", "The Sample Show")
                .putExtra("gcm.notification.body", "Bonus episode posted");
        // A null key sends a message with no target; the alerts case uses this to reach the Alerts
        // page.
        if (key != null) message.putExtra(key, value);
        Robolectric.buildService(LibsynMessageService.class, message).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found under the id in R.integer.libsyn_message_notification_id, so a
        // later push posted under that id replaces it.
        Notification n = shadowOf(nm).getNotification(R.integer.libsyn_message_notification_id);
        assertEquals("Bonus episode posted", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A PendingIntent can hold several intents; callers take the last one, which is the screen
        // that ends up on top.
        return Arrays.asList(shadowOf(n.contentIntent).getSavedIntents());
    }

    /** Starts the launcher as a tap on a message that the system tray showed does; returns the screen it opens above it. */
    private Intent tapInTray(String key, String value) {
        // Drains activities started earlier, so the loop below sees only what this launch starts.
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) { }
        Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class).putExtra(key, value)).setup();
        Intent opened = null;
        // Skips MainActivity's own start and keeps the last other activity started; the result is
        // null if the launch opens nothing else.
        for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedActivity()) != null; ) {
            if (!MainActivity.class.getName().equals(i.getComponent().getClassName())) opened = i;
        }
        return opened;
    }

    @Test
    public void aMessageTappedInTheTrayOpensItsEpisodeOrUrl() {
        // item_id 30022 must reach ItemPagerActivity as the LIST_ELEMENT_ID long extra.
        Intent pager = tapInTray("item_id", "30022");
        assertEquals(ItemPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(30022, pager.getLongExtra(ItemDetailFragment.LIST_ELEMENT_ID, 0));
        // A url extra opens WebViewActivity with the URL as the intent's data.
        Intent page = tapInTray("url", "http://example.com/sample/live");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://example.com/sample/live", page.getDataString());
    }

    @Test
    public void messagesOpenTheEpisodeTheUrlOrTheAlertsPage() throws Exception {
        List<Intent> episode = push("item_id", "30022");
        Intent pager = episode.get(episode.size() - 1);
        assertEquals(ItemPagerActivity.class.getName(), pager.getComponent().getClassName());
        // Builds the pager from the notification's intent to check that the fragment in itemPager
        // received episode 30022 as an argument.
        Activity a = Robolectric.buildActivity(ItemPagerActivity.class, pager).setup().get();
        assertEquals(30022, ((ItemDetailFragment) a.getFragmentManager().findFragmentById(R.id.itemPager))
                .getArguments().getLong(ItemDetailFragment.LIST_ELEMENT_ID));

        List<Intent> web = push("url", "http://example.com/sample/live");
        Intent page = web.get(web.size() - 1);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://example.com/sample/live", page.getDataString());

        // The message's alert is listed after the next sync
        Files.writeString(data.toPath(), Files.readString(data.toPath()).replace("\"alerts\": [",
                "\"alerts\": [{\"alert_id\": 904, \"item_id\": 30022, \"title\": \"Bonus episode posted\", \"release_date\": \"2024-06-02 10:00:00\"},"));
        // A message with neither item_id nor url; its last intent opens MainActivity on the Alerts
        // page.
        List<Intent> alerts = push(null, null);
        main.startService(new Intent(main, BackendService.class));
        // runServices runs the queued sync, so the alert added to the file is stored before the
        // page loads.
        host.runServices();
        Activity opened = Robolectric.buildActivity(MainActivity.class, alerts.get(alerts.size() - 1)).setup().get();
        assertEquals("Alerts", opened.getTitle().toString());
        ListView list = opened.findViewById(R.id.elemList);
        // Four rows are expected: the sample's three alerts plus the new one, listed first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("[Bonus episode posted, New episode out now, Live show on Friday, Listener questions answered]",
                MenuPagesTest.titles(list).toString());
    }
}
