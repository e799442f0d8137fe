package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import tv.wizzard.podcastapp.MainViews.ListMainFragment;

// AlertsDescriptor:  Parcelable class used to manage an alerts descriptor
public class AlertsDescriptor extends LibsynListDescriptor implements MainMenuManager.pageDescriptorCallback {

    // Constructors
    public AlertsDescriptor() {
        // The type marks this list as the alerts list; isPageForDescriptor matches on it.
        mType = LibsynListDescriptor.TYPE_ALERTS;
    }

    public AlertsDescriptor(Parcel source) {
        readFromParcel(source);
    }

    // pageDescriptorCallback method
    public boolean isPageForDescriptor(Object otherO) {
        // On a match, the other descriptor's last selected id is copied in so the list selection
        // carries over to the reused page.
        if (otherO instanceof AlertsDescriptor) {
            AlertsDescriptor otherDescriptor = (AlertsDescriptor)otherO;
            if (otherDescriptor.getType() == mType) {
                // Save the last selected libsyn id
                mLastSelectedLibsynId = otherDescriptor.getLastSelectedLibsynId();
                return true;
            }
        }
        return false;
    }


    // LibsynListDescriptor abstract method to determine if the list supports refreshing
    public boolean isRefreshable() {
        return true;
    }

    // LibsynListDescriptor abstract method to determine if the list supports filtering
    public boolean isFiltered() {
        return false;
    }

    // LibsynListDescriptor abstract method used to determine if this list supports an options menu
    public boolean hasOptionsMenu() {
        return false;
    }

    // LibsynListDescriptor abstract method used to allow menu to be added to action bar
    public void defineMenu(Activity activity, Menu menu, MenuInflater inflater,
                           ListMainFragment.OnActionToggledListener listener) {
    }

    // LibsynListDescriptor abstract method used to handle options menu selections
    public void onOptionsItemSelected(Activity activity, MenuItem item) {
    }

    // Parcelable interfaces
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must stay the same as in readFromParcel, because the parcel carries no
        // field names.
        dest.writeInt(mType);
        dest.writeLong(mLastSelectedLibsynId);
        // The boolean is stored as an int, 1 for true and 0 for false; on reading, any non-zero
        // value counts as true.
        dest.writeInt((mIsRestoring) ? 1 : 0);
        dest.writeLong(mDestId);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AlertsDescriptor createFromParcel(Parcel source) {
            return new AlertsDescriptor(source);
        }
        public AlertsDescriptor[] newArray(int size) {
            return new AlertsDescriptor[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel in) {
        mType = in.readInt();
        mLastSelectedLibsynId = in.readLong();
        mIsRestoring = (in.readInt() == 0) ? false : true;
        mDestId = in.readLong();
    }
}
