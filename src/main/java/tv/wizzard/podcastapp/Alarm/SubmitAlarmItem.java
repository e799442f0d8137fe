/*
 * A button row whose label shows "Cancel Alarm" or "Set Alarm" depending on whether the alarm is
 * submitted. A tap asks the callback to apply the change.
 */
package tv.wizzard.podcastapp.Alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.wizzard.podcastapp.R;

class SubmitAlarmItem extends AlarmItem {
	private boolean mSubmitted;

	
	public boolean isSubmitted() {
		return mSubmitted;
	}

	SubmitAlarmItem(boolean submitted) {
		super(5);
		mSubmitted = submitted;
	}
	
	@Override
	protected View inflateAndConfigureView(LayoutInflater inflater, boolean alarmSet) {
		View result = null;
		
		if ((result = inflater.inflate(R.layout.alarm_submit, null)) != null) {
			TextView v = (TextView) result.findViewById(R.id.alarmSubmitText);
			if (mSubmitted)
				v.setText("Cancel Alarm");
			else
				v.setText("Set Alarm");

			if (mCallback != null) {
				result.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Flips the state before calling the callback, so the callback sees the
						// new value, and flips it back when the callback returns false. The state
						// stays changed only when the callback accepts it.
						mSubmitted = !mSubmitted;
						if (!mCallback.onAlarmItemSelected(SubmitAlarmItem.this, 0, true)) {
							mSubmitted = !mSubmitted;
						}						
					}
				});
			}
		}
		
		return result;
	}
}
