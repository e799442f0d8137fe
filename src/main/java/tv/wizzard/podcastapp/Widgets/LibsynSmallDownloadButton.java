/*
 * Image button that shows the download state of one Item. When idle it shows a plain or filled
 * download icon, and while a download runs it draws a percentage and a progress arc over an empty
 * image. It listens to DownloadsManager only while attached to a window and ignores progress for
 * other item ids. A click asks DownloadsManager to toggle the download, and the button redraws
 * from the callback. setItem must be called before any progress or click arrives, since both read
 * mItem.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.DownloadsManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class LibsynSmallDownloadButton extends ImageButton 
    implements DownloadsManager.ProgressListener, View.OnClickListener {

    private Item mItem;
    /**
     * True while the progress text and arc are drawn; drawButton clears it once the item has a
     * downloaded value.
     */
    private boolean mIsDownloading;
    
    private Paint mTextPaint, mPiePaint;
    private Context mContext;
    private int mPercentage;
    /**
     * Arc stroke width in pixels, also used to inset the arc rectangle so the stroke stays inside
     * the view.
     */
    private static int strokeWidth = 6;
    
    private RectF mRect;

    public LibsynSmallDownloadButton(Context context) {
        super(context);
        init(context);
    }

    public LibsynSmallDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LibsynSmallDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibsynSmallDownloadButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DownloadsManager.get().registerProgressListener(this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadsManager.get().unregisterProgressListener(this);
    }    
    
    @Override
    public void onProgressReceived(long itemId, long downloaded, long fileSize) {
        if (itemId == mItem.getItemId()) {
            
            if (downloaded < fileSize && fileSize > 0) {
                // Long arithmetic keeps the multiplication from overflowing before the division;
                // 512 of 2048 bytes gives 25.
                mPercentage = (int) (downloaded * 100l / fileSize);
                mIsDownloading = true;
            } else {
                // A finished download or an unknown size shows 0 percent; drawButton then ends the
                // downloading state if the item is marked as downloaded.
                mPercentage = 0;
                mIsDownloading = true;
            }
            drawButton();
        }
    }
    
    @Override
    public void onClick(View v) {
        // The current downloaded state tells the manager which way to toggle.
        boolean isDownloaded = !Utils.empty(mItem.getDownloaded());
        
        DownloadsManager.get().toggleDownloads(mContext, isDownloaded, mItem, new DownloadsManager.DownloadToggleCallback() {
            @Override
            public void downloadToggled(boolean isOn) {
                mPercentage = 0;
                
                if (Utils.empty(mItem.getDownloaded())) {
                    mIsDownloading = false;
                } else {
                    mIsDownloading = true;
                }
                
                drawButton();                
            }
        });
    }
    
    private void init(Context context) {
        setImageResource(R.drawable.ic_download);
        setOnClickListener(this);
        mContext = context;
        mPercentage = 0;
        mIsDownloading = false;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(getResources().getColor(R.color.accent));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Both paints use the accent color; the pie paint strokes an outline arc rather than
        // filling a wedge.
        mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPiePaint.setStyle(Paint.Style.STROKE);
        mPiePaint.setStrokeWidth(strokeWidth);
        mPiePaint.setColor(getResources().getColor(R.color.accent));
    }

    public void setItem(Item item) {
        // A view reused for another item drops the progress of the one it showed.
        if (mItem == null || mItem.getItemId() != item.getItemId()) {
            mIsDownloading = false;
            mPercentage = 0;
        }
        mItem = item;
        drawButton();
    }
    
    /**
     * Only swaps the image. While downloading, the image is made transparent so that the text and
     * arc from onDraw stand alone.
     */
    private void drawButton() {
        boolean isDownloaded = !Utils.empty(mItem.getDownloaded()); 

        if (isDownloaded) {
            mIsDownloading = false;
        }
        
        if (!mIsDownloading) {
            if (isDownloaded) {
                setImageResource(R.drawable.ic_download_filled);
            }
            else {
                setImageResource(R.drawable.ic_download);
            }
        } else {
            setImageResource(android.R.color.transparent);
        }
        
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        float xpad = getPaddingLeft() + getPaddingRight();
        float ypad = getPaddingTop() + getPaddingBottom();
        float ww = w - xpad;
        float hh = h - ypad;
        
        // Text size is two fifths of the inner square side, and the arc diameter is that side
        // minus one stroke width, centered along the longer axis. Example: a 60 by 48 view with no
        // padding gives text size 19.2, diameter 42 and a horizontal offset of 6, so the rect runs
        // from 9,3 to 48,42.
        mTextPaint.setTextSize(Math.min(ww, hh) * 2f / 5);
        mPiePaint.setTextSize(Math.min(ww, hh));
        
        float pieDiameter = Math.min(ww, hh) - strokeWidth;
        
        float pieLeft = 0f, pieTop = 0f;
        if (ww - (pieDiameter + strokeWidth) > 0)
            pieLeft = (ww - (pieDiameter + strokeWidth)) / 2;
        if (hh - (pieDiameter + strokeWidth) > 0)
            pieTop = (hh - (pieDiameter + strokeWidth)) / 2;
        mRect = new RectF(getPaddingLeft() + strokeWidth / 2 + pieLeft, getPaddingTop() + strokeWidth / 2 + pieTop, 
                pieDiameter + getPaddingLeft() + pieLeft, pieDiameter + getPaddingTop() + pieTop);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsDownloading) {
            int xPos = canvas.getWidth() / 2;
            // Subtracting the mean of ascent and descent centers the text's glyph box vertically
            // on the canvas.
            int yPos = (int) (canvas.getHeight() / 2 - ((mTextPaint.descent() + mTextPaint.ascent()) / 2)); 
            
            canvas.drawText(Integer.toString(mPercentage) + "%", xPos, yPos, mTextPaint);
            // Integer division rounds down to whole tenths, so the arc grows in 36-degree steps
            // from the three o'clock position; 47 percent draws 144 degrees.
            canvas.drawArc(mRect, 0f, mPercentage / 10 * 36, false, mPiePaint);
        }
        
    }
    
}
