// Stand-in for the TourGuide library's tourguide.tourguide.TourGuide (not on Maven Central): lays an
// overlay over the activity with a tool tip beside the view it points at, until cleanUp.
package tourguide.tourguide;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Chained setters configure a step, and playOn adds a clickable layer to the decor view with a
 * plain text tip under the target, which cleanUp removes. Unlike the TourGuide library, this stub
 * cuts no highlight around the target and never reads the technique or motion type it stores.
 */
public class TourGuide {

    public enum Technique { Click }

    public enum MotionType { ClickOnly }

    private final Activity mActivity;
    private Technique mTechnique;
    private MotionType mMotionType;
    private ToolTip mToolTip;
    private Overlay mOverlay;
    private FrameLayout mOverlayView;

    private TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        mTechnique = technique;
        return this;
    }

    public TourGuide motionType(MotionType motionType) {
        mMotionType = motionType;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    // The tip goes below the target, on the side its gravity names.
    public TourGuide playOn(View target) {
        cleanUp();
        Overlay overlay = mOverlay != null ? mOverlay : new Overlay();
        mOverlayView = new FrameLayout(mActivity);
        mOverlayView.setBackgroundColor(overlay.mBackgroundColor);
        mOverlayView.setClickable(true);
        mOverlayView.setOnClickListener(overlay.mOnClickListener);

        if (mToolTip != null) {
            TextView tip = new TextView(mActivity);
            tip.setText(mToolTip.mTitle + "\n" + mToolTip.mDescription);
            tip.setBackgroundColor(mToolTip.mBackgroundColor);
            int[] location = new int[2];
            target.getLocationInWindow(location);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | (mToolTip.mGravity & Gravity.HORIZONTAL_GRAVITY_MASK));
            params.topMargin = location[1] + target.getHeight();
            mOverlayView.addView(tip, params);
        }
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mOverlayView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void cleanUp() {
        if (mOverlayView != null && mOverlayView.getParent() != null) {
            ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
        }
        mOverlayView = null;
    }
}
