/*
 * Lists each available external files directory as a choice for where downloads are saved, with
 * all directory rows sharing the libsynSaveLocation setting. Rows are built once into items and
 * handed to SettingItemAdapter. Tapping a directory row passes its path to every row of the same
 * setting so the group updates together.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.os.Bundle;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.R;

public class SelectDownloadFragment extends LibsynFragment
{
    /**
     * Kept across repeated onCreateView calls on the same instance; the empty check below stops
     * rows being added twice.
     */
    private ArrayList<SettingItem> items = new ArrayList<>();
    private File[] mDownloadDirs;

    // Views
    private ListView mSelectListView;

    /*
     * Factory Generators
     */

    public static Fragment newInstance()
    {
        return new SelectDownloadFragment();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.listview_main,parent,false);

        // One entry per storage volume; an entry can be null for a volume that is not available,
        // and such entries are skipped below.
        mDownloadDirs = LibsynApp.getContext().getExternalFilesDirs(null);

        mSelectListView = (ListView) v.findViewById(R.id.mainListView);

        if ( items.size() == 0 ) {
            items.add(new SettingItemSection("SET DOWNLOAD SAVE LOCATION"));
            int deviceNum = 0;
            for ( File dir : mDownloadDirs ) {
                if (dir != null) {
                    // Calculate free space from this dir
                    StatFs stats = new StatFs(dir.getPath());
                    // Free bytes are block size times available blocks, e.g. 4096-byte blocks with
                    // 1,000,000 free give 4,096,000,000 bytes before formatting.
                    long bytesAvailable = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
                    String freeSpaceStr = Formatter.formatFileSize(getActivity(), bytesAvailable);
                    String title = (deviceNum == 0) ? "Default   (" + freeSpaceStr + " Available)" : "Alternate " + deviceNum + "   (" + freeSpaceStr + " Available)";
                    items.add(new SettingItemStringGroupItem(title,"libsynSaveLocation", dir.getAbsolutePath(), dir.getAbsolutePath()));
                }
                // Null entries are counted too, so labels follow array position: directories A,
                // null, C become Default and Alternate 2.
                deviceNum++;
            }
        }

        SettingItemAdapter adapter = new SettingItemAdapter(getActivity(), items);
        mSelectListView.setAdapter(adapter);
        mSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem item = (SettingItem) parent.getItemAtPosition(position);
                if ( item.isSection() || !(item instanceof SettingItemStringGroupItem) ) {
                    return;
                }

                // Convenience
                String groupSettingName = item.getSettingName();

                for ( SettingItem otherItem:items ) {
                    // Only rows with the tapped row's setting name receive the chosen value, so
                    // other groups in the list stay untouched.
                    if ( otherItem instanceof SettingItemStringGroupItem && otherItem.getSettingName().equals(groupSettingName)) {
                       ((SettingItemStringGroupItem) otherItem).groupSelectedWithValue(((SettingItemStringGroupItem) item).getValue());
                    }
                }
            }
        });

        return v;
    }
}
