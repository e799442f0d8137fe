/*
 * Plays episodes through their pager pages and checks the player service that AppHost exposes as
 * host.player. Each test calls start first, which makes ShadowMediaPlayer report a fixed duration
 * for every stream and then launches the app. openEpisode and page fetch the pager's current
 * fragment view, while click and idle advance the main looper's fake clock so that posted work,
 * playback progress included, actually runs. tearDown stops the host after every test, even a
 * failed one.
 */
package tv.wizzard.podcastapp.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.SkipManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;
import tv.wizzard.podcastapp.Views.VideoFullscreenActivity;
import tv.wizzard.podcastapp.Widgets.SmartFragmentStatePagerAdapter;

/** Playing episodes from their pages: the player service, the now playing panel, saving and stepping. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
    private AppHost host;
    private Activity main;

    @After
    public void tearDown() {
        // host stays null if start never ran or failed before creating it.
        if (host != null) host.stop();
    }

    /** Starts the app with every stream lasting the given seconds. */
    private void start(File data, int seconds) throws Exception {
        // Each data source reports seconds * 1000 ms of duration and no preparation delay; 1200
        // gives a 1,200,000 ms stream, which is 20 minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        host = new AppHost(data);
        main = host.startApp();
    }

    /** Taps the episode row and returns the pager's page for it. */
    private View openEpisode(int row) {
        return page(AppHost.openEpisode(main, row));
    }

    /** The pager's current page. */
    private static View page(Activity pager) {
        // Idling first lets the pager attach its fragments before the current one is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager viewPager = pager.findViewById(R.id.itemPager);
        return ((SmartFragmentStatePagerAdapter) viewPager.getAdapter()).getRegisteredFragment(viewPager.getCurrentItem()).getView();
    }

    private void click(View view) {
        view.performClick();
        // idle(0) runs only work that is due now, not delayed posts.
        idle(0);
    }

    private void idle(int seconds) {
        // Moves the fake clock forward, running every post that falls due, so progress in seconds
        // grows by the same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void playFromTheEpisodeStartsThePlayerAndItsControlsActOnIt() throws Exception {
        start(AppHost.SAMPLE_DATA, 1200);
        View page = openEpisode(4);
        click(page.findViewById(R.id.playImageButton));
        host.runServices();
        idle(10);
        assertEquals("Sample Show 20 (audio)", shadowOf(shadowOf(host.player).getLastForegroundNotification()).getContentTitle());
        assertTrue(host.player.isPlaying());
        assertEquals(30020, host.player.getPlaybackItem().getAssociatedItemId());
        // Ten fake seconds after play started, progress reads 10, so getProgress counts whole
        // seconds.
        assertEquals(10, host.player.getProgress());
        assertEquals("Sample Show 20 (audio)", text(page.getRootView(), R.id.nowPlayingTitle));

        click(page.findViewById(R.id.skipAhead));
        assertEquals(10 + SkipManager.get().getAheadInterval(), host.player.getProgress());
        click(page.findViewById(R.id.skipBack));
        // For example, with an ahead of 30 and a back of 15 this is 10 + 30 - 15 = 25.
        assertEquals(10 + SkipManager.get().getAheadInterval() - SkipManager.get().getBackInterval(), host.player.getProgress());
        SeekBar seekBar = page.findViewById(R.id.itemSeekBar);
        // A drag, handed to the seek bar once it proves a drag, moves it through each point it crosses.
        SeekBar.OnSeekBarChangeListener seeker = shadowOf(seekBar).getOnSeekBarChangeListener();
        List<Integer> crossed = new ArrayList<>();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                crossed.add(progress);
                seeker.onProgressChanged(bar, progress, fromUser);
            }
            public void onStartTrackingTouch(SeekBar bar) { seeker.onStartTrackingTouch(bar); }
            public void onStopTrackingTouch(SeekBar bar) { seeker.onStopTrackingTouch(bar); }
        });
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event i sits at (1 + min(i, 11)) / 16 of the width and at i * 20 ms: down at 1/16,
            // moves from 2/16 to 12/16, up at 12/16, over 240 ms.
            MotionEvent event = MotionEvent.obtain(0, i * 20, action, seekBar.getWidth() * (1 + Math.min(i, 11)) / 16f, 1, 0);
            seekBar.dispatchTouchEvent(event);
            event.recycle(); // as the system does once an event is handled
        }
        assertTrue(crossed.toString(), crossed.get(0) < seekBar.getMax() / 10); // pressed a sixteenth along
        idle(0);
        // Ending the drag hands the bar's final position to the player.
        assertEquals(seekBar.getProgress(), host.player.getProgress());
        seekBar.setProgress(600);
        // The listener is called directly, as the end of a drag would call it, so the player seeks
        // to 600.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(600, host.player.getProgress());
        // A second tap on the same button pauses.
        click(page.findViewById(R.id.playImageButton));
        assertFalse(host.player.isPlaying());

        // The main screen's sliding panel shows the episode and plays and pauses it.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity again = mainScreen.get();
        idle(1);
        assertEquals("Sample Show 20 (audio)", text(again.getWindow().getDecorView(), R.id.nowPlayingTitle));
        click(again.findViewById(R.id.nowPlayingPlayButton));
        assertTrue(host.player.isPlaying());
        idle(5);
        // Resumed from 600, then five fake seconds later it reads 605.
        assertEquals(605, host.player.getProgress());
        // Turned, the main screen's panel still opens its controls.
        mainScreen.recreate();
        idle(1);
        AppHost.expandNowPlaying(mainScreen.get());
        assertEquals(View.VISIBLE, mainScreen.get().findViewById(R.id.nowPlayingControls).getVisibility());
    }

    @Test
    public void positionSurvivesARestartAndTheNextEpisodeFollowsAtTheEnd() throws Exception {
        start(AppHost.SAMPLE_DATA, 1200);
        View page = openEpisode(4);
        click(page.findViewById(R.id.playImageButton));
        host.runServices();
        SeekBar seekBar = page.findViewById(R.id.itemSeekBar);
        seekBar.setProgress(1100);
        // Seeks to 1100 s, 100 s before the 1200 s end, then pauses and tears down both the
        // service and the host.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        click(page.findViewById(R.id.playImageButton));
        host.player.onDestroy();
        host.stop();

        // A new process: the app reopens on the last played episode, which resumes where it was.
        LibsynApp.setNewBoot(true);
        host = new AppHost();
        Activity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent;
        do {
            intent = shadowOf(restarted).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(ItemPagerActivity.class.getName()));
        page = page(Robolectric.buildActivity(ItemPagerActivity.class, intent).setup().get());
        // 1100 s is 18 min 20 s, shown as "18:20" before play resumes.
        assertEquals("18:20", text(page, R.id.itemElapsed));
        click(page.findViewById(R.id.playImageButton));
        host.runServices();
        assertEquals(1100, host.player.getProgress());

        // The 100 s left plus one more pass the stream's end, after which the player has moved on
        // to item 30019 and is playing it.
        idle(101);
        assertEquals(30019, host.player.getPlaybackItem().getAssociatedItemId());
        assertTrue(host.player.isPlaying());
    }

    @Test
    public void aVideoGoesFullscreenWhichClosesWhenPlaybackMovesOn() throws Exception {
        start(AppHost.SAMPLE_DATA, 1200);
        View page = openEpisode(5);
        click(page.findViewById(R.id.playImageButton));
        host.runServices();
        click(page.findViewById(R.id.fullscreenButton));
        // The page's context is the pager activity, which is the one that starts the fullscreen
        // activity.
        Intent intent = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertEquals(VideoFullscreenActivity.class.getName(), intent.getComponent().getClassName());
        Activity fullscreen = Robolectric.buildActivity(VideoFullscreenActivity.class, intent).setup().get();
        idle(1);
        assertTrue(host.player.isPlaying());
        assertEquals(30019, host.player.getPlaybackItem().getAssociatedItemId());

        click(fullscreen.findViewById(R.id.mediaNext));
        assertEquals(30016, host.player.getPlaybackItem().getAssociatedItemId());
        // Moving to the next item finishes the fullscreen activity.
        assertTrue(fullscreen.isFinishing());
    }

    @Test
    public void anEpisodeWithoutAMediaUrlOrLockedDoesNotStartThePlayer() throws Exception {
        // Gives item 30020 an audio role whose content_url is empty.
        start(AppHost.sampleData("\"item_id\": 30020,",
                "\"item_id\": 30020, \"roles\": [{\"content_url\": \"\", \"file_class\": \"audio\"}],"), 1200);
        // Row 4 is the item with the emptied URL, and row 0 covers the locked case the test name
        // speaks of.
        for (int row : new int[] {4, 0}) {
            click(openEpisode(row).findViewById(R.id.playImageButton));
            host.runServices();
            // With no foreground notification and no playback item, the service never began
            // playing either episode.
            assertNull(shadowOf(host.player).getLastForegroundNotification());
            assertNull(host.player.getPlaybackItem());
        }
    }
}
