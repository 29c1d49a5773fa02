/*
 * Reacts to the camera device opening, disconnecting or failing, for the CaptureImagesFragment it
 * is given. On open it stores the device in the fragment and, when the preview texture and preview
 * size are ready, builds a preview request aimed at a Surface over that texture. It then asks for
 * a capture session whose outcome a CameraSessionCallback with type 0 handles. Each callback
 * releases the fragment's cameraLock, and the two failure callbacks also close the device and
 * clear the fragment's reference to it.
 */
package app.imaging;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.util.Collections;

/**
 * Handles state changes of the camera device
 */
public final class CameraDeviceCallback extends CameraDevice.StateCallback {

    public final CaptureImagesFragment owner;

    public CameraDeviceCallback(CaptureImagesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onOpened(@NonNull CameraDevice cameraDevice) {
        // The device is stored before the readiness check, so the fragment holds it even when no
        // session can be started yet.
        owner.cameraDevice = cameraDevice;
        if (cameraDevice != null && owner.textureView.isAvailable() && owner.previewSize != null) {
            try {
                // Any session left from an earlier open is closed and dropped before the new one
                // is built.
                if (owner.captureSession != null) {
                    owner.captureSession.close();
                    owner.captureSession = null;
                }
                SurfaceTexture texture = owner.textureView.getSurfaceTexture();

                // The texture buffers take the chosen preview size rather than the view's current
                // size.
                texture.setDefaultBufferSize(owner.previewSize.getWidth(), owner.previewSize.getHeight());
                owner.previewRequestBuilder = owner.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

                Surface surface = new Surface(texture);

                owner.previewRequestBuilder.addTarget(surface);
                // Create a CaptureSession for camera preview
                owner.cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraSessionCallback(owner, 0), owner.backgroundHandler);
            } catch (CameraAccessException e) {
                Log.d("CaptureImagesFragment", e.toString());
            }
        }
        // Released after the session request is made or its CameraAccessException is logged, and
        // also when the readiness check failed and nothing was attempted.
        owner.cameraLock.release();
        if (owner.textureView != null) {
            owner.configureTransform(owner.textureView.getWidth(), owner.textureView.getHeight());
        }
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice cameraDevice) {
        // Disconnect and error both release the lock, close the device and clear the fragment's
        // reference, so later code sees no open camera.
        owner.cameraLock.release();
        cameraDevice.close();
        owner.cameraDevice = null;
    }

    @Override
    public void onError(@NonNull CameraDevice cameraDevice, int error) {
        owner.cameraLock.release();
        cameraDevice.close();
        owner.cameraDevice = null;

        // An error also finishes the hosting activity when the fragment is still attached.
        Activity activity = owner.getActivity();
        if (null != activity) {
            activity.finish();
        }
    }
}
