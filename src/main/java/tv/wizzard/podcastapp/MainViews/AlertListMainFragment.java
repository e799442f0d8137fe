/*
 * Shows the alerts of one destination as a cursor-backed list. getCursorLoader builds an
 * AlertListCursorLoader whose loadCursor queries AlertsManager, and the resulting AlertsCursor is
 * wrapped by AlertsCursorAdapter, which binds each row and hands out Alert objects.
 * setSecondaryViews first sets the secondary activity and fragment classes to the alert-detail
 * pair. getObjectAtPosition then resets them for each alert it returns, so code that reads them
 * right after fetching an alert gets that alert's detail target.
 */
package tv.wizzard.podcastapp.MainViews;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Alert;
import tv.wizzard.podcastapp.DB.AlertDatabase;
import tv.wizzard.podcastapp.DB.BaseDBElem;
import tv.wizzard.podcastapp.DB.LibsynCursorAdapter;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Loaders.SQLiteCursorLoader;
import tv.wizzard.podcastapp.Managers.AlertsManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.AlertDetailFragmentFactory;
import tv.wizzard.podcastapp.Views.AlertItemDetailActivity;

public class AlertListMainFragment extends ListMainFragment {
    private class AlertsCursorAdapter extends LibsynCursorAdapter {
        /**
         * Typed view of the adapter's cursor. bindView and getPositionWithLibsynId read from this
         * field rather than from a cursor parameter, so refill must keep it pointing at the same
         * object the adapter uses.
         */
        private AlertDatabase.AlertsCursor mAlertsCursor;

        public AlertsCursorAdapter(AlertDatabase.AlertsCursor cursor) {
            super(getActivity(), cursor, 0);
            mAlertsCursor = cursor;
        }

        @Override
        public void refill(Cursor newCursor) {
            super.changeCursor(newCursor);
            // Must follow changeCursor; otherwise this field would keep the replaced cursor and
            // rows would be bound from the old data.
            mAlertsCursor = (AlertDatabase.AlertsCursor) newCursor;
        }

        @Override
        public Object getObjectAtPosition(int position) {
            AlertDatabase.AlertsCursor alertsCursor = (AlertDatabase.AlertsCursor) getItem(position);
            Alert alert = alertsCursor.getAlerts();

            // Detail targets are cleared only when the item id is -1 and Utils.empty also reports
            // it empty; any other id restores the alert-detail activity and fragment factory.
            if (Utils.empty(alert.getItemId()) && alert.getItemId() == -1) {
                secondaryActivityClass = null;
                secondaryFragmentClass = null;
            } else {
                secondaryActivityClass = AlertItemDetailActivity.class;
                secondaryFragmentClass = AlertDetailFragmentFactory.class;
            }
            return alert;
        }

        @Override
        public int getPositionWithLibsynId(long libsynId) {
            // Scans linearly from the first row and returns the index of the row whose libsyn id
            // matches, or -1 if none does; for example, a match on the third row returns 2. The
            // cursor is left wherever the scan stopped.
            int position = 0;
            mAlertsCursor.moveToFirst();
            while (!mAlertsCursor.isAfterLast()) {
                BaseDBElem elem = (BaseDBElem) getObjectAtPosition(position);
                if (elem != null) {
                    if (elem.getLibsynId() == libsynId) {
                        return position;
                    }
                }
                mAlertsCursor.moveToNext();
                position++;
            }
            return -1;
        }

        @Override
        public void setEditMode(boolean active) {
        }

        @Override
        public View extractTransitionViewFromView(View view) {
            return null;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without attaching (false), since the list view adds the row
            // itself.
            return inflater.inflate(R.layout.alert_row_layout, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reads the shared typed cursor, which the adapter has already moved to the row being
            // bound.
            Alert alert = mAlertsCursor.getAlerts();

            TextView titleTextView = (TextView) view.findViewById(R.id.alertTitle);
            titleTextView.setText(alert.getTitle());

            TextView releasedTextView = (TextView) view.findViewById(R.id.alertDate);
            releasedTextView.setText(alert.getReleased());
            ImageView chevsView = (ImageView) view.findViewById(R.id.chevron);
            // The chevron is hidden only when the alert has both no item id (-1) and an empty url;
            // either one alone keeps it visible.
            if (alert.getItemId() == -1 && Utils.empty(alert.getUrl())) {
                chevsView.setVisibility(View.GONE);
            } else {
                chevsView.setVisibility(View.VISIBLE);
            }
        }
    }

    private static class AlertListCursorLoader extends SQLiteCursorLoader {
        private AlertListMainFragment mFragment;
        final private long mDestId;

        public AlertListCursorLoader(long destId, Context context, AlertListMainFragment fragment) {
            super(context);
            mFragment = fragment;
            mDestId = destId;
        }

        @Override
        protected Cursor loadCursor() {
            return AlertsManager.get().queryAlerts(mDestId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Coloring runs after super.onCreateView has built the view, then the returned view is
        // passed through unchanged.
        mElemList.setBackgroundColor(getResources().getColor(R.color.settings_gray));
        return v;
    }

    @Override
    protected void setSecondaryViews() {
        secondaryFragmentClass = AlertDetailFragmentFactory.class;
        secondaryActivityClass = AlertItemDetailActivity.class;
    }

    @Override
    protected Loader<Cursor> getCursorLoader() {
        // A destination id of 0 falls back to the app_dest_id string resource parsed as an int; a
        // non-numeric resource value would throw NumberFormatException here.
        if (mListDescriptor.getDestId() == 0) {
            return new AlertListCursorLoader(Integer.parseInt(getResources().getString(R.string.app_dest_id)), getActivity(), this);
        } else {
            return new AlertListCursorLoader(mListDescriptor.getDestId(), getActivity(), this);
        }
    }

    @Override
    protected LibsynCursorAdapter getCursorAdapter(Cursor cursor) {
        return new AlertsCursorAdapter((AlertDatabase.AlertsCursor) cursor);
    }

    @Override
    public void onShowUpdated(Show show) {
        super.onShowUpdated(show);
    }
}
