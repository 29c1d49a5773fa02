package screens;

import java.util.Date;

/**
 * Implemented by the host of app.imaging.CaptureImagesFragment, which calls it once a recording has
 * stopped and the preview runs again.
 */
public interface OnVideoCapturedListener {
    /**
     * @param videoPath    the file the video was recorded to
     * @param dateCaptured when the recording started
     */
    void onVideoCaptured(String videoPath, Date dateCaptured);
}
