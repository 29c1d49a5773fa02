/*
 * Holds an ID3 URL link frame as its id, a description and a URL, with value equality and Parcel
 * support; the id comes from the caller, not a fixed value.
 */
package id3;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.metadata.id3.Id3Frame;

import creators.CreatorFactory;

import com.google.android.exoplayer2.util.Util;

/**
 * URL link frame.
 */
public final class UrlLinkFrame extends Id3Frame {

    public static final Parcelable.Creator<UrlLinkFrame> CREATOR =
            new CreatorFactory(15);

    public final String description;
    public final String url;

    public UrlLinkFrame(String id, String description, String url) {
        super(id);
        this.description    = description;
        this.url            = url;
    }

    public UrlLinkFrame(Parcel in) {
        // The id is read first because the superclass constructor needs it; description and url
        // then follow in the order writeToParcel writes them.
        super(in.readString());
        description = in.readString();
        url         = in.readString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UrlLinkFrame other = (UrlLinkFrame) obj;
        // id is dereferenced directly, unlike description and url, which may be null.
        return id.equals(other.id) &&
                Util.areEqual(description, other.description) &&
                Util.areEqual(url, other.url);
    }

    @Override
    public int hashCode() {
        // Combines the three fields with multiplier 31, null fields adding 0, so frames equal by
        // equals share a hash.
        int result = 17;
        result = 31 * result + id.hashCode();
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return id + ": url=" + url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(url);
    }

}
