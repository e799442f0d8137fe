package tv.wizzard.podcastapp.Utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onPeriodicUpdate on the main thread every interval from startUpdates until stopUpdates.
 */
public class PeriodicHandler extends Handler {

    public interface PeriodicCallbacks {
        void onPeriodicUpdate();
    }

    private final PeriodicCallbacks mCallbacks;
    private long mInterval;

    /**
     * Re-posts itself after each update, so the gap is counted from the end of one update to the
     * start of the next.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mCallbacks.onPeriodicUpdate();
            postDelayed(this, mInterval);
        }
    };

    public PeriodicHandler(PeriodicCallbacks callbacks) {
        // Bound to the main looper, so updates run on the main thread whichever thread created the
        // handler.
        super(Looper.getMainLooper());
        mCallbacks = callbacks;
    }

    // Restarting replaces any running schedule; the first update comes after one interval.
    public void startUpdates(long interval) {
        mInterval = interval;
        removeCallbacks(mTick);
        postDelayed(mTick, interval);
    }

    public void stopUpdates() {
        removeCallbacks(mTick);
    }
}
