/*
 * Stateless Parcelable descriptor used by the main menu to recognise its page: writing and reading
 * a parcel moves no data, so a parcelled copy comes back as a fresh empty descriptor, and page
 * matching looks only at the other object's class.
 */
package tv.wizzard.podcastapp.Managers;

import android.os.Parcel;
import android.os.Parcelable;

// AlarmDescriptor:  Parcelable class used to manage an alarm descriptor
public class AlarmDescriptor implements Parcelable, MainMenuManager.pageDescriptorCallback {

    // Constructors
    public AlarmDescriptor() {
    }

    public AlarmDescriptor(Parcel source) {
        readFromParcel(source);
    }

    // pageDescriptorCallback method
    public boolean isPageForDescriptor(Object otherO) {
        // Any AlarmDescriptor matches, since there are no fields to compare; a null argument fails
        // instanceof and yields false.
        if (otherO instanceof AlarmDescriptor) {
            return true;
        }
        else {
            return false;
        }
    }

    // Parcelable interfaces
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Rebuilds descriptors through the Parcel constructor, which reads nothing back to mirror the
     * empty writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AlarmDescriptor createFromParcel(Parcel source) {
            return new AlarmDescriptor(source);
        }
        public AlarmDescriptor[] newArray(int size) {
            return new AlarmDescriptor[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with writeToParcel: both handle zero fields, so nothing is consumed from
     * the parcel.
     */
    private void readFromParcel(Parcel in) {
    }
}
