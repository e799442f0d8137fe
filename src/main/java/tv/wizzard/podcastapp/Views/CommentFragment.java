/*
 * Shows a comment web page, given by a URI and a title in the arguments, in the parent web view
 * fragment under a title line. The page may open popup windows. Each request builds a WebView laid
 * over the container and hands it back through the WebViewTransport message. The popup is detached
 * once it finishes loading a page whose URL contains close_popup.php?reload. At most one popup is
 * kept, and an open popup is destroyed with the fragment's view.
 */
package tv.wizzard.podcastapp.Views;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

public class CommentFragment extends SimpleWebViewFragment {
    private String mTitle;

    public static final String COMMENT_TITLE = "tv.wizzard.podcastapp.comment_title";

    /**
     * Both values go in the arguments so they survive recreation of the fragment; onCreate reads
     * the title back from there.
     */
    public static CommentFragment newInstance(Uri uri, String title) {
        Bundle args = new Bundle();
        args.putParcelable("tv.wizzard.podcastapp.webview_uri", uri);
        args.putString(COMMENT_TITLE, title);
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the title outlives configuration changes; a popup WebView is released with
        // the view that holds it.
        setRetainInstance(true);
        // Calling toString on the stored value means a null title argument throws here.
        mTitle = getArguments().get(COMMENT_TITLE).toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        TextView titleView = (TextView)v.findViewById(R.id.commentTitle);
        titleView.setText(mTitle);

        WebSettings settings = mWebView.getSettings();
        // Multiple-window support must be on for onCreateWindow to be called. The second setting
        // lets script open windows without a user gesture.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, mixed content and third-party cookies are blocked by default; only
            // third-party cookies are turned on here, so plain HTTP content stays out of the page.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            // The cookie setting applies per WebView, so it is set on mWebView and not on the
            // popups.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        mWebView.setWebChromeClient(new CommentWebChromeClient());

        return v;
    }

    @Override
    public void onDestroyView() {
        // The popup belongs to the activity that is going away, so it goes with its view.
        if (mWebviewPop != null) {
            mWebviewPop.destroy();
            mWebviewPop = null;
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.comment_webview;
    }

    private WebView mWebviewPop;

    private class CommentWebChromeClient extends SimpleWebViewFragment.SimpleWebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A popup still shown gives way to the new one.
            if (mWebviewPop != null) {
                mContainer.removeView(mWebviewPop);
                mWebviewPop.destroy();
            }
            // Built from the current activity, which is why onDestroyView must destroy it along
            // with the view.
            mWebviewPop = new WebView(getActivity());
            mWebviewPop.setVerticalScrollBarEnabled(false);
            mWebviewPop.setHorizontalScrollBarEnabled(false);
            mWebviewPop.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // On the close page the popup is hidden and detached. Clearing the field means
                    // neither the next popup nor onDestroyView will touch it.
                    if (url.contains("close_popup.php?reload") && mWebviewPop != null) {
                        mWebviewPop.setVisibility(View.GONE);
                        mContainer.removeView(mWebviewPop);
                        mWebviewPop = null;
                    }
                }

            });
            mWebviewPop.getSettings().setJavaScriptEnabled(true);
            // Stops the popup's WebView from offering to store form passwords.
            mWebviewPop.getSettings().setSavePassword(false);
            mWebviewPop.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mContainer.addView(mWebviewPop);
            // The page binds to the popup only after the new view is placed in the transport and
            // the message is sent. Returning true tells WebView that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(mWebviewPop);
            resultMsg.sendToTarget();

            return true;
        }
    }
}
