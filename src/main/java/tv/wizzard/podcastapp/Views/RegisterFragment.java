/*
 * Account registration screen: the user enters an email, the password twice and accepts the terms.
 * The register button validates the fields, then runs RegisterTask in the background behind a
 * working dialog. The task calls MobileBackend.doRegistration, records the email through
 * LoginFragment and hands the success flag and error text to a callback on the main thread. That
 * callback reports the result through a SYSTEM_MESSAGE broadcast, on success also sends the login
 * and destination id to the backend, and finally closes the dialog it finds by its "Dialog" tag.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.WebTextView;
import tv.wizzard.podcastapp.Widgets.WorkingDialogFragment;

public class RegisterFragment extends LibsynFragment
{

    /**
     * Argument key for the destination id; newInstance stores the id under it and onCreateView
     * reads it back.
     */
    public static final String REGISTER_FRAGMENT_DESTID = "tv.wizzard.podcastapp.register_fragment_destid";


    /*
     * login view
     */
    private TextView mEmailTextView;
    private TextView mPasswordTextView;
    private TextView mPasswordConfirm;
    private CheckBox mConfirmTOS;


     /*
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps this instance across activity recreation such as rotation, so the pending task's
        // callback still refers to a fragment that is attached again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.register, parent, false);

        /*
         * Terms Of Service
         */

        WebTextView tosDescription = (WebTextView)v.findViewById(R.id.terms_description);
        String description = "By clicking this box, I agree to the <a href=\"https://static.podhost.example/p/assets/tos/tos-myaccount.html\">MyPodcast Terms and Conditions</a>";
        tosDescription.setHTMLText(description);


        /*
         * Login View
         */

        mEmailTextView = (TextView)v.findViewById(R.id.email);
        mPasswordTextView = (TextView)v.findViewById(R.id.password);
        mPasswordConfirm = (TextView)v.findViewById(R.id.passwordConfirm);
        mConfirmTOS = (CheckBox)v.findViewById(R.id.myibsyn_agree);

        Bundle args = getArguments();
        // Declared final so the click callback can capture it; a missing key would give getLong's
        // default of 0, though newInstance never builds a fragment for 0.
        final long destId = args.getLong(REGISTER_FRAGMENT_DESTID);

        /*
         * Set up registration button
         */

        Button register = (Button) v.findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Validate fields. Inform the user
                if ( !fieldsValid() ) {
                    // fieldsValid has already broadcast its messages, so nothing more is shown
                    // here.
                    return;
                }

                // All is well, proceed with registration
                final String email = mEmailTextView.getText().toString();
                String password = mPasswordTextView.getText().toString();

                FragmentManager fm = getFragmentManager();
                WorkingDialogFragment progressDialog = new WorkingDialogFragment();
                // The "Dialog" tag is how the completion callback finds this dialog again to
                // dismiss it.
                progressDialog.show(fm, "Dialog");

                RegisterTask task = new RegisterTask(new RegisterTask.RegisterTaskCompleteCallback()
                {
                    // Runs on main thread
                    @Override
                    public void registerComplete(boolean success, String error)
                    {
                        // Runs after onPostExecute has handed the email to
                        // LoginFragment.updateLoginEmail, so the email read next follows that
                        // update; "" + destId turns the id into text, e.g. 42 becomes "42".
                        if ( success ) {
                            // Send mobile registration to remote backend.
                            String login = LoginFragment.getLoginEmail();
                            (new MobileBackend()).sendRegistration(login, "" + destId);

                            // Send doInBackground result to confirmation dialog
                            Bundle args = new Bundle();
                            LibsynBroadcast broadcast = new LibsynBroadcast(getActivity());
                            args.putString("title","Registration Complete");
                            args.putString("message", "Please check " + email + " for registration email.");
                            // Only the success message sets autoDismiss; the failure message
                            // carries the backend's error text unchanged.
                            args.putBoolean("autoDismiss",true);
                            broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE",args);
                        } else {
                            // Send doInBackground result
                            Bundle args = new Bundle();
                            LibsynBroadcast broadcast = new LibsynBroadcast(getActivity());
                            args.putString("title","Invalid Registration");
                            args.putString("message", error);
                            broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE",args);
                        }

                        FragmentManager fm = getFragmentManager();
                        WorkingDialogFragment progressDialog = (WorkingDialogFragment) fm.findFragmentByTag("Dialog");
                        // If no fragment with that tag is found, nothing is dismissed.
                        if ( progressDialog != null ) progressDialog.getDialog().dismiss();
                    }
                });
                // The parameters reach doInBackground in this order, email then password; any
                // other count makes it return null.
                task.execute(email,password);
            }
        });

        return v;
    }

    /*
     * Factory Generator
     */


    public static Fragment newInstance(Long destId)
    {
        // Return an instance of this fragment
        Bundle args = new Bundle();
        args.putLong(REGISTER_FRAGMENT_DESTID,destId);

        // A zero id returns null instead of a fragment, even though the arguments were already
        // built.
        if ( destId == 0 ) return null;

        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private boolean fieldsValid()
    {
        String errorString = "";
        boolean success = true;

        String passwordString = mPasswordTextView.getText().toString();
        String emailString = mEmailTextView.getText().toString();

        if (mEmailTextView.getText().toString().length() == 0) {
            errorString += "Email Address is blank\n";
            success = false;
        }

        if ( !passwordString.equals(mPasswordConfirm.getText().toString())) {
            errorString += "Passwords do not match\n";
            success = false;
        }

        if ( passwordString.length() < 6 ) {
            errorString += "Password must be at least 6 characters\n";
            success = false;
        }

        if ( StringHasCharacter(passwordString,' ') ) {
            errorString += "Password cannot contain spaces\n";
            success = false;
        }

        if ( StringHasCharacter(passwordString,'\\') ) {
            errorString += "Password cannot contain backslashes\n";
            success = false;
        }

        if ( StringHasCharacter(passwordString,'/') ) {
            errorString += "Password cannot contain slashes\n";
            success = false;
        }

        boolean validEmail = StringHasCharacter(emailString,'.') && StringHasCharacter(emailString,'@');
        if ( !validEmail ) {
            errorString += "Invalid email\n";
        }

        if ( !mConfirmTOS.isChecked() ) {
            errorString += "Terms of Service must be acknowledged\n";
            success = false;
        }

        // Any collected message forces false; this is what makes an invalid email alone fail,
        // since that check only adds text.
        if ( !Utils.empty(errorString) ) {
            Bundle args = new Bundle();
            args.putString("title","Error");
            args.putString("message", errorString);

            LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
            broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE",args);

            success = false;
        }

        return success;
    }

    private boolean StringHasCharacter(String text, char character)
    {
        // indexOf gives -1 when the character is absent, so an empty string never contains one.
        return text.indexOf(character) != -1;
    }

    /*
     * Register Task
     */

    private static class RegisterTask extends AsyncTask<String,Void,MobileBackend>
    {
        /**
         * Lets RegisterTask stay a static class with no reference to the fragment; the fragment
         * supplies what to do with the outcome.
         */
        public interface RegisterTaskCompleteCallback
        {
            void registerComplete( boolean success, String error );
        }

        // Interface
        private RegisterTaskCompleteCallback mTaskCompleteCallback;

        public RegisterTask(RegisterTaskCompleteCallback callback)
        {
            super();
            mTaskCompleteCallback = callback;
        }

        @Override
        protected MobileBackend  doInBackground(String... params)
        {
            /* Do a mobile register. */
            if ( params.length != 2 ) {
                return null;
            }

            String email = params[0];
            String password = params[1];
            MobileBackend backend = new MobileBackend();
            backend.doRegistration(email,password);
            // Stores the email on the backend object so onPostExecute can read it back on the main
            // thread.
            backend.setUserObject(email);

            return backend;
        }


        // Runs on main thread
        @Override
        protected void onPostExecute(MobileBackend backend)
        {
            // Registration counts as successful only when the backend's "success" value is exactly
            // "1".
            String success = backend.getStringForKey("success");

            boolean registered = success.equals("1");

            String email = (String)backend.getUserObject();
            // The email is passed on whether or not registration succeeded, as long as it is
            // non-empty.
            if ( !Utils.empty(email) ) {
                LoginFragment.updateLoginEmail(email);
            }

            // The error text is read only when there is a callback to receive it; RegisterFragment
            // always passes one.
            if ( mTaskCompleteCallback != null ) {
                String error = backend.getStringForKey("error");
                mTaskCompleteCallback.registerComplete(registered, error);
            }
        }
    }
}
