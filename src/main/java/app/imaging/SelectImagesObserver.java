/*
 * Reacts to file paths observed by the image selection screen. Mode 0 shares the file at the path
 * through a send chooser, with a subject and message describing the exam and patient. Any other
 * mode records the file as a newly selected exam image with the current tag, rotation and capture
 * date, then updates the title.
 */
package app.imaging;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.SelectImagesActivity;

import app.exam.files.ExamFileHelper;
import entity.ExamImage;

import java.io.File;

public final class SelectImagesObserver implements androidx.lifecycle.Observer {
    public final int mode;
    public final SelectImagesActivity activity;

    public SelectImagesObserver(SelectImagesActivity selectImagesActivity, int i) {
        this.mode = i;
        this.activity = selectImagesActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.mode;
        String str = (String) obj;
        SelectImagesActivity selectImagesActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = SelectImagesActivity.DEFAULT_INDEX;
                selectImagesActivity.getClass();
                // Null or empty paths, and paths whose file does not exist, are ignored silently.
                if (str != null && !str.isEmpty()) {
                    File file = new File(str);
                    if (file.exists()) {
                        // The file is exposed through the app's FileProvider authority as a
                        // content URI, so a receiving app does not need a raw file path.
                        Uri uriD = FileProvider.getUriForFile(selectImagesActivity, "com.lanrarex.iexaminerpro.fileprovider", file);
                        if (uriD != null) {
                            String strSubject = ExamFileHelper.getFormattedMessage(selectImagesActivity, selectImagesActivity.examDateCreated, selectImagesActivity.patientName);
                            String strMessage = ExamFileHelper.buildShareMessage(selectImagesActivity, selectImagesActivity.examDateCreated, selectImagesActivity.patientName, selectImagesActivity.patientDob, selectImagesActivity.patientMrn, selectImagesActivity.historyString);
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("*/*");
                            intent.putExtra("android.intent.extra.SUBJECT", strSubject);
                            intent.putExtra("android.intent.extra.TEXT", strMessage);
                            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving
                            // app read the content URI.
                            intent.addFlags(1);
                            intent.putExtra("android.intent.extra.STREAM", uriD);
                            selectImagesActivity.startActivity(Intent.createChooser(intent, selectImagesActivity.getResources().getString(R.string.share_chooser_title)));
                        }
                    }
                }
                break;
            default:
                int i3 = SelectImagesActivity.DEFAULT_INDEX;
                selectImagesActivity.getClass();
                // Nothing is added once the activity is finishing.
                if (str != null && !str.isEmpty() && !selectImagesActivity.isFinishing()) {
                    // Only the file name is stored, not the full path.
                    ExamImage examImage = new ExamImage(new File(str).getName(), selectImagesActivity.imageTag, selectImagesActivity.currentRotation(), selectImagesActivity.captureDate);
                    long j = selectImagesActivity.examId;
                    // An examId of -1 is not copied onto the image; any other value links the
                    // image to that exam.
                    if (j != -1) {
                        examImage.examId = j;
                    }
                    selectImagesActivity.imagesSelected.add(examImage);
                    selectImagesActivity.updateTitle();
                    selectImagesActivity.addingImage = false;
                }
                break;
        }
    }
}
