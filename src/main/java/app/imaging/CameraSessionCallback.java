/*
 * Receives the result of a capture session request and installs the session in the owning
 * fragment; the type passed in picks the branch, and 0 is the type CameraDeviceCallback uses for
 * the preview session. On success both branches store the session and call updatePreview; type 0
 * then wires touch handling, and any other type calls toggleRecording on the UI thread. A failed
 * configuration shows a short "Failed" toast in both branches when an activity is attached.
 */
package app.imaging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * Handles capture session state; type 0 is the preview session, any other value the capture session
 */
public final class CameraSessionCallback extends CameraCaptureSession.StateCallback {

    public final int type;
    public final CaptureImagesFragment owner;

    public CameraSessionCallback(CaptureImagesFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onConfigured(@NonNull CameraCaptureSession session) {
        switch (type) {
            case 0:
                owner.captureSession = session;
                owner.updatePreview();
                if (null != owner.textureView) {
                    // Touch input is wired only after a preview session has been configured.
                    owner.textureView.setOnTouchListener(new CameraTouchListener(owner));
                }
                if (owner.finished) {
                    // When the fragment is already marked finished, finalizeClick runs on the main
                    // thread 500 ms later rather than at once.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            owner::finalizeClick,
                            500);
                }
                break;
            default:
                owner.captureSession = session;
                owner.updatePreview();
                if (null != owner.getActivity()) {
                    // This callback can run off the UI thread (the preview session is created with
                    // the fragment's backgroundHandler), so toggleRecording is posted to the UI
                    // thread.
                    owner.getActivity().runOnUiThread(owner::toggleRecording);
                }
                break;
        }

    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        switch (type) {
            case 0:
                Activity activity = owner.getActivity();
                if (null != activity) {
                    Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                activity = owner.getActivity();
                if (null != activity) {
                    Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
