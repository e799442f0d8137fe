/*
 * Fills an ImageView from an image url on a background thread, with a placeholder while loading
 * and an error image on failure. Results are kept in a process-wide cache keyed by url and target
 * size. Each view remembers the last url it was asked for, so a slow earlier download cannot
 * overwrite a newer request. loadBitmap does the network read, a power-of-two subsampled decode
 * and the final scale.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import tv.wizzard.podcastapp.Utils.Utils;

/**
 * ImageView that loads an image URL off the main thread, showing a placeholder meanwhile and an
 * error image when the load fails.
 */
public class LibsynImageView extends ImageView {
    private static final String TAG = "LibsynImageView";
    /**
     * There is no sizeOf override, so the limit is 32 bitmaps whatever their size; the cache is
     * shared by every view in the process.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<>(32);

    // The last url asked for; older loads that finish later are dropped.
    private String mUrl;

    public LibsynImageView(Context context) {
        super(context);
    }

    public LibsynImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibsynImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibsynImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Loads the url into this view, resized to width x height when both are above 0. An empty url
     * just shows the placeholder.
     */
    public void imageLoadUrl(Context ctx, final String url, final int width, final int height,
                             int placeholderResId, final int errorResId) {
        mUrl = url;
        if (Utils.empty(url)) {
            setImageResource(placeholderResId);
            return;
        }

        // The size is part of the key, so the same url at 100x100 and at 200x200 is cached twice.
        final String key = url + " " + width + "x" + height;
        Bitmap cached = sCache.get(key);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }

        // The placeholder replaces any earlier image while this load runs.
        setImageResource(placeholderResId);
        // Runs on the thread pool so several views load at once, rather than one after another on
        // the serial executor.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadBitmap(url, width, height);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Even a result that is no longer wanted is cached, so the next request for it is
                // served at once.
                if (bitmap != null)
                    sCache.put(key, bitmap);
                if (!url.equals(mUrl))
                    return;
                if (bitmap != null)
                    setImageBitmap(bitmap);
                else
                    setImageResource(errorResId);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static Bitmap loadBitmap(String url, int width, int height) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    bytes.write(buffer, 0, n);
            } finally {
                in.close();
            }
            byte[] data = bytes.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                // Decode at the largest power-of-two reduction that still covers the target size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sample = 1;
                // For a 1000x800 image and a 200x150 target, 500x400 and 250x200 both still cover
                // it and 125x100 does not, so sample ends at 4.
                while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
                    sample *= 2;
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap != null && width > 0 && height > 0)
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "Unable to load image [" + url + "]", e);
            return null;
        }
    }
}
