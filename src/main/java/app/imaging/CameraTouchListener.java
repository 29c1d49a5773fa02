/*
 * Forwards each touch on the camera preview to the fragment's scale and gesture detectors and
 * reports the touch as handled when either one consumed it.
 */
package app.imaging;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public final class CameraTouchListener implements View.OnTouchListener {
    public final CaptureImagesFragment owner;

    public CameraTouchListener(CaptureImagesFragment owner) {
        this.owner = owner;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        view.performClick();

        // Both detectors are called before the results are combined, so the gesture detector still
        // sees the event when scaling took it; putting the calls inside the || would skip the
        // second one.
        boolean scaleEvent = owner.scaleDetector.onTouchEvent(event);
        boolean scrollEvent = owner.gestureDetector.onTouchEvent(event);

        return scrollEvent || scaleEvent;
    }
}
