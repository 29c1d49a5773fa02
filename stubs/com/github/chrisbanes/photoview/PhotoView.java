// Stands in for PhotoView (com.github.chrisbanes.photoview), which no package registry serves here:
// a plain ImageView that shows the image, without PhotoView's pinch zoom. Only the members the app
// calls exist: the layout constructors, and getWidth/getHeight/setImageBitmap from ImageView.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Unlike PhotoView, this creates no PhotoViewAttacher and leaves the scale type unchanged.
     */
    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
}
