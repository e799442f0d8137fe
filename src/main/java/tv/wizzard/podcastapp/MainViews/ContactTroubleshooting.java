/*
 * Contact row that opens a troubleshooting page in WebViewActivity. It appends app, connection and
 * device details as query parameters to the element's troubleshooting URL.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.WebViewActivity;

public class ContactTroubleshooting extends ContactItem {
    public ContactTroubleshooting(String title, BaseContactElem contactElem) {
        super(title, TYPE_TROUBLE, contactElem);
    }

    @Override
    void contactSelected(Activity activity) {
        startTroubleshootActivity(activity);
    }

    public void startTroubleshootActivity(Activity activity) {
        Intent i = new Intent(activity, WebViewActivity.class);
        i.setData(Uri.parse(buildTroubleshootURL(activity)));
        activity.startActivity(i);
    }

    String buildTroubleshootURL(Activity activity) {
        int versionCode = 0;
        String networkConnection = "";
        // Both lookups share one try block, so a failure in the first also skips the second,
        // leaving the version at 0 and the connection type empty.
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            networkConnection = Utils.networkConnectionType(activity);
        } catch(Exception e) {
            //swallow
        }

        String destAppId = "";
        String appId = "";
        // A Show contributes its own destination and app ids, while an Application uses the
        // catalog and app ids from string resources. Any other element adds neither, and the query
        // stays well formed because each fragment carries its own trailing "&".
        if(mContactElem instanceof Show) {
            destAppId = "destination_id=" + ((Show)mContactElem).getDestId() + "&";
            appId = "app_id=" + ((Show)mContactElem).getAppId() + "&";
        } else if(mContactElem instanceof Application) {
            destAppId = "catalog_id=" + activity.getResources().getString(R.string.app_catalog_id) + "&";
            appId = "app_id=" + activity.getResources().getString(R.string.app_id) + "&";
        }
        // For example, with a Show this gives
        // "?app_id=7&app_version=12&connection_type=wifi&destination_id=3&os_version=28&model=brand,device,maker,model,product",
        // with the five Build fields joined by commas.
        String query = "?" + appId + "app_version=" + versionCode + "&connection_type=" + networkConnection +
                "&" + destAppId +
                "os_version=" + Build.VERSION.SDK_INT + "&model=" + Build.BRAND + "," + Build.DEVICE + "," +
                Build.MANUFACTURER + "," + Build.MODEL + "," + Build.PRODUCT;
        return mContactElem.getTroubleshootingUrl() + query;
    }

    @Override
    int getImageResourceId() {
        return R.drawable.ic_icon_troubleshoot;
    }

    @Override
    public String getDescription() {
        return "Troubleshooting";
    }
}
