/*
 * Holds an ID3 user text frame as its id, a description and a text value, with value equality and
 * Parcel support.
 */
package id3;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.metadata.id3.Id3Frame;

import creators.CreatorFactory;

import com.google.android.exoplayer2.util.Util;

/**
 * User text frame.
 */
public final class UserTextFrame extends Id3Frame {

    public static final Parcelable.Creator<UserTextFrame> CREATOR =
            new CreatorFactory(14);

    public final String description;
    public final String value;

    public UserTextFrame(String id, String description, String value) {
        super(id);
        this.description    = description;
        this.value          = value;
    }

    public UserTextFrame(Parcel in) {
        // The id is read first for the superclass constructor; description and value follow in the
        // order writeToParcel writes them.
        super(in.readString());
        description = in.readString();
        value       = in.readString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UserTextFrame other = (UserTextFrame) obj;
        // id is dereferenced directly, unlike description and value, which may be null.
        return id.equals(other.id) &&
                Util.areEqual(description, other.description) &&
                Util.areEqual(value, other.value);
    }

    @Override
    public int hashCode() {
        // Mixes id, description and value with multiplier 31, null fields adding 0, so equal
        // frames hash alike.
        int result = 17;
        result = 31 * result + id.hashCode();
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return id + ": description=" + description + ": value=" + value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: id, description, value.
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(value);
    }

}
