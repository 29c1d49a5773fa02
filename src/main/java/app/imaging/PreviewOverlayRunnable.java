/*
 * Clears one element of the preview overlay and redraws it. Mode 0 blanks the zoom label, and any
 * other mode empties the drawn path. As a Runnable, it can be posted to run later.
 */
package app.imaging;

import com.lanrarex.iexaminerpro.ui.PreviewOverlayView;

public final class PreviewOverlayRunnable implements Runnable {
    public final int mode;
    public final PreviewOverlayView view;

    public PreviewOverlayRunnable(PreviewOverlayView previewOverlayView, int i) {
        this.mode = i;
        this.view = previewOverlayView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                PreviewOverlayView previewOverlayView = this.view;
                previewOverlayView.zoomLabel = "";
                // invalidate() schedules a redraw, so the cleared state appears on screen.
                previewOverlayView.invalidate();
                return;
            default:
                PreviewOverlayView previewOverlayView2 = this.view;
                previewOverlayView2.path.reset();
                previewOverlayView2.invalidate();
                return;
        }
    }
}
