package tv.wizzard.podcastapp.Loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Loads one object off the main thread and keeps it, so a restarted loader hands back the last
 * result without loading again. A null result is loaded again on the next start.
 */
public abstract class DataLoader<D> extends AsyncTaskLoader<D> {
    private D mData;

    public DataLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(D data) {
        // Kept even while stopped, so the next onStartLoading delivers it rather than loading
        // again.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }
}
