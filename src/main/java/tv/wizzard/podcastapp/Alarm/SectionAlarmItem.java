/*
 * Inflates the alarm_section layout as a row with no listener or callback. Its background turns
 * transparent when an alarm is set, as the other rows' backgrounds do.
 */
package tv.wizzard.podcastapp.Alarm;

import android.view.LayoutInflater;
import android.view.View;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

public class SectionAlarmItem extends AlarmItem {

    public SectionAlarmItem() {
        super(0);
    }

    @Override
    protected View inflateAndConfigureView(LayoutInflater inflater, boolean alarmSet) {
        View result = null;

        if ((result = inflater.inflate(R.layout.alarm_section, null)) != null) {
            if (alarmSet) 
            	result.setBackgroundColor(LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
        }

        return result;
    }
}
