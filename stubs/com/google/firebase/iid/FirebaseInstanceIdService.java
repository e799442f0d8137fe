// Stand-in for Firebase Cloud Messaging's com.google.firebase.iid.FirebaseInstanceIdService (no usable
// version is on Maven Central): the service told when this install's push token is issued or replaced.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    // Called when a new token is issued; read it with FirebaseInstanceId.getInstance().getToken().
    public void onTokenRefresh() {
    }

    // Each start stands for a token event from the push host.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
