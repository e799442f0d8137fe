/*
 * Image button that can swap its bitmap for an inverted copy tinted with the app's accent color,
 * and later swap the original back.
 */
package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageButton;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

public class LibsynSmallButton extends ImageButton {
    private Bitmap mInvertBitmap, mOrigBitmap;

    public LibsynSmallButton(Context context) {
        super(context);
    }

    public LibsynSmallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibsynSmallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LibsynSmallButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Any pixel with nonzero alpha counts as opaque, so partly transparent edges become fully
     * transparent after inversion.
     */
    private boolean match(int pixel) {
        return Color.alpha(pixel) > 0;
    }

    /**
     * Opaque pixels become transparent, and transparent pixels take the accent color. The inverted
     * copy is built once and cached, so a later drawable change is not reflected in it. Inverting
     * again keeps the original bitmap.
     */
    public void invert() {
        int color = LibsynApp.getContext().getResources().getColor(R.color.accent);
        // The current drawable must be a BitmapDrawable, or this cast fails.
        Bitmap shown = ((BitmapDrawable) getDrawable()).getBitmap();
        if (shown != mInvertBitmap) {
            mOrigBitmap = shown;
        }
        if (mInvertBitmap == null) {
            // The copy is ARGB_8888 and mutable, as setPixel requires; its pixels are then
            // rewritten one by one.
            mInvertBitmap = mOrigBitmap.copy(Bitmap.Config.ARGB_8888, true);
            for (int x = 0; x < mInvertBitmap.getWidth(); x++) {
                for (int y = 0; y < mInvertBitmap.getHeight(); y++) {
                    if (!match(mInvertBitmap.getPixel(x, y))) {
                        mInvertBitmap.setPixel(x, y, color);
                    } else {
                        mInvertBitmap.setPixel(x, y, LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
                    }
                }

            }
        }
        setImageBitmap(mInvertBitmap);
    }

    /**
     * Does nothing until invert has recorded an original bitmap.
     */
    public void restoreBitmap() {
        if (mOrigBitmap != null) setImageBitmap(mOrigBitmap);
    }
}
