/*
 * Describes the page that lists item categories: it has no filter, no refresh and no options menu,
 * and it parcels only its type.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import tv.wizzard.podcastapp.MainViews.ListMainFragment;

public class ItemCategoriesDescriptor extends LibsynListDescriptor implements MainMenuManager.pageDescriptorCallback{

    public ItemCategoriesDescriptor(){
        mType = LibsynListDescriptor.TYPE_CATEGORY_LIST;
    }

    /**
     * Restores from a parcel written by writeToParcel. The dest id, restoring flag and last
     * selected id keep their field defaults because only the type is stored.
     */
    public ItemCategoriesDescriptor(Parcel in) {
        readFromParcel(in);
    }

    public boolean isFiltered() {
        return false;
    }

    public boolean isRefreshable() {
        return false;
    }

    //No menu
    public boolean hasOptionsMenu(){
        return false;
    }
    public void defineMenu(Activity activity, Menu menu, MenuInflater inflator, ListMainFragment.OnActionToggledListener callback){
        //Do nothing
    }
    public void onOptionsItemSelected(Activity activity, MenuItem item){
        //Do nothing
    }

    //implement parcelable
    public int describeContents() {
        return 0;
    }
    /**
     * Writes just mType, so readFromParcel must read exactly one int back in the same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
    }
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ItemCategoriesDescriptor createFromParcel(Parcel in) {
            return new ItemCategoriesDescriptor(in);
        }
        public ItemCategoriesDescriptor[] newArray(int size) {
            return new ItemCategoriesDescriptor[size];
        }
    };
    private void readFromParcel(Parcel in) {
        mType = in.readInt();
    }
    /**
     * Matches by class alone, so any ItemCategoriesDescriptor, whatever its type or dest id,
     * counts as this page.
     */
    public boolean isPageForDescriptor(Object descriptor){
        if (descriptor instanceof ItemCategoriesDescriptor)
            return true;
        return false;
    }

}
