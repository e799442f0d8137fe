/*
 * Draws one choice among rows that share a string preference, and keeps its check mark in step
 * with the stored value. Inflation reads the saved value and passes it to groupSelectedWithValue,
 * the same method used to tell each row of the group which value was picked.
 */
package tv.wizzard.podcastapp.Views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * One choice in a group of string values sharing one preference key. The row whose value equals
 * the saved one shows a check mark.
 */
public class SettingItemStringGroupItem extends SettingItem
{
    private String mValue;
    private ImageView mCheckMark;

    /**
     * The last argument is not used.
     */
    public SettingItemStringGroupItem(String title, String settingName, String value, String unused)
    {
        super(title, TYPE_GROUP, settingName);
        mValue = value;
    }

    public String getValue() { return mValue; }

    @Override
    protected View inflateAndConfigureView(LayoutInflater layoutInflater)
    {
        View view = layoutInflater.inflate(R.layout.setting_group, null);
        TextView setting = (TextView) view.findViewById(R.id.settingTextView);
        if ( setting != null ) {
            setting.setText(getTitle());
        }

        mCheckMark = (ImageView) view.findViewById(R.id.settingCheck);
        groupSelectedWithValue(Utils.readStringPreference(getSettingName()));

        return view;
    }

    public void groupSelectedWithValue(String value)
    {
        // Before inflation there is no check mark, so nothing is shown or saved.
        if ( mCheckMark == null ) {
            return;
        }

        // A null value matches no row, so every check mark is hidden.
        if ( mValue.equals(value) ) {
            mCheckMark.setVisibility(View.VISIBLE);
            Utils.saveStringPreference(value, getSettingName());
        } else {
            mCheckMark.setVisibility(View.INVISIBLE);
        }
    }
}
