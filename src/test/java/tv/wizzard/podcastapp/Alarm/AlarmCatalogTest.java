/*
 * Drives the catalog app end to end under Robolectric. It subscribes to show 1002 from its detail
 * page, opens the alarm page and sets 6:15. It then picks the first listed show and then the
 * most-recent choice, submits, fires the scheduled alarm and checks which item the player took up.
 * Both dialogs are stepped through with one helper because both are shown under the tag "Dialog
 * Fragment".
 */
package tv.wizzard.podcastapp.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.wizzard.podcastapp.AppHost.idle;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.CatalogViews.CatalogShowDetailActivity;
import tv.wizzard.podcastapp.R;

/** The catalog app's alarm: a show of My Shows is picked first, then its most recent episode. */
@RunWith(RobolectricTestRunner.class)
public class AlarmCatalogTest {
    /**
     * Finds whichever selector dialog is showing under the shared tag and taps its row at position
     * with no row view. It then runs the main looper so the dialogs and callbacks that follow the
     * tap complete.
     */
    private static void pick(Activity activity, int position) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Dialog Fragment");
        ((ListView) dialog.getView().findViewById(R.id.mainListView)).performItemClick(null, position, 0);
        idle();
    }

    @Test
    public void alarmPlaysMostRecentEpisodeOfPickedShow() throws Exception {
        // Every media source reports a 20 minute (1,200,000 ms) duration with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
        AppHost host = new AppHost();
        try {
            Activity activity = host.startApp();
            Robolectric.buildActivity(CatalogShowDetailActivity.class, new Intent(activity, CatalogShowDetailActivity.class)
                    .putExtra(CatalogShowDetailActivity.EXTRA_SHOW_DESTID, 1002L)).setup().get()
                    .findViewById(R.id.showDetailSubscribe).performClick();
            // Runs the services started by the subscribe tap before the alarm page is opened.
            host.runServices();
            AppHost.openDrawerEntry(activity, R.string.title_alarm_view);
            ListView list = activity.findViewById(R.id.fragmentContainer).findViewById(R.id.mainListView);
            TimePicker picker = list.getAdapter().getView(1, null, list).findViewById(R.id.alarmTimePicker);
            picker.setHour(6);
            picker.setMinute(15);
            // Row 1 holds the time picker, row 2 the episode choice and row 5 the submit button.
            list.getAdapter().getView(2, null, list).performClick();
            idle();
            pick(activity, 0);
            // The first pick chooses the show, and the second picks the first row of the episode
            // list, the most-recent choice.
            pick(activity, 0);
            assertEquals("Most Recent Morning News Brief Episode", ((TextView) list.getAdapter().getView(2, null, list)
                    .findViewById(R.id.alarmOptionSelection)).getText().toString());
            list.getAdapter().getView(5, null, list).performClick();
            idle();

            AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            // Fires the alarm directly instead of waiting for its time.
            shadowOf(alarms).fireAlarm(alarm);
            host.runServices();
            assertEquals(31007, host.player.getPlaybackItem().getAssociatedItemId());
        } finally {
            host.stop();
        }
    }
}
