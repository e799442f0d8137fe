package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.widget.ImageView;

/**
 * Base of the app's fragments.
 */
public class LibsynFragment extends Fragment {

    /**
     * Implemented by hosting activities that can show a detail image enlarged.
     */
    public interface setMaximizeImage {
        /**
         * Called with the ImageView whose image is to be shown enlarged.
         */
        void onSetMaximizeImage(ImageView image);
    }
}
