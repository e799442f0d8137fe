/*
 * Shows a single-choice list of sleep timer options, starting at the index passed to newInstance.
 * On OK it returns the chosen index to the target fragment through onActivityResult, under the
 * same extra key. Tapping a row only updates mSelection, so closing the dialog without OK sends
 * nothing.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import tv.wizzard.podcastapp.R;

public class SleepTimerDialogFragment extends DialogFragment {

    /**
     * Index of the checked row in the options array. It starts from the arguments and is
     * overwritten on each tap, so it is the value sendResult reports.
     */
    private int mSelection;

    public static final String EXTRA_SLEEP_TIME = "tv.wizzard.podcastapp.sleepTime";

    //
    // newInstance()
    //

    public static SleepTimerDialogFragment newInstance(int initialSelection) {

        // Package up arguments into the bundle

        Bundle args = new Bundle();
        args.putInt(EXTRA_SLEEP_TIME, initialSelection);

        // Add arguments and return

        SleepTimerDialogFragment fragment = new SleepTimerDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    //
    // @see DialogFragment
    //

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // This is read from the arguments each time the dialog is created, so a recreated dialog
        // starts again at the initial index, not at the last tapped row.
        mSelection = getArguments().getInt(EXTRA_SLEEP_TIME);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sleep_title)
                .setSingleChoiceItems(R.array.sleep_timer_options,
                        mSelection,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int selection) {
                                mSelection = selection;
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendResult(Activity.RESULT_OK);
                            }
                        })
                .create();
    }

    //
    // Private Utility Functions
    //

    private void sendResult(int resultCode) {

        // Without a target fragment the result has nowhere to go and is dropped.
        if (getTargetFragment() == null)
            return;

        Intent i = new Intent();
        i.putExtra(EXTRA_SLEEP_TIME, mSelection);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

}
