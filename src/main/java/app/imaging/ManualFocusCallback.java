/*
 * Watches the one-shot autofocus capture sent by CaptureImagesFragment. Both completion and
 * failure clear the fragment's initialized flag. When a completed request carries the focus tag,
 * the callback removes the autofocus trigger from the fragment's shared preview builder and
 * restarts the repeating preview on its background handler. The fragment's captureSession must
 * still be open when this runs.
 */
package app.imaging;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

public final class ManualFocusCallback extends CameraCaptureSession.CaptureCallback {
    public final CaptureImagesFragment fragment;

    public ManualFocusCallback(CaptureImagesFragment captureImagesFragment) {
        this.fragment = captureImagesFragment;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        super.onCaptureCompleted(cameraCaptureSession, captureRequest, totalCaptureResult);
        CaptureImagesFragment captureImagesFragment = this.fragment;
        captureImagesFragment.initialized = false;
        if (captureRequest.getTag() == "FOCUS_TAG") {
            // Clear the one-shot focus trigger and resume the repeating preview
            captureImagesFragment.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
            try {
                // Zoom and modes are applied again before building, so the restarted preview keeps
                // the fragment's current settings. Clearing the trigger first keeps the repeating
                // frames from starting focus over and over.
                captureImagesFragment.applyZoomAndModes(captureImagesFragment.previewRequestBuilder);
                captureImagesFragment.captureSession.setRepeatingRequest(captureImagesFragment.previewRequestBuilder.build(), null, captureImagesFragment.backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCaptureFailed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureFailure captureFailure) {
        super.onCaptureFailed(cameraCaptureSession, captureRequest, captureFailure);
        Log.e("CaptureImagesFragment", "Manual AF failure: " + captureFailure);
        // Clearing the flag on failure too means a failed focus attempt does not leave the flag
        // set.
        this.fragment.initialized = false;
    }
}
