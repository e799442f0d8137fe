// Stand-in for the Facebook SDK's com.facebook.share.model.ShareContent: the base of shared content,
// holding the link being shared.
package com.facebook.share.model;

import android.net.Uri;

/**
 * No hashtag, people, place or ref here.
 */
public abstract class ShareContent<P extends ShareContent, E extends ShareContent.Builder> {

    private final Uri mContentUrl;

    protected ShareContent(Builder builder) {
        mContentUrl = builder.mContentUrl;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public abstract static class Builder<P extends ShareContent, E extends Builder> {
        private Uri mContentUrl;

        @SuppressWarnings("unchecked")
        public E setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return (E) this;
        }

        public abstract P build();
    }
}
