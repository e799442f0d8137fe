/*
 * Checks Utils helpers against the Robolectric app context: where an Item's downloaded and bonus
 * files resolve under the save location, emptiness tests, preference defaults, RFC 822 parsing,
 * PeriodicHandler timing, and FadeAnimator visibility.
 */
package tv.wizzard.podcastapp.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.LibsynApp;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void downloadedItemFindsItsFilesUnderTheSaveLocation() {
        // With no save-location preference set, files resolve under the app's external files
        // directory.
        File root = LibsynApp.getContext().getExternalFilesDir(null);
        Item item = new Item(5);
        item.setUrl("http://h/media/Ep%201.mp3?x=1");
        // The bonus URL carries an old auth_token segment and a query; neither shows up in its
        // local name.
        item.setBonus("http://h/media/b%20cut.mp4/auth_token/OLD?x=1");
        item.setDownloaded("7001/5/Ep_1.mp3");
        Utils.saveStringPreference("T", "LibsynLoginToken");
        assertEquals(Uri.fromFile(new File(root, "7001/5/Ep_1.mp3")), item.getPlaybackUri());
        // "b%20cut.mp4" becomes "bonus_b_cut.mp4" in the same item folder as the main file.
        assertEquals(Uri.fromFile(new File(root, "7001/5/bonus_b_cut.mp4")), item.getBonusPlaybackUri());

        // the setting picks another root; the item's folder is made on demand
        File card = new File(root.getParentFile(), "card");
        // The preference moves the root to a sibling "card" folder, so later paths resolve there.
        Utils.saveStringPreference(card.getPath(), "libsynSaveLocation");
        item.setDownloaded(null);
        // With the downloaded path cleared, this check creates the 7001 folder under the new root.
        item.checkAlreadyDownloaded("7001");
        assertTrue(new File(card, "7001").isDirectory());
        assertEquals(new File(card, "7001/5"), Utils.getExternalDir("7001", "5", false));
        // The token segment is dropped and a "wallpaper_" prefix added: "w.png/auth_token/T" gives
        // "wallpaper_w.png".
        assertEquals("wallpaper_w.png", Utils.getFileNameFromUrl("http://h/w.png/auth_token/T", Utils.URL_TYPE.WALLPAPER));
        // The legacy name keeps percent escapes as they are and drops the query.
        assertEquals("Ep%201.mp3", Utils.getLegacyFileNameFromUrl(item.getUrl()));
    }

    @Test
    public void emptinessPreferencesAndDates() {
        // Only null and "" count as empty strings; a single space does not.
        assertTrue(Utils.empty((String) null) && Utils.empty("") && !Utils.empty(" "));
        assertTrue(Utils.empty(new ArrayList<String>()) && Utils.empty((Object) null) && !Utils.empty(Collections.singleton(1)));
        // For longs, both -1 and 0 count as empty.
        assertTrue(Utils.empty(-1L) && Utils.empty(0L) && !Utils.empty(1L));

        // Missing keys read as "", 0 and false, not null.
        assertEquals("", Utils.readStringPreference("missing"));
        assertEquals(0, Utils.readLongPreference("missing"));
        assertFalse(Utils.readBooleanPreference("missing"));
        Utils.saveLongPreference(7L, "k");
        Utils.saveIntPreference(3, "i");
        assertEquals(7L, Utils.readLongPreference("k"));
        assertEquals(3, Utils.readIntPreference("i"));

        // A leading space is tolerated; text that cannot be parsed yields null rather than an
        // exception.
        assertEquals(1717232400000L, Utils.parseRfc822DateString(" Sat, 01 Jun 2024 09:00:00 +0000").getTime());
        assertNull(Utils.parseRfc822DateString("yesterday"));
    }

    @Test
    public void periodicHandlerTicksUntilStoppedAndFadeHidesTheView() {
        final int[] ticks = { 0 };
        PeriodicHandler handler = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
            public void onPeriodicUpdate() {
                ticks[0]++;
            }
        });
        handler.startUpdates(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // With a 500 ms period, 1600 ms of fake time gives ticks at 500, 1000 and 1500, so 3; this
        // also shows startUpdates does not tick at once.
        assertEquals(3, ticks[0]);
        handler.stopUpdates();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two further seconds add no ticks once stopped.
        assertEquals(3, ticks[0]);

        View view = new View(LibsynApp.getContext());
        // The view is attached to an activity window so its animation can run.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        FadeAnimator fade = new FadeAnimator(LibsynApp.getContext(), view);
        fade.fadeOut();
        // A second fadeOut while the first is running must still leave the view INVISIBLE.
        fade.fadeOut();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, view.getVisibility());
        fade.fadeIn();
        // fadeIn makes the view VISIBLE at once, with no idling.
        assertEquals(View.VISIBLE, view.getVisibility());
        // Under Robolectric, isADMAvailable reports false.
        assertFalse(LibsynApp.isADMAvailable());
    }
}
