package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.ArrayList;

// Prevents the seek bar from seeking on a plain tap
public class NoTapSeekBar extends SeekBar {

    private static final String TAG = "NoTapSeekBar";

    public NoTapSeekBar(Context context) {
        super(context);
    }

    public NoTapSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTapSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoTapSeekBar(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Holds copies of the first touch events of a gesture until it proves to be a drag; the
     * system reuses the events it passes once they are handled.
     */
    private ArrayList<MotionEvent> pendingMotion = new ArrayList<MotionEvent>();
    private boolean mQueuing = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The DOWN and up to nine MOVEs are held back. On the tenth MOVE they are replayed to
        // SeekBar, so a short tap that ends with UP never seeks. CANCEL discards the queue, and
        // reaches SeekBar once the drag was handed to it.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pendingMotion.clear();
                mQueuing = true;
                pendingMotion.add(MotionEvent.obtain(event));
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mQueuing && pendingMotion.size() < 10) {
                    pendingMotion.add(MotionEvent.obtain(event));

                } else {
                    if (mQueuing) {
                        mQueuing = false;
                        for (MotionEvent pendingEvent : pendingMotion) {
                            super.onTouchEvent(pendingEvent);
                            pendingEvent.recycle();
                        }
                        pendingMotion.clear();
                    }
                    super.onTouchEvent(event);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mQueuing) {
                    pendingMotion.clear();
                    return true;
                }
                super.onTouchEvent(event);
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                pendingMotion.clear();
                if (!mQueuing) {
                    super.onTouchEvent(event);
                }
                return true;
            }
        }
        return false;
    }
}
