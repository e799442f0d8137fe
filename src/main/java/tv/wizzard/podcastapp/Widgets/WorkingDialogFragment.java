package tv.wizzard.podcastapp.Widgets;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Indeterminate "Working..." dialog shown while a request runs; the user cannot dismiss it.
 */
public class WorkingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on the fragment, because a dialog's own cancelable flag is overridden. The caller
        // must dismiss it.
        setCancelable(false);

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage("Working...");
        return dialog;
    }
}
