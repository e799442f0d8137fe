/*
 * Base class for sharing an episode or contact through a single channel. The caller sets the item,
 * the contact element and the flags, then calls sendIntent. sendIntent checks that an app can take
 * the channel's intent, picks a URL and optionally shortens it with Bitly. The shortenedUrl and
 * bitlyDone callbacks then store the URL and run the subclass's startActivity on the UI thread.
 * Subclasses supply the intent and the launch, while this class builds the subject, message, link
 * and image text.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import tv.wizzard.podcastapp.DB.BaseContactElem;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Utils.BitlyShorten;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public abstract class LibsynShareManager implements BitlyShorten.BitlyCallback {
    private static final String TAG = "LibsynShareManager";

    private Item mItem;
    private BaseContactElem mContactElem;
    private BitlyShorten mBitly;
    private boolean mUseHtml = true;
    private boolean mUseBitly = false;
    private Activity mAct;
    private String mWebUrl;
    private ProgressDialog mProgress;

    public LibsynShareManager(){

    }

    public void setItem(Item item){
        mItem = item;
    }
    public void setContactElem(BaseContactElem elem) { mContactElem = elem; }
    public void setUseHtml(boolean useHtml) { mUseHtml = useHtml; }
    public void setUseBitly(boolean useBitly) { mUseBitly = useBitly; }

    /**
     * If the channel's intent resolves to no activity, a SYSTEM_MESSAGE broadcast naming the
     * channel is sent and the method returns. A null intent, as from the Facebook channel, skips
     * this check. Without a contact element the flow stops after storing the activity, so nothing
     * is shared.
     */
    public void sendIntent(Activity act, String name){
        Intent intent = getShareIntentObject();
        if (intent != null && intent.resolveActivity(act.getPackageManager()) == null){
            Bundle b = new Bundle();
            b.putString("title", "Unable to open");
            b.putString("message", "No app found to handle " + name);
            new LibsynBroadcast(LibsynApp.getContext()).sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", b);
            return;
        }

        mAct = act;
        if (mContactElem != null)
            bitlyFetch();
    }
    abstract void startActivity(Activity activity);
    abstract Intent getShareIntent();
    abstract Intent getShareIntentObject();

    protected String generateSubject() {
        if (mContactElem == null || Utils.empty(mContactElem.getTitle()))
            return "Share";
        return mContactElem.getTitle();
    }
    private String makeLink(String url){
        return  "<a href=\""+url+"\">"+url+"</a>";
    }

    /**
     * Prefers the item's permalink and falls back to the contact's website; with neither, the
     * share ends silently. Without Bitly, both callbacks run directly with the first URL, so
     * either path finishes in bitlyDone.
     */
    private void bitlyFetch() {
        ArrayList<String> urls = new ArrayList<String>();
        if (mItem != null && !Utils.empty(mItem.getPermalink()))
            urls.add(mItem.getPermalink());
        else if (!Utils.empty(mContactElem.getWebsite()))
            urls.add(mContactElem.getWebsite());
        else
            return;

        if (mUseBitly) {
            mBitly = new BitlyShorten();
            mBitly.fetchShortenedUrl(urls, this);
        } else {
            shortenedUrl(urls.get(0));
            bitlyDone();
        }
    }
    @Override
    public void shortenedUrl(String url) {
        Log.i(TAG, "Shortened URL is " + url);
        mWebUrl = url;
    }
    @Override
    public void bitlyDone() {
        // bitlyDone can be called from the Bitly fetch, and runOnUiThread ensures the launch, the
        // dialog and the Handler are all created on the UI thread.
        mAct.runOnUiThread( new Runnable() {
            public void run() {
                startActivity(mAct);
                // The progress dialog cannot be cancelled by the user. It is dismissed after 5000
                // ms, or earlier if the owner calls activityStopping.
                mProgress = new ProgressDialog(mAct);
                mProgress.setTitle("Working");
                mProgress.setMessage("Please Wait...");
                mProgress.setCancelable(false);
                mProgress.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        activityStopping();
                    }
                }, 5000);// 5 seconds
            }
        });
    }
    /**
     * Dismisses the dialog and clears the field, so a second call, such as the delayed one after
     * the owner has already called it, does nothing.
     */
    public void activityStopping(){
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }
    /**
     * Requires mContactElem, which the sendIntent flow guarantees. The hashtag is added only if
     * some suffix was appended. For example, a message of 85 characters gives 85 + 7 = 92, which
     * is under 100, so " #pdcst" is appended; from 93 characters upward it is left off.
     */
    protected String generateMessage() {
        String msg = generateSimpleMessage();
        boolean suffix = false;

        if (!Utils.empty(mContactElem.getTwitter())) {
            msg += " " + mContactElem.getTwitter();
            suffix = true;
        }
        if (hasLink()) {
            if (mUseHtml)
                msg += " via web: " + makeLink(mWebUrl);
            else
                msg += " via web: " + mWebUrl;
            suffix = true;
        }
        // hash tag is 6 characters (plus a space) so don't append it if this is too long
        if (suffix && msg.length() + 7 < 100)
            msg += " #pdcst";

        return msg;
    }
    protected boolean hasLink() {
        if (!Utils.empty(mWebUrl))
            return true;
        return false;
    }
    /**
     * With neither an item nor a contact element, the text stays "Check out " with its trailing
     * space.
     */
    protected String generateSimpleMessage() {
        String msg = "Check out ";
        if (mItem != null)
            msg = "Check out " + mItem.getTitle();
        else if (mContactElem != null)
            msg = "Check out " + mContactElem.getTitle();
        return msg;
    }
    protected String generateLink() {
        return mWebUrl;
    }
    /**
     * An item thumbnail takes precedence over the contact's URL. generateImage follows the same
     * order and returns an empty string when neither exists.
     */
    protected boolean hasImage() {
        if (mItem != null && !Utils.empty(mItem.getThumb()))
            return true;
        if (!Utils.empty(mContactElem.getUrl()))
            return true;
        return false;
    }
    protected String generateImage() {
        if (mItem != null && !Utils.empty(mItem.getThumb()))
            return mItem.getThumb();
        else if (!Utils.empty(mContactElem.getUrl()))
            return mContactElem.getUrl();
        return "";
    }
}
