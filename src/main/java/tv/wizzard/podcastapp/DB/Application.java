/*
 * Holds the app-wide settings record: contact fields come from BaseContactElem, and this class
 * adds the background url, categories flag and show-sort text, which ApplicationDatabase keeps in
 * its single row.
 */
package tv.wizzard.podcastapp.DB;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

public class Application extends BaseContactElem {

    /**
     * -1 means not yet stored; updateApplication replaces it with the row id.
     */
    public Application() {
        mId = -1;
    }

    public Application(long id) {
        mId = id;
    }

    public void setBgUrl(String bgUrl)
        { this.bgUrl = bgUrl; }

    public String getBgUrl()
        { return bgUrl; }

    public boolean getEnableCategories()
        { return(mEnableCategories); }
    public void setEnableCategories(boolean val)
        { mEnableCategories = val; }

    public String getShowSort()
        { return mShowSort; }
    public void setShowSort(String val)
        { mShowSort = val; }

    private String bgUrl;
    private boolean mEnableCategories;
    private String  mShowSort;

    @Override
    public long getLibsynId()
        { return 0; }

    @Override // BaseDBElem
    public void setDisplayOrder(int index, LibsynListDescriptor libsynListDescriptor) {
        // not needed...
    }

}
