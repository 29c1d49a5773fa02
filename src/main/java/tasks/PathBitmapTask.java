/*
 * Immutable holder built by the caller and read by SaveImageJob, which uses path and bitmap.
 */
package tasks;

import android.graphics.Bitmap;

/**
 * A bitmap and the file path it is to be saved under (kind 9), the payload of SaveImageJob.
 */
public final class PathBitmapTask {
    public final String path;
    public final int kind;
    public final Bitmap bitmap;

    public PathBitmapTask(String path, int kind, Bitmap bitmap) {
        this.path = path;
        this.kind = kind;
        this.bitmap = bitmap;
    }
}
