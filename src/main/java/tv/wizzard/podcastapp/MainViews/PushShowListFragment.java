/*
 * Shows a list of shows, each row with a push switch, on top of ListMainFragment. ListMainFragment
 * gets its loader and adapter from getCursorLoader and getCursorAdapter. The loader's query
 * supplies the rows, and the adapter binds each show's title and a switch that reflects whether
 * the show holds an SNS subscription ARN. Flipping a switch asks SNSManager to subscribe or
 * unsubscribe that show. Tapping a row opens CatalogMainActivity with an AlertsDescriptor for the
 * show.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import tv.wizzard.podcastapp.CatalogViews.CatalogMainActivity;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.AlertsDescriptor;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Catalog app: lists the subscribed shows that have alerts, each with a switch for its push
 * subscription; a show opens its alerts.
 */
public class PushShowListFragment extends ListMainFragment {

    private class PushShowCursorAdapter extends RowCursorAdapter {
        public PushShowCursorAdapter(Cursor cursor) {
            super(cursor, R.layout.list_main_row);
        }

        @Override
        public Object getObjectAtPosition(int position) {
            // Returns a Show, which onElemSelected casts its element back to.
            return ((ShowDatabase.ShowCursor) getItem(position)).getShow();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final Show show = ((ShowDatabase.ShowCursor) cursor).getShow();
            ((TextView) view.findViewById(R.id.rowTitle)).setText(show.getTitle());
            Switch pushSwitch = (Switch) view.findViewById(R.id.rowSwitch);
            pushSwitch.setVisibility(View.VISIBLE);
            // Rows are recycled, so the old listener is cleared first. Otherwise setChecked below
            // would fire the previous show's listener and subscribe or unsubscribe the wrong show.
            pushSwitch.setOnCheckedChangeListener(null);
            // The switch is on exactly when the show has a non-empty subscription ARN.
            pushSwitch.setChecked(!Utils.empty(show.getSNSSubscriptionArn()));
            // The listener captures this row's final show, so each toggle acts on the show bound
            // here.
            pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        SNSManager.get().subscribeToShow(show);
                    } else {
                        SNSManager.get().unsubscribeFromShow(show);
                    }
                }
            });
        }
    }

    private static class PushShowCursorLoader extends SQLiteCursorLoader {
        public PushShowCursorLoader(Context context) {
            super(context);
        }

        @Override
        protected Cursor loadCursor() {
            // The loader runs this query to get the cursor that the adapter binds.
            return ShowManager.get().queryMyPushShows();
        }
    }

    @Override
    protected void onElemSelected(Object elem, int position, View view) {
        // The dest id is set because the alerts list cannot fall back to app_dest_id here.
        AlertsDescriptor descriptor = new AlertsDescriptor();
        descriptor.setDestId(((Show) elem).getDestId());
        // The descriptor travels as an intent extra under CatalogMainActivity's key.
        Intent intent = new Intent(getActivity(), CatalogMainActivity.class);
        intent.putExtra(CatalogMainActivity.EXTRA_LIST_DESCRIPTOR, descriptor);
        startActivity(intent);
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        return new PushShowCursorLoader(getActivity());
    }

    @Override
    protected LibsynCursorAdapter getCursorAdapter(Cursor cursor) {
        return new PushShowCursorAdapter(cursor);
    }
}
