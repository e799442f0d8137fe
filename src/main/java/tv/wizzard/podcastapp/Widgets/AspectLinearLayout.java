/*
 * Keeps a LinearLayout at a fixed width-to-height ratio read from XML attributes, 4:3 unless set.
 * On each measure it narrows the offered width when the ratio's height would not fit. Otherwise it
 * sets the height from the width, unless the keep-height flag is on. The children are then
 * measured against exact specs for that box.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tv.wizzard.podcastapp.R;

public class AspectLinearLayout extends LinearLayout {

    /**
     * onMeasure divides by each ratio term, so neither may be zero.
     */
    private int mAspectRatioWidth;
    private int mAspectRatioHeight;
    /**
     * When true and the ratio height fits, the full offered height is kept instead of being cut
     * down to the ratio.
     */
    private boolean mAspectKeepHeight;

    /**
     * Made in code, the layout takes the default ratio.
     */
    public AspectLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public AspectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AspectLinearLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectLinearLayout(Context context, AttributeSet attrs, int defaultStyleAttr, int defaultStyleRes) {
        super(context, attrs, defaultStyleAttr, defaultStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Get layout custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectLinearLayout);
        mAspectRatioWidth = a.getInt(R.styleable.AspectLinearLayout_aspectRatioWidth, 4);
        mAspectRatioHeight = a.getInt(R.styleable.AspectLinearLayout_aspectRatioHeight, 3);
        mAspectKeepHeight = a.getBoolean(R.styleable.AspectLinearLayout_aspectKeepHeight, false);
        // The TypedArray must be handed back after reading; the values are already copied into
        // fields by this point.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Get size of the layouts
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the size part of each spec is used, and the mode is ignored.
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Calculate default height
        int newHeight = width * mAspectRatioHeight / mAspectRatioWidth;

        // Adjust the width and height
        if (newHeight > height) {

            // With the default 4:3 and a 400x200 space, the ratio height 300 does not fit in 200, so
            // the width becomes 200*4/3 = 266.
            width = height * mAspectRatioWidth / mAspectRatioHeight;

        } else if (!mAspectKeepHeight) {

            // Example with 4:3 and a 400x500 space: the ratio height 300 fits, so the box becomes
            // 400x300, or stays 400x500 with keep-height set.
            height = newHeight;

        }

        // Do the layouts
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }

}
