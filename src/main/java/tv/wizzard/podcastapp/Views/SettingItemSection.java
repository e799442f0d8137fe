/*
 * Builds the header row that starts a group of settings: the item is made with the section type
 * and a null setting name, and its view is a section layout that shows only the title.
 */
package tv.wizzard.podcastapp.Views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

/**
 * Section header row of a settings list; it has no setting.
 */
public class SettingItemSection extends SettingItem
{
    public SettingItemSection(String title)
    {
        super(title, TYPE_SECTION, null);
    }

    @Override
    protected View inflateAndConfigureView(LayoutInflater layoutInflater)
    {
        View view = layoutInflater.inflate(R.layout.setting_section, null);
        TextView title = (TextView) view.findViewById(R.id.settingSectionTitle);
        title.setText(getTitle());
        return view;
    }
}
