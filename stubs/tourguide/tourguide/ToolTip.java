// Stand-in for the TourGuide library's tourguide.tourguide.ToolTip (not on Maven Central): the title,
// description, colour and side of the tip shown next to the highlighted view.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class ToolTip {

    String mTitle = "";
    String mDescription = "";
    int mBackgroundColor = Color.parseColor("#3498db");
    int mGravity = Gravity.CENTER;

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }
}
