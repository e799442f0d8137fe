package tv.wizzard.podcastapp.Utils;

import android.content.Context;
import android.view.View;

/**
 * Fades a view in and out by its alpha; a faded-out view is made invisible so it takes no taps.
 * Each call only acts when it changes the target state, so repeated calls are harmless.
 */
public class FadeAnimator {

    private final View mView;
    private final long mDuration;
    private boolean mShown;

    public FadeAnimator(Context context, View view) {
        mView = view;
        // The platform's medium animation time, in milliseconds.
        mDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // Starts from the view's current visibility, so on a visible view the first fadeIn does
        // nothing.
        mShown = view.getVisibility() == View.VISIBLE;
    }

    public void fadeIn() {
        if (mShown)
            return;
        mShown = true;
        // Stops a running fade-out. Its end action does not run on cancel, so the view is not
        // hidden after this fade-in.
        mView.animate().cancel();
        mView.setVisibility(View.VISIBLE);
        mView.animate().alpha(1f).setDuration(mDuration);
    }

    public void fadeOut() {
        if (!mShown)
            return;
        mShown = false;
        mView.animate().cancel();
        mView.animate().alpha(0f).setDuration(mDuration).withEndAction(new Runnable() {
            @Override
            public void run() {
                // A fadeIn may have started after this fade began; in that case the view must stay
                // visible.
                if (!mShown)
                    mView.setVisibility(View.INVISIBLE);
            }
        });
    }
}
