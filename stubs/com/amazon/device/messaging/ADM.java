// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADM (only Amazon devices have
// it; the jar is not on Maven Central). This device is not one, so it reports ADM as unsupported.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

    public ADM(Context context) {
    }

    public boolean isSupported() {
        return false;
    }

    public String getRegistrationId() {
        return null;
    }

    // Unsupported devices never get a registration id.
    public void startRegister() {
    }
}
