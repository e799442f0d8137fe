package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

/**
 * Extras row that saves the show's wallpaper image to the gallery, off the main thread, and tells
 * the user the outcome through a system message.
 */
public class ExtraWallpaper extends Extra {
    private static final String TAG = "ExtraWallpaper";

    public ExtraWallpaper(String title, Show show) {
        super(title, TYPE_WALLPAPER, show);
    }

    @Override
    void extraSelected(Activity activity) {
        saveToGallery(activity, mShow.getWallpaperUrl(), getTitle(), mShow.getTitle());
    }

    /**
     * Saves the image at url (web or file) to the gallery off the main thread and tells the
     * outcome through a system message; also used by the episode's Save to Gallery button.
     */
    public static void saveToGallery(Context context, final String url, final String title, final String description) {
        // Only the resolver goes into the thread, so the thread does not hold the context passed
        // in.
        final ContentResolver resolver = context.getContentResolver();
        // The download and decode run on their own thread because network access is not allowed on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                try {
                    InputStream in = new URL(url).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream gives null for data it cannot decode, and insertImage gives
                    // null when nothing was stored. Both end in the failure message.
                    if (bitmap == null || MediaStore.Images.Media.insertImage(resolver, bitmap, title, description) == null) {
                        throw new Exception("wallpaper not saved");
                    }
                    extras.putString("title", title);
                    extras.putString("message", "Saved to Gallery");
                    extras.putBoolean("autoDismiss", true);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    extras.putString("title", "Unable to save");
                    extras.putString("message", "The wallpaper could not be saved to the Gallery");
                }
                // Uses the application context because the thread may outlive the Activity. Only
                // an activity in front receives the message, so it is lost if none is resumed.
                new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", extras);
            }
        }).start();
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_wallpaper;
    }

    @Override
    public String getDescription() {
        return "Wallpaper";
    }
}
