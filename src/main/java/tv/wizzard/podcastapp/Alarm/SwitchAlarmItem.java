/*
 * A labelled on/off switch row. It keeps its value in mValue, updates it on each toggle and passes
 * the new value to the callback. The switch is disabled while an alarm is set.
 */
package tv.wizzard.podcastapp.Alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

class SwitchAlarmItem extends AlarmItem {
	private String mTitle;
	/**
	 * Boxed, but it is always set from a primitive in the constructor and in the listener, so it
	 * is never null.
	 */
	private Boolean mValue;

	SwitchAlarmItem(String title, boolean value) {
		super(3);
		
		mTitle = title;
		mValue = value;
	}
	
	@Override
	protected View inflateAndConfigureView(LayoutInflater inflater, boolean alarmSet) {
		View result = null;
		
		if ((result = inflater.inflate(R.layout.alarm_switch, null)) != null) {
			TextView textView = (TextView) result.findViewById(R.id.alarmSwitchText);
			textView.setText(mTitle);
			
			Switch v = (Switch) result.findViewById(R.id.alarmSwitchSelection);
			// The initial value is set before the listener is attached, so it is not reported to
			// the callback.
			v.setChecked(mValue);
			if (mCallback != null) {
				v.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// mValue is updated before the callback, so getValue already returns the
						// new state during the callback.
						mValue = isChecked;
						mCallback.onAlarmItemSelected(SwitchAlarmItem.this, isChecked, false);
					}
				});
			}

			if (alarmSet) {
				result.setBackgroundColor(LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
                v.setEnabled(false);
            }
		}
		
		return result;
	}
	
	public boolean getValue() {
		return mValue;
	}
}
