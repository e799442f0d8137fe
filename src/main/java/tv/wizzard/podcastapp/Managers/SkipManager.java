/*
 * Maps the stored skip-ahead and skip-back preferences to player button icons and skip intervals,
 * and broadcasts when the setting changes. Each getter reads its preference fresh on every call. A
 * changed setting therefore takes effect on the next call, since nothing is cached here.
 */
package tv.wizzard.podcastapp.Managers;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public class SkipManager {
  /**
   * These are preference codes, not seconds: 0, 1 and 2 select intervals of 5, 10 and 30.
   */
  public static final int SKIP_5 = 0;
  public static final int SKIP_10 = 1;
  public static final int SKIP_30 = 2;

  /**
   * Keys under which Utils stores the chosen code for each direction.
   */
  public static String skipAheadIncrementSetting = "libsynAheadIncrement";
  public static String skipBackIncrementSetting = "libsynBackIncrement";

  private static SkipManager sSkipManager;

  public static SkipManager get() {
    if (sSkipManager == null) {
      sSkipManager = new SkipManager();
    }
    return sSkipManager;
  }

  private SkipManager() {
  }

  /**
   * Sends the SKIP_CHANGED action through LibsynBroadcast so that listening receivers learn the
   * setting changed. This method writes no preference itself.
   */
  public void skipSettingChanged() {
    LibsynBroadcast libsynBroadcast = new LibsynBroadcast(LibsynApp.getContext());
    libsynBroadcast.sendBroadcast("tv.wizzard.podcastapp.SKIP_CHANGED");
  }

  public int getBackImageResource() {
    int skipBackIncrement = Utils.readIntPreference(SkipManager.skipBackIncrementSetting);
    // Defaults to the 30 icon so that any code outside 0 to 2 still yields a valid drawable; for
    // example, a stored 7 matches no case and keeps this value.
    int backImageResource = R.drawable.ic_icons_last30;
    switch (skipBackIncrement) {
      case SkipManager.SKIP_30:
        backImageResource = R.drawable.ic_icons_last30;
        break;
      case SkipManager.SKIP_10:
        backImageResource = R.drawable.ic_icons_last10;
        break;
      case SkipManager.SKIP_5:
        backImageResource = R.drawable.ic_icons_last5;
        break;
    }
    return backImageResource;
  }

  public int getAheadImageResource() {
    int skipAheadIncrement = Utils.readIntPreference(SkipManager.skipAheadIncrementSetting);
    int aheadImageResource = R.drawable.ic_icons_next30;
    switch (skipAheadIncrement) {
      case SkipManager.SKIP_30:
        aheadImageResource = R.drawable.ic_icons_next30;
        break;
      case SkipManager.SKIP_10:
        aheadImageResource = R.drawable.ic_icons_next10;
        break;
      case SkipManager.SKIP_5:
        aheadImageResource = R.drawable.ic_icons_next5;
        break;
    }
    return aheadImageResource;
  }

  public int getAheadInterval() {
    int skipAheadIncrement = Utils.readIntPreference(SkipManager.skipAheadIncrementSetting);
    // The default of 30 covers unknown codes, and a stored 1 (SKIP_10) gives 10.
    int interval = 30;
    switch (skipAheadIncrement) {
      case SkipManager.SKIP_30:
        interval = 30;
        break;
      case SkipManager.SKIP_10:
        interval = 10;
        break;
      case SkipManager.SKIP_5:
        interval = 5;
        break;
    }
    return interval;
  }

  public int getBackInterval() {
    int skipBackIncrement = Utils.readIntPreference(SkipManager.skipBackIncrementSetting);
    int interval = 30;
    switch (skipBackIncrement) {
      case SkipManager.SKIP_30:
        interval = 30;
        break;
      case SkipManager.SKIP_10:
        interval = 10;
        break;
      case SkipManager.SKIP_5:
        interval = 5;
        break;
    }
    return interval;
  }
}
