/*
 * Draws a play/pause image button with an accent-colored progress arc around its icon. A size
 * change computes the square the arc fits in, setProgress and setMaxProgress trigger a redraw, and
 * onDraw sweeps the arc in proportion to progress over max.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import tv.wizzard.podcastapp.R;

/**
 * Play/pause button with a ring showing progress out of maxProgress (seconds) around its icon.
 */
public class LibsynPlayButton extends ImageButton {
    /**
     * Stroke width in pixels, shared by all buttons and used both for the paint and to inset the
     * ring.
     */
    private static int strokeWidth = 6;

    private Paint mRingPaint;
    private RectF mRect;
    private boolean mPlaying;
    private boolean mDrawProgress = true;
    private int mProgress;
    private int mMaxProgress;

    public LibsynPlayButton(Context context) {
        super(context);
        init();
    }

    public LibsynPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LibsynPlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibsynPlayButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        setImageResource(android.R.drawable.ic_media_play);
        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(strokeWidth);
        mRingPaint.setColor(getResources().getColor(R.color.accent));
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    public void setPlaying(boolean playing) {
        // The image is only reloaded when the state changes.
        if (playing != mPlaying) {
            mPlaying = playing;
            setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    /**
     * Nothing in the class turns drawing back on, so the ring stays hidden for this view from then
     * on.
     */
    public void disableProgressDrawing() {
        mDrawProgress = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring sits inside the padding, centered, with its stroke kept inside the box.
        float ww = w - getPaddingLeft() - getPaddingRight();
        float hh = h - getPaddingTop() - getPaddingBottom();
        // Worked example: a 100x80 view with 10 px padding gives an 80x60 area, diameter 54, and a
        // ring box from (23, 13) to (77, 67). Half the stroke falls outside that box, so the ring
        // still stays inside the padding.
        float diameter = Math.min(ww, hh) - strokeWidth;
        float left = getPaddingLeft() + (ww - diameter) / 2;
        float top = getPaddingTop() + (hh - diameter) / 2;
        mRect = new RectF(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A max of 0 or less draws no ring, which avoids a division by zero. mRect is null until
        // the first size change, and progress above the max is capped at one full turn.
        if (mDrawProgress && mMaxProgress > 0 && mRect != null) {
            // Drawn clockwise from twelve o'clock; 30 of 120 seconds is a quarter ring.
            float sweep = 360f * Math.min(mProgress, mMaxProgress) / mMaxProgress;
            canvas.drawArc(mRect, -90f, sweep, false, mRingPaint);
        }
    }
}
