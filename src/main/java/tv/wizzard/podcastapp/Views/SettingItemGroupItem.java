/*
 * One choice in a group of rows that share an int preference; the row shows a check mark when its
 * value equals the stored preference. Inflating reads the preference and applies it, and
 * groupSelectedWithValue lets the list tell each row of the group which value was chosen.
 */
package tv.wizzard.podcastapp.Views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public class SettingItemGroupItem extends SettingItem
{
    private int mValue;
    private ImageView mCheckMark;

    public SettingItemGroupItem(String title, String settingName, int value)
    {
        super(title, TYPE_GROUP, settingName);
        mValue = value;
    }

    public int getValue() { return mValue; }

    @Override
    protected View inflateAndConfigureView(LayoutInflater layoutInflater)
    {
        // Handle a new type of setting
        View view = layoutInflater.inflate(R.layout.setting_group, null);
        TextView setting = (TextView) view.findViewById(R.id.settingTextView);
        if ( setting != null ) {
            setting.setText(getTitle());
        }

        // Toggle the image view for this grouped item
        mCheckMark = (ImageView) view.findViewById(R.id.settingCheck);

        groupSelectedWithValue(Utils.readIntPreference(getSettingName()));

        return view;
    }

    public void groupSelectedWithValue(int value)
    {
        // Before the row is inflated there is no check mark, so nothing is shown or saved.
        if ( mCheckMark == null ) {
            return;
        }

        if ( mValue == value ) {
            mCheckMark.setVisibility(View.VISIBLE);
            // Only the matching row saves: rows 1, 2 and 3 given 2 leave row 2 checked and the
            // preference at 2; INVISIBLE keeps the other rows' space.
            Utils.saveIntPreference(value,getSettingName());
        } else {
            mCheckMark.setVisibility(View.INVISIBLE);
        }
    }
}
