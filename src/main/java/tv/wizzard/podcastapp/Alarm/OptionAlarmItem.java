/*
 * A settings row for choosing which episode the alarm plays. A tap opens an episode selector
 * dialog: EpisodeSelectorFragment when the catalog id resource is empty, otherwise
 * ShowEpisodeSelectorFragment. The dialog returns its choice through onEpisodeSelected, which
 * updates the label and the item and destination ids and passes them to the callback.
 */
package tv.wizzard.podcastapp.Alarm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.EpisodeSelectorFragment;
import tv.wizzard.podcastapp.Views.ShowEpisodeSelectorFragment;

class OptionAlarmItem extends AlarmItem implements EpisodeSelectorFragment.EpisodeSelectorListener {
	private String mTitle;
	private String mText;
	private long mItemId;
	private long mDestId;
	private Activity mActivity;

	public OptionAlarmItem(String title, String text, Activity activity) {
		super(2);
		mTitle = title;
		mText = text;
		mActivity = activity;

		// The destination defaults to the app_dest_id resource when it is not empty, and to 0
		// otherwise. It is then replaced by whatever the selector returns.
		mDestId = 0;
		if (!Utils.empty(mActivity.getResources().getString(R.string.app_dest_id)))
			mDestId = Integer.parseInt(mActivity.getResources().getString(R.string.app_dest_id));
	}

	@Override
	protected View inflateAndConfigureView(LayoutInflater inflater, final boolean alarmSet) {
		View result = null;
		
		if ((result = inflater.inflate(R.layout.alarm_option, null)) != null) {
			((TextView) result.findViewById(R.id.alarmOptionText)).setText(mTitle);
			TextView v = (TextView) result.findViewById(R.id.alarmOptionSelection);
			if (mText != null)
				v.setText(mText);
			
			// Without a callback the row gets no click listener, so no selector can open and
			// onEpisodeSelected, which calls mCallback, is never reached.
			if (mCallback != null)
				result.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// While an alarm is set, taps are ignored, so the selection cannot change
						// under a scheduled alarm.
						if (alarmSet)
							return;
						else if (Utils.empty(mActivity.getResources().getString(R.string.app_catalog_id))) {
							EpisodeSelectorFragment f = EpisodeSelectorFragment.newInstance(mDestId, "Most Recent Episode");
							f.selectorListener = OptionAlarmItem.this;
							f.show(mActivity.getFragmentManager(), "Dialog Fragment");
						} else {
							ShowEpisodeSelectorFragment f = new ShowEpisodeSelectorFragment();
							f.selectorListener = OptionAlarmItem.this;
							f.show(mActivity.getFragmentManager(), "Dialog Fragment");
						}
					}
				});

			if (alarmSet) {
				result.setBackgroundColor(LibsynApp.getContext().getResources().getColor(android.R.color.transparent));
                v.setEnabled(false);
			}
		}
		
		return result;
	}

	@Override
	public void onEpisodeSelected(long itemId, long destId) {
		// A positive id shows that episode's title. Otherwise the label shows "most recent"
		// wording, naming the destination show only when a catalog id is configured.
		if (itemId > 0)
			mText = ItemManager.get().getItem(itemId).getTitle();
		else if (Utils.empty(mActivity.getResources().getString(R.string.app_catalog_id)))
			mText = "Most Recent Episode";
		else {
			Show destShow = ShowManager.get().getShow(destId);
			mText = "Most Recent " + destShow.getTitle() + " Episode";
		}

		mItemId = itemId;
		mDestId = destId;

		// Both ids are boxed as Long under "item_id" and "dest_id" for the callback to read.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("item_id", itemId);
		data.put("dest_id", destId);

		mCallback.onAlarmItemSelected(this, data, true);
	}

	public long getItemId() {
		return mItemId;
	}

	public long getDestId() {
		return mDestId;
	}
}
