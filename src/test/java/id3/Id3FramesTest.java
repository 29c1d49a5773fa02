/*
 * Writes a PrivFrame, a UserTextFrame and a UrlLinkFrame to a Parcel and reads each back through
 * its CREATOR. The test checks that the copies are equal to the originals, share their hash codes
 * and print in a fixed form. roundTrip does the write, rewind and read on one pooled Parcel.
 */
package id3;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Id3FramesTest {

    @Test
    public void framesSurviveParcelRoundTripAndPrintAsWritten() {
        PrivFrame priv = new PrivFrame("org.example.owner", new byte[] {1, 2, 3});
        UserTextFrame text = new UserTextFrame("TXXX", "side", "left");
        UrlLinkFrame url = new UrlLinkFrame("WXXX", "home", "https://example.org/");

        PrivFrame privCopy = roundTrip(priv, PrivFrame.CREATOR);
        UserTextFrame textCopy = roundTrip(text, UserTextFrame.CREATOR);
        UrlLinkFrame urlCopy = roundTrip(url, UrlLinkFrame.CREATOR);

        assertEquals(priv, privCopy);
        assertEquals(priv.hashCode(), privCopy.hashCode());
        assertEquals(text, textCopy);
        assertEquals(text.hashCode(), textCopy.hashCode());
        assertEquals(url, urlCopy);
        assertEquals(url.hashCode(), urlCopy.hashCode());

        // The PRIV text shows only the owner, not the data bytes.
        assertEquals("PRIV: owner=org.example.owner", privCopy.toString());
        assertEquals("TXXX: description=side: value=left", textCopy.toString());
        assertEquals("WXXX: url=https://example.org/", urlCopy.toString());
    }

    private static <T> T roundTrip(Parcelable frame, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            frame.writeToParcel(parcel, 0);
            // Reading must start from the beginning; without the rewind the creator would read
            // from the end of the written data.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // In finally, so the parcel is recycled even when reading throws.
            parcel.recycle();
        }
    }
}
