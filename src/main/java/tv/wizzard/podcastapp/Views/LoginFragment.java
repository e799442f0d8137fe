/*
 * Login state lives in two string preferences, the email and the token, and a non-empty token
 * means logged in. The login button runs LoginTask off the main thread. On success the task stores
 * the email and token, sets the show's is_authorized from the reply and saves the show; either way
 * it broadcasts a system message and refreshes the status line. Logout blanks the token and clears
 * is_authorized on every show.
 */
package tv.wizzard.podcastapp.Views;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Premium login for one show. The static side keeps the login email and the token that premium
 * URLs carry in preferences; a show is unlocked by the is_authorized flag the backend answers.
 */
public class LoginFragment extends LibsynFragment
{
    public static final String LOGIN_FRAGMENT_DESTID = "tv.wizzard.podcastapp.login_fragment_destid";
    private static final String LOGIN_EMAIL = "LibsynLoginEmail";
    private static final String LOGIN_TOKEN = "LibsynLoginToken";

    private TextView mEmailTextView;
    private TextView mPasswordTextView;
    private TextView mStatusTextView;
    private long mDestId;

    /*
     * Static login state
     */

    public static boolean isLoggedIn() {
        // An empty string, as logout writes, counts as logged out.
        return !Utils.empty(Utils.readStringPreference(LOGIN_TOKEN));
    }

    public static String getLoginEmail() {
        return Utils.readStringPreference(LOGIN_EMAIL);
    }

    public static void updateLoginEmail(String email) {
        Utils.saveStringPreference(email, LOGIN_EMAIL);
    }

    /**
     * The account's token; the backend checks it against the show of the URL it is put into.
     */
    public static String getLoginToken(long destId) {
        return Utils.readStringPreference(LOGIN_TOKEN);
    }

    /**
     * Forgets the token and locks every show again, on the given database (it also runs inside
     * the upgrade to version 19).
     */
    public static void logout(SQLiteDatabase db) {
        // Writing an empty string rather than removing the key is enough for isLoggedIn to report
        // false.
        Utils.saveStringPreference("", LOGIN_TOKEN);
        ContentValues values = new ContentValues();
        values.put("is_authorized", 0);
        try {
            // A null where clause and null arguments update every row of shows.
            db.update("shows", values, null, null);
        } catch (SQLiteException e) {
            // Before version 19 there is no is_authorized column; the upgrade adds it as 0.
        }
    }

    /*
     * Factory Generator
     */

    public static LoginFragment newInstance(long destId) {
        Bundle args = new Bundle();
        args.putLong(LOGIN_FRAGMENT_DESTID, destId);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance, mDestId included, survives activity recreation, so a running
        // LoginTask still updates this fragment; onCreateView looks the views up again.
        setRetainInstance(true);

        mDestId = getArguments() != null ? getArguments().getLong(LOGIN_FRAGMENT_DESTID) : 0;
        String appDestId = getResources().getString(R.string.app_dest_id);
        // A dest id of 0 falls back to the app's configured one, as with newInstance(0) from the
        // SSO selector; if that resource is empty it stays 0.
        if (mDestId == 0 && !Utils.empty(appDestId))
            mDestId = Long.parseLong(appDestId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, parent, false);

        mEmailTextView = (TextView) v.findViewById(R.id.loginEmail);
        mPasswordTextView = (TextView) v.findViewById(R.id.loginPassword);
        mStatusTextView = (TextView) v.findViewById(R.id.loginStatus);
        mEmailTextView.setText(getLoginEmail());

        Button login = (Button) v.findViewById(R.id.loginButton);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email and password become params[0] and params[1]; the task keeps its own copy
                // of the dest id taken at tap time.
                new LoginTask(mDestId).execute(mEmailTextView.getText().toString(),
                        mPasswordTextView.getText().toString());
            }
        });

        Button logout = (Button) v.findViewById(R.id.logoutButton);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs out on the main thread against the writable database, then refreshes the
                // status line.
                logout(PodcastAppDatabaseHelper.get().getWritableDatabase());
                showStatus();
            }
        });

        showStatus();
        return v;
    }

    private void showStatus() {
        if (mStatusTextView != null)
            mStatusTextView.setText(isLoggedIn() ? "Logged in as " + getLoginEmail() : "Not logged in");
    }

    /*
     * Login Task: email and password in, the backend's reply out.
     */

    private class LoginTask extends AsyncTask<String, Void, MobileBackend> {
        private long mTaskDestId;

        LoginTask(long destId) {
            mTaskDestId = destId;
        }

        @Override
        protected MobileBackend doInBackground(String... params) {
            MobileBackend backend = new MobileBackend();
            // Runs on a background thread; the dest id is sent as its decimal string.
            backend.doLogin(params[0], params[1], "" + mTaskDestId);
            // The email rides along on the backend object so onPostExecute can save it only when
            // the login succeeded.
            backend.setUserObject(params[0]);
            return backend;
        }

        @Override
        protected void onPostExecute(MobileBackend backend) {
            Bundle args = new Bundle();
            // Only the string "1" counts as success; anything else, including a missing key, is
            // reported with the backend's error text.
            if ("1".equals(backend.getStringForKey("success"))) {
                updateLoginEmail((String) backend.getUserObject());
                Utils.saveStringPreference(backend.getStringForKey("token"), LOGIN_TOKEN);

                // The show's episodes unlock only when the account has paid for it.
                Show show = ShowManager.get().getShow(mTaskDestId);
                if (show != null) {
                    // A successful login whose authorized value is not "1" still stores the token
                    // but leaves the show locked.
                    show.setIsAuthorized("1".equals(backend.getStringForKey("authorized")));
                    ShowManager.get().updateShow(show);
                }
                args.putString("title", "Login Complete");
                args.putString("message", "Logged in as " + getLoginEmail());
                // Only the success message asks for auto-dismiss; the failure message omits it.
                args.putBoolean("autoDismiss", true);
            } else {
                args.putString("title", "Login Failed");
                args.putString("message", backend.getStringForKey("error"));
            }
            // The outcome reaches the user through the app-wide SYSTEM_MESSAGE broadcast rather
            // than through this fragment's views.
            new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", args);
            showStatus();
        }
    }
}
