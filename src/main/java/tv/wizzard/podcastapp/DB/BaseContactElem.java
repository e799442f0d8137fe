/*
 * Holds a contact record's fields (title, links, phone, email, image URL, category state and alert
 * flag) and turns them into the share and contact entries a list can show. Both builders read the
 * fields through their getters and test them with Utils.empty. Each entry receives this element
 * together with a label loaded from the app's string resources, so every entry refers back to the
 * same object.
 */
package tv.wizzard.podcastapp.DB;

import java.util.ArrayList;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.ContactEmail;
import tv.wizzard.podcastapp.MainViews.ContactFacebook;
import tv.wizzard.podcastapp.MainViews.ContactItem;
import tv.wizzard.podcastapp.MainViews.ContactPhone;
import tv.wizzard.podcastapp.MainViews.ContactRate;
import tv.wizzard.podcastapp.MainViews.ContactTroubleshooting;
import tv.wizzard.podcastapp.MainViews.ContactTwitter;
import tv.wizzard.podcastapp.MainViews.ContactWebsite;
import tv.wizzard.podcastapp.MainViews.ShareEmail;
import tv.wizzard.podcastapp.MainViews.ShareFacebook;
import tv.wizzard.podcastapp.MainViews.ShareItem;
import tv.wizzard.podcastapp.MainViews.ShareMessage;
import tv.wizzard.podcastapp.MainViews.ShareTwitter;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public abstract class BaseContactElem extends BaseDBElem
{
    protected long mId;

    protected String mPhone;
    protected String mTwitter;
    protected String mWebsite;
    protected String mFacebook;
    protected String mEmail;
    protected String mTroubleshootingUrl;
    protected String mTitle;
    protected String mUrl;
    protected String mTopbarMainImageUrl;

    /**
     * Private, unlike the other fields, so subclasses reach it only through getCategoriesState and
     * setCategoriesState.
     */
    private String mCategoriesState;

    /**
     * Also private; subclasses read it through hasAlerts and change it through setHasAlerts.
     */
    private boolean mHasAlerts;

    public BaseContactElem()
    {

    }

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public void setPhone(String phone)
    {
        mPhone = phone;
    }

    public String getTwitter()
    {
        return mTwitter;
    }

    public void setTwitter(String twitter)
    {
        mTwitter = twitter;
    }

    public String getWebsite()
    {
        return mWebsite;
    }

    public void setWebsite(String website)
    {
        mWebsite = website;
    }

    public String getFacebook()
    {
        return mFacebook;
    }

    public void setFacebook(String facebook)
    {
        mFacebook = facebook;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String email)
    {
        mEmail = email;
    }

    public String getTroubleshootingUrl()
    {
        return mTroubleshootingUrl;
    }

    public void setTroubleshootingUrl(String troubleshootingUrl)
    {
        mTroubleshootingUrl = troubleshootingUrl;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setUrl(String url)
    {
        mUrl = url;
    }

    public String getTopbarMainImageUrl()
    {
        return mTopbarMainImageUrl;
    }

    public void setTopbarMainImageUrl(String topbarMainImageUrl)
    {
        mTopbarMainImageUrl = topbarMainImageUrl;
    }

    public String getCategoriesState()
    {
        return mCategoriesState;
    }

    public void setCategoriesState(String categoriesState)
    {
        mCategoriesState = categoriesState;
    }

    public boolean hasAlerts()
    {
        return mHasAlerts;
    }

    public void setHasAlerts(boolean hasAlerts)
    {
        mHasAlerts = hasAlerts;
    }

    /**
     * Returns either all four share entries or none. One non-empty email, twitter or website value
     * is enough to add email, message, Twitter and Facebook sharing together. Phone or facebook
     * alone adds nothing. With all three fields empty the result is an empty list, not null.
     */
    public ArrayList<ShareItem> getShareItems()
    {
        ArrayList<ShareItem> list = new ArrayList<ShareItem>();

        if(!Utils.empty(getEmail()) ||
            !Utils.empty(getTwitter()) ||
            !Utils.empty(getWebsite()))
        {
            list.add(new ShareEmail(LibsynApp.getContext().getString(R.string.show_share_email), this));
            list.add(new ShareMessage(LibsynApp.getContext().getString(R.string.show_share_message), this));
            list.add(new ShareTwitter(LibsynApp.getContext().getString(R.string.show_share_twitter), this));
            list.add(new ShareFacebook(LibsynApp.getContext().getString(R.string.show_share_facebook), this));
        }

        return list;
    }

    /**
     * Adds one entry per non-empty field in a fixed order: email, facebook, phone, twitter,
     * website. The displayed order follows these checks, not the data. For example, with only
     * phone and website set, the list is phone, website, then rate if allowed, then
     * troubleshooting.
     */
    public ArrayList<ContactItem> getContactItems()
    {
        ArrayList<ContactItem> list = new ArrayList<ContactItem>();

        if(!Utils.empty(getEmail()))
        {
            list.add(new ContactEmail(LibsynApp.getContext().getString(R.string.show_contact_email), this));
        }

        if(!Utils.empty(getFacebook()))
        {
            list.add(new ContactFacebook(LibsynApp.getContext().getString(R.string.show_contact_facebook), this));
        }

        if(!Utils.empty(getPhone()))
        {
            list.add(new ContactPhone(LibsynApp.getContext().getString(R.string.show_contact_phone), this));
        }

        if(!Utils.empty(getTwitter()))
        {
            list.add(new ContactTwitter(LibsynApp.getContext().getString(R.string.show_contact_twitter), this));
        }

        if(!Utils.empty(getWebsite()))
        {
            list.add(new ContactWebsite(LibsynApp.getContext().getString(R.string.show_contact_website), this));
        }

        // Whether rate is shown depends on ContactRate.rateValid() alone, not on any field of this
        // element.
        if(ContactRate.rateValid())
        {
            list.add(new ContactRate(LibsynApp.getContext().getString(R.string.show_contact_rate), this));
        }

        // Added unconditionally, whatever mTroubleshootingUrl holds, so the returned list always
        // has at least this one entry.
        list.add(new ContactTroubleshooting(LibsynApp.getContext().getString(R.string.show_contact_troubleshoot), this));

        return list;
    }


}
