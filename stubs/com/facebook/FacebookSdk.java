// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (its poms need artifacts Maven Central
// lacks): holds the application context once the app has initialised the SDK.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context sApplicationContext;

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (sApplicationContext == null) {
            throw new IllegalStateException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return sApplicationContext;
    }
}
