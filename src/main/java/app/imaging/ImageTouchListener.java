package app.imaging;

import android.view.MotionEvent;
import android.view.View;

import com.lanrarex.iexaminerpro.ui.SelectImagesActivity;

/**
 * Turns each touch event into a click and consumes it, so no other touch handling on the view
 * runs.
 */
public final class ImageTouchListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = SelectImagesActivity.DEFAULT_INDEX;
        view.performClick();
        return true;
    }
}
