/*
 * Dispatches gesture callbacks by an integer kind to one of two targets. Kind 1 wraps a
 * PhotoViewAttacher: long presses go to its long-click listener and flings are reported as not
 * consumed. Kind 0 wraps a CaptureImagesFragment: a confirmed single tap draws a focus square on
 * the overlay and sends a one-shot camera2 autofocus on that point. Every other kind and callback
 * pair falls back to the default SimpleOnGestureListener behaviour. The target is cast on each
 * call, so kind and target type must match.
 */
package app.imaging;

import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.lanrarex.iexaminerpro.ui.PreviewOverlayView;

public final class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Selects the behaviour in each callback: 0 for the capture preview, 1 for the photo viewer,
     * and any other value gets the superclass defaults.
     */
    public final int kind;
    /**
     * Cast to CaptureImagesFragment when kind is 0 and to PhotoViewAttacher when kind is 1, so it
     * must have that type or the cast throws.
     */
    public final Object target;

    public CameraGestureListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        switch (kind) {
            case 1:
                // For the photo viewer a fling is always reported as not consumed.
                return false;
            default:
                return super.onFling(downEvent, moveEvent, velocityX, velocityY);
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
        switch (kind) {
            case 1:
                {
                    PhotoViewAttacher attacher = (PhotoViewAttacher) this.target;
                    View.OnLongClickListener listener = attacher.mLongClickListener;
                    if (listener != null) {
                        // The attacher's image view is passed as the view that was long-clicked;
                        // with no listener set the press is ignored.
                        listener.onLongClick(attacher.mImageView);
                    }
                    return;
                }
            default:
                super.onLongPress(event);
                return;
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        switch (kind) {
            case 0:
                {
                    CaptureImagesFragment fragment = (CaptureImagesFragment) this.target;
                    // The overlay may be wider than the preview texture, and half the difference
                    // shifts the tap into overlay coordinates: overlay 1080 px and texture 900 px
                    // give 90, so a tap at x=100 is drawn at 190.
                    float offset = (fragment.overlayView.getWidth() - fragment.textureView.getWidth()) / 2.0F;
                    PreviewOverlayView overlay = fragment.overlayView;
                    float x = event.getX() + offset;
                    float y = event.getY();
                    Path path = overlay.path;
                    path.reset();
                    Handler handler = overlay.handler;
                    // Cancelling pending callbacks first stops the runnable posted by an earlier
                    // tap from running while this new square is shown.
                    handler.removeCallbacksAndMessages(null);
                    overlay.zoomLabel = "";
                    // A 300 px square centred on the tap; the runnable posted below runs one
                    // second later.
                    path.addRect(x - 150.0F, y - 150.0F, x + 150.0F, y + 150.0F, Path.Direction.CW);
                    overlay.invalidate();
                    handler.postDelayed(new PreviewOverlayRunnable(overlay, 1), 1000L);
                    boolean handled = true;
                    Integer autoMode = 1;
                    // Once a focus request has gone out, initialized is true and later taps only
                    // redraw the square; the shown code never resets it.
                    if (fragment.initialized) {
                        Log.d("CaptureImagesFragment", "Manual focus already engaged");
                    } else {
                        Rect activeArray = fragment.cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                        if (activeArray == null) {
                            // Without the sensor's active array size the tap is reported as not
                            // handled.
                            handled = false;
                        } else {
                            // The sensor is rotated relative to the preview, so the axes are swapped
                            int sensorX = (int) (event.getX() / fragment.textureView.getWidth() * activeArray.height());
                            // With a 1080x1440 texture and a 4000x3000 active array, a tap at
                            // (540, 720) gives sensorX 540/1080*3000 = 1500 and sensorY
                            // 720/1440*4000 = 2000.
                            int sensorY = (int) (event.getY() / fragment.textureView.getHeight() * activeArray.width());
                            // MeteringRectangle takes x, y, width, height and weight, so sensorY
                            // becomes the region's x; only the top-left corner is clamped to 0,
                            // giving (1850, 1350, 300, 300) for the example above.
                            MeteringRectangle focusArea = new MeteringRectangle(Math.max(sensorY - 150, 0),
                                    Math.max(sensorX - 150, 0), 300, 300, 999);
                            ManualFocusCallback callback = new ManualFocusCallback(fragment);
                            try {
                                CameraCaptureSession session = fragment.captureSession;
                                if (session != null) {
                                    // The repeating preview stops before the two one-shot requests
                                    // are sent.
                                    session.stopRepeating();
                                    CaptureRequest.Builder builder = fragment.previewRequestBuilder;
                                    CaptureRequest.Key<Integer> triggerKey = CaptureRequest.CONTROL_AF_TRIGGER;
                                    // Trigger 2 is CONTROL_AF_TRIGGER_CANCEL and AF mode 0 is OFF,
                                    // so the first capture cancels any autofocus scan in progress.
                                    builder.set(triggerKey, 2);
                                    CaptureRequest.Builder offBuilder = fragment.previewRequestBuilder;
                                    CaptureRequest.Key<Integer> modeKey = CaptureRequest.CONTROL_AF_MODE;
                                    offBuilder.set(modeKey, 0);
                                    fragment.captureSession.capture(fragment.previewRequestBuilder.build(), callback, fragment.backgroundHandler);
                                    Integer maxRegions = fragment.cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                                    // The region is set only when the device supports at least one
                                    // autofocus region; otherwise the start request goes out
                                    // without one.
                                    if (maxRegions != null && maxRegions.intValue() >= 1) {
                                        fragment.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
                                    }
                                    // Value 1 is CONTROL_MODE_AUTO, CONTROL_AF_MODE_AUTO and
                                    // CONTROL_AF_TRIGGER_START, so the second capture starts a new
                                    // scan on the tapped region.
                                    fragment.previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, autoMode);
                                    fragment.previewRequestBuilder.set(modeKey, autoMode);
                                    fragment.previewRequestBuilder.set(triggerKey, autoMode);
                                    // The cancel request was built before this tag was set, so
                                    // only the start request carries it to the callback.
                                    fragment.previewRequestBuilder.setTag("FOCUS_TAG");
                                    fragment.captureSession.capture(fragment.previewRequestBuilder.build(), callback, fragment.backgroundHandler);
                                    // Set only after both captures were sent; a null session
                                    // leaves it false so a later tap can try again.
                                    fragment.initialized = true;
                                }
                            } catch (CameraAccessException e) {
                                // A camera access failure is printed, leaves initialized false and
                                // still returns true.
                                e.printStackTrace();
                            }
                        }
                    }
                    return handled;
                }
            default:
                return super.onSingleTapConfirmed(event);
        }
    }
}
