package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

/**
 * Shows the page at the intent's data uri; with a comment title extra it is the comments page.
 */
public class WebViewActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        if (getIntent().hasExtra(CommentFragment.COMMENT_TITLE))
            return CommentFragment.newInstance(getIntent().getData(), getIntent().getStringExtra(CommentFragment.COMMENT_TITLE));
        // Returns null when the intent has no data uri.
        return WebViewFragment.newInstance(getIntent().getData());
    }
}
