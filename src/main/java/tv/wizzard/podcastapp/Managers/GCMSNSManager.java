/*
 * SNS manager variant for GCM that builds its platform ARN prefix from the region and account
 * resources, ending in "app/GCM/", and does nothing in doInit.
 */
package tv.wizzard.podcastapp.Managers;

import android.content.Context;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;

public class GCMSNSManager extends SNSManager{
    public String getPlatformArn(){
        return "arn:aws:sns:" + LibsynApp.getContext().getResources().getString(R.string.amazon_sns_region) + ":" + LibsynApp.getContext().getResources().getString(R.string.amazon_account_num) + ":app/GCM/";
    }

    public void doInit(Context context){
    }
}
