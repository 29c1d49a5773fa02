/*
 * Holds an IntentSender with an optional fill-in Intent and a flag mask and value pair, and
 * flattens them into a Parcel.
 */
package app.result;

import parcel.ParcelableCreator;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for an IntentSender, an optional fill-in Intent and two flag values.
 */
public final class IntentSenderRequest implements Parcelable {
    public static final Parcelable.Creator<IntentSenderRequest> CREATOR =
            new ParcelableCreator(25);

    public final IntentSender mIntentSender;
    public final Intent mFillInIntent;
    public final int mFlagsMask;
    public final int mFlagsValues;

    public IntentSenderRequest(IntentSender intentSender,
                               Intent fillInIntent, int flagsMask, int flagsValues) {
        mIntentSender = intentSender;
        mFillInIntent = fillInIntent;
        mFlagsMask = flagsMask;
        mFlagsValues = flagsValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a fixed order, sender, fill-in Intent, mask, values, and any reader
        // must consume them in the same order; writeParcelable also records a null fill-in Intent.
        dest.writeParcelable(mIntentSender, flags);
        dest.writeParcelable(mFillInIntent, flags);
        dest.writeInt(mFlagsMask);
        dest.writeInt(mFlagsValues);
    }
}
