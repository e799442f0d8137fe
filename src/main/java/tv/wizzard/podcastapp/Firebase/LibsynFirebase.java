/*
 * Pushes each refreshed Firebase registration token to SNSManager. Firebase calls onTokenRefresh
 * whenever the instance ID token changes, and because the callback takes no argument, the new
 * token is read from FirebaseInstanceId.
 */
package tv.wizzard.podcastapp.Firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import tv.wizzard.podcastapp.Managers.SNSManager;

public class LibsynFirebase extends FirebaseInstanceIdService {
    private static final String TAG = "LibsynFirebase";

    public LibsynFirebase() {
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token");

        SNSManager.get().setRegistrationToken(refreshedToken);
    }
}
