/*
 * Show holds one podcast show's stored settings, media flags, extra-content URLs, purchase fields
 * and notification data, and it derives answers from them. The media checks combine the four
 * content flags. getExtras turns the wallpaper, PDF and bonus URLs into Extra entries, using
 * string resources as fallback titles. The share and contact checks read contact fields inherited
 * from BaseContactElem. installShow and uninstallShow set the install position to 1 or -1, persist
 * it, adjust playlists, broadcast DB_SHOW_UPDATED with the destination id, notify the backend and
 * change the SNS subscription.
 */
package tv.wizzard.podcastapp.DB;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.Extra;
import tv.wizzard.podcastapp.MainViews.ExtraBonus;
import tv.wizzard.podcastapp.MainViews.ExtraPdf;
import tv.wizzard.podcastapp.MainViews.ExtraWallpaper;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.PlaylistManager;
import tv.wizzard.podcastapp.Managers.SNSManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.MobileBackend;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;

public class Show extends BaseContactElem {

    private static final String TAG = "Show";
    /**
     * Key used for getLibsynId, the persisted install position, playlist records and the destId
     * entry of the update broadcast.
     */
    private long mDestId;
    private String mAppId;
    private int mSelectedPosition;
    private long mShowId;
    private int mPosition;
    /**
     * Within this class only installShow (1) and uninstallShow (-1) set this, apart from the
     * public setter.
     */
    private int mInstallPosition;
    private String mProductId;
    private String mPurchaseRequestId;
    private Date mCutoffDate;
    private String mLastSearchTerm;
    private String mBonusUrl;
    private boolean mHasBonus;
    private String mBonusTitle;
    private String mIconUrl;
    private String mDescription;
    private boolean mHasAudio;
    private boolean mHasVideo;
    private boolean mHasText;
    private boolean mHasPdf;
    private boolean mHasPremium;
    private int mItemCount;

    /**
     * Only the destination id is taken here and mId is set to -1; every other field keeps its Java
     * default (null, 0 or false) until a setter runs.
     */
    public Show(long destid) {
        mId = -1;
        mDestId = destid;
    }

    /**
     * The base-class identity is the destination id, not mShowId; in this class mShowId is only
     * sent with the backend add and remove notifications.
     */
    @Override
    public long getLibsynId() {
        return getDestId();
    }

