/*
 * Holds the progress of parsing one show's feed, keyed by destination id and refresh type, so it
 * can pass between Android components as a Parcelable. The two values given to the constructor
 * never change. The media flags, episode count, dates, deleted-processing flag and page number are
 * filled in through setters as the work goes on. writeToParcel and readFromParcel must keep the
 * same field order and types, because a Parcel is read back by position.
 */
package tv.wizzard.podcastapp.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ShowParseProgress implements Parcelable {

  private long mDestId;
  private int mRefreshType;
  /**
   * Null until set, and written to the parcel as -1 milliseconds while null.
   */
  private Date mCutoffDate = null;
  /**
   * The media-type flags all start false and are written to the parcel as the ints 1 or 0.
   */
  private boolean mShowHasAudio = false;
  private boolean mShowHasBonus = false;
  private boolean mShowHasPremium = false;
  private boolean mShowHasVideo = false;
  private boolean mShowHasPdf = false;
  private boolean mShowHasText = false;
  /**
   * Starts at 0 by Java field defaults. The page number and the deleted-processing flag do the
   * same when only the two-argument constructor is used.
   */
  private int mEpisodeCount;
  private Date mUpdateStartTime;
  private boolean mProcessDeleted;
  private int mPageNumber;

  public ShowParseProgress(long destId, int refreshType) {
    mDestId = destId;
    mRefreshType = refreshType;
  }

  /**
   * Rebuilds every field from a Parcel that writeToParcel filled; CREATOR calls this.
   */
  public ShowParseProgress(Parcel in) {
    readFromParcel(in);
  }

  public long getDestId() {
    return mDestId;
  }

  public int getRefreshType() {
    return mRefreshType;
  }

  public Date getCutoffDate() {
    return mCutoffDate;
  }

  public void setCutoffDate(Date cutoffDate) {
    mCutoffDate = cutoffDate;
  }

  public boolean showHasAudio() {
    return mShowHasAudio;
  }

  public void setShowHasAudio(boolean showHasAudio) {
    mShowHasAudio = showHasAudio;
  }

  public boolean showHasBonus() {
    return mShowHasBonus;
  }

  public void setShowHasBonus(boolean showHasBonus) {
    mShowHasBonus = showHasBonus;
  }

  public boolean showHasPremium() {
    return mShowHasPremium;
  }

  public void setShowHasPremium(boolean showHasPremium) {
    mShowHasPremium = showHasPremium;
  }

  public boolean showHasVideo() {
    return mShowHasVideo;
  }

  public void setShowHasVideo(boolean showHasVideo) {
    mShowHasVideo = showHasVideo;
  }

  public boolean showHasPdf() {
    return mShowHasPdf;
  }

  public void setShowHasPdf(boolean showHasPdf) {
    mShowHasPdf = showHasPdf;
  }

  public boolean showHasText() {
    return mShowHasText;
  }

  public void setShowHasText(boolean showHasText) {
    mShowHasText = showHasText;
  }

  public int getEpisodeCount() {
    return mEpisodeCount;
  }

  public void setEpisodeCount(int episodeCount) {
    mEpisodeCount = episodeCount;
  }

  public Date getUpdateStartTime() {
    return mUpdateStartTime;
  }

  public void setUpdateStartTime(Date updateStartTime) {
    mUpdateStartTime = updateStartTime;
  }

  public boolean processingDeleted() {
    return mProcessDeleted;
  }

  public void setProcessingDeleted(boolean processingDeleted) {
    mProcessDeleted = processingDeleted;
  }

  public int getPageNumber() {
    return mPageNumber;
  }

  public void setPageNumber(int pageNumber) {
    mPageNumber = pageNumber;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order is id, refresh type and cutoff date, then the six media flags as audio, bonus,
    // premium, video, pdf and text, then episode count, update start time, deleted flag and page
    // number.
    dest.writeLong(mDestId);
    dest.writeInt(mRefreshType);
    // A null date becomes -1 so that the long slot is always written, which keeps every later
    // field at its expected position.
    dest.writeLong(mCutoffDate != null ? mCutoffDate.getTime() : -1L);
    dest.writeInt(mShowHasAudio ? 1 : 0);
    dest.writeInt(mShowHasBonus ? 1 : 0);
    dest.writeInt(mShowHasPremium ? 1 : 0);
    dest.writeInt(mShowHasVideo ? 1 : 0);
    dest.writeInt(mShowHasPdf ? 1 : 0);
    dest.writeInt(mShowHasText ? 1 : 0);
    dest.writeInt(mEpisodeCount);
    dest.writeLong(mUpdateStartTime != null ? mUpdateStartTime.getTime() : -1L);
    dest.writeInt(mProcessDeleted ? 1 : 0);
    dest.writeInt(mPageNumber);
  }

  private void readFromParcel(Parcel in) {
    mDestId = in.readLong();
    mRefreshType = in.readInt();
    // The same timeMillis is reused for both dates; -1 restores null.
    long timeMillis = in.readLong();
    mCutoffDate = (timeMillis == -1L ? null : new Date(timeMillis));
    // Any nonzero int reads as true, so the 1 written for true comes back true and 0 comes back
    // false.
    mShowHasAudio = (in.readInt() == 0 ? false : true);
    mShowHasBonus = (in.readInt() == 0 ? false : true);
    mShowHasPremium = (in.readInt() == 0 ? false : true);
    mShowHasVideo = (in.readInt() == 0 ? false : true);
    mShowHasPdf = (in.readInt() == 0 ? false : true);
    mShowHasText = (in.readInt() == 0 ? false : true);
    mEpisodeCount = in.readInt();
    timeMillis = in.readLong();
    mUpdateStartTime = (timeMillis == -1L ? null : new Date(timeMillis));
    mProcessDeleted = (in.readInt() == 0 ? false : true);
    mPageNumber = in.readInt();
  }

  /**
   * Android looks up this static CREATOR field to unparcel instances, and newArray supplies typed
   * arrays of the requested size.
   */
  public static final Parcelable.Creator CREATOR =
          new Creator() {
            public ShowParseProgress createFromParcel(Parcel in) {
              return new ShowParseProgress(in);

            }

            public ShowParseProgress[] newArray(int size) {
              return new ShowParseProgress[size];
            }
          };
}
