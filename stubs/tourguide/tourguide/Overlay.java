// Stand-in for the TourGuide library's tourguide.tourguide.Overlay (not on Maven Central): the layer
// laid over the screen during a tour, with its colour and tap handler.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.View;

public class Overlay {

    int mBackgroundColor = Color.parseColor("#55000000");
    View.OnClickListener mOnClickListener;

    public Overlay setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }
}
