/*
 * Abstract CursorAdapter base that adds edit mode, locating a row by Libsyn id, swapping in a new
 * cursor, and looking up the transition view and the object at a position.
 */
package tv.wizzard.podcastapp.DB;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;

public abstract class LibsynCursorAdapter extends CursorAdapter {

    public LibsynCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    public abstract void setEditMode(boolean isInEditMode);
    public abstract View extractTransitionViewFromView(View view);
    public abstract int getPositionWithLibsynId(long libsynId);
    public abstract void refill(Cursor cursor);
    public abstract Object getObjectAtPosition(int idx);
}
