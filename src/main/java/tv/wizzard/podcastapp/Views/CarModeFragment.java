/*
 * Shows the audio item detail screen in a car layout with a lock button, a day/night toggle and
 * gray-tinted transport controls. Each view creation starts a background task that judges day or
 * night from sunrise and sunset times. The times are fetched from the backend at most once every
 * two hours and read from cached preferences otherwise, and the result selects dark or light
 * colors. Lock changes go to a host found through FragmentUtils, and on each dynamic update the
 * screen follows whatever item the media service is playing.
 */
package tv.wizzard.podcastapp.Views;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.Map;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.FragmentUtils;
import tv.wizzard.podcastapp.Utils.Utils;

public class CarModeFragment extends AudioItemDetailFragment {
    private static final String TAG = "CarModeFragment";
    private ImageButton mCarModeNightToggle;
    private Button mCarModeToggle;
    private View mRootView;
    private boolean mCarModeNight;
    private boolean mCarModeLocked;
    /**
     * A single shared boolean, not a count: onCreate of any instance sets it true and onDestroy of
     * any instance sets it false.
     */
    public static boolean CarModeActive = false;

    public interface CarModeToggleCallback {
        void CarModeToggled(boolean locked);
    }

    /**
     * Both flags start false, so the screen begins unlocked and treated as day until the toggle or
     * the weather result changes it.
     */
    public CarModeFragment() {
        super();
        mCarModeLocked = false;
        mCarModeNight = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CarModeActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CarModeActive = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);

