/*
 * Every screen that extends this activity listens for SYSTEM_MESSAGE broadcasts, but only between
 * onResume and onPause. Each message appears as an OK dialog, and a newer message replaces the one
 * on screen. Some dialogs close on their own after two seconds. The Up button acts as Back.
 * showPage first tries to put a fragment in the detail pane; if that fails it starts an activity,
 * with a shared-element transition when the view has a transition name.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;

/**
 * Base of every activity: shows the SYSTEM_MESSAGE broadcasts as a dialog while in front, and
 * opens the page a list fragment asks for.
 */
public class LibsynActionBarActivity extends Activity {
    private static final String TAG = "LibsynActionBarActivity";
    /**
     * This is the same action text that ExtraWallpaper broadcasts.
     */
    public static final String SYSTEM_MESSAGE = "tv.wizzard.podcastapp.SYSTEM_MESSAGE";
    /**
     * The extras key for the element id that showPage passes to a fragment's newInstance.
     */
    public static final String ELEM_ID = "tv.wizzard.podcastapp.list_element_id";

    /**
     * Holds the message dialog on screen, so a later message can dismiss it first.
     */
    private AlertDialog mMessageDialog;

    private BroadcastReceiver mSystemMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing autoDismiss extra defaults to false, so such dialogs stay until OK is
            // pressed.
            showSystemMessage(intent.getStringExtra("title"), intent.getStringExtra("message"),
                    intent.getBooleanExtra("autoDismiss", false));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activities other than the launcher go back up to their parent.
        if (getActionBar() != null && !isTaskRoot()) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only senders holding PRIVATE_PERMISSION reach the receiver. Broadcasts that arrive while
        // paused are not queued and are lost.
        registerReceiver(mSystemMessageReceiver, new IntentFilter(SYSTEM_MESSAGE),
                LibsynBroadcast.PRIVATE_PERMISSION, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This must pair with the register in onResume, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(mSystemMessageReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up pops back to the previous screen instead of rebuilding the parent activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showSystemMessage(String title, String message, boolean autoDismiss) {
        if (mMessageDialog != null && mMessageDialog.isShowing()) {
            mMessageDialog.dismiss();
        }
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        mMessageDialog = dialog;
        if (autoDismiss) {
            // The Handler posts to the thread that called showSystemMessage.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timer closes only its own captured dialog. A newer message's dialog is
                    // left alone, and nothing is dismissed once the activity is finishing.
                    if (dialog.isShowing() && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Opens the page a fragment asks for: the fragment from fragmentClass's static
     * newInstance(long) in the detail pane when this layout has one, else activityClass with the
     * extras. A shared view with a transition name animates into the new activity.
     */
    public void showPage(Class<?> fragmentClass, Class<?> activityClass, Bundle extras, View sharedView) {
        // The fragment path is tried only when a fragment class is given and the layout has a
        // detail pane.
        if (fragmentClass != null && findViewById(R.id.detailContainer) != null) {
            try {
                // The null target works only because newInstance(long) must be static. A missing
                // ELEM_ID gives getLong's default of 0.
                Fragment f = (Fragment) fragmentClass.getMethod("newInstance", long.class).invoke(null, extras.getLong(ELEM_ID));
                // A null fragment falls through to starting the activity.
                if (f != null) {
                    getFragmentManager().beginTransaction().replace(R.id.detailContainer, f).commit();
                    return;
                }
            } catch (Exception e) {
                // Any reflection or cast failure is only logged, and the activity path is tried
                // instead.
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        // Without an activity class, nothing opens.
        if (activityClass == null) {
            return;
        }
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(extras);
        // The transition animation is used only when the shared view has a transition name to
        // match in the new activity.
        if (sharedView != null && sharedView.getTransitionName() != null) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, sharedView,
                    sharedView.getTransitionName()).toBundle());
        } else {
            startActivity(intent);
        }
    }
}
