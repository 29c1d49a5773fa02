/*
 * Holds a private ID3 frame as an owner string and a raw byte payload, with value equality and
 * Parcel support so frames can be compared and passed between Android components.
 */
package id3;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.metadata.id3.Id3Frame;

import creators.CreatorFactory;

import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;

/**
 * PRIV frame.
 */
public final class PrivFrame extends Id3Frame {

    /**
     * Used by Android to rebuild frames from a Parcel.
     */
    public static final Parcelable.Creator<PrivFrame> CREATOR =
            new CreatorFactory(13);

    public final String      owner;
    public final byte[]      data;

    public PrivFrame(String owner, byte[] data) {
        super("PRIV");
        this.owner  = owner;
        this.data   = data;
    }

    /**
     * Reads owner then data, the order writeToParcel writes them; the id is not in the parcel,
     * since it is always PRIV.
     */
    public PrivFrame(Parcel in) {
        super("PRIV");
        owner   = in.readString();
        data    = in.createByteArray();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PrivFrame other = (PrivFrame) obj;
        // Arrays.equals compares payload contents, so two frames with equal bytes in separate
        // arrays are equal.
        return Util.areEqual(owner, other.owner) &&
                Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public String toString() {
        return id + ": owner=" + owner;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(owner);
        dest.writeByteArray(data);
    }

}
