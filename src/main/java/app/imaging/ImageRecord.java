/*
 * Plain holder for an image's path, its source video file path and a timestamp.
 */
package app.imaging;

public final class ImageRecord {
    public String videoFilePath;
    public long timestamp;
    public String path;
}
