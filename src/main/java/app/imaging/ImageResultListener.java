/*
 * Confirms a delete or a move of one exam image by finishing ViewImagesActivity with RESULT_OK and
 * an intent that describes the change. Type 0 sets the deleted flag, and any other type sets the
 * moved flag. Both branches also send the tag derived from the image's side and its display number
 * at the current pager position, so the caller can tell which image changed.
 */
package app.imaging;

import android.content.DialogInterface;
import android.content.Intent;

import com.lanrarex.iexaminerpro.ui.ViewImagesActivity;
import entity.ExamImage;
import tags.ImageTagParser;

public final class ImageResultListener implements DialogInterface.OnClickListener {
    public final int type;
    public final ViewImagesActivity activity;
    public final ExamImage image;

    public ImageResultListener(ViewImagesActivity viewImagesActivity, ExamImage examImage, int i) {
        this.type = i;
        this.activity = viewImagesActivity;
        this.image = examImage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ExamImage examImage = this.image;
        ViewImagesActivity viewImagesActivity = this.activity;
        Intent intent;
        switch (this.type) {
            case 0:
                i = ViewImagesActivity.DEFAULT_INT;
                intent = new Intent();
                intent.putExtra("com.lanrarex.iexaminerpro.IMAGE_DELETED", true);
                // The image's side sets the tag and is also passed, with currentPosition, to
                // getDisplayNumber for the number extra.
                intent.putExtra("com.lanrarex.iexaminerpro.IMAGE_TAG", ImageTagParser.tagFor(examImage.side));
                intent.putExtra("com.lanrarex.iexaminerpro.IMAGE_NUM", viewImagesActivity.getDisplayNumber(examImage.side, viewImagesActivity.currentPosition));
                // -1 is Activity.RESULT_OK. Calling finish right after hands this result back to
                // the activity that started this one.
                viewImagesActivity.setResult(-1, intent);
                viewImagesActivity.finish();
                return;
            default:
                i = ViewImagesActivity.DEFAULT_INT;
                intent = new Intent();
                intent.putExtra("com.lanrarex.iexaminerpro.IMAGE_MOVED", true);
                intent.putExtra("com.lanrarex.iexaminerpro.IMAGE_TAG", ImageTagParser.tagFor(examImage.side));
                intent.putExtra("com.lanrarex.iexaminerpro.IMAGE_NUM", viewImagesActivity.getDisplayNumber(examImage.side, viewImagesActivity.currentPosition));
                viewImagesActivity.setResult(-1, intent);
                viewImagesActivity.finish();
                return;
        }
    }
}
