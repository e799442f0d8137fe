/*
 * Describes the playlists list screen: it gives the list an options menu with an edit toggle and
 * an add action, shows a one-time tooltip tour on the toggle, creates a new playlist and opens its
 * editor, and asks for confirmation before deleting a playlist. Its state is carried through a
 * Parcel. writeToParcel and readFromParcel must keep the same field order: type, last selected id,
 * restoring flag, destination id. CREATOR rebuilds instances through the Parcel constructor.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.Date;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

import tv.wizzard.podcastapp.CatalogViews.PlaylistEditActivity;
import tv.wizzard.podcastapp.DB.Playlist;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.ListMainFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public class PlaylistsDescriptor extends LibsynListDescriptor {

    private static final String TAG = "PlaylistsDescriptor";

    public PlaylistsDescriptor() {
        super();
        // The no-argument constructor fixes the type to playlists; the Parcel constructor takes
        // the type from the parcel instead.
        mType = LibsynListDescriptor.TYPE_PLAYLISTS;
    }

    public PlaylistsDescriptor(Parcel in) {
        super();
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match readFromParcel exactly, since a Parcel is read back by
        // position. The boolean goes in as an int, 1 or 0.
        parcel.writeInt(mType);
        parcel.writeLong(mLastSelectedLibsynId);
        parcel.writeInt(mIsRestoring ? 1 : 0);
        parcel.writeLong(mDestId);
    }

    private void readFromParcel(Parcel in) {
        mType = in.readInt();
        mLastSelectedLibsynId = in.readLong();
        // Any nonzero int reads back as true, the reverse of the 1/0 written above.
        mIsRestoring = in.readInt() != 0;
        mDestId = in.readLong();
    }

    @Override
    public boolean hasOptionsMenu() {
        // True, so this list supplies its own menu through defineMenu and onOptionsItemSelected.
        return true;
    }

    @Override
    public void defineMenu(final Activity activity, Menu menu, MenuInflater inflater, final ListMainFragment.OnActionToggledListener listener) {

        inflater.inflate(R.menu.list_edit_and_add, menu);

        MenuItem toggleItem = menu.findItem(R.id.list_edit);

        ToggleButton toggle = (ToggleButton) toggleItem.getActionView().findViewById(R.id.list_toggle_playlist_edit);
        // Turning off state saving keeps the framework from restoring a saved checked state into
        // the toggle, which would fire the listener below and switch edit mode without a tap.
        toggle.setSaveEnabled(false);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Edit mode is switched first, then the list is refreshed, so its rows redraw for
                // the new mode.
                listener.onActionEditMode(isChecked);
                listener.onActionRefresh();
            }
        });

        // The flag is saved before the tour is built, so the tooltip appears at most once even if
        // the user never taps through it.
        if (! Utils.readBooleanPreference("LibsynPlaylistGuidePresented")) {
            Utils.saveBooleanPreference(true,"LibsynPlaylistGuidePresented");
            final TourGuide tourGuide = TourGuide.init(activity);
            ToolTip toolTip = new ToolTip().setTitle("Did you know?")
                .setBackgroundColor(activity.getResources().getColor(R.color.primary_dark))
                .setDescription("Clicking + will create a new playlist\nClicking Edit will allow playlist edit, reorder and deletion")
                .setGravity(Gravity.LEFT);

            // The overlay is transparent, and a tap anywhere on it dismisses the tour through
            // cleanUp.
            Overlay overlay = new Overlay()
                    .setBackgroundColor(Color.TRANSPARENT)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tourGuide.cleanUp();
                        }
                    });

            tourGuide.with(TourGuide.Technique.Click)
                    .motionType(TourGuide.MotionType.ClickOnly)
                    .setToolTip(toolTip)
                    .setOverlay(overlay)
                    .playOn(toggle);
        }

    }

    @Override
    public void onOptionsItemSelected(Activity activity, MenuItem item) {
        // Only the add item is handled here; any other item id is ignored.
        if (item.getItemId() == R.id.list_add) {
            Playlist playlist = new Playlist();
            playlist.setTimeStamp(new Date(System.currentTimeMillis()));
            // The new playlist includes items newer than one month before now. Calendar clamps the
            // day, so a playlist made on 31 March gets the last day of February.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -1);
            playlist.setIncludeNewerThan(c.getTime());
            playlist.setName("Untitled Playlist");
            playlist.setIncludeAudio(true);
            playlist.setIncludeVideo(true);
            playlist.setIncludePlayed(false);
            // The new playlist gets the next order value after the highest existing one, so it
            // follows every current playlist.
            playlist.setListOrder(PlaylistManager.get().queryMaxPlaylistOrder() + 1);
            // The id returned by the save is passed to the editor, so the editor opens the row
            // just stored.
            long id = PlaylistManager.get().updatePlaylist(playlist);
            // load PlaylistEditActivity
            Intent intent = new Intent(LibsynApp.getContext(), PlaylistEditActivity.class);
            intent.putExtra("tv.wizzard.android.playlist_id", id);
            activity.startActivity(intent);
        }
    }



    @Override
    public boolean isFiltered() {
        // Not filtered and not refreshable, so the list offers neither option.
        return false;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    /**
     * Deletion happens only when the user picks Yes. The broadcast carries the removed playlist's
     * id so that listeners for playlist updates can reload; No closes the dialog and changes
     * nothing.
     */
    public void requestItemRemove(Context context, final Playlist playlist) {
        new AlertDialog.Builder(context)
                .setTitle("Delete Playlist")
                .setMessage("Are you sure you want to delete \"" + playlist.getName() + "\" from Playlists?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        PlaylistManager.get().removePlaylist(playlist.getId());
                        Bundle bundle = new Bundle();
                        bundle.putLong("playlistId", playlist.getId());
                        new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.DB_PLAYLIST_UPDATED", bundle);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // do nothing
                    }
                })
                .show();
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }
    public static final Creator CREATOR = new Creator() {
        public PlaylistsDescriptor createFromParcel(Parcel in) {
            return new PlaylistsDescriptor(in);
        }

        public PlaylistsDescriptor[] newArray(int size) {
            return new PlaylistsDescriptor[size];
        }
    };
}
