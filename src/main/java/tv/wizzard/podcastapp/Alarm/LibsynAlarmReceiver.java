/*
 * Handles the fired alarm broadcast. When the extras carry the episode key, it clears the alarm
 * state, chooses the episode to play, sets the music stream volume and starts MediaPlayerService
 * with a PLAY action and the item's details. Other broadcasts are ignored.
 */
package tv.wizzard.podcastapp.Alarm;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Player.MediaPlayerService;

public class LibsynAlarmReceiver extends WakefulBroadcastReceiver {
	public LibsynAlarmReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey("libsyn_alarm_episode")) {
	        // Cancels first, so the one-shot alarm's notification goes away, isAlarmActive turns
	        // false and scheduleAlarm will not re-arm it. This happens even when no item is found
	        // below.
	        new LibsynAlarmManager().cancelAlarm(context);
	        
	        long episodeId = intent.getLongExtra("libsyn_alarm_episode", 0);
	        long destId = intent.getLongExtra("libsyn_alarm_destination", 0);
	        int volume = intent.getIntExtra("libsyn_alarm_volume", 100);
	        boolean snooze = intent.getBooleanExtra("libsyn_alarm_snooze", false);

	        Show show = ShowManager.get().getShow(destId);
	        Item item;

	        // An id of 0 or less, which includes the default when the extra is missing, means the
	        // newest audio item of the destination show.
	        if (episodeId <= 0) {
		        item = ItemManager.get().getNewestAudioItem(destId);
	        } else {
	        	item = ItemManager.get().getItem(episodeId);
	        }
	        
	        // With no item found, nothing plays; the alarm is already cancelled at this point.
	        if (item != null) {
	            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	            // Treats the volume as a percentage of the stream maximum, using integer division:
	            // 50 with a maximum of 15 gives 750 / 100 = 7. The default of 100 gives the full
	            // maximum.
	            int vol = volume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100;

	            // A flags value of 0 changes the volume without showing any volume UI.
	            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

	            Intent service = new Intent(LibsynApp.getContext(), MediaPlayerService.class);
	
	            service.setAction("tv.wizzard.podcastapp.PLAY");
	            service.putExtra("libsyn_playbackitem_uri", item.getPlaybackUri());
	            service.putExtra("libsyn_playbackitem_itemid", item.getItemId());
	            service.putExtra("libsyn_playbackitem_show_title", show.getTitle());
	            service.putExtra("libsyn_playbackitem_item_title", item.getTitle());
	            service.putExtra("libsyn_playbackitem_item_imageurl", item.getThumb());
	            service.putExtra("libsyn_playbackitem_destid", destId);
	            service.putExtra("libsyn_playback_snooze", snooze);

	            // From Oreo on, a background receiver must start the player as a foreground
	            // service. Before it, the wakeful start keeps the device awake (up to a minute)
	            // until the player holds its own wake lock.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	                LibsynApp.getContext().startForegroundService(service);
	            else
                    startWakefulService(LibsynApp.getContext(), service);
	        }	            
		}
	}
}
