/*
 * A time picker row that keeps the chosen hour and minute and reports each change to the callback
 * as a minute of the day. A value of -1 means no time has been chosen, and the picker then keeps
 * its own default.
 */
package tv.wizzard.podcastapp.Alarm;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

class TimeAlarmItem extends AlarmItem {
	private int mHourOfDay;
	private int mMinute;

	public TimeAlarmItem() {
		super(1);

		mHourOfDay = -1;
		mMinute = -1;
	}
	
	@Override
	protected View inflateAndConfigureView(LayoutInflater inflater, boolean alarmSet) {
		View result = null;
		
		if ((result = inflater.inflate(R.layout.alarm_time, null)) != null) {
			TimePicker picker = (TimePicker) result.findViewById(R.id.alarmTimePicker);
			
			// The picker is set before the listener is attached, so restoring a saved time does
			// not trigger the callback.
			if (mHourOfDay != -1) {
                // setHour and setMinute exist only from Marshmallow on; older versions use the
                // deprecated setCurrent methods.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    picker.setHour(mHourOfDay);
                    picker.setMinute(mMinute);
                } else {
                    //noinspection deprecation
                    picker.setCurrentHour(mHourOfDay);
                    //noinspection deprecation
                    picker.setCurrentMinute(mMinute);
                }
			}
			
			if (mCallback != null) {
				picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
						// For example, 7:30 gives 7 × 60 + 30 = 450, the same form that
						// setAlarmTime and getAlarmTime use.
						Integer minuteOfDay = hourOfDay * 60 + minute;
						mHourOfDay = hourOfDay;
						mMinute = minute;
						mCallback.onAlarmItemSelected(TimeAlarmItem.this, minuteOfDay, false);
					}
				});
			}
			
			if (alarmSet) {
				result.setBackgroundColor(LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
				picker.setEnabled(false);
			}
		}
		
		return result;
	}
	
	/**
	 * Splits a minute of the day: 450 gives hour 7, minute 30.
	 */
	public void setAlarmTime(int minuteOfDay) {
		mHourOfDay = minuteOfDay / 60;
		mMinute = minuteOfDay % 60;
	}
	
	/**
	 * With no time chosen, both fields are -1, so this returns -61, a negative value.
	 */
	public int getAlarmTime() {
		return mHourOfDay * 60 + mMinute;
	}
}
