package app.imaging;

import android.view.MotionEvent;
import android.view.View;

import com.lanrarex.iexaminerpro.ui.SelectImagesActivity;

/**
 * Turns each finished touch (its up event) into a click and consumes every event, so no other
 * touch handling on the view runs.
 */
public final class ImageTouchListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = SelectImagesActivity.DEFAULT_INDEX;
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        return true;
    }
}
