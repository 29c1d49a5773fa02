/*
 * Carries an activity's result code and optional data Intent across a Parcel. The Parcel
 * constructor reads back exactly what writeToParcel writes, so both must keep the same field
 * order: result code, presence marker, then the Intent's own fields.
 */
package app.result;

import parcel.ParcelableCreator;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of a result code and an optional data Intent.
 */
public final class ActivityResult implements Parcelable {
    public static final Parcelable.Creator<ActivityResult> CREATOR =
            new ParcelableCreator(24);

    public final int resultCode;
    public final Intent data;

    public ActivityResult(Intent data, int resultCode) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public ActivityResult(Parcel in) {
        resultCode = in.readInt();
        // A zero marker gives null data and reads nothing more; any other value hands the
        // following bytes to Intent.CREATOR.
        data = in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        String resultCodeString;
        // Only the two standard constants get names; for example -1 prints RESULT_OK, 0 prints
        // RESULT_CANCELED and 7 prints 7.
        switch (resultCode) {
            case Activity.RESULT_OK:
                resultCodeString = "RESULT_OK";
                break;
            case Activity.RESULT_CANCELED:
                resultCodeString = "RESULT_CANCELED";
                break;
            default:
                resultCodeString = String.valueOf(resultCode);
        }
        return "ActivityResult{"
                + "resultCode=" + resultCodeString
                + ", data=" + data
                + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        // A marker int tells the reader whether an Intent follows
        dest.writeInt(data == null ? 0 : 1);
        if (data != null) {
            data.writeToParcel(dest, flags);
        }
    }
}
