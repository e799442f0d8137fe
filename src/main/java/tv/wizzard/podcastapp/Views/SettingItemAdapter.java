package tv.wizzard.podcastapp.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import tv.wizzard.podcastapp.Utils.Utils;

/**
 * List adapter for settings rows. On construction it makes sure every string group has a saved
 * value.
 */
public class SettingItemAdapter extends ArrayAdapter<SettingItem>
{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<SettingItem> mItems;

    public SettingItemAdapter(Context context, ArrayList<SettingItem> items) {
        super(context, 0, items);
        this.mContext = context;
        this.mItems = items;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Read string group settings and ensure that at least the default settings are set:
        setupStringGroupDefaults();
    }

    private void setupStringGroupDefaults()
    {
        // Find contiguous blocks of group string items. That is, blocks with the same setting name.
        // Case items are not necessarily contiguous (section items break contiguousness)
        for ( int i = 0; i < mItems.size(); i++ ) {
            SettingItem item = mItems.get(i);
            String settingName = item.getSettingName();

            if ( !(item instanceof SettingItemStringGroupItem) ) continue;

            // Extend the block while the next item has this same setting name
            int j;
            for ( j = i; j < mItems.size(); j++ ) {
                // The block ends at the last item, or before an item that is not a string group
                // item or has a different name.
                if ( (j == mItems.size()-1) || !(((mItems.get(j+1)) instanceof SettingItemStringGroupItem)) || !(mItems.get(j+1).getSettingName().equals(settingName)) ) {
                    processRange(i,j);
                    // The loop's increment then moves to the item after the block.
                    i = j;
                    break;
                }
            }
        }
    }

    /* This range represents a contiguous block of case items */
    private void processRange(int i, int j)
    {
        // All items in the range share one setting name, so the first one gives the key.
        SettingItemStringGroupItem item = (SettingItemStringGroupItem) mItems.get(i);
        String settingName = item.getSettingName();

        // Loop through this block's items to see if any of them are currently set. If none are found, select the first one.
        int k;
        for ( k = i; k <= j; k++ ) {
            SettingItemStringGroupItem blockItem = (SettingItemStringGroupItem) mItems.get(k);
            String value = Utils.readStringPreference(settingName);
            // The saved value is used as a regular expression here, not compared as plain text.
            if ( blockItem.getValue().matches(value) ) {
                return;
            }
        }

        // Didn't find a matching item, select the first one
        Utils.saveStringPreference(item.getValue(), settingName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem item = mItems.get(position);

        if ( item != null ) {
            // A null item gives back the convertView it was passed.
            convertView = item.inflateAndConfigureView(mLayoutInflater);
        }

        return convertView;
    }
}
