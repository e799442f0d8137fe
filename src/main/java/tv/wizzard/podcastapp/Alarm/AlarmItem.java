package tv.wizzard.podcastapp.Alarm;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of the alarm screen. The view type (0 section, 1 time, 2 episode, 3 switch, 4 volume,
 * 5 submit) lets the list adapter keep one view type per row kind.
 */
public abstract class AlarmItem {

    /**
     * Told about every change a row makes. Returning false rejects the change; refresh asks for
     * the list to be redrawn.
     */
    public interface AlarmItemCallback {
        boolean onAlarmItemSelected(AlarmItem item, Object value, boolean refresh);
    }

    private int mViewType;
    protected AlarmItemCallback mCallback;

    /**
     * viewType must stay in 0..5, within the count AlarmAdapter declares.
     */
    AlarmItem(int viewType) {
        mViewType = viewType;
    }

    public int getViewType() {
        return mViewType;
    }

    public void setCallback(AlarmItemCallback callback) {
        mCallback = callback;
    }

    /**
     * alarmSet is true while an alarm is set. The row is then built read-only.
     */
    protected abstract View inflateAndConfigureView(LayoutInflater inflater, boolean alarmSet);
}
