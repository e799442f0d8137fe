package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import tv.wizzard.podcastapp.MainViews.ListMainFragment;

/**
 * Base for list page descriptors; it is Parcelable so a list page can be saved and restored.
 */
public abstract class LibsynListDescriptor implements Parcelable {
    public static final int TYPE_EPISODES = 0;
    public static final int TYPE_FAVORITES = 1;
    public static final int TYPE_DOWNLOADS = 2;
    public static final int TYPE_ALERTS = 3;
    public static final int TYPE_PLAYLISTS = 4;
    public static final int TYPE_CATEGORY = 5;
    public static final int TYPE_CATEGORY_LIST = 6;

    //We need to differentiate between the list view which lists playlists and a specific
    //playlist's episodes. Because of this we need a distinct set of descriptors to differentiate
    // between all playlist intents and a specific playlist's items.
    public final static int TYPE_PLAYLIST_DETAIL_OFFSET = 1000;

    //What type
    protected int mType;
    public int getType(){
        return mType;
    }

    //Generic destId. This is 0 if its the all Show, library list
    protected long mDestId = 0;
    public long getDestId() { return mDestId; }
    public void setDestId(long destId) { mDestId = destId; }

    //Is restoring list
    protected boolean mIsRestoring;
    public boolean isRestoring(){ return mIsRestoring; }
    public void setRestoring(boolean isRestoring) { mIsRestoring = isRestoring; }

    //Last selected libsynId
    protected long mLastSelectedLibsynId;
    public long getLastSelectedLibsynId() { return mLastSelectedLibsynId; }
    public void setLastSelectedLibsynId(long libsynId) { mLastSelectedLibsynId = libsynId; }


    public abstract boolean isFiltered();
    public abstract boolean isRefreshable();
    public abstract boolean hasOptionsMenu();
    public abstract void defineMenu(Activity activity, Menu menu, MenuInflater inflator, ListMainFragment.OnActionToggledListener callback);
    public abstract void onOptionsItemSelected(Activity activity, MenuItem item);
}
