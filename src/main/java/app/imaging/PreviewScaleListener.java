/*
 * Turns pinch gestures into the capture fragment's zoom level, shows the level on the overlay and
 * asks the fragment to update the preview.
 */
package app.imaging;

import android.view.ScaleGestureDetector;

public final class PreviewScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CaptureImagesFragment fragment;

    public PreviewScaleListener(CaptureImagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        CaptureImagesFragment fragment = this.fragment;
        float zoom = fragment.zoomLevel;
        fragment.zoomLevel = detector.getScaleFactor() * zoom;
        // Each scale step multiplies the level and clamps it to [1, maxZoom]: level 2 with factor
        // 1.5 gives 3, which is cut to 2.5 if maxZoom is 2.5.
        fragment.zoomLevel = Math.max(1.0F, Math.min(fragment.zoomLevel, fragment.maxZoom));
        fragment.overlayView.showZoomLevel(fragment.zoomLevel);
        fragment.updatePreview();
        return true;
    }
}
