/*
 * Timer task that, each time it runs, turns the activity's latest accelerometer x and y readings
 * into a rounded tilt angle in degrees. It shifts that angle by 90 degrees according to the
 * display rotation and appends it to the activity's videoRotationAngles list.
 */
package app.imaging;

import android.view.Surface;

import com.lanrarex.iexaminerpro.ui.CaptureImagesActivity;

import java.util.TimerTask;

public final class OrientationSampler extends TimerTask {
    public final CaptureImagesActivity activity;

    public OrientationSampler(CaptureImagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Tilt angle in degrees from the current accelerometer values
        double angle = Math.atan2(activity.accelerometerValues[0], activity.accelerometerValues[1]);
        // Dividing by pi/180 turns the atan2 result from radians into degrees.
        angle /= (Math.PI / 180);

        int videoRotationAngle = (int) Math.round(angle);

        int orientation = activity.display.getRotation();
        // Example: x 9.8 and y 0 give atan2 of 90 degrees; in ROTATION_0 or ROTATION_90 that
        // stores 0, and in ROTATION_180 or ROTATION_270 it stores 180.
        if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_90) {
            videoRotationAngle -= 90;
        } else {
            videoRotationAngle += 90;
        }

        activity.videoRotationAngles.add(videoRotationAngle);
    }
}
