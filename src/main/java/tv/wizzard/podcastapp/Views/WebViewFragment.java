package tv.wizzard.podcastapp.Views;

import android.net.Uri;
import android.os.Bundle;

import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Web page or PDF opened from a link, an alert or an extra.
 */
public class WebViewFragment extends SimpleWebViewFragment {

    /**
     * Returns null when there is no uri to show.
     */
    public static WebViewFragment newInstance(Uri uri) {
        // A uri whose string is empty counts as no uri too.
        if (uri == null || Utils.empty(uri.toString()))
            return null;

        Bundle args = new Bundle();
        args.putParcelable(WEBVIEW_URI, uri);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
