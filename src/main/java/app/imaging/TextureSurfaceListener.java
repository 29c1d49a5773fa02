package app.imaging;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * Opens the camera and reapplies the preview transform as the TextureView's surface appears and
 * resizes.
 */
public final class TextureSurfaceListener implements TextureView.SurfaceTextureListener {
    public final CaptureImagesFragment owner;

    public TextureSurfaceListener(CaptureImagesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
        // Once the texture is ready, we can start the camera
        owner.openCamera(w, h);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) {
        // If the view transform is not re-applied, the preview window will appear stretched
        // or mislocated once the aspect ratio changes
        owner.configureTransform(w, h);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture; nothing renders to it
        // after this.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // Intentionally empty
    }
}
