/*
 * Registers the device's push token as an Amazon SNS platform endpoint, keeps that endpoint in
 * step with the current token, and subscribes or unsubscribes a show's topic for each show. The
 * class is abstract: get() picks the ADM or GCM subclass once, and the subclass supplies the
 * platform ARN and its own init. The token and the endpoint ARN live in preferences and are shared
 * by every method. A public entry point called on the main looper runs its work on an AsyncTask;
 * called on any other thread, it runs the work there. Most failures are logged and dropped, so
 * callers see no exception.
 */
package tv.wizzard.podcastapp.Managers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.CreateTopicRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.UnsubscribeRequest;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.wizzard.podcastapp.DB.Application;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public abstract class SNSManager {

    /**
     * The subclass is chosen on the first call from whether ADM is available, and is kept for the
     * life of the process.
     */
    private static SNSManager sSNSManager;
    private static final String TAG = "SNSManager";

    public static SNSManager get() {
        if (sSNSManager == null) {
            if (LibsynApp.isADMAvailable()) {
                sSNSManager = new ADMSNSManager();
            } else {
                sSNSManager = new GCMSNSManager();
            }
        }
        return sSNSManager;
    }

    /**
     * Credentials come from a Cognito caching provider. Its identity pool id is the region and the
     * pool id joined by a colon: region R and pool P give "R:P", and the provider uses region R.
     */
    SNSManager() {
        String region = FacebookSdk.getApplicationContext().getResources().getString(R.string.amazon_sns_region);
        String poolId = FacebookSdk.getApplicationContext().getResources().getString(R.string.amazon_pool_id);

        AWSCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
            FacebookSdk.getApplicationContext(),
            region + ":" + poolId,
            Regions.fromName(region));

        mSNSClient = new AmazonSNSClient(credentialsProvider);

    }

    /**
     * One client serves every call. doRegisterWithSNS sets its region before its requests.
     */
    private AmazonSNSClient mSNSClient;

    /**
     * Runs only the first closure passed to execute.
     */
    private class BGTask extends AsyncTask<Closure, Void, Void> {
        protected Void doInBackground(Closure... closures) {
            closures[0].exec();
            return null;
        }
    }

    public void registerWithSNS() {
        // Network calls can't run on the main thread, so on the main looper the work moves to a
        // BGTask; on a worker thread it runs right away and blocks the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new BGTask().execute(new Closure() {
                @Override
                public void exec() {
                    doRegisterWithSNS();
                }
            });
        } else {
            doRegisterWithSNS();
        }
    }

    public static String getRegistrationToken() {
        return Utils.readStringPreference("LibsynSNSToken");
    }

    /**
     * Steps in order: stop if there is no token; create an endpoint when no ARN is stored; read
     * the endpoint's attributes; create it again if it is not found; rewrite the token and enable
     * it if they differ; then resubscribe every show if anything was updated or created. Any
     * exception, including one rethrown by createEndpoint, is logged here and stops the rest.
     */
    void doRegisterWithSNS() {
        try {
            String regId =  getRegistrationToken();

            // Without a stored token there is nothing to register, so no endpoint is made.
            if (Utils.empty(regId)) {
                return;
            }

            boolean updateNeeded = false;
            String endpointArn = retrieveEndpointArn();
            boolean createNeeded = (endpointArn == null);
            boolean createdNewEndpoint = false;

            mSNSClient.setRegion(Region.getRegion(Regions.fromName(LibsynApp.getContext().getResources().getString(R.string.amazon_sns_region))));

            if (createNeeded) {
                endpointArn = createEndpoint(regId);
                createNeeded = false;
                createdNewEndpoint = true;
            }

            Log.i(TAG, "Retrieving platform endpoint data...");
            // look up the endpoint and make sure the data in it is current, even if
            // it was just created
            try {
                GetEndpointAttributesRequest geaReq =
                        new GetEndpointAttributesRequest()
                                .withEndpointArn(endpointArn);

                GetEndpointAttributesResult geaRes =
                        mSNSClient.getEndpointAttributes(geaReq);

                // An update is needed when the stored token differs from the current one or
                // Enabled is not "true" in any case. A matching token with Enabled "false" gives
                // true.
                updateNeeded = !geaRes.getAttributes().get("Token")
                        .equals(regId)
                        || !geaRes.getAttributes().get("Enabled")
                        .equalsIgnoreCase("true");

            } catch (NotFoundException nfe) {
                // we had a stored ARN, but the platform endpoint
                // associated with it
                // disappeared. Recreate it.
                createNeeded = true;
            }

            if (createNeeded) {
                createEndpoint(regId);
                createdNewEndpoint = true;
            }

            Log.i(TAG, "updateNeeded = " + updateNeeded);

            if (updateNeeded) {
                // The platform endpoint is out of sync with the current
                // data; update the token and enable it.
                Log.i(TAG, "Updating platform endpoint " + endpointArn);
                Map attribs = new HashMap();
                attribs.put("Token", regId);
                attribs.put("Enabled", "true");
                SetEndpointAttributesRequest saeReq =
                        new SetEndpointAttributesRequest()
                                .withEndpointArn(endpointArn)
                                .withAttributes(attribs);
                mSNSClient.setEndpointAttributes(saeReq);
            }

            // A new or changed endpoint has no valid subscriptions, so every show is subscribed
            // again.
            if (updateNeeded || createdNewEndpoint) {
                resubscribeExistingSubscriptions();
            }

        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.getLocalizedMessage());
        }
    }

    /**
     * Only stores the token; registration happens on a later registerWithSNS call.
     */
    public void setRegistrationToken(String regId) {
        Utils.saveStringPreference(regId, "LibsynSNSToken");
    }

    // Creates a platform application endpoint.
    // If an endpoint with the same token already exists, Amazon SNS reports
    // it in the error message, and the existing endpoint ARN is taken from there.
    private String createEndpoint(String regId) {

        String endpointArn = null;

        try {
            Log.i(TAG, "Creating platform endpoint");
            CreatePlatformEndpointRequest cpeReq =
                    new CreatePlatformEndpointRequest()
                            .withPlatformApplicationArn(getPlatformArn() + "YOUR_PLATFORM_APPLICATION_NAME")
                            .withToken(regId);

            CreatePlatformEndpointResult cpeRes =
                    mSNSClient.createPlatformEndpoint(cpeReq);

            // Successful creation returns the new endpoint's ARN directly.
            endpointArn = cpeRes.getEndpointArn();
        } catch (InvalidParameterException ipe) {
            String message = ipe.getErrorMessage();
            Log.i(TAG, "Exception message: " + message);
            // The group captures the ARN from "arn:aws:sns" up to the next space. Any message that
            // does not fit this form is rethrown to the caller.
            Pattern p = Pattern
                    .compile(".*Endpoint (arn:aws:sns[^ ]+) already exists " +
                            "with the same token.*");

            Matcher m = p.matcher(message);
            if (m.matches()) {
                // the ARN was embedded in the error message
                endpointArn = m.group(1);

            } else {
                // rethrow -- we don't know how to handle this exception
                throw ipe;
            }
        }

        // The ARN is stored whether it came from the result or from the error message.
        storeEndpointArn(endpointArn);

        return endpointArn;
    }

    /**
     * Every show's subscription ARN is cleared and saved before subscribing, because
     * doSubscribeToShow skips a show that still has an ARN. A show without alerts ends with its
     * ARN null.
     */
    private void resubscribeExistingSubscriptions() {
        ShowDatabase.ShowCursor cursor = ShowManager.get().getShows();

        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Show s = cursor.getShow();
            s.setSNSSubscriptionArn(null);
            ShowManager.get().updateShow(s);
            doSubscribeToShow(s);
        }

        cursor.close();
    }

    /**
     * An empty stored value becomes null, so callers can test for null.
     */
    private String retrieveEndpointArn() {
        String endpointArn = Utils.readStringPreference("LibsynSNSEndpointArn");

        if (Utils.empty(endpointArn))
            return null;

        return endpointArn;
    }

    private void storeEndpointArn(String endpointArn) {
        Utils.saveStringPreference(endpointArn, "LibsynSNSEndpointArn");
    }

    public void unsubscribeFromShow(final Show show) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new BGTask().execute(new Closure() {
                @Override
                public void exec() {
                    doUnsubscribeToShow(show);
                }
            });
        } else {
            doUnsubscribeToShow(show);
        }
    }

    /**
     * Does nothing when the show has no subscription ARN or no endpoint is stored. After SNS
     * unsubscribes, the ARN is cleared and saved, and DB_SHOW_UPDATED is broadcast with the show's
     * destination id.
     */
    private void doUnsubscribeToShow(Show show) {
        try {

            if (Utils.empty(show.getSNSSubscriptionArn()))
                return;

            String endpointArn = retrieveEndpointArn();

            if (Utils.empty(endpointArn))
                return;

            UnsubscribeRequest req = new UnsubscribeRequest(show.getSNSSubscriptionArn());
            mSNSClient.unsubscribe(req);
            show.setSNSSubscriptionArn(null);
            ShowManager.get().updateShow(show);
            LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
            Bundle bundle = new Bundle();
            bundle.putLong("destId", show.getDestId());
            broadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", bundle);
        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.getLocalizedMessage());
        }
    }

    public void subscribeToShow(final Show show) {

        // Shows without alerts return before any thread switch. doSubscribeToShow checks again
        // because resubscribeExistingSubscriptions calls it directly.
        if (!show.hasAlerts()) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            new BGTask().execute(new Closure() {
                @Override
                public void exec() {
                    doSubscribeToShow(show);
                }
            });
        } else {
            doSubscribeToShow(show);
        }
    }

    private void doSubscribeToShow(Show show) {
        try {

            if (!show.hasAlerts()) {
                return;
            }

            // A show that already has a subscription ARN is taken as subscribed and is skipped.
            if (!Utils.empty(show.getSNSSubscriptionArn()))
                return;

            // The topic is created before subscribing so that it exists. SNS createTopic returns
            // the existing topic when the name is already taken.
            createSNSTopic(show);

            String endpointArn = retrieveEndpointArn();

            if (Utils.empty(endpointArn))
                return;

            String region = LibsynApp.getContext().getResources().getString(R.string.amazon_sns_region);
            String accountNum = LibsynApp.getContext().getResources().getString(R.string.amazon_account_num);

            // The topic ARN is built from the region, the account number and the same
            // "mobilepush_" name that createSNSTopic uses. The protocol is "application", with the
            // device's endpoint ARN as the target.
            SubscribeRequest req = new SubscribeRequest("arn:aws:sns:" + region + ":" + accountNum + ":mobilepush_" + show.getShowId(), "application", endpointArn);
            String arn = mSNSClient.subscribe(req).getSubscriptionArn();

            // The ARN is saved, and the update broadcast sent, only when SNS returns a non-empty
            // subscription ARN.
            if (!Utils.empty(arn)) {
                show.setSNSSubscriptionArn(arn);
                ShowManager.get().updateShow(show);
                LibsynBroadcast broadcast = new LibsynBroadcast(LibsynApp.getContext());
                Bundle bundle = new Bundle();
                bundle.putLong("destId", show.getDestId());
                broadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", bundle);
            }

        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.getLocalizedMessage());
        }
    }

    private void createSNSTopic(Show show) {
        CreateTopicRequest req = new CreateTopicRequest("mobilepush_" + show.getShowId());
        mSNSClient.createTopic(req);
    }

    /**
     * True when at least one show in scope has alerts: "my shows" for a catalog app, all shows
     * otherwise. A catalog app also needs an application record with alerts. Any exception gives
     * false, and the cursor is closed on both exit paths.
     */
    public static boolean pushesEnabled() {

        try {
            boolean hasCatalog = ! Utils.empty(LibsynApp.getContext().getString(R.string.app_catalog_id));
            if (hasCatalog) {
                // check application
                Application app = ApplicationManager.get().getApplication();
                if ((app == null) || (! app.hasAlerts())) {
                    return false;
                }
            }

            ShowDatabase.ShowCursor cursor;
            if (hasCatalog) {
                cursor = ShowManager.get().queryMyShows("");
            } else {
                cursor = ShowManager.get().getShows();
            }

            cursor.moveToPosition(-1);

            while (cursor.moveToNext()) {
                if (cursor.getShow().hasAlerts()) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();

        } catch (Exception e) {
            Log.i(TAG, "Exception " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * A unit of work handed to BGTask so it runs off the main thread.
     */
    interface Closure {
        void exec();
    }

    public abstract void doInit(Context context);
    /**
     * createEndpoint builds the platform application ARN from this subclass value.
     */
    public abstract String getPlatformArn();

}
