/*
 * Schedules, cancels and re-arms one wake-up alarm that broadcasts ACTION_ALARM with episode,
 * destination, volume and snooze extras. setAlarm saves the details, works out the next time the
 * chosen minute of the day occurs, posts an ongoing status-bar notification and registers the
 * broadcast with AlarmManager. Every PendingIntent here uses request code 0 and the same action,
 * so there is a single alarm slot: a new setAlarm replaces the earlier one, and cancelAlarm and
 * isAlarmActive find it by that action alone. scheduleAlarm rebuilds the alarm from saved details,
 * and only when they are marked active.
 */
package tv.wizzard.podcastapp.Alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.AlarmDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;

public class LibsynAlarmManager {

    public static final String ACTION_ALARM = "tv.wizzard.android.podcastapp.ALARM";

	public LibsynAlarmManager() {
	}

	public void setAlarm(Context context, AlarmDetails details) {
		// Details are saved before the time check, so they persist even when the time is unusable
		// and no alarm is scheduled.
		details.saveToPrefs();

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A negative minute of the day means there is no usable time, so nothing is scheduled and
        // no notification is shown.
        int minuteOfDay = AlarmDetails.convertToDayMinutes(details.getTimeOfDay());
		if (minuteOfDay < 0)
			return;

		// Set the alarm here.
		Calendar calendar = Calendar.getInstance();
		// Splits the minute of the day into hour and minute; for example, 450 gives 7:30. Seconds
		// and milliseconds keep the current time's values.
		calendar.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
		calendar.set(Calendar.MINUTE, minuteOfDay % 60);
		// A time already passed today means the next day.
		if (calendar.getTimeInMillis() < System.currentTimeMillis())
			calendar.add(Calendar.DAY_OF_MONTH, 1);

		Intent intent = new Intent(ACTION_ALARM);

        intent.putExtra("libsyn_alarm_episode", details.getEpisodeId());
        intent.putExtra("libsyn_alarm_destination", details.getDestId());
        intent.putExtra("libsyn_alarm_volume", details.getVolume());
        intent.putExtra("libsyn_alarm_snooze", details.isSnooze());

        createAlarmNotification(context, minuteOfDay, details.getDestId());

        // PendingIntent matching ignores extras, so this finds any earlier alarm intent and
        // FLAG_UPDATE_CURRENT overwrites its extras with the new ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From KitKat on, set() may be deferred or batched by the system, so setExact is used to
        // fire at the chosen minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	private void createAlarmNotification(Context context, int minuteOfDay, long destId) {
		// Show the pending alarm in the status bar.
		Show show = ShowManager.get().getShow(destId);
		Calendar c = Calendar.getInstance(Locale.ENGLISH);

		// Formats the minute of the day as a clock time by treating it as milliseconds after the
		// epoch in UTC, so the local zone cannot shift it; 450 becomes 450 × 60000 ms, shown as
		// "07:30 AM".
		c.setTimeInMillis(minuteOfDay * DateUtils.MINUTE_IN_MILLIS);
		c.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Build the notification.
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
			.setOngoing(true)
			.setSmallIcon(R.drawable.ic_alarm_clock)
			.setContentTitle(show.getTitle())
			.setContentText("Alarm set for " + DateFormat.format("hh:mm a", c).toString());
		
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("pageDescriptor", new AlarmDescriptor());

		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		nb.setContentIntent(pIntent);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same resource id is passed to cancel() in cancelAlarm, which removes this ongoing
		// notification.
		nm.notify(R.integer.libsyn_alarm_notification_id, nb.build());
	}
	
	/**
	 * Marks the saved details inactive, removes the notification and cancels any pending
	 * broadcast. FLAG_NO_CREATE returns null when no alarm exists, so nothing is created just to
	 * be cancelled.
	 */
	public void cancelAlarm(Context context) {
		AlarmDetails details = new AlarmDetails();
		details.readFromPrefs();
		details.setAlarmActive(false);
		details.saveToPrefs();

	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.integer.libsyn_alarm_notification_id);
		
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(ACTION_ALARM);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
        	alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself, not just the AlarmManager entry, is what makes
            // isAlarmActive report false afterward.
            pendingIntent.cancel();
        }
	}

    /**
     * Reports whether the alarm's PendingIntent still exists. It stays true until cancelAlarm
     * runs, which the receiver does when the alarm fires.
     */
    public boolean isAlarmActive(Context context) {
        Intent intent = new Intent(ACTION_ALARM);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }
    
    /**
     * Re-arms the alarm from saved preferences. Details that cancelAlarm marked inactive are left
     * unscheduled.
     */
    public void scheduleAlarm(Context context) {
		AlarmDetails details = new AlarmDetails();
		details.readFromPrefs();

		if (details.isAlarmActive())
			setAlarm(context, details);
    }
}
