/*
 * Holds the alarm's settings as plain fields and moves them to and from preferences, with one key
 * per field. The two static helpers convert between the stored "HH:mm" text and a minute of the
 * day, and -1 and the empty string both stand for "no time". Callers run a time through these
 * helpers before storing or showing it. readFromPrefs and saveToPrefs use the same six keys, so
 * any new field has to be added to both.
 */
package tv.wizzard.podcastapp.Alarm;

import java.util.Locale;

import tv.wizzard.podcastapp.Utils.Utils;

/**
 * The alarm's settings, kept in preferences. The time of day is stored as "HH:mm"; an empty
 * time means none was chosen yet.
 */
public class AlarmDetails {
    /**
     * Empty until a time is chosen or read back; convertToDayMinutes turns an empty time into -1
     * because parseInt throws on it.
     */
    private String mTimeOfDay = "";
    private long mEpisodeId;
    private long mDestId;
    /**
     * Stays at 100 until readFromPrefs finds a saved time and replaces it with the stored volume.
     */
    private int mVolume = 100;
    private boolean mSnooze;
    private boolean mAlarmActive;

    public AlarmDetails() {
    }

    /**
     * "07:30" gives 450. Returns -1 when the text is not a valid time of day.
     */
    public static int convertToDayMinutes(String timeOfDay) {
        // Every parse failure lands in the catch and yields -1 instead of an exception: text
        // without a colon (parts[1] is out of bounds), non-digits, or null text.
        try {
            String[] parts = timeOfDay.split(":");
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            // Keeps results within 0..1439; "24:00" parses cleanly but is still rejected with -1.
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59)
                return -1;
            // For example "23:59" gives 23 * 60 + 59 = 1439.
            return hour * 60 + minute;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 450 gives "07:30"; a negative value gives the empty time.
     */
    public static String convertFromDayMinutes(int minuteOfDay) {
        if (minuteOfDay < 0)
            return "";
        // Integer division and remainder split the count back into hour and minute, so 1439 gives
        // 23 and 59, i.e. "23:59". Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", minuteOfDay / 60, minuteOfDay % 60);
    }

    /**
     * Writes every field, the active flag included, so the stored copy matches this object as a
     * whole.
     */
    public void saveToPrefs() {
        Utils.saveStringPreference(mTimeOfDay, "libsyn_alarm_time");
        Utils.saveLongPreference(mEpisodeId, "libsyn_alarm_episode");
        Utils.saveLongPreference(mDestId, "libsyn_alarm_destination");
        Utils.saveIntPreference(mVolume, "libsyn_alarm_volume");
        Utils.saveBooleanPreference(mSnooze, "libsyn_alarm_snooze");
        Utils.saveBooleanPreference(mAlarmActive, "libsyn_alarm_active");
    }

    /**
     * Leaves the defaults in place while no time was ever saved.
     */
    public void readFromPrefs() {
        String time = Utils.readStringPreference("libsyn_alarm_time");
        // The time key alone decides whether anything is read, so settings saved together with an
        // empty time are also ignored, and the fields keep their defaults.
        if (Utils.empty(time))
            return;
        mTimeOfDay = time;
        mEpisodeId = Utils.readLongPreference("libsyn_alarm_episode");
        mDestId = Utils.readLongPreference("libsyn_alarm_destination");
        mVolume = Utils.readIntPreference("libsyn_alarm_volume");
        mSnooze = Utils.readBooleanPreference("libsyn_alarm_snooze");
        mAlarmActive = Utils.readBooleanPreference("libsyn_alarm_active");
    }

    public String getTimeOfDay() {
        return mTimeOfDay;
    }

    public void setTimeOfDay(String timeOfDay) {
        mTimeOfDay = timeOfDay;
    }

    public long getEpisodeId() {
        return mEpisodeId;
    }

    public void setEpisodeId(long episodeId) {
        mEpisodeId = episodeId;
    }

    public long getDestId() {
        return mDestId;
    }

    public void setDestId(long destId) {
        mDestId = destId;
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    public boolean isSnooze() {
        return mSnooze;
    }

    public void setSnooze(boolean snooze) {
        mSnooze = snooze;
    }

    public boolean isAlarmActive() {
        return mAlarmActive;
    }

    public void setAlarmActive(boolean alarmActive) {
        mAlarmActive = alarmActive;
    }
}
