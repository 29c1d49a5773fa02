// Stands in for PhotoView's PhotoViewAttacher (com.github.chrisbanes.photoview), which no package
// registry serves here. Only the members the app reads exist: the image view it is attached to and
// the long-click listener that its gesture listener forwards long presses to.
package com.github.chrisbanes.photoview;

import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {
    public ImageView mImageView;
    public View.OnLongClickListener mLongClickListener;

    /**
     * Unlike PhotoView's, this attaches no touch or layout listeners.
     */
    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
    }
}
