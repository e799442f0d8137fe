package tv.wizzard.podcastapp.MainViews;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the navigation menu pages. A selection on the page opens secondaryFragmentClass (in a
 * detail pane) or secondaryActivityClass.
 */
public abstract class MainFragment extends LibsynFragment {
    private static final String TAG = "MainFragment";
    public static final String MENU_POSITION = "tv.wizzard.podcastapp.menu_position";

    protected Class<?> secondaryFragmentClass;
    protected Class<?> secondaryActivityClass;

    /**
     * Creates a page of the given class with its menu position in fresh arguments; found by
     * MainMenuManager through reflection.
     */
    public static Fragment newInstance(Class fragmentClass, int position) {
        try {
            // The class needs a public no-argument constructor. Any failure is logged and null is
            // returned; selectItem treats null as no page.
            Fragment f = (Fragment) fragmentClass.newInstance();
            Bundle args = new Bundle();
            args.putInt(MENU_POSITION, position);
            f.setArguments(args);
            return f;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so the secondary classes are set before any row can be selected.
        setSecondaryViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), parent, false);
    }

    /**
     * Sets the classes that a selection opens; none unless a page overrides this.
     */
    protected void setSecondaryViews() {
    }

    protected abstract int getLayoutResId();
}
