/*
 * Checks that ActivityResult and IntentSenderRequest rebuild every field from a Parcel, including
 * the cases with a null intent. roundTrip writes, rewinds, recreates through the class's CREATOR
 * and recycles the parcel. Each test calls TestSupport.installKeyStore itself, since the class has
 * no setup method.
 */
package app.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrarex.iexaminerpro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity-result parcels survive a round trip through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ActivityResultParcelTest {

    @Test
    public void activityResultWithAndWithoutDataSurvivesParcel() {
        TestSupport.installKeyStore();
        ActivityResult withData = roundTrip(new ActivityResult(new Intent("done").putExtra("id", 42L), Activity.RESULT_OK),
                ActivityResult.CREATOR);
        assertEquals(Activity.RESULT_OK, withData.resultCode);
        assertEquals("done", withData.data.getAction());
        assertEquals(42L, withData.data.getLongExtra("id", 0));

        ActivityResult without = roundTrip(new ActivityResult(null, 5), ActivityResult.CREATOR);
        assertEquals(5, without.resultCode);
        assertNull(without.data);
    }

    @Test
    public void intentSenderRequestSurvivesParcel() {
        TestSupport.installKeyStore();
        // Robolectric's PendingIntent hands out an IntentSender with no binder; the phone's has one.
        IntentSender sender = new IntentSender(new Binder());
        IntentSenderRequest request = roundTrip(new IntentSenderRequest(sender, new Intent("fill"), 6, 2),
                IntentSenderRequest.CREATOR);
        // IntentSender equality follows its binder, so this checks that the same binder was read
        // back.
        assertEquals(sender, request.mIntentSender);
        assertEquals("fill", request.mFillInIntent.getAction());
        assertEquals(6, request.mFlagsMask);
        assertEquals(2, request.mFlagsValues);

        IntentSenderRequest noFillIn = roundTrip(new IntentSenderRequest(sender, null, 0, 0), IntentSenderRequest.CREATOR);
        assertNull(noFillIn.mFillInIntent);
        assertEquals(sender, noFillIn.mIntentSender);
    }

    /**
     * Writes value into a fresh parcel and builds a new object from it with creator.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Reading starts where writing stopped unless the position is reset to 0.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Recycled in finally so the pooled parcel is returned even when reading throws.
            parcel.recycle();
        }
    }
}
