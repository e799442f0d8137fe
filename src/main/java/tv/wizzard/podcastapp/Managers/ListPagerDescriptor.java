package tv.wizzard.podcastapp.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User object of the phone pager page that holds the episodes, favorites and downloads lists. It
 * stands for a ListDescriptor of type 0, 1 or 2 and remembers the one it last matched, so the
 * pager can open that tab with its last selected item.
 */
public class ListPagerDescriptor implements Parcelable, MainMenuManager.pageDescriptorCallback {

    /**
     * This is null until a matching list descriptor arrives.
     */
    private ListDescriptor mPageDescriptor;

    public ListPagerDescriptor() {
    }

    public ListPagerDescriptor(Parcel source) {
        // readParcelable needs this class loader to find ListDescriptor's CREATOR.
        mPageDescriptor = source.readParcelable(ListDescriptor.class.getClassLoader());
    }

    /**
     * The descriptor last routed to this page, or null when none was.
     */
    public ListDescriptor getPageDescriptor() {
        return mPageDescriptor;
    }

    /**
     * The pager tab to show: the list type (0 episodes, 1 favorites, 2 downloads).
     */
    public int getSelectedPage() {
        // With no descriptor yet, the episodes tab is shown.
        return (mPageDescriptor == null) ? LibsynListDescriptor.TYPE_EPISODES : mPageDescriptor.getType();
    }

    // pageDescriptorCallback method
    public boolean isPageForDescriptor(Object otherO) {
        if (otherO instanceof ListPagerDescriptor) {
            // Another pager descriptor matches without changing the stored descriptor.
            return true;
        }
        if (otherO instanceof ListDescriptor) {
            ListDescriptor otherDescriptor = (ListDescriptor) otherO;
            int type = otherDescriptor.getType();
            if (type == LibsynListDescriptor.TYPE_EPISODES || type == LibsynListDescriptor.TYPE_FAVORITES
                    || type == LibsynListDescriptor.TYPE_DOWNLOADS) {
                // Matching stores the descriptor, so getSelectedPage then opens that tab.
                mPageDescriptor = otherDescriptor;
                return true;
            }
        }
        return false;
    }

    // Parcelable interfaces
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null descriptor is written as null and reads back as null.
        dest.writeParcelable(mPageDescriptor, flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ListPagerDescriptor createFromParcel(Parcel source) {
            return new ListPagerDescriptor(source);
        }
        public ListPagerDescriptor[] newArray(int size) {
            return new ListPagerDescriptor[size];
        }
    };

    public int describeContents() {
        return 0;
    }
}
