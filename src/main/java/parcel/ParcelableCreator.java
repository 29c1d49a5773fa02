/*
 * Android calls createFromParcel to rebuild a parcelled object and newArray to allocate an array
 * of them; kind selects which class both of them build.
 */
package parcel;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import app.result.ActivityResult;
import app.result.IntentSenderRequest;

/**
 * The creator the activity-result parcels share, chosen by kind: 24 makes {@link ActivityResult},
 * 25 makes {@link IntentSenderRequest}.
 */
public final class ParcelableCreator implements Parcelable.Creator {
    private final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // Any kind other than 24 is read as an IntentSenderRequest.
        if (kind == 24) {
            return new ActivityResult(in);
        }
        // Parcel values must be read in the order they were written: intent sender, fill-in
        // intent, flags mask, flag values. Any other order misreads every field.
        IntentSender intentSender = in.readParcelable(IntentSender.class.getClassLoader());
        Intent fillInIntent = in.readParcelable(Intent.class.getClassLoader());
        int flagsMask = in.readInt();
        int flagsValues = in.readInt();
        return new IntentSenderRequest(intentSender, fillInIntent, flagsMask, flagsValues);
    }

    @Override
    public Object[] newArray(int size) {
        // The array type also follows kind, so it matches what createFromParcel returns.
        return kind == 24 ? new ActivityResult[size] : new IntentSenderRequest[size];
    }
}
