/*
 * fetchShortenedUrl reads the endpoint and token on the calling thread, then one new thread calls
 * shorten for each url in list order and ends with bitlyDone. Each shorten is a single GET with
 * its own connection, so a link that fails does not stop the rest of the list.
 */
package tv.wizzard.podcastapp.Utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

/**
 * Shortens links through the bit.ly v3 "shorten" call (format=txt) at R.string.bitly_shorten_url,
 * on a background thread. Each link is handed back shortened, or as it was when that fails, and
 * bitlyDone follows once all are done; the callbacks run on that background thread.
 */
public class BitlyShorten {
    private static final String TAG = "BitlyShorten";

    public interface BitlyCallback {
        void shortenedUrl(String url);
        void bitlyDone();
    }

    public BitlyShorten() {
    }

    public void fetchShortenedUrl(final ArrayList<String> urls, final BitlyCallback callback) {
        // Both resource strings are read before the thread starts; the worker uses only these
        // final copies.
        final String api = LibsynApp.getContext().getString(R.string.bitly_shorten_url);
        final String token = LibsynApp.getContext().getString(R.string.bitly_access_token);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Requests run one after another, so shortenedUrl fires once per entry in list
                // order and callers can pair results by position.
                for (String url : urls) {
                    callback.shortenedUrl(shorten(api, token, url));
                }
                // This comes after the last shortenedUrl, and straight away for an empty list.
                callback.bitlyDone();
            }
        }).start();
    }

    private String shorten(String api, String token, String longUrl) {
        HttpURLConnection conn = null;
        try {
            // Token and long url are both URL-encoded, so a '&' or '?' inside the long url cannot
            // split the query; format=txt asks for the short link as the bare body.
            String query = "?access_token=" + Utils.urlEncode(token) + "&longUrl=" + Utils.urlEncode(longUrl) + "&format=txt";
            conn = (HttpURLConnection) new URL(api + query).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status but 200 gives back the long url unchanged.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return longUrl;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            // Trimming drops surrounding whitespace such as a trailing line break; an empty body
            // falls back to the long url.
            String shortUrl = out.toString("UTF-8").trim();
            return Utils.empty(shortUrl) ? longUrl : shortUrl;
        } catch (Exception e) {
            // Timeouts, I/O and malformed urls all end here, so the caller gets a string either
            // way.
            Log.i(TAG, "Shortening failed: " + e.getLocalizedMessage());
            return longUrl;
        } finally {
            // Runs on every path, including the early non-200 return.
            if (conn != null)
                conn.disconnect();
        }
    }
}
