/*
 * Carries a title and a body as one Parcelable value so they can be passed between components. The
 * parcel holds the title first and then the body, and readFromParcel must read them in that same
 * order. CREATOR rebuilds an instance through the Parcel constructor.
 */
package tv.wizzard.podcastapp.Managers;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareDescriptor implements Parcelable {

    private String mTitle;
    private String mBody;

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public ShareDescriptor(String title, String body) {
        mTitle = title;
        mBody = body;
    }

    public ShareDescriptor(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Either string may be null; Parcel writes and reads back null strings.
        parcel.writeString(mTitle);
        parcel.writeString(mBody);
    }

    private void readFromParcel(Parcel in) {
        mTitle = in.readString();
        mBody = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Creator CREATOR = new Creator() {
        public ShareDescriptor createFromParcel(Parcel in) {
            return new ShareDescriptor(in);
        }

        public ShareDescriptor[] newArray(int size) {
            return new ShareDescriptor[size];
        }
    };



}
