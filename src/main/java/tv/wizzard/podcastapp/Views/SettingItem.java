/*
 * Base type for one row of a settings list, carrying a title, one of the TYPE_ constants and the
 * preference key the row controls. SettingItemAdapter calls inflateAndConfigureView for each row,
 * so each subclass builds and fills its own view.
 */
package tv.wizzard.podcastapp.Views;

import android.view.LayoutInflater;
import android.view.View;

public abstract class SettingItem
{
    /**
     * Of these, only TYPE_SECTION is tested in this class, by isSection.
     */
    public static final int TYPE_SECTION            = 0;
    public static final int TYPE_TEXT               = 1;
    public static final int TYPE_SWITCH             = 2;
    public static final int TYPE_GROUP              = 3;
    public static final int TYPE_SUBTITLE_TEXT      = 4;
    public static final int TYPE_SWITCH_CALLBACK    = 5;
    public static final int TYPE_PICKER             = 6;
    public static final int TYPE_DATE               = 7;


    private String mTitle;
    private int mType;
    /**
     * Final, so a row stays tied to one preference key; rows of a group are matched by this name.
     */
    private final String mSettingName;

    public SettingItem(String title, int type, String settingName)
    {
        mTitle = title;
        mType = type;
        mSettingName = settingName;
    }

    public boolean isSection()
    {
        return this.mType == TYPE_SECTION;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title) { mTitle = title; }

    public int getType() { return mType; }

    public String getSettingName() { return mSettingName; }

    /* Subclassed Function */
    protected abstract View inflateAndConfigureView(LayoutInflater layoutInflater);
}
