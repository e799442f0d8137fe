/*
 * Exercises the main app's alarm page under Robolectric. Each test starts the app, opens the alarm
 * page from the drawer and works its list rows. One helper sets an alarm two hours ahead with a
 * chosen episode and volume. Another moves the clock to the scheduled alarm, fires it and runs the
 * services it started. The tests cover firing at the set time and volume, reopening the page from
 * the alarm notification and cancelling, and refusing a submit with no time chosen.
 */
package tv.wizzard.podcastapp.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.wizzard.podcastapp.AppHost.idle;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Calendar;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.EpisodeSelectorFragment;

/** The alarm page from the app's start: set, fire, cancel and refuse an alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private AppHost host;
    private Activity activity;
    private ListView list;
    private AlarmManager alarms;

    @Before
    public void start() throws Exception {
        // Each media source reports a 20 minute duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
        host = new AppHost();
        activity = host.startApp();
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        AppHost.openDrawerEntry(activity, R.string.title_alarm_view);
        list = activity.findViewById(R.id.fragmentContainer).findViewById(R.id.mainListView);
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The row as the list shows it. */
    private View row(int position) {
        // Passing no view to recycle makes the adapter build the row afresh, so it reflects the
        // page's current state.
        return list.getAdapter().getView(position, null, list);
    }

    /** Sets the time two hours ahead, picks the listed episode at position (0 = most recent), volume 50, and submits. */
    private Calendar setAlarm(int episodePosition) {
        Calendar at = Calendar.getInstance();
        // Two hours ahead keeps the time in the future; near midnight it wraps to the next day,
        // and only the hour and minute are compared later.
        at.add(Calendar.HOUR_OF_DAY, 2);
        TimePicker picker = row(1).findViewById(R.id.alarmTimePicker);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(at.get(Calendar.MINUTE));
        row(2).performClick();
        idle();
        // The episode selector is shown under the tag "Dialog Fragment".
        EpisodeSelectorFragment selector = (EpisodeSelectorFragment) activity.getFragmentManager().findFragmentByTag("Dialog Fragment");
        ((ListView) selector.getView().findViewById(R.id.mainListView)).performItemClick(null, episodePosition, 0);
        idle();
        ((SeekBar) row(4).findViewById(R.id.alarmVolumeSelection)).setProgress(50);
        row(5).performClick();
        idle();
        return at;
    }

    /** Lets the clock reach the next alarm and fires it, then runs the services it starts. */
    private void passAlarmTime() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Advances the main looper's clock by the time left until the trigger, running anything
        // scheduled meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(alarm.getTriggerAtMs() - System.currentTimeMillis()));
        shadowOf(alarms).fireAlarm(alarm);
        host.runServices();
    }

    @Test
    public void alarmPlaysChosenEpisodeAtSetVolume() {
        Calendar at = setAlarm(2);
        Calendar trigger = Calendar.getInstance();
        // The scheduled trigger must land on the picked hour and minute.
        trigger.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(at.get(Calendar.HOUR_OF_DAY), trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(at.get(Calendar.MINUTE), trigger.get(Calendar.MINUTE));
        // Once set, the submit row turns into the cancel button.
        assertEquals("Cancel Alarm", ((TextView) row(5).findViewById(R.id.alarmSubmitText)).getText().toString());

        passAlarmTime();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Integer division, so a stream maximum of 15 expects volume 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 30020 is the id the test expects for the episode at list position 2.
        assertEquals(30020, host.player.getPlaybackItem().getAssociatedItemId());
        assertTrue(host.player.isPlaying());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void notificationOpensAlarmPageAndCancelledAlarmDoesNotFire() {
        Calendar at = setAlarm(0);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(R.integer.libsyn_alarm_notification_id);
        // The notification's content intent is replayed into a new MainActivity, which must open
        // on the alarm page.
        Activity opened = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        idle();
        Fragment page = opened.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(page instanceof AlarmFragment);

        // Row 5 now cancels, since the alarm was set; that must remove both the scheduled alarm
        // and the notification.
        row(5).performClick();
        idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(nm).getNotification(R.integer.libsyn_alarm_notification_id));
        // a minute past the cancelled alarm's time (the looper runs every 500 ms progress tick meanwhile)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(at.getTimeInMillis() - System.currentTimeMillis() + 60_000));
        host.runServices();
        assertNull(host.player.getPlaybackItem());
    }

    @Test
    public void alarmWithoutTimeIsRefused() {
        // Submitting without touching the picker must show the alert and schedule nothing.
        row(5).performClick();
        idle();
        assertEquals("Please choose a time for the alarm.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("Set Alarm", ((TextView) row(5).findViewById(R.id.alarmSubmitText)).getText().toString());
    }
}
