/*
 * Holds one alert as plain fields with no logic of its own. AlertDatabase.AlertsCursor builds it
 * from a table row, and AlertDatabase.updateAlert writes its fields back, matching rows by the
 * alert id fixed in the constructor.
 */
package tv.wizzard.podcastapp.DB;

import java.util.Date;

import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;

public class Alert extends BaseDBElem {
    /**
     * Database row id, -1 until set; AlertsCursor sets it from the _id column, while updateAlert
     * leaves it unset.
     */
    private long     mId = -1;
    private long     mAlertId;
    private long     mDestId;
    private long     mItemId;
    private String   mReleased;
    /**
     * Kept here with millisecond precision, but the table stores whole seconds, so milliseconds
     * are lost on a round trip and a null date is saved as 0.
     */
    private Date     mTimeStamp;
    private Date     mUpdateTimestamp;
    private String   mTitle;
    private String   mUrl;

    @Override // BaseDBElem
    public void setDisplayOrder(int index, LibsynListDescriptor libsynListDescriptor) {
        // not needed...
    }

    public Alert(long alertId) {
        super();
        mAlertId = alertId;
    }


    /**
     * Reports the alert id, not the row id held in mId.
     */
    @Override
    public long getLibsynId()
        { return getAlertId(); }

    public long getId()
        { return mId; }

    public void setId(long id)
        { mId = id; }

    public long getAlertId()
        { return mAlertId; }

    public long getDestId()
        { return mDestId; }

    public void setDestId(long val)
        { mDestId = val; }

    public long getItemId()
        { return mItemId; }

    public void setItemId(long val)
        { mItemId = val; }

    public String getReleased()
        { return mReleased; }

    public void setReleased(String val)
        { mReleased = val; }

    public Date getTimeStamp()
        { return mTimeStamp; }

    public void setTimeStamp(Date val)
        { mTimeStamp = val; }

    public Date getUpdateTimestamp()
        { return mUpdateTimestamp; }

    public void setUpdateTimestamp(Date val)
        { mUpdateTimestamp = val; }

    public String getTitle()
        { return mTitle; }

    public void setTitle(String val)
        { mTitle = val; }

    public String getUrl()
        { return mUrl; }

    public void setUrl(String val)
        { mUrl = val; }
}
