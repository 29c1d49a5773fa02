/*
 * Handles the choice made in the image source dialog for one side. When the stored choice is 0 it
 * starts capture directly. Otherwise it creates a video file path for the exam and side, then
 * opens SelectImagesActivity with request code 3. It passes the side tag, the images and positions
 * already captured for that side, rotation angles, the video date and the exam's form text. Side 1
 * takes the right-side fields and any other value takes the left-side ones.
 */
package app.imaging;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.exam.files.ExamFileHelper;
import tags.ImageTagParser;
import com.lanrarex.iexaminerpro.ui.SelectImagesActivity;
import com.lanrarex.iexaminerpro.ui.UpdateExamActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public final class ImageSelectDialogListener implements DialogInterface.OnClickListener {
    public final UpdateExamActivity activity;
    public final int side;

    public ImageSelectDialogListener(UpdateExamActivity activity, int side) {
        this.activity = activity;
        this.side = side;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        UpdateExamActivity activity = this.activity;
        int side = this.side;
        // checkedChoice is written by UpdateExamDialogListener's type 2 branch as the user taps an
        // item, so it holds the last tap.
        if (activity.checkedChoice == 0) {
            activity.launchCapture(side);
            return;
        }
        try {
            long eid = activity.examId;
            String videoFilename = ExamFileHelper.createVideoFilePath(activity, eid, side);
            ArrayList imagesCaptured = activity.listImagesBySide(side);
            Intent videoIntent = new Intent(activity, SelectImagesActivity.class);
            videoIntent.putExtra("com.lanrarex.iexaminerpro.IMAGE_TAG", ImageTagParser.toTag(side));
            videoIntent.putExtra("com.lanrarex.iexaminerpro.EXAM_ID", activity.examId);
            videoIntent.putExtra("com.lanrarex.iexaminerpro.VIDEO_FILENAME", videoFilename);
            Date videoDate = side == 1 ? activity.rightVideoDate : activity.leftVideoDate;
            // With no stored video date for the side, the current time is sent instead, so the
            // extra is always an epoch millisecond value.
            long dateCreated = (videoDate == null ? new Date() : videoDate).getTime();
            videoIntent.putExtra("com.lanrarex.iexaminerpro.VIDEO_DATE_CAPTURED", dateCreated);
            videoIntent.putIntegerArrayListExtra("com.lanrarex.iexaminerpro.VIDEO_ROTATION_ANGLES", side == 1 ? activity.rightRotationAngles : activity.leftRotationAngles);
            videoIntent.putParcelableArrayListExtra("com.lanrarex.iexaminerpro.IMAGES_PREVIOUSLY_CAPTURED", imagesCaptured);
            videoIntent.putExtra("com.lanrarex.iexaminerpro.IMAGE_POSITIONS_CAPTURED", (side == 1 ? activity.rightImagePositions.stream().mapToLong(new ExamIdToLongFunction(2)) : activity.leftImagePositions.stream().mapToLong(new ExamIdToLongFunction(3))).toArray());
            videoIntent.putExtra("com.lanrarex.iexaminerpro.EXAM_DATE_CREATED", activity.dateCreatedView.getText().toString());
            videoIntent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_NAME", activity.patientNameInput.getText().toString());
            videoIntent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_DOB", activity.dobInput.getText().toString());
            videoIntent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_MRNUM", activity.mrnInput.getText().toString());
            videoIntent.putExtra("com.lanrarex.iexaminerpro.HX_STRING", activity.hxInput.getText().toString());
            activity.startActivityForResult(videoIntent, 3);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
