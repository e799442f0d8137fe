/*
 * Drives the catalog app through AppHost in Robolectric and checks two pages against episodes that
 * BackendService fetches for the given destination ids: the playlists page and the settings page's
 * mark-played action. The first test builds two playlists through PlaylistEditActivity and opens
 * one in CatalogMainActivity. It then removes an episode, waits for the playlist rebuild
 * broadcast, and reorders and deletes playlists in edit mode. The second test marks episodes
 * played up to a picked date across two fetched shows. Both store the started activity in the main
 * field, which every helper reads, so a test must set it before calling any of them.
 */
package tv.wizzard.podcastapp.MainViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.wizzard.podcastapp.AppHost.idle;
import static tv.wizzard.podcastapp.AppHost.tapSetting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.CatalogViews.PlaylistEditActivity;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * The catalog app's playlists page: add and edit a playlist, open it, reorder, delete, remove an episode;
 * and its settings page marking the episodes of every stored show played.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsCatalogTest {
    private MainActivity main;

    @Test
    public void audioPlaylistNewerThanDateThenReorderDeleteAndRemoveEpisode() throws Exception {
        // Runs AsyncTask work at once on the calling thread, so playlist and episode loads finish
        // inside the idle() calls that follow instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppHost host = new AppHost();
        try {
            main = host.startApp();
            // Tech Talk Video's episodes, fetched as its catalog tile does.
            main.startService(new Intent(main, BackendService.class).putExtra(BackendService.EXTRA_DEST_ID, 1003L));
            host.runServices();
            AppHost.openDrawerEntry(main, R.string.title_playlist_view);
            main.invalidateOptionsMenu();
            idle();
            // The one-time guide over the edit toggle.
            assertTrue(Utils.readBooleanPreference("LibsynPlaylistGuidePresented"));

            // add() leaves the edit screen open, so its name, video box and date are set on the
            // live activity before it is torn down.
            ActivityController<PlaylistEditActivity> edit = add();
            ((TextView) edit.get().findViewById(R.id.playlistName)).setText("Audio");
            ((CheckBox) edit.get().findViewById(R.id.playlistVideo)).setChecked(false);
            edit.get().findViewById(R.id.playlistNewerThan).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from zero, so 4 is May, which matches the date filter the
            // episode check below relies on.
            picker.updateDate(2024, 4, 20);
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            idle();
            // The playlist is read back only after the edit screen has gone through pause, stop
            // and destroy; the second add() is torn down untouched, so it shows under the default
            // title.
            edit.pause().stop().destroy();
            idle();
            add().pause().stop().destroy();
            idle();
            assertEquals(List.of("Audio", "Untitled Playlist"), rows(R.id.rowTitle));
            // Only the first row's detail is checked: the audio-only, date-limited playlist holds
            // two of the fetched episodes.
            assertEquals("2 Episodes", rows(R.id.rowDetail).get(0));

            // The playlist lists its episodes in CatalogMainActivity: audio only, newer than May 20.
            ListView playlists = main.findViewById(R.id.elemList);
            // The click passes no view. The list's listener starts an activity, which Robolectric
            // records instead of launching, so the next lines pick up that intent and build the
            // activity by hand.
            playlists.performItemClick(null, 0, 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            CatalogMainActivity episodes = Robolectric.buildActivity(CatalogMainActivity.class, intent).setup().get();
            idle();
            ListView list = episodes.findViewById(R.id.elemList);
            assertEquals(List.of("Tech Talk 5 (audio)", "Tech Talk 3 (audio)"), titles(list));

            // Removing an episode keeps it out, also after the playlists are rebuilt.
            int broadcasts = rebuilds();
            // The broadcast count is taken before the long-click on the first row, Tech Talk 5, so
            // the wait below can spot the one broadcast the delayed rebuild sends.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            clickYes();
            // Polls up to 100 times at 100 ms, about ten seconds, until the count grows; reading
            // the list earlier could catch it before the rebuild.
            for (int i = 0; i < 100 && rebuilds() == broadcasts; i++) Thread.sleep(100);
            idle();
            assertEquals(List.of("Tech Talk 3 (audio)"), titles(list));

            // Edit mode: move the second playlist up, then delete it.
            ((ToggleButton) shadowOf(main).getOptionsMenu().findItem(R.id.list_edit).getActionView()
                    .findViewById(R.id.list_toggle_playlist_edit)).setChecked(true);
            idle();
            // The edit toggle lives in the options menu item's action view, so it was switched
            // there. After the move, Untitled Playlist is first, so row(0) in the delete step
            // targets it and Audio remains.
            row(1).findViewById(R.id.rowUp).performClick();
            idle();
            assertEquals(List.of("Untitled Playlist", "Audio"), rows(R.id.rowTitle));
            row(0).findViewById(R.id.rowDelete).performClick();
            clickYes();
            assertEquals(List.of("Audio"), rows(R.id.rowTitle));
        } finally {
            // Runs even when an assertion throws.
            host.stop();
        }
    }

    @Test
    public void markPlayedFromSettingsMarksEveryStoredShowUpToTheDate() throws Exception {
        AppHost host = new AppHost();
        try {
            main = host.startApp();
            // The Sample Show's and Tech Talk Video's episodes, fetched as their catalog tiles do.
            for (long destId : new long[] { 1001, 1003 }) {
                main.startService(new Intent(main, BackendService.class).putExtra(BackendService.EXTRA_DEST_ID, destId));
            }
            host.runServices();
            AppHost.openDrawerEntry(main, R.string.title_settings_view);
            tapSetting(main, "Mark Episodes Played", 0);
            tapSetting(main, "Released up to", 0);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2024, 4, 21);
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            idle();
            main.findViewById(R.id.markPlayedButton).performClick();
            idle();
            // Episodes 30001 to 30024 must be played exactly up to 30018, which is 18 of them, and
            // 32001 to 32006 up to 32002, two more; the dialog below reports their sum, 20.
            for (long id = 30001; id <= 30024; id++) assertEquals("episode " + id, id <= 30018, ItemManager.get().getItem(id).isPlayed());
            for (long id = 32001; id <= 32006; id++) assertEquals("episode " + id, id <= 32002, ItemManager.get().getItem(id).isPlayed());
            assertEquals("20 episodes marked as played.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            host.stop();
        }
    }

    /** Playlist updates broadcast so far; PlaylistManager's delayed rebuild sends one. */
    private int rebuilds() {
        // Scans every broadcast the application has recorded since the test began, so the count
        // only grows and callers compare it with an earlier value.
        int count = 0;
        for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents()) {
            if (i.getAction().equals("tv.wizzard.podcastapp.DB_PLAYLIST_UPDATED")) count++;
        }
        return count;
    }

    /**
     * Robolectric records the intent started by the add menu item, which must name
     * PlaylistEditActivity, and setup() takes the built activity through create, start and resume.
     * isFinishing being false shows the activity did not close itself during start-up. The caller
     * owns the controller and must tear it down.
     */
    private ActivityController<PlaylistEditActivity> add() {
        shadowOf(main).clickMenuItem(R.id.list_add);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaylistEditActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlaylistEditActivity> edit = Robolectric.buildActivity(PlaylistEditActivity.class, intent).setup();
        assertFalse(edit.get().isFinishing());
        return edit;
    }

    /**
     * Builds a fresh row view from the adapter with nothing to recycle, so each call reflects the
     * adapter's current data and its buttons act on that data.
     */
    private View row(int position) {
        ListView list = main.findViewById(R.id.elemList);
        return list.getAdapter().getView(position, null, list);
    }

    private List<String> rows(int id) {
        // Idles first so pending main-looper updates reach the adapter before its rows are read.
        idle();
        List<String> texts = new ArrayList<>();
        ListView list = main.findViewById(R.id.elemList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.add(((TextView) row(i).findViewById(id)).getText().toString());
        return texts;
    }

    /**
     * Reads the episode rows' itemTitle text in adapter order; unlike rows() it does not idle
     * first, so callers idle before calling it.
     */
    private static List<String> titles(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemTitle)).getText().toString());
        }
        return texts;
    }

    /**
     * Presses the positive button of the most recent alert dialog, then idles so the confirmed
     * action's effects are visible to the next assertion.
     */
    private void clickYes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
