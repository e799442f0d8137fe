/*
 * Edits one stored playlist. The playlist id arrives as an intent extra, and the matching Playlist
 * from PlaylistManager fills the name field and check boxes in onCreate. The newer-than date is
 * written to the playlist object as soon as it is picked in a date dialog. The other fields are
 * copied back only in onPause. onPause then saves the playlist, passes it to the database helper's
 * determinePlaylist, and broadcasts its id as DB_PLAYLIST_UPDATED.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;
import java.util.Calendar;

import tv.wizzard.podcastapp.DB.Playlist;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.MainViews.LibsynActionBarActivity;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

/**
 * Edits one user playlist: name, included media types, starred / downloaded only, played, and
 * the newer-than date. The playlist is saved and rebuilt when the screen is left.
 */
public class PlaylistEditActivity extends LibsynActionBarActivity {
    /**
     * Intent extra key for the playlist id. A missing extra reads as 0.
     */
    public static final String EXTRA_PLAYLIST_ID = "tv.wizzard.android.playlist_id";

    /**
     * Shared by onCreate, the date dialog and onPause. It stays null when no playlist matched, and
     * onPause uses that to skip saving.
     */
    private Playlist mPlaylist;
    private EditText mName;
    private CheckBox mAudio;
    private CheckBox mVideo;
    private CheckBox mStarred;
    private CheckBox mDownloaded;
    private CheckBox mPlayed;
    private Button mNewerThan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_edit);
        setTitle("Edit Playlist");

        // An intent without the extra asks for playlist 0.
        mPlaylist = PlaylistManager.get().getPlaylist(getIntent().getLongExtra(EXTRA_PLAYLIST_ID, 0));
        // Without a playlist there is nothing to edit, so the activity closes before any view is
        // looked up or filled.
        if (mPlaylist == null) {
            finish();
            return;
        }

        mName = (EditText) findViewById(R.id.playlistName);
        mAudio = (CheckBox) findViewById(R.id.playlistAudio);
        mVideo = (CheckBox) findViewById(R.id.playlistVideo);
        mStarred = (CheckBox) findViewById(R.id.playlistStarred);
        mDownloaded = (CheckBox) findViewById(R.id.playlistDownloaded);
        mPlayed = (CheckBox) findViewById(R.id.playlistPlayed);
        mNewerThan = (Button) findViewById(R.id.playlistNewerThan);

        // The widgets show the stored values. Only the newer-than date lives on mPlaylist while
        // editing; the name and check boxes are read back in onPause.
        mName.setText(mPlaylist.getName());
        mAudio.setChecked(mPlaylist.isIncludeAudio());
        mVideo.setChecked(mPlaylist.isIncludeVideo());
        mStarred.setChecked(mPlaylist.getIncludeStarredOnly());
        mDownloaded.setChecked(mPlaylist.getIncludeDownloadedOnly());
        mPlayed.setChecked(mPlaylist.isIncludePlayed());
        // The date is shown as button text, not a widget state, so it is rendered here and again
        // after each dialog change.
        showNewerThan();

        mNewerThan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickNewerThan();
            }
        });
    }

    private void showNewerThan() {
        // A null date means no limit and shows "Any date". Otherwise it shows the locale's short
        // date form.
        if (mPlaylist.getIncludeNewerThan() == null)
            mNewerThan.setText("Any date");
        else
            mNewerThan.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(mPlaylist.getIncludeNewerThan()));
    }

    /**
     * Picks the day episodes must be newer than; "Any date" clears it.
     */
    private void pickNewerThan() {
        // The dialog opens on the stored date when there is one, otherwise on today.
        final Calendar c = Calendar.getInstance();
        if (mPlaylist.getIncludeNewerThan() != null)
            c.setTime(mPlaylist.getIncludeNewerThan());
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker's month is zero-based, as Calendar expects, so it passes through
                // unchanged. Hours, minutes and seconds are set to 0, so the limit starts at local
                // midnight of the chosen day.
                c.set(year, month, dayOfMonth, 0, 0, 0);
                mPlaylist.setIncludeNewerThan(c.getTime());
                showNewerThan();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The neutral button sets the date back to null, which removes the limit.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Any date", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                mPlaylist.setIncludeNewerThan(null);
                showNewerThan();
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing was loaded, so there is nothing to save.
        if (mPlaylist == null)
            return;
        // Text and check box states go into the playlist here, so edits reach it only when the
        // screen pauses.
        mPlaylist.setName(mName.getText().toString());
        mPlaylist.setIncludeAudio(mAudio.isChecked());
        mPlaylist.setIncludeVideo(mVideo.isChecked());
        mPlaylist.setIncludeStarredOnly(mStarred.isChecked());
        mPlaylist.setIncludeDownloadedOnly(mDownloaded.isChecked());
        mPlaylist.setIncludePlayed(mPlayed.isChecked());
        // The playlist is saved first. The same object is then handed to determinePlaylist.
        PlaylistManager.get().updatePlaylist(mPlaylist);
        PodcastAppDatabaseHelper.get().determinePlaylist(mPlaylist);

        // Receivers get the edited playlist's id under "playlistId".
        Bundle bundle = new Bundle();
        bundle.putLong("playlistId", mPlaylist.getId());
        new LibsynBroadcast(this).sendBroadcast("tv.wizzard.podcastapp.DB_PLAYLIST_UPDATED", bundle);
    }
}
