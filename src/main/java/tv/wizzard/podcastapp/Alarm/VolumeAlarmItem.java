/*
 * A seek bar row holding a volume value. Each progress change, including changes made while
 * dragging, is stored and passed to the callback. The seek bar is disabled while an alarm is set.
 */
package tv.wizzard.podcastapp.Alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

class VolumeAlarmItem extends AlarmItem {
	private int mValue;

	VolumeAlarmItem(int value) {
		super(4);
		
		mValue = value;
	}
	
	@Override
	protected View inflateAndConfigureView(LayoutInflater inflater, boolean alarmSet) {
		View result = null;
		
		if ((result = inflater.inflate(R.layout.alarm_volume, null)) != null) {
			SeekBar seeker = (SeekBar) result.findViewById(R.id.alarmVolumeSelection);
			// Progress is set before the listener is attached, so the initial value is not
			// reported to the callback.
			seeker.setProgress(mValue);
			
			if (mCallback != null) {
				seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// This runs for programmatic changes as well as user changes, because
						// fromUser is not checked.
						mValue = progress;
						mCallback.onAlarmItemSelected(VolumeAlarmItem.this, progress, false);
					}
				});
			}

			if (alarmSet) {
				result.setBackgroundColor(LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
				// Only the seek bar is disabled; the row stays in the layout with a transparent
				// background.
				seeker.setEnabled(false);
            }
		}
		
		return result;
	}
	
	public int getValue() {
		return mValue;
	}
}
