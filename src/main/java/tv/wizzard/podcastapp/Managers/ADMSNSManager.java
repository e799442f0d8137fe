package tv.wizzard.podcastapp.Managers;

import android.content.Context;

import com.amazon.device.messaging.ADM;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

/**
 * SNS manager for Amazon Device Messaging devices.
 */
public class ADMSNSManager extends SNSManager {

    // Register with ADM if supported and not yet registered
    public void doInit(Context context) {
        // Registration starts only when ADM is present and supported and no registration id exists
        // yet, so repeated init calls do not re-register.
        if (LibsynApp.isADMAvailable()) {
            ADM adm = new ADM(context);
            if ((adm.isSupported()) && (adm.getRegistrationId() == null)) {
                adm.startRegister();
            }
        }
    }

    // Get the ARN identifier for the ADM platform application
    public String getPlatformArn() {
        // Built as arn:aws:sns:<region>:<account>:app/ADM/, for example
        // arn:aws:sns:us-east-1:123456789012:app/ADM/.
        return "arn:aws:sns:"
                + LibsynApp.getContext().getResources().getString(R.string.amazon_sns_region)
                + ":"
                + LibsynApp.getContext().getResources().getString(R.string.amazon_account_num)
                + ":app/ADM/";
    }
}
