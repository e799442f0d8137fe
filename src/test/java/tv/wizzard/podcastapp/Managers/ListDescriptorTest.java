/*
 * Checks the restart path for the list last played from: a ListDescriptor saved as Gson JSON
 * together with an item id in preferences must come back, on the next boot of MainActivity, as a
 * parcelled extra on an ItemPagerActivity intent. The intent is written to and read from a Parcel,
 * so the extra is rebuilt by ListDescriptor's Parcelable code. Gson JSON of both objects is then
 * compared, after setting on the saved copy the two fields the restore adds.
 */
package tv.wizzard.podcastapp.Managers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.wizzard.podcastapp.AppHost;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.ItemPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class ListDescriptorTest {

    /** The list last played from, saved as Gson, comes back at the next start as a parcelled extra. */
    @Test
    public void lastPlayedListIsRestoredAtStart() throws Exception {
        AppHost host = new AppHost();
        try {
            // A first launch and sync run before the preferences are written, so the next start
            // finds episode data to restore against.
            Robolectric.buildActivity(MainActivity.class).setup();
            host.runServices();

            ListDescriptor played = new ListDescriptor(ListDescriptor.TYPE_EPISODES, 1001);
            played.setScope("Audio");
            played.setSearchText("Sample");
            played.setDrawerSelectedIdx(2);
            played.setItemCategoryId(4);
            played.setIsStar(true);
            played.setIsDownload(true);
            played.setIncludeNewerThan(1234L);
            played.setIsPlayed(false);
            played.setIncludeVideo(false);
            played.setIncludePremium(false);
            Gson gson = new Gson();
            Utils.saveStringPreference(gson.toJson(played), "LibsynLastPlayedDescriptor");
            // The keys are the ones the app reads at start; 30020 becomes the restored list's
            // selected item.
            Utils.saveLongPreference(30020, "LibsynLastPlayedItemId");

            LibsynApp.setNewBoot(true); // the next start of the process
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent detail;
            do {
                detail = shadowOf(host.app).getNextStartedActivity();
            } while (!detail.getComponent().getClassName().equals(ItemPagerActivity.class.getName()));
            Parcel parcel = Parcel.obtain();
            detail.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // Round-tripping through the Parcel makes the extra get unmarshalled from bytes rather
            // than handed back as the same in-memory object.
            detail = Intent.CREATOR.createFromParcel(parcel);
            // Without this class loader, unparcelling the bundle could not find ListDescriptor's
            // CREATOR.
            detail.setExtrasClassLoader(ListDescriptor.class.getClassLoader());
            parcel.recycle();

            ListDescriptor restored = detail.getParcelableExtra("tv.wizzard.podcastapp.list_descriptor");
            played.setRestoring(true);
            // The restore marks the descriptor as restoring and sets its selected item from the
            // saved id, so these are set on the original before comparing.
            played.setLastSelectedLibsynId(30020);
            assertEquals(gson.toJson(played), gson.toJson(restored));
            // the item's place in the list: the audio episodes titled "Sample", newest first
            assertEquals(1, detail.getIntExtra("tv.wizzard.podcastapp.list_position", -1));
        } finally {
            host.stop();
        }
    }
}
