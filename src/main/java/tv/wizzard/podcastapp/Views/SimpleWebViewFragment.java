/*
 * Displays one web address in a WebView that keeps link navigation in place and reports load
 * progress to a progress bar. The uri is read from the fragment's arguments in onCreate, and the
 * view is built and the page loaded in onCreateView. The WebView is destroyed when the view goes
 * away, and subclasses can swap the layout through getLayoutResId.
 */
package tv.wizzard.podcastapp.Views;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.R;

/**
 * Shows the page at the "webview_uri" argument in a WebView with JavaScript on; links open inside
 * the WebView, and a progress bar shows while a page loads.
 */
public class SimpleWebViewFragment extends LibsynFragment {
    public static final String WEBVIEW_URI = "tv.wizzard.podcastapp.webview_uri";

    protected WebView mWebView;
    protected ViewGroup mContainer;
    protected Uri mUri;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation; a missing uri inside them leaves the WebView
        // blank.
        mUri = getArguments().getParcelable(WEBVIEW_URI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResId(), parent, false);

        mContainer = (ViewGroup) v.findViewById(R.id.webContainer);
        mProgressBar = (ProgressBar) v.findViewById(R.id.webProgress);
        mWebView = (WebView) v.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes tapped links load inside this WebView instead of another
        // app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new SimpleWebChromeClient());
        if (mUri != null)
            mWebView.loadUrl(mUri.toString());

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWebView.destroy();
    }

    /* Returns a resource id determining the layout of the fragment */
    protected int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    public class SimpleWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                // Progress runs from 0 to 100; the bar hides once a page reaches 100 and shows
                // again when the next load reports less.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
