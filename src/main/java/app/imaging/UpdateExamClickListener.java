/*
 * Handles the exam screen's button clicks, with type choosing the action. Type 1 saves: a new exam
 * is built from the form fields and inserted through the exam view model with its added images. An
 * existing exam instead goes through saveExam, and the activity finishes with RESULT_OK and the
 * exam id. Every other type acts as cancel: it asks before discarding unsaved changes and
 * otherwise finishes with RESULT_CANCELED.
 */
package app.imaging;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import entity.ExamEntity;
import entity.ExamImage;
import app.exam.files.ExamFileHelper;
import com.lanrarex.iexaminerpro.ui.UpdateExamActivity;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class UpdateExamClickListener implements View.OnClickListener {
    public final int type;
    public final UpdateExamActivity activity;

    public UpdateExamClickListener(UpdateExamActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        UpdateExamActivity activity = this.activity;
        switch (type) {
            case 0:
                if (activity.hasUnsavedChanges()) {
                    activity.showDiscardDialog();
                } else {
                    activity.setResult(0, new Intent());
                    activity.finish();
                }
                return;
            case 1:
                if (activity.isNewExam()) {
                    ExamEntity exam = new ExamEntity();
                    exam.examStatus = 2;
                    try {
                        // The creation date is read back from the text shown on screen; if parsing
                        // fails it falls back to the current time, so dateCreated is always set.
                        Date date = DateFormat.getDateTimeInstance().parse(activity.dateCreatedView.getText().toString());
                        if (date != null) {
                            exam.dateCreated.setTime(date.getTime());
                        } else {
                            exam.dateCreated.setTime(Calendar.getInstance().getTimeInMillis());
                        }
                    } catch (ParseException e) {
                        exam.dateCreated.setTime(Calendar.getInstance().getTimeInMillis());
                    }
                    exam.dateUpdated.setTime(Calendar.getInstance().getTimeInMillis());
                    exam.patientInfo.name = activity.patientNameInput.getText().toString();
                    try {
                        // A date of birth that parseExamDate rejects with ParseException is stored
                        // as null rather than stopping the save.
                        exam.patientInfo.dob = activity.parseExamDate();
                    } catch (ParseException e) {
                        exam.patientInfo.dob = null;
                    }
                    exam.patientInfo.mrn = activity.mrnInput.getText().toString();
                    exam.history = activity.hxInput.getText().toString();
                    ArrayList addedImages = new ArrayList<>();
                    ArrayList deletedImages = new ArrayList<>();
                    // Images with status 1 go into the insert as the new exam's images, those with
                    // status 3 are gathered for file removal, and any other status is ignored.
                    for (ExamImage image : (ArrayList<ExamImage>) activity.capturedImages) {
                        int state = image.status;
                        if (state == 1) {
                            addedImages.add(image);
                            continue;
                        }
                        if (state == 3) {
                            deletedImages.add(image);
                        }
                    }
                    Log.d("UpdateExamActivity", "Creating new exam with " + addedImages.size() + " images");
                    // This branch does not finish the activity itself, unlike the edit branch
                    // below.
                    activity.examViewModel.insert(exam, addedImages);
                    for (ExamImage image : (ArrayList<ExamImage>) deletedImages) {
                        // Each removal is tried on its own, so a failed delete is printed and the
                        // remaining deletes still run.
                        try {
                            ExamFileHelper.deleteImageFile(activity, activity.examId, image.fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    activity.saveExam();
                    // -1 is RESULT_OK; the exam id travels back to the caller under the EXAM_ID
                    // extra.
                    activity.setResult(-1, new Intent().putExtra("com.lanrarex.iexaminerpro.EXAM_ID", activity.examId));
                    activity.finish();
                }
                return;
            default:
                if (activity.hasUnsavedChanges()) {
                    activity.showDiscardDialog();
                } else {
                    activity.setResult(0, new Intent());
                    activity.finish();
                }
                return;
        }
    }
}
