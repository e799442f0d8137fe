/*
 * Builds the ordered list of main navigation menu entries and answers position-based questions
 * about it for the menu and pager UI. initializeMenus picks one of two layouts. When the
 * app_dest_id resource is empty it builds a catalog layout driven by mApplication; otherwise it
 * builds a single-show layout driven by mShow, so setShow or setApplication must be called first.
 * The new list replaces the stored one, and the backend service is started, only when
 * menusIdentical reports a change. The position getters read that shared list,
 * getFragmentForPosition creates each entry's fragment by reflection with its descriptor in the
 * arguments, and getPageForDescriptor maps a descriptor back to a position.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import tv.wizzard.podcastapp.Alarm.AlarmFragment;
import tv.wizzard.podcastapp.CatalogViews.CatalogShowFragment;
import tv.wizzard.podcastapp.CatalogViews.CatalogShowRecyclerFragment;
import tv.wizzard.podcastapp.CatalogViews.MyShowsRecyclerFragment;
import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.AlertListMainFragment;
import tv.wizzard.podcastapp.MainViews.ItemCategoryMainFragment;
import tv.wizzard.podcastapp.MainViews.ItemListMainFragment;
import tv.wizzard.podcastapp.MainViews.ListMainPagerFragment;
import tv.wizzard.podcastapp.MainViews.PlaylistListMainFragment;
import tv.wizzard.podcastapp.MainViews.PremiumSettingsFragment;
import tv.wizzard.podcastapp.MainViews.PushShowListFragment;
import tv.wizzard.podcastapp.MainViews.SettingsFragment;
import tv.wizzard.podcastapp.MainViews.ShowContactFragment;
import tv.wizzard.podcastapp.MainViews.ShowExtrasFragment;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class MainMenuManager {

    /**
     * Bundle key under which getFragmentForPosition stores an entry's user object in the
     * fragment's arguments.
     */
    public static final String FRAGMENT_USER_OBJECT = "tv.wizzard.podcastapp.fragment_user_object";

    private static final String TAG = "MainMenuManager";
    /**
     * Created lazily by get(); creation is not synchronized.
     */
    private static MainMenuManager sMainMenuManager;
    /**
     * Current menu list, null until the first initializeMenus call; later rebuilds replace it only
     * when they differ.
     */
    private ArrayList<MainMenu> mMainMenus;

    /**
     * Drives the single-show layout; may be null, and initializeMenus checks for that before
     * reading it.
     */
    private Show mShow = null;
    /**
     * Drives the catalog layout; null is allowed and treated as categories enabled with no share
     * or contact entry.
     */
    private Application mApplication = null;

    public void setShow(Show show) {
        mShow = show;
    }
    public void setApplication(Application application) {
        mApplication = application;
    }

    /**
     * Counts every entry, including those with no user object or one that is not a
     * pageDescriptorCallback, so the returned index equals the menu position. Returns the first
     * entry whose descriptor accepts the argument, or -1 if none does.
     */
    public int getPageForDescriptor(Object descriptor) {
        int i = 0;
        for (MainMenu menu: mMainMenus) {
            Parcelable userObject = menu.getUserObject();
            if (userObject != null && userObject instanceof pageDescriptorCallback) {
                pageDescriptorCallback callback = (pageDescriptorCallback) userObject;
                if (callback.isPageForDescriptor(descriptor)) {
                    return i;
                }
            }
            ++i;
        }
        return -1;
    }

    public static MainMenuManager get() {
        if (sMainMenuManager == null) {
            sMainMenuManager = new MainMenuManager();
        }
        return sMainMenuManager;
    }


    /**
     * Recomputes the whole list from resources and the current show or application. The order of
     * the add calls fixes each entry's position. Returns true if the list changed and was stored,
     * and false if the old list was kept.
     */
    public boolean initializeMenus() {

        boolean isTablet     = LibsynApp.getContext().getResources().getBoolean(R.bool.isTablet);
        // An empty destination id resource selects the catalog layout; any other value selects the
        // single-show layout.
        boolean noDestId     = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
        ArrayList<MainMenu> mainMenus = new ArrayList<MainMenu>();

        if (noDestId) {
            String backgroundUrl = null;
            if (mApplication != null)
                backgroundUrl = mApplication.getTopbarMainImageUrl();
            // With no application loaded, the category-capable catalog fragment is the default.
            if (mApplication == null || mApplication.getEnableCategories()) {
                mainMenus.add(new MainMenu(CatalogShowFragment.class, R.string.title_catalog_shows_view, 0, R.string.app_name, R.drawable.ic_icon_shows, backgroundUrl, null));
            }
            else {
                mainMenus.add(new MainMenu(CatalogShowRecyclerFragment.class, R.string.title_catalog_shows_view, 0, R.string.app_name, R.drawable.ic_icon_shows, backgroundUrl, null));
            }
            mainMenus.add(new MainMenu(MyShowsRecyclerFragment.class, R.string.title_catalog_my_shows_view, 0, 0, R.drawable.ic_icon_my, null, null));
            if (mApplication != null) {
                String categoriesState = mApplication.getCategoriesState();
                // The category entry needs the state to be exactly "enabled" and at least one item
                // category; the emptiness check runs before equals.
                if (!Utils.empty(categoriesState) && categoriesState.equals("enabled") && ItemCategoryManager.get().countItemCategories() > 0) {
                    mainMenus.add(new MainMenu(ItemCategoryMainFragment.class, R.string.title_category_view, 0, 0, R.drawable.ic_icon_episodes_list, null, new ItemCategoriesDescriptor()));
                }
            }

            if (SNSManager.pushesEnabled()) {
                mainMenus.add(new MainMenu(PushShowListFragment.class, R.string.title_alerts_view, 0, 0, R.drawable.ic_icon_inbox, null, null));
            }

            mainMenus.add(new MainMenu(PlaylistListMainFragment.class, R.string.title_playlist_view, 0, 0, R.drawable.ic_icon_playlist, null, new PlaylistsDescriptor()));

            // An is_private resource of "1" suppresses the share entry, here and in the
            // single-show layout.
            if (!LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1")) {
                if (mApplication != null && mApplication.getShareItems().size() > 0) {
                    String shareBody = buildShareBody(mApplication);
                    ShareDescriptor sd = new ShareDescriptor("Share " + mApplication.getTitle(), shareBody);
                    // The share entry has no fragment class and carries only its ShareDescriptor,
                    // so getFragmentForPosition cannot build a fragment for it and returns null.
                    mainMenus.add(new MainMenu(null, R.string.title_share_view, 0, 0, R.drawable.ic_icon_share, null, sd));
                }
            }

            if (mApplication != null && mApplication.getContactItems().size() > 0) {
                mainMenus.add(new MainMenu(ShowContactFragment.class, R.string.title_contact_view, 0, 0, R.drawable.ic_icon_contact, null, null));
            }

            // The alarm entry appears when any show returned by queryMyShows(null) has audio.
            if (hasAudioPosts()) {
                mainMenus.add(new MainMenu(AlarmFragment.class, R.string.title_alarm_view, R.string.title_alarm_superscript, 0, R.drawable.ic_alarm_clock, null, new AlarmDescriptor()));
            }

            if (ShowManager.get().premiumInstalled()) {
                mainMenus.add(new MainMenu(PremiumSettingsFragment.class, R.string.title_settings_view, 0, 0, R.drawable.ic_icon_settings, null, null));
            }
            else {
                mainMenus.add(new MainMenu(SettingsFragment.class, R.string.title_settings_view, 0, 0, R.drawable.ic_icon_settings, null, null));
            }
        }
        else {
            String backgroundUrl = null;
            if (mShow != null)
                backgroundUrl = mShow.getTopbarMainImageUrl();
            // Tablets get three separate list entries; phones get one pager entry for all three.
            if (isTablet) {
                // Only the first entry of each layout gets the app_name page title and the
                // background image URL.
                mainMenus.add(new MainMenu(ItemListMainFragment.class, R.string.title_episodes_view, 0, R.string.app_name, R.drawable.ic_icon_episodes_list, backgroundUrl, new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES)));
                mainMenus.add(new MainMenu(ItemListMainFragment.class, R.string.title_favorites_view, 0, 0, R.drawable.ic_icon_favorites_list, null, new ListDescriptor(LibsynListDescriptor.TYPE_FAVORITES)));
                mainMenus.add(new MainMenu(ItemListMainFragment.class, R.string.title_downloads_view, 0, 0, R.drawable.ic_icon_downloads_list, null, new ListDescriptor(LibsynListDescriptor.TYPE_DOWNLOADS)));
            }
            else {
                mainMenus.add(new MainMenu(ListMainPagerFragment.class, R.string.title_episodes_view, 0, R.string.app_name, R.drawable.ic_icon_episodes_list, backgroundUrl, new ListPagerDescriptor()));
            }

            if (mShow != null) {

                if (!Utils.empty(mShow.getCategoriesState()) && mShow.getCategoriesState().equals("enabled")) {
                    mainMenus.add(new MainMenu(ItemCategoryMainFragment.class, R.string.title_category_view, 0, 0, R.drawable.ic_icon_episodes_list, null, new ItemCategoriesDescriptor()));
                }

                if (SNSManager.pushesEnabled()) {
                    mainMenus.add(new MainMenu(AlertListMainFragment.class, R.string.title_alerts_view, 0, 0, R.drawable.ic_icon_inbox, null, new AlertsDescriptor()));
                }

                if (mShow.hasExtras()) {
                    mainMenus.add(new MainMenu(ShowExtrasFragment.class, R.string.title_extras_view, 0, 0, R.drawable.ic_icon_extras, null, new ShowDescriptor(mShow.getDestId())));
                }

                if (!LibsynApp.getContext().getResources().getString(R.string.is_private).equals("1")) {
                    if (mShow.hasShare()) {
                        String shareBody      = buildShareBody(mShow);
                        ShareDescriptor sd = new ShareDescriptor("Share " + mShow.getTitle(), shareBody);
                        mainMenus.add(new MainMenu(null, R.string.title_share_view, 0, 0, R.drawable.ic_icon_share, null, sd));
                    }
                }

                if (mShow.hasContact()) {
                    mainMenus.add(new MainMenu(ShowContactFragment.class, R.string.title_contact_view, 0, 0, R.drawable.ic_info_contact, null, new ShowDescriptor(mShow.getDestId())));
                }

                if (mShow.hasAudio()) {
                    mainMenus.add(new MainMenu(AlarmFragment.class, R.string.title_alarm_view, R.string.title_alarm_superscript, 0, R.drawable.ic_alarm_clock, null, new AlarmDescriptor()));
                }
            }

            // The premium settings entry is chosen from the show's archives state, whereas the
            // catalog layout checks premiumInstalled.
            if (mShow != null && mShow.getArchivesState().equals("premium")) {
                mainMenus.add(new MainMenu(PremiumSettingsFragment.class, R.string.title_settings_view, 0, 0, R.drawable.ic_icon_settings, null, null));
            }
            else {
                mainMenus.add(new MainMenu(SettingsFragment.class, R.string.title_settings_view, 0, 0, R.drawable.ic_icon_settings, null, null));
            }
        }

        // When the list is unchanged, the method returns before restarting the service or
        // replacing the list, so callers can skip refreshing the UI.
        if (menusIdentical(mMainMenus, mainMenus)) {
            return false;
        }

        // Runs only when the menus changed, which includes the first build.
        Intent intent = new Intent(LibsynApp.getContext() , BackendService.class);
        LibsynApp.getContext().startService(intent);


        mMainMenus = mainMenus;
        return true;
    }

    /**
     * Quotes the title and caps the quoted form. Example: a 60-character title quotes to 62
     * characters; the first 47 are kept and ..." is appended, giving 51. The result then gets
     * "Check out " in front, plus " via web: " and the website if the website is not empty.
     */
    private String buildShareBody(BaseContactElem  contactElem) {
        String shareBody      = "\"" + contactElem.getTitle() + "\"";
        if (shareBody.length() > 50) {
            shareBody = shareBody.substring(0, 47) + "...\"";
        }

        shareBody = "Check out " + shareBody;
        if (!Utils.empty(contactElem.getWebsite())) {
            shareBody += " via web: " + contactElem.getWebsite();
        }
        return shareBody;
    }

    /**
     * Stops at the first show with audio and closes the cursor on both exit paths.
     */
    private boolean hasAudioPosts() {
        ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows(null);

        // Rewinds to before the first row so the first moveToNext lands on row 0.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Show show = cursor.getShow();
            if (show.hasAudio()) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }


    /**
     * Compares menus by name, superscript resource, fragment class and image, position by
     * position; lists of different lengths differ.
     */
    private boolean menusIdentical(ArrayList<MainMenu> oldList, ArrayList<MainMenu> newList) {
        if (oldList != null && newList != null) {
            if (oldList.size() != newList.size()) {
                return false;
            }
            for (int i = 0; i < oldList.size(); i++) {
                MainMenu oldMenu = oldList.get(i);
                MainMenu newMenu = newList.get(i);
                // Resource ids and classes are compared by value and identity, and image URLs with
                // TextUtils.equals, which accepts nulls. Page title, icon and user object are not
                // compared, so a change only in those keeps the old list.
                if (oldMenu.getMenuName() != newMenu.getMenuName() || oldMenu.getMenuSuperscript() != newMenu.getMenuSuperscript()
                        || oldMenu.getMenuFragment() != newMenu.getMenuFragment()
                        || !TextUtils.equals(oldMenu.getImageUrl(), newMenu.getImageUrl())) {
                    return false;
                }
            }
        }
        // Reached when both lists are equal or either one is null. Example: (null, new list) gives
        // false, so the first build counts as a change; (null, null) gives true.
        return oldList != null || newList == null;
    }


    /**
     * Requires a list to have been stored by initializeMenus.
     */
    public int getNumberMenus() {
        return mMainMenus.size();
    }

    public Fragment getFragmentForPosition(int position) {
        try {
            // Positions at or past the end fall back to entry 0. If no list exists yet, the size
            // check throws and the catch returns null.
            int index = (mMainMenus == null) ? 0 : position;
            index = (index >= mMainMenus.size()) ? 0 : index;

            MainMenu mainMenu = mMainMenus.get(index);
            // Each fragment class must declare a static newInstance(Class, int), which is called
            // with the class and index. Any failure, such as a null class on the share entry or a
            // missing method, is logged and yields null.
            Fragment f = (Fragment) mainMenu.getMenuFragment().getMethod("newInstance", Class.class, int.class).invoke(null, mainMenu.getMenuFragment(), index);
            if (mainMenu.getUserObject() != null) {
                //Pass user object to fragment
                Bundle args = f.getArguments();
                // Reuses arguments that newInstance may already have set, so adding the descriptor
                // does not discard them.
                if (args == null) args = new Bundle();
                args.putParcelable(MainMenuManager.FRAGMENT_USER_OBJECT, mainMenu.getUserObject());
                f.setArguments(args);
            }
            return f;
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Uses the same fallback to entry 0 as getFragmentForPosition and returns null on any failure.
     */
    public Object getUserObjectForPosition(int position) {
        try {
            int index = (mMainMenus == null) ? 0 : position;
            index = (index >= mMainMenus.size()) ? 0 : index;

            return mMainMenus.get(index).getUserObject();
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Returns the page title when the entry has one, otherwise the menu name; returns an empty
     * string when there is no list or the position is past the end.
     */
    public CharSequence getTitleForPosition(int position) {
        if (mMainMenus == null) {
            return "";
        }

        if (position >= mMainMenus.size()) {
            return "";
        }

        MainMenu mainMenu = mMainMenus.get(position);
        return LibsynApp.getContext().getResources().getString(mainMenu.getTitleName());
    }

    /**
     * A superscript resource of 0 means none, which is returned as an empty string.
     */
    public CharSequence getSuperscriptForPosition(int position) {
        if (mMainMenus == null) {
            return "";
        }

        if (position >= mMainMenus.size()) {
            return "";
        }

        MainMenu mainMenu = mMainMenus.get(position);
        if (mainMenu.getMenuSuperscript() == 0) {
            return "";
        }
        return LibsynApp.getContext().getResources().getString(mainMenu.getMenuSuperscript());
    }

    /**
     * Always returns the menu name, unlike getTitleForPosition, which prefers the page title.
     */
    public CharSequence getMenuTitleForPosition(int position) {
        if (mMainMenus == null) {
            return "";
        }

        if (position >= mMainMenus.size()) {
            return "";
        }

        MainMenu mainMenu = mMainMenus.get(position);
        return LibsynApp.getContext().getResources().getString(mainMenu.getMenuName());
    }

    /**
     * Returns 0 when there is no list or the position is past the end.
     */
    public int getImageResourceForPosition(int position) {
        if (mMainMenus == null) {
            return 0;
        }

        if (position >= mMainMenus.size()) {
            return 0;
        }

        MainMenu mainMenu = mMainMenus.get(position);
        return mainMenu.getImageResource();
    }

    /**
     * Entries other than the first in each layout were built with a null URL, so this can return
     * null; an out-of-range position returns an empty string instead.
     */
    public String getMenuImageForPosition(int position) {
        if (mMainMenus == null) {
            return "";
        }

        if (position >= mMainMenus.size()) {
            return "";
        }

        MainMenu mainMenu = mMainMenus.get(position);
        return mainMenu.getImageUrl();
    }

    /**
     * One menu entry. The int fields are string or drawable resource ids, and 0 means absent for
     * the superscript and the page title.
     */
    private class MainMenu {
        private int mMenuName;
        private int mMenuSuperscript;
        private int mIconResource;
        private int mPageName;
        private Class<?> mMenuFragment;
        private String mImageUrl;
        private Parcelable mUserObject;

        private MainMenu(Class<?> menuFragment, int menuName, int menuSuperscript, int pageName, int iconResource, String imageUrl, Object userObject) {
            this.mMenuFragment   = menuFragment;
            this.mMenuName       = menuName;
            this.mMenuSuperscript= menuSuperscript;
            this.mPageName       = pageName;
            this.mIconResource   = iconResource;
            this.mImageUrl       = imageUrl;

            // Only Parcelable objects are kept because they are later put into a Bundle; any other
            // object leaves the user object null.
            if (userObject instanceof Parcelable) {
                mUserObject = (Parcelable) userObject;
            }
        }

        public Parcelable getUserObject() {
            return mUserObject;
        }

        public Class<?> getMenuFragment() {
            return mMenuFragment;
        }

        public int getMenuName() {
            return mMenuName;
        }

        public int getMenuSuperscript() {
            return mMenuSuperscript;
        }

        public int getTitleName() {
            // A page title id greater than 0 takes precedence over the menu name.
            return mPageName > 0 ?  mPageName : mMenuName;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public int getImageResource() {
            return mIconResource;
        }
    }

    /**
     * Implemented by entry descriptors so getPageForDescriptor can find the entry that matches an
     * external descriptor.
     */
    public interface pageDescriptorCallback {
        public abstract boolean isPageForDescriptor(Object descriptor);
    }
}
