/*
 * Runs podcast playback as a started and bound service around a single MediaPlayer, with mState
 * (idle, preparing, playing, paused) and mPrepared tracking how far that player has got. Screens
 * call the play, pause, seek, step and sleep-timer methods through LocalBinder, while the alarm
 * and the notification's Play/Pause and Snooze buttons come back in through onStartCommand.
 * Loading goes through startItem, which prepares asynchronously; onPrepared then seeks to the
 * saved position and starts only if the state is still preparing. While an item is loaded, its
 * position is written to ItemManager every five seconds and on pause, seek, completion and
 * release, and its playing flag and last-played preferences are kept in step.
 */
package tv.wizzard.podcastapp.Player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.gson.GsonBuilder;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Plays one PlaybackItem at a time through MediaPlayer on STREAM_MUSIC, in the foreground while an
 * item is loaded. Started with ACTION_PLAY (the alarm) and bound through LocalBinder (the screens).
 * Durations and positions are in seconds.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "MediaPlayerService";

    public static final String ACTION_PLAY = "tv.wizzard.podcastapp.PLAY";
    private static final String ACTION_TOGGLE = "tv.wizzard.podcastapp.TOGGLE";
    private static final String ACTION_SNOOZE = "tv.wizzard.podcastapp.SNOOZE";
    private static final String CHANNEL_ID = "libsyn_playback";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Nine minutes, 9 × 60000 = 540000 ms, the delay before a snoozed alarm resumes.
     */
    private static final long SNOOZE_MS = 9 * DateUtils.MINUTE_IN_MILLIS;

    /**
     * PREPARING also covers a play request made before onPrepared, and PAUSED a pause made before
     * it.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler();
    private MediaPlayer mMediaPlayer;
    /**
     * True only between onPrepared and releasePlayer or an error; duration, progress, seeking and
     * progress saving all wait for it.
     */
    private boolean mPrepared;
    private int mState = STATE_IDLE;
    private PlaybackItem mPlaybackItem;
    /**
     * The last surface a video screen handed over, applied again to each new MediaPlayer in
     * startItem.
     */
    private SurfaceHolder mDisplay;
    /**
     * Whether the notification shows a Snooze action; startItem resets it for every new item.
     */
    private boolean mSnooze;
    /**
     * The index last passed to setSleepTimer, reported back to the screens.
     */
    private int mSleepSelection;
    /**
     * Set when the chosen sleep entry is negative, so onCompletion stops instead of stepping to
     * the next item.
     */
    private boolean mStopAtEnd;
    private PeriodicHandler mProgressSaver;

    /**
     * Fires when a timed sleep selection runs out; it puts the shown selection back to index 0 and
     * stops playback.
     */
    private final Runnable mSleepRunnable = new Runnable() {
        @Override
        public void run() {
            mSleepSelection = 0;
            stop();
        }
    };

    /**
     * Resumes a snoozed alarm only if nothing changed it meanwhile: play removes this callback,
     * and any state other than paused means playback was already changed.
     */
    private final Runnable mSnoozeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_PAUSED)
                play(mPlaybackItem);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service; startItem starts it at five-second intervals and releasePlayer
        // stops it.
        mProgressSaver = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
            @Override
            public void onPeriodicUpdate() {
                saveProgress();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The startService call in startItem sends no action, so it falls through every branch and
        // only keeps the service started.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            // startForegroundService needs startForeground soon, whatever the extras hold.
            startForeground(NOTIFICATION_ID, buildNotification());
            // A missing item id reads 0, which savesProgress treats as an item whose position is
            // not tracked.
            Uri uri = intent.getParcelableExtra("libsyn_playbackitem_uri");
            if (uri != null) {
                long destId = intent.getLongExtra("libsyn_playbackitem_destid", 0);
                // play goes through startItem, which clears mSnooze, so the snooze extra has to be
                // read after this call and not before.
                play(new PlaybackItem(PlaybackItem.TYPE_ITEM, uri,
                        intent.getLongExtra("libsyn_playbackitem_itemid", 0), true,
                        intent.getStringExtra("libsyn_playbackitem_show_title"),
                        intent.getStringExtra("libsyn_playbackitem_item_title"),
                        intent.getStringExtra("libsyn_playbackitem_item_imageurl"),
                        new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES, destId)));
                // An alarm with snooze gets a Snooze action that pauses for nine minutes.
                mSnooze = intent.getBooleanExtra("libsyn_playback_snooze", false);
                updateNotification();
            }
            // With no uri and nothing already loaded, the notification started above has nothing
            // to show, so the service stops.
            if (mPlaybackItem == null)
                stop();
        } else if (ACTION_TOGGLE.equals(action)) {
            // play ignores a null item, so toggling with nothing loaded does nothing.
            if (isPlaying())
                pause();
            else
                play(mPlaybackItem);
        } else if (ACTION_SNOOZE.equals(action)) {
            // pause saves the position; the snooze runnable later resumes only if the state is
            // still paused.
            pause();
            mHandler.postDelayed(mSnoozeRunnable, SNOOZE_MS);
        }
        // The system does not recreate the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops pending sleep and snooze callbacks so neither runs against a released player.
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }

    //
    // Public interface used by the screens
    //

    public PlaybackItem getPlaybackItem() {
        return mPlaybackItem;
    }

    /**
     * Plays the item: resumes it when it is the one loaded, else loads it from its saved position.
     * An item without a uri is ignored.
     */
    public void play(PlaybackItem item) {
        if (item == null || item.getUri() == null || Utils.empty(item.getUri().toString()))
            return;
        // Any explicit play cancels a pending snooze resume.
        mHandler.removeCallbacks(mSnoozeRunnable);
        // Same item and not idle: paused and prepared resumes at once, paused but unprepared goes
        // back to preparing so onPrepared starts it, and playing or preparing is left as it is.
        if (item.equals(mPlaybackItem) && mState != STATE_IDLE) {
            if (mState == STATE_PAUSED) {
                if (mPrepared) {
                    mMediaPlayer.start();
                    mState = STATE_PLAYING;
                } else {
                    mState = STATE_PREPARING;
                }
                updateNotification();
            }
            return;
        }
        // A different item, or the same one after a release, is loaded afresh.
        startItem(item);
    }

    public void pause() {
        // Pausing while preparing only changes mState, so onPrepared will seek but not start; when
        // idle or already paused nothing happens.
        if (mState == STATE_PLAYING)
            mMediaPlayer.pause();
        else if (mState != STATE_PREPARING)
            return;
        mState = STATE_PAUSED;
        saveProgress();
        updateNotification();
    }

    /**
     * Saves the position, unloads the item and leaves the foreground.
     */
    public void stop() {
        // releasePlayer saves the position and clears the playing flag while mPlaybackItem still
        // names the item, so it has to run before the item is dropped.
        mHandler.removeCallbacks(mSnoozeRunnable);
        releasePlayer();
        mPlaybackItem = null;
        // Removes the notification too; stopSelf ends the service only once no screen is still
        // bound.
        stopForeground(true);
        stopSelf();
    }

    public boolean next() {
        return step(false);
    }

    public boolean previous() {
        return step(true);
    }

    /**
     * Playing or about to play (preparing), as the play buttons show it.
     */
    public boolean isPlaying() {
        return mState == STATE_PLAYING || mState == STATE_PREPARING;
    }

    public boolean isPlaying(PlaybackItem item) {
        return isPlaying() && item != null && item.equals(mPlaybackItem);
    }

    /**
     * True when this item is loaded and ready to seek, playing or paused.
     */
    public boolean isPlayingOrPaused(PlaybackItem item) {
        return mPrepared && (mState == STATE_PLAYING || mState == STATE_PAUSED)
                && item != null && item.equals(mPlaybackItem);
    }

    public int getDuration() {
        // MediaPlayer can report a negative duration when it knows none, which is shown as 0.
        return mPrepared ? Math.max(0, mMediaPlayer.getDuration() / 1000) : 0;
    }

    public int getProgress() {
        // Truncated to whole seconds: 65999 ms reads 65.
        return mPrepared ? mMediaPlayer.getCurrentPosition() / 1000 : 0;
    }

    /**
     * Seeks to a position in seconds, or by that many seconds when relative (skip buttons).
     */
    public void seekTo(int seconds, boolean relative) {
        if (!mPrepared)
            return;
        // Example: at 10 s with a 30 s back skip the target is -20, clamped to 0; with a duration
        // of 0 every target clamps to 0.
        int position = relative ? getProgress() + seconds : seconds;
        position = Math.max(0, Math.min(position, getDuration()));
        mMediaPlayer.seekTo(position * 1000);
        // Saved at once so the stored position follows the seek without waiting for the
        // five-second saver.
        saveProgress();
    }

    /**
     * Video screens hand over their surface here, and null when it goes away.
     */
    public void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
        if (mMediaPlayer != null) {
            // A new player gets the surface in startItem; this call only covers the current one.
            mMediaPlayer.setDisplay(holder);
            // Keeps the screen on only while a surface is attached.
            mMediaPlayer.setScreenOnWhilePlaying(holder != null);
        }
    }

    /**
     * Detaches the surface only if it is still the one in use, not one a newer screen set since.
     */
    public void clearDisplay(SurfaceHolder holder) {
        if (holder == mDisplay)
            setDisplay(null);
    }

    /**
     * Takes an index into R.array.sleep_timer_options; R.array.sleep_timer_minutes gives its
     * minutes, 0 for off and -1 for the end of the episode.
     */
    public void setSleepTimer(int selection) {
        mSleepSelection = selection;
        // Any earlier countdown is cancelled first, so only the latest choice counts.
        mHandler.removeCallbacks(mSleepRunnable);
        // Example: if the chosen entry holds 15, the runnable is posted 15 × 60000 = 900000 ms
        // ahead; an entry of 0 posts nothing and leaves mStopAtEnd false.
        int minutes = getResources().getIntArray(R.array.sleep_timer_minutes)[selection];
        mStopAtEnd = minutes < 0;
        if (minutes > 0)
            mHandler.postDelayed(mSleepRunnable, minutes * DateUtils.MINUTE_IN_MILLIS);
    }

    public int getSleepTimerSelection() {
        return mSleepSelection;
    }

    //
    // MediaPlayer callbacks
    //

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (savesProgress(mPlaybackItem)) {
            // Resume where the episode was left, unless it was listened to the end.
            Item item = ItemManager.get().getItem(mPlaybackItem.getAssociatedItemId());
            // Example: in an 1800 s episode a saved 600 s seeks to 600000 ms, while a saved 1790 s
            // fails 1790 < 1770 and starts from the beginning.
            if (item != null && item.getLastPlayed() > 0 && item.getLastPlayed() < getDuration() - 30)
                mp.seekTo(item.getLastPlayed() * 1000);
        }
        // Only a state that is still preparing starts playback; a pause made during preparation
        // leaves the player loaded and paused.
        if (mState == STATE_PREPARING) {
            mp.start();
            mState = STATE_PLAYING;
            updateNotification();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Saved before stop or next, both of which release this player.
        saveProgress();
        if (mStopAtEnd) {
            // Puts the timer selection back to index 0 before stopping.
            setSleepTimer(0);
            stop();
        } else if (!next()) {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Playback error " + what + "/" + extra + " for " + mPlaybackItem.getUri());
        // Cleared before stop so releasePlayer does not read a position from the failed player.
        mPrepared = false;
        stop();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    //
    // Internals
    //

    private void startItem(PlaybackItem item) {
        // Saves and unflags the previous item before mPlaybackItem is replaced.
        releasePlayer();
        mPlaybackItem = item;
        mSnooze = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Holds a partial wake lock while playing, which needs the WAKE_LOCK permission.
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        if (mDisplay != null)
            setDisplay(mDisplay);
        try {
            mMediaPlayer.setDataSource(getApplicationContext(), item.getUri());
            // Preparation goes on in the background and ends in onPrepared or onError.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad uri or source fails here before mState is set, and stop unloads the item.
            Log.e(TAG, "Cannot play " + item.getUri(), e);
            stop();
            return;
        }
        mState = STATE_PREPARING;

        // Keep running when the screens unbind, in the foreground.
        startService(new Intent(this, MediaPlayerService.class));
        startForeground(NOTIFICATION_ID, buildNotification());
        // Progress is saved every 5000 ms from here until releasePlayer.
        mProgressSaver.startUpdates(5000);

        markPlaying(item, true);
        // The list descriptor is stored as JSON next to the item id, and only for items whose
        // progress is tracked.
        if (savesProgress(item) && item.getListDescriptor() != null) {
            Utils.saveStringPreference(new GsonBuilder().create().toJson(item.getListDescriptor()),
                    "LibsynLastPlayedDescriptor");
            Utils.saveLongPreference(item.getAssociatedItemId(), "LibsynLastPlayedItemId");
        }

        // Every new item, tracked or not, is announced with its associated id.
        Bundle playthrough = new Bundle();
        playthrough.putLong("playthroughItemId", item.getAssociatedItemId());
        new LibsynBroadcast(this).sendBroadcast("tv.wizzard.podcastapp.PLAYTHROUGH", playthrough);
    }

    private void releasePlayer() {
        // With no player there is nothing to release, so stop and onDestroy can run again without
        // effect.
        if (mMediaPlayer == null)
            return;
        // Order matters: the position can only be read while the player exists and mPrepared is
        // still true.
        saveProgress();
        mProgressSaver.stopUpdates();
        markPlaying(mPlaybackItem, false);
        mMediaPlayer.release();
        mMediaPlayer = null;
        mPrepared = false;
        mState = STATE_IDLE;
    }

    /**
     * Steps to the nearest playable item of the list: older (next) or newer (previous).
     */
    private boolean step(boolean doNewest) {
        // No step without a loaded item or when the item came with no list to walk.
        if (mPlaybackItem == null || mPlaybackItem.getListDescriptor() == null)
            return false;
        ListDescriptor ld = mPlaybackItem.getListDescriptor();
        ItemDatabase.ItemCursor c = ItemManager.get().queryNextItems(ld, mPlaybackItem.getAssociatedItemId(), doNewest);
        Item item = null;
        // Walks the cursor in ItemManager's order and takes the first audio or video item that is
        // not locked, passing over other file classes.
        while (item == null && c.moveToNext()) {
            Item candidate = c.getItem();
            String fileClass = candidate.getFileClass();
            if (("audio".equals(fileClass) || "video".equals(fileClass)) && !candidate.locked())
                item = candidate;
        }
        // Closed before play, which only needs the chosen Item.
        c.close();
        if (item == null)
            return false;
        Show show = ShowManager.get().getShow(item.getDestId());
        // The boolean passed is true only for audio, and the same list descriptor is kept so later
        // steps walk the same list.
        play(new PlaybackItem(PlaybackItem.TYPE_ITEM, item.getPlaybackUri(), item.getItemId(),
                "audio".equals(item.getFileClass()), show != null ? show.getTitle() : "",
                item.getTitle(), item.getThumb(), ld));
        return true;
    }

    private boolean savesProgress(PlaybackItem item) {
        // Bonus items and items without a positive id are not tracked, so their position, playing
        // flag and last-played preferences are left alone.
        return item != null && item.getType() != PlaybackItem.TYPE_BONUS && item.getAssociatedItemId() > 0;
    }

    private void saveProgress() {
        // Needs a prepared player, since the position comes from MediaPlayer.
        if (mPrepared && savesProgress(mPlaybackItem))
            ItemManager.get().updateProgressField(mPlaybackItem.getAssociatedItemId(), getProgress());
    }

    /**
     * Sets the item's playing flag; starting an item also marks it played.
     */
    private void markPlaying(PlaybackItem playbackItem, boolean playing) {
        if (!savesProgress(playbackItem))
            return;
        Item item = ItemManager.get().getItem(playbackItem.getAssociatedItemId());
        if (item == null)
            return;
        item.setIsPlaying(playing);
        if (playing)
            item.setPlayed(true);
        ItemManager.get().updateItem(item);

        Bundle args = new Bundle();
        args.putLong("itemId", item.getItemId());
        // The broadcast carries the item id so other screens can reload that item.
        new LibsynBroadcast(this).sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED", args);
    }

    private void updateNotification() {
        // With nothing loaded no notification is posted, so one removed by stop is not brought
        // back.
        if (mPlaybackItem != null)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
    }

    private Notification buildNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel that already exists does nothing, so this can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));

        // Opens the app as the launcher does, with the main action and launcher category.
        Intent open = new Intent(this, MainActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        // A preparing item counts as playing, so the button offers Pause straight away.
        boolean playing = isPlaying();
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The alarm's first startForeground runs before any item is loaded and shows only this
        // bare notification.
        if (mPlaybackItem != null) {
            nb.setContentTitle(mPlaybackItem.getItemTitle())
                    .setContentText(mPlaybackItem.getShowTitle())
                    .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                            playing ? "Pause" : "Play", serviceIntent(ACTION_TOGGLE));
            if (mSnooze)
                nb.addAction(0, "Snooze", serviceIntent(ACTION_SNOOZE));
        }
        return nb.build();
    }

    private PendingIntent serviceIntent(String action) {
        Intent i = new Intent(this, MediaPlayerService.class).setAction(action);
        // Both actions share request code 0 but differ in action, so each keeps its own
        // PendingIntent.
        return PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