        mCarModeToggle = (Button) mRootView.findViewById(R.id.carmode_toggle);
        mCarModeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the flip, the button text names the action the next tap will take, for
                // example "unlock" while locked.
                mCarModeLocked = !mCarModeLocked;
                if (mCarModeLocked)
                    mCarModeToggle.setText(R.string.car_mode_unlock);
                else
                    mCarModeToggle.setText(R.string.car_mode_lock);
                // If no host implements the callback, the lock state is kept only in this
                // fragment.
                CarModeToggleCallback parent = FragmentUtils.getParent(CarModeFragment.this, CarModeToggleCallback.class);
                if (parent != null) {
                    parent.CarModeToggled(mCarModeLocked);
                }
            }
        });

        mCarModeNightToggle = (ImageButton) mRootView.findViewById(R.id.carmode_daynight);
        mCarModeNightToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual toggle can still be overridden by a weather result that arrives after
                // the tap.
                mCarModeNight = !mCarModeNight;
                if (mCarModeNight) {
                    setDarkColors();
                } else {
                    setLightColors();
                }
            }
        });

        // Runs again on every view creation, for example after a locked rotation. The callback is
        // invoked from onPostExecute, so the colors change on the main thread.
        new WeatherTask(new WeatherTask.TaskCompleteCallback() {
            @Override
            public void dataReceived(boolean isDaytime) {
                if (isDaytime) {
                    mCarModeNight = false;
                    setLightColors();
                } else {
                    mCarModeNight = true;
                    setDarkColors();
                }
            }
        }).execute();

        return mRootView;
    }

    /**
     * Static, so it holds no implicit fragment reference; its only link back is the callback.
     */
    private static class WeatherTask extends AsyncTask<Void, Void, MobileBackend> {
        public interface TaskCompleteCallback {
            void dataReceived(boolean isDaytime);
        }

        private TaskCompleteCallback mTaskCompleteCallback;

        public WeatherTask(TaskCompleteCallback callback) {
            mTaskCompleteCallback = callback;
        }

        @Override
        protected MobileBackend doInBackground(Void... args) {
            // Stored in Unix seconds by onPostExecute. A value of 0 means nothing was ever saved,
            // which forces a fetch.
            long lastUpdate = Utils.readLongPreference("libsyn_sunriseset_update_time");
            if (lastUpdate != 0) {
                // The limit is 7200 seconds. For example, a last update at 1000 with the time now
                // at 8000 gives 7000, so the task returns null and the cache is used; at 8300 it
                // fetches.
                long elapsed = System.currentTimeMillis() / 1000 - lastUpdate;
                if (elapsed <= 2 * 60 * 60) {  // only update every 2 hours
                    return null;
                }
            }
            // A non-null result tells onPostExecute that fresh data arrived; null selects the
            // cached times.
            MobileBackend weather = new MobileBackend();
            weather.fetchSunsetData();
            return weather;
        }

        @Override
        protected void onPostExecute(MobileBackend weather) {
            // Times are Unix seconds; day or night is judged at the current time, on the cached
            // path too.
            try {
                long now = 0;
                long rise = 0;
                long set = 0;
                if (weather == null) {
                    rise = Utils.readLongPreference("libsyn_sunrise");
                    set  = Utils.readLongPreference("libsyn_sunrset");
                    now  = System.currentTimeMillis() / 1000;
                } else {
                    Object sysObj = weather.getObjectForKey("sys");
                    // If "sys" is not a map, now stays 0, nothing is reported and nothing is
                    // saved. Because the update time is not saved, the next view creation fetches
                    // again.
                    if (sysObj instanceof Map) {
                        Map sys = (Map)sysObj;
                        // The casts require Double values; a missing key or any other type throws
                        // and lands in the catch below.
                        rise = ((Double)sys.get("sunrise")).longValue();
                        set  = ((Double)sys.get("sunset")).longValue();
                        now  = System.currentTimeMillis() / 1000;
                        // save the updated data in the cache
                        Utils.saveLongPreference(rise, "libsyn_sunrise");
                        Utils.saveLongPreference(set, "libsyn_sunrset");
                        Utils.saveLongPreference(now, "libsyn_sunriseset_update_time");
                    }
                }
                // On the cached path now is always set, so this check only skips a fetch whose
                // "sys" entry was unusable.
                if (now != 0) {
                    if (mTaskCompleteCallback != null) {
                        // Day holds only strictly between the two times. For example, with rise
                        // 100 and set 200, now 150 is day while 200 and 250 are night.
                        if (now > rise && now < set) {
                            // it is day
                            mTaskCompleteCallback.dataReceived(true);
                        } else {
                            // it is night
                            mTaskCompleteCallback.dataReceived(false);
                        }
                    }
                }
            } catch (Exception e) {
                // missing or malformed sun data leaves the colors unchanged
            }
        }
    }

    /**
     * Declared to return the base ItemDetailFragment type. Returns null for an id of 0, which
     * CarModeActivity passes straight on from createFragment.
     */
    public static ItemDetailFragment newInstance(long id) {
        ItemDetailFragment fragment;

        Bundle args = new Bundle();
        args.putSerializable("tv.wizzard.podcastapp.list_element_id", id);
        if (id == 0) {
            fragment = null;
        } else {
            fragment = new CarModeFragment();
            fragment.setArguments(args);
        }

        return fragment;
    }

    protected void updateDynamicWidgets() {
        if (mMediaPlayerService == null) {
            return;
        }

        // Re-reads the service's current item on every update, so the screen follows what is
        // playing even when that differs from the item it opened with.
        mPlaybackItem = mMediaPlayerService.getPlaybackItem();
        if (mPlaybackItem == null) {
            return;
        }

        long itemId = mPlaybackItem.getAssociatedItemId();
        // A missing or changed item reloads the item and its show and refreshes the static
        // widgets. An id of 0 or less skips the reload, and if no item is then set, the parent
        // update is skipped.
        if ((mItem == null) || (itemId != mItem.getItemId())) {
            if (itemId > 0) {
                mItem = ItemManager.get().getItem(itemId);
                if (mItem != null) {
                    mShow = ShowManager.get().getShow(mItem.getDestId());
                }
                updateStaticWidgets();
            }
            if (mItem == null) return;
        }

        super.updateDynamicWidgets();

        if (mShow == null || mPlaybackItem == null) {
            return;
        }

        // The gray tint is reapplied after every parent update, and each button is tinted only if
        // the layout has it.
        if (mMediaPrev != null) {
            mMediaPrev.setColorFilter(LibsynApp.getContext().getResources().getColor(R.color.solid_gray));
        }

        if (mMediaNext != null) {
            mMediaNext.setColorFilter(LibsynApp.getContext().getResources().getColor(R.color.solid_gray));
        }

        if (mSkipBack != null) {
            mSkipBack.setColorFilter(LibsynApp.getContext().getResources().getColor(R.color.solid_gray));
        }

        if (mSkipAhead != null) {
            mSkipAhead.setColorFilter(LibsynApp.getContext().getResources().getColor(R.color.solid_gray));
        }

    }

    protected int getLayoutResId() {
        return R.layout.carmode;
    }

    /**
     * Uses mRootView and the toggle and transport buttons, so it can only run after onCreateView.
     * The toggle icon shows the mode a tap switches to.
     */
    private void setDarkColors() {
        mCarModeNightToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_day));
        mRootView.setBackgroundColor(getResources().getColor(android.R.color.black));
        mCarModeToggle.setBackgroundColor(getResources().getColor(android.R.color.white));
        mCarModeToggle.setTextColor(getResources().getColor(R.color.text_secondary));
        // setBackground was added in API 16 (Jelly Bean), so older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mSkipBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_circle_button));
            mSkipAhead.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_circle_button));
        } else {
            mSkipBack.setBackground(getResources().getDrawable(R.drawable.white_circle_button));
            mSkipAhead.setBackground(getResources().getDrawable(R.drawable.white_circle_button));
        }
        mMediaPrev.setBackgroundColor(getResources().getColor(android.R.color.white));
        mMediaNext.setBackgroundColor(getResources().getColor(android.R.color.white));
    }

    private void setLightColors() {
        mCarModeNightToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_night));
        mRootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        mCarModeToggle.setBackgroundColor(getResources().getColor(android.R.color.black));
        mCarModeToggle.setTextColor(getResources().getColor(R.color.text_primary));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mSkipBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_circle_button));
            mSkipAhead.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_circle_button));
        } else {
            mSkipBack.setBackground(getResources().getDrawable(R.drawable.black_circle_button));
            mSkipAhead.setBackground(getResources().getDrawable(R.drawable.black_circle_button));
        }
        mMediaPrev.setBackgroundColor(getResources().getColor(android.R.color.black));
        mMediaNext.setBackgroundColor(getResources().getColor(android.R.color.black));
    }
}
