/*
 * Sizes two children: child 0 is an image, and child 1 is a details panel 100dp tall. The total
 * height follows a requested height that onMeasure clamps between a minimum and the details height
 * plus the container width. For video, the image fills the width at 16:9 or taller, with the
 * details panel below it. Otherwise a square image grows from 100dp toward full width, and the
 * details panel moves from beside it to below it. onLayout reads the clamped height and minimum
 * image height that onMeasure stored, so it relies on a prior measure.
 */
package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.R;

public class CustomDetailsLayout extends ViewGroup {

    /**
     * Compared with the requested height minus the details height to tell whether the height sat
     * at its width-based maximum.
     */
    private int mLastContainerWidth = 0;
    private int mDetailsHeight;
    /**
     * Starts at Integer.MAX_VALUE and is rewritten by the clamping in onMeasure, so a value set
     * from outside takes effect at the next measure.
     */
    private int mRequestedHeight;
    /**
     * 100dp for non-video; for video it is recomputed on every measure as 9/16 of the width.
     */
    private int mMinImageHeight;
    private boolean mIsVideo;
    private static int MIN_IMAGE_DP = 100;

    public CustomDetailsLayout(Context context) {
        this(context, null, 0);
    }

    public CustomDetailsLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        // The three-argument constructor has already run init; this call reads the same attribute
        // again.
        init(context, attributeSet);
    }

    public CustomDetailsLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
        float density = getResources().getDisplayMetrics().density;
        // init runs first so that the video flag is known here.
        if (!mIsVideo) {
            mMinImageHeight = (int) (MIN_IMAGE_DP * density);
        }
        mDetailsHeight = (int) (MIN_IMAGE_DP * density);
        setRequestedHeight(Integer.MAX_VALUE);
    }

    private void init(Context context, AttributeSet attrs) {
        // Get layout custom attributes
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.CustomDetailsLayout);
        mIsVideo=a.getBoolean(R.styleable.CustomDetailsLayout_isVideo, false);
        a.recycle();
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    public void setVideo(boolean video) {
        mIsVideo = video;
    }

    /**
     * For video this depends on the last measured width; for example, width 640 at density 1 gives
     * 360 + 100 = 460.
     */
    public int getMinLayoutHeight() {

        if (isVideo()) {
            return mMinImageHeight + mDetailsHeight;
        } else {
            return mMinImageHeight;
        }
    }

    public void setRequestedHeight(int height) {
        mRequestedHeight = height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        View imageView = getChildAt(0);
        View detailsView = getChildAt(1);

        // Lay out image view
        imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

        // The parent-relative bounds are turned into a size, because children are placed in this
        // view's own coordinates.
        int width = r-l;
        int height = b-t;

        if (mIsVideo) {

            // Lay out channel details view
            int detailsTop = imageView.getMeasuredHeight();
            int detailsBottom = detailsTop + mDetailsHeight;
            detailsView.layout(0, detailsTop, width, detailsBottom);

        } else {

            // Three non-video bands by requested height. Below the minimum, the details sit right
            // of the image at the top. Below minimum plus width, they are pinned to the
            // bottom-right corner. Otherwise they span the full width under the image, down to the
            // requested height.
            if (mRequestedHeight < mMinImageHeight) {

                // Lay out channel details view
                detailsView.layout(imageView.getMeasuredWidth(), 0, width, mDetailsHeight);

            } else if (mRequestedHeight >= mMinImageHeight && mRequestedHeight < mMinImageHeight + width) {

                // Lay out channel details view
                detailsView.layout(width - detailsView.getMeasuredWidth(), height - mDetailsHeight, width, mRequestedHeight);

            } else {

                int detailsTop = imageView.getMeasuredHeight();
                int detailsBottom = mRequestedHeight;
                detailsView.layout(0, detailsTop, width, detailsBottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        View imageView = getChildAt(0);
        View detailsView = getChildAt(1);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // If the requested height followed the previous container width, follow the new width
        if (mLastContainerWidth == mRequestedHeight - mDetailsHeight) {
            // Example at density 1: with details 100, last width 400 and requested 500 (its
            // maximum), a new width of 600 gives requested 700, so a layout at full size stays at
            // full size.
            mRequestedHeight = mDetailsHeight + width;
        }

        // Video example: width 640 gives a minimum image height of 360, so the requested height is
        // clamped to between 460 and 740. At width 0 the upper clamp is skipped.
        if (mIsVideo) {

            // Calculate minimum height of image view
            mMinImageHeight = (int) ((width * 9.0) / 16.0);

            // Adjust requested height
            if (mRequestedHeight < mMinImageHeight + mDetailsHeight) {
                mRequestedHeight = mMinImageHeight + mDetailsHeight;
            } else if (width > 0 && mRequestedHeight > mDetailsHeight + width) {
                mRequestedHeight = mDetailsHeight + width;
            }

        } else {

            // Adjust requested height
            if (mRequestedHeight < mMinImageHeight) {
                mRequestedHeight = mMinImageHeight;
            } else if (width > 0 && mRequestedHeight > mDetailsHeight + width) {
                mRequestedHeight = mDetailsHeight + width;
            }

        }

        // Measure child views
        int imageWidth;
        int imageHeight;
        int detailsWidth;

        if (mIsVideo) {

            // For videos get display width and 16:9 height, but display height need adjusting by mDetailsHeight
            int requestedHeight = mRequestedHeight - mDetailsHeight;
            // The image gets the height left after the details row, but never less than the 16:9
            // height.
            if (requestedHeight < mMinImageHeight) requestedHeight = mMinImageHeight;
            imageWidth = width;
            imageHeight = requestedHeight;
            detailsWidth = width;

            // Measure image view
            int widthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
            measureChild(imageView, widthSpec, heightSpec);

        } else {

            // For podcasts the minimum height is smaller than the width so we adjust height to accommodate
            if (mRequestedHeight < mMinImageHeight*2) {
                // Smallest band: the image is a square at its 100dp minimum, and the details take
                // the rest of the width, because the details height equals that minimum here.
                imageHeight = mMinImageHeight;
                imageWidth = imageHeight;
                detailsWidth = width - mDetailsHeight;
            } else if (mRequestedHeight >= mMinImageHeight*2 && mRequestedHeight < mMinImageHeight + width) {
                int requestedHeight = mRequestedHeight - mDetailsHeight;
                imageHeight = requestedHeight;
                imageWidth = imageHeight;
                // The details width shrinks as the image grows toward full width. Example at
                // density 1: width 400 and requested 300 give side 200, then 400 - (200/300)*100 =
                // 334.
                detailsWidth = width - (int) ((float) (width - requestedHeight) / (float) (width - mMinImageHeight) * mDetailsHeight);
            } else {
                // The image fills the width as a square, and the details span the full width.
                imageHeight = width;
                imageWidth = width;
                detailsWidth = width;
            }

            // Measure image view
            int widthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
            measureChild(imageView, widthSpec, heightSpec);
        }

        // Measure details view
        int widthSpec = MeasureSpec.makeMeasureSpec(detailsWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(mDetailsHeight, MeasureSpec.EXACTLY);
        measureChild(detailsView, widthSpec, heightSpec);

        setMeasuredDimension(
                resolveSize(width, widthMeasureSpec),
                resolveSize(mRequestedHeight, heightMeasureSpec));

        // Saved for the width-tracking check at the start of the next measure.
        mLastContainerWidth = width;

    }

}
