package tv.wizzard.podcastapp.Utils;

import android.app.Activity;
import android.app.Fragment;

/**
 * Finds who a fragment reports to: its parent fragment when that implements the callback, else
 * its activity when that does, else null.
 */
public class FragmentUtils {

    public static <T> T getParent(Fragment frag, Class<T> callbackInterface) {
        Fragment parent = frag.getParentFragment();
        // The parent fragment is asked first, so a nested fragment reports to it even when the
        // activity also implements the callback. isInstance is false for null.
        if (callbackInterface.isInstance(parent))
            return callbackInterface.cast(parent);
        Activity activity = frag.getActivity();
        if (callbackInterface.isInstance(activity))
            return callbackInterface.cast(activity);
        return null;
    }
}
