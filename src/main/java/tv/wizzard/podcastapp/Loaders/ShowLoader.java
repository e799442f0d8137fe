/*
 * Loads one Show for the destination id given at construction by asking the ShowManager singleton
 * in loadInBackground; here the id is held as a long.
 */
package tv.wizzard.podcastapp.Loaders;

import android.content.Context;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Managers.ShowManager;

public class ShowLoader extends DataLoader<Show> {
    private long mDestId;

    public ShowLoader(Context context, long destId) {
        super(context);
        mDestId = destId;
    }

    @Override
    public Show loadInBackground() {
        return ShowManager.get().getShow(mDestId);
    }

}