    public long getDestId() {
        return mDestId;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    private String mArchivesState;

    public String getArchivesState() {
        return mArchivesState;
    }

    public void setArchivesState(String mArchivesState) {
        this.mArchivesState = mArchivesState;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
    }

    private int mThumbnail;

    public int getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(int mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    private Date mLastUpdated;

    public Date getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(Date mLastUpdated) {
        this.mLastUpdated = mLastUpdated;
    }

    private String mSplashUrl;

    public String getSplashUrl() {
        return mSplashUrl;
    }

    public void setSplashUrl(String splash) {
        mSplashUrl = splash;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    private String mBgUrl;
    public String getBgUrl() { return mBgUrl; }

    public void setBgUrl(String bgUrl) { mBgUrl = bgUrl;  }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getInstallPosition() {
        return mInstallPosition;
    }

    public void setInstallPosition(int installPosition) {
        mInstallPosition = installPosition;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getPurchaseRequestId() {
        return mPurchaseRequestId;
    }

    public void setPurchaseRequestId(String mPurchaseRequestId) {
        this.mPurchaseRequestId = mPurchaseRequestId;
    }

    public Date getCutoffDate() {
        return mCutoffDate;
    }

    public void setCutoffDate(Date mCutoffDate) {
        this.mCutoffDate = mCutoffDate;
    }

    public String getLastSearchTerm() {
        return mLastSearchTerm;
    }

    public void setLastSearchTerm(String mLastSearchTerm) {
        this.mLastSearchTerm = mLastSearchTerm;
    }

    /// EXTRAS
    private String mWallpaperUrl, mPdfUrl, mWallpaperTitle, mPdfTitle;


    public String getWallpaperUrl() { return mWallpaperUrl; }
    public void setWallpaperUrl(String wallpaperUrl) {
        mWallpaperUrl = wallpaperUrl;
    }

    public String getPdfUrl() { return mPdfUrl; }
    public void setPdfUrl(String pdfurl) {
        mPdfUrl = pdfurl;
    }

    public String getBonusUrl() { return mBonusUrl; }
    public void setBonusUrl(String bonusUrl) {
        mBonusUrl = bonusUrl;
    }

    public boolean hasAudio() { return mHasAudio; }
    /**
     * For example, audio plus PDF gives true, while audio alone gives false.
     */
    public boolean hasAudioMulti() {
        // One or more other then just audio
        return hasAudio() && (hasVideo() || hasPdf() || hasText());
    }
    public void setHasAudio(boolean flag) { mHasAudio = flag; }

    public boolean hasVideo() { return mHasVideo; }
    public boolean hasVideoMulti() {
        // One or more other then just video
        return hasVideo() && (hasAudio() || hasPdf() || hasText());
    }
    public void setHasVideo(boolean flag) { mHasVideo = flag ; }

    public boolean hasText() { return mHasText; }
    public boolean hasTextMulti() {
        // One or more other then just text
        return hasText() && (hasVideo() || hasPdf() || hasAudio());
    }
    public void setHasText(boolean flag) { mHasText = flag ; }

    public boolean hasPdf() { return mHasPdf; }
    public boolean hasPdfMulti() {
        // One or more other then just pdf
        return hasPdf() && (hasVideo() || hasText() || hasAudio());
    }
    public void setHasPdf(boolean flag) {
        mHasPdf = flag;
    }

    public boolean hasBonus() { return mHasBonus; }
    public void setHasBonus(boolean flag) { mHasBonus = flag; }

    public boolean hasPremium() { return mHasPremium; }

    /**
     * Reads two string resources on each call. Premium counts only when init_token is empty and
     * is_private is not "1". For example, a non-empty init_token returns false even when
     * mHasPremium is true.
     */
    public boolean hasPremiumNotAutologinOrPrivate() {
        String at = LibsynApp.getContext().getResources().getString(R.string.init_token);
        String ispr = LibsynApp.getContext().getResources().getString(R.string.is_private);
        // The equals call is made on the resource value, so the comparison is exact and
        // case-sensitive, and "true" does not count as private.
        if (Utils.empty(at) && !ispr.equals("1")) {
            return hasPremium();
        }
        return false;
    }

    public void setHasPremium(boolean flag) { mHasPremium = flag; }

    public String getWallpaperTitle() {
        return mWallpaperTitle;
    }

    public void setWallpaperTitle(String wallpaperTitle) {
        this.mWallpaperTitle = wallpaperTitle;
    }

    public String getPdfTitle() {
        return mPdfTitle;
    }

    public void setPdfTitle(String pdfTitle) {
        this.mPdfTitle = pdfTitle;
    }

    public String getBonusTitle() {
        return mBonusTitle;
    }

    public void setBonusTitle(String bonusTitle) {
        this.mBonusTitle = bonusTitle;
    }

    public int getItemCount() { return mItemCount; }
    public void setItemCount(int itemCount) { mItemCount = itemCount; }

    public long getAppRowId() {
        return mAppRowId;
    }

    private long mAppRowId;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public long getShowId() {
        return mShowId;
    }

    public void setShowId(long showId) {
        mShowId = showId;
    }

    public void setAppRowId(long appRowId) {
        mAppRowId = appRowId;
    }

    private String mItemsUrl;

    public String getItemsUrl() {
        return mItemsUrl;
    }

    public void setItemsUrl(String mItemsUrl) {
        this.mItemsUrl = mItemsUrl;
    }

    private boolean mIsAuthorized;

    public boolean isAuthorized() {
        return mIsAuthorized;
    }

    public void setIsAuthorized(boolean isAuthorized) {
        this.mIsAuthorized = isAuthorized;
    }

    private String mSNSSubscriptionArn;
    public String  getSNSSubscriptionArn() {
        return mSNSSubscriptionArn;
    }
    public void setSNSSubscriptionArn(String subscriptionArn) {
        mSNSSubscriptionArn = subscriptionArn;
    }

    /**
     * Uses the same three URL tests as getExtras, so this is true exactly when getExtras would
     * return a non-empty list.
     */
    public boolean hasExtras() {
        return (!Utils.empty(getWallpaperUrl()) || !Utils.empty(getPdfUrl()) || !Utils.empty(getBonusUrl()));
    }

    /**
     * Only website, Twitter and email count here; Facebook and phone, which hasContact also
     * checks, do not make a show shareable.
     */
    public boolean hasShare() {
        return (!Utils.empty(getWebsite()) || !Utils.empty(getTwitter()) || !Utils.empty(getEmail()) );
    }

    /**
     * Builds the list in a fixed order: wallpaper, then PDF, then bonus. Each entry holds a
     * reference to this Show. A bonus entry depends only on a non-empty bonus URL; the mHasBonus
     * flag is not consulted.
     */
    public ArrayList<Extra> getExtras() {

        ArrayList<Extra> list = new ArrayList<>();

        if (!Utils.empty(getWallpaperUrl())) {
            String title = getWallpaperTitle();
            if (Utils.empty(title)) {
                // Falls back to a localized default label when no wallpaper title was stored.
                title = LibsynApp.getContext().getString(R.string.wallpaper_extra);
            }
            list.add(new ExtraWallpaper(title, this));
        }

        if (!Utils.empty(getPdfUrl())) {
            String title = getPdfTitle();
            if (Utils.empty(title)) {
                title = LibsynApp.getContext().getString(R.string.pdf_extra);
            }
            list.add(new ExtraPdf(title, this));
        }

        if (!Utils.empty(getBonusUrl())) {
            String title = getBonusTitle();
            if (Utils.empty(title)) {
                // The bonus fallback label comes from the pdf_bonus resource, not from a separate
                // bonus key.
                title = LibsynApp.getContext().getString(R.string.pdf_bonus);
            }
            list.add(new ExtraBonus(title, this));
        }


        return list;
    }

    /**
     * True if any one of the five contact fields is non-empty, for example a show with only a
     * phone number.
     */
    public boolean hasContact() {
        return (!Utils.empty(getEmail()) || !Utils.empty(getFacebook()) || !Utils.empty(getPhone()) ||
                !Utils.empty(getTwitter()) || !Utils.empty(getWebsite()));
    }

    /**
     * Ignores both arguments, so a display order passed through the list-descriptor interface is
     * not stored on a Show.
     */
    @Override
    public void setDisplayOrder(int displayOrder, LibsynListDescriptor listDescriptor) {
        //empty
    }

    /**
     * Updates the in-memory position first and then the persisted one, so this object and storage
     * agree before playlists are created and listeners are told.
     */
    public void installShow( Context context ) {
        setInstallPosition(1);
        ShowManager.get().updateInstallPosition(getDestId(), 1);
        // Creates the show's starting playlist records; uninstallShow removes its starred and
        // downloaded playlists.
        PlaylistManager.get().createInitialRecords(getDestId());

        LibsynBroadcast broadcast = new LibsynBroadcast(context);
        Bundle b = new Bundle();
        b.putLong("destId", getDestId());
        // The action string and the "destId" key must match what receivers listen for;
        // uninstallShow sends the identical broadcast.
        broadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", b);
        // The true flag marks an add and is sent with the show id rather than the destination id.
        new MobileBackend().sendAddShowNotification(true, getShowId());
        // Passes the whole Show so the subscription manager can read its fields.
        SNSManager.get().subscribeToShow(this);

    }

    /**
     * Mirrors installShow step by step, with -1 as the position and playlist removal instead of
     * creation.
     */
    public void uninstallShow( Context context ) {
        setInstallPosition(-1);
        ShowManager.get().updateInstallPosition(getDestId(), -1);
        PlaylistManager.get().removeShowStarredPlaylist( getDestId() );
        PlaylistManager.get().removeShowDownloadedPlaylist(getDestId());

        LibsynBroadcast broadcast = new LibsynBroadcast(context);
        Bundle b = new Bundle();
        b.putLong("destId", getDestId());
        broadcast.sendBroadcast("tv.wizzard.podcastapp.DB_SHOW_UPDATED", b);
        // The same backend call reports removal when its flag is false.
        new MobileBackend().sendAddShowNotification(false, getShowId());
        SNSManager.get().unsubscribeFromShow(this);

    }

    /**
     * Counts the four media flags and returns true for two or more. For example, video plus text
     * gives a count of 2 and returns true, and it is true exactly when any of the hasXMulti checks
     * is true.
     */
    public boolean hasMultipleMediaTypes() {
        int count = 0;
        if (hasAudio()) count++;
        if (hasVideo()) count++;
        if (hasPdf())   count++;
        if (hasText())  count++;
        return (count > 1);
    }
}
