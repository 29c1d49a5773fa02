/*
 * A single Parcelable.Creator whose product is chosen by the id it is built with. Both methods
 * switch on that same id, so one instance always yields one frame type and arrays of that type.
 */
package creators;

import android.os.Parcel;
import android.os.Parcelable;

import id3.PrivFrame;
import id3.UrlLinkFrame;
import id3.UserTextFrame;

/**
 * The Parcelable creator of the ID3 frames in id3/, one class for the three; the id given to the
 * constructor picks the frame: 13 PrivFrame, 14 UserTextFrame, 15 UrlLinkFrame.
 */
public final class CreatorFactory implements Parcelable.Creator {
    public final int id;

    public CreatorFactory(int id) {
        this.id = id;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // The id is fixed at construction, so every call on an instance takes the same branch.
        switch (id) {
            case 13:
                return new PrivFrame(in);
            case 14:
                return new UserTextFrame(in);
            // Any id other than 13 or 14, not only 15, falls through to UrlLinkFrame.
            default:
                return new UrlLinkFrame(in);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (id) {
            case 13:
                return new PrivFrame[size];
            case 14:
                return new UserTextFrame[size];
            default:
                // Same fallthrough as createFromParcel, so the array type always matches the frame
                // type built above.
                return new UrlLinkFrame[size];
        }
    }
}
