/*
 * Answers the exam screen's dialogs, with type naming the dialog. Type 0 acts on the item stored
 * by the default branch: item 0 saves a draft of the exam through SaveExamCoroutine on the IO
 * dispatcher, and any other item sends the exam to the system print service. Type 1 marks the exam
 * deleted and saves it. Type 2 records which image-source choice was tapped, and type 3 discards
 * changes. The default branch records the tapped item for type 0.
 */
package app.imaging;

import android.content.DialogInterface;
import android.content.Intent;
import android.print.PrintManager;
import android.util.Log;

import androidx.lifecycle.ViewModelKt;

import app.exams.ExamViewModel;
import app.exams.SaveExamCoroutine;
import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.UpdateExamActivity;

import java.util.ArrayList;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class UpdateExamDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final UpdateExamActivity activity;

    public UpdateExamDialogListener(UpdateExamActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        UpdateExamActivity activity = this.activity;
        switch (type) {
            case 0:
                if (activity.checkedItem == 0) {
                    long eid = activity.examId;
                    ArrayList images = activity.capturedImages;
                    String patientName = activity.patientNameInput.getText().toString();
                    String mrNumber = activity.mrnInput.getText().toString();
                    // The draft holds the activity's capturedImages list itself, not a copy of it.
                    ExamDraft draft = new ExamDraft();
                    draft.examId = eid;
                    draft.images = images;
                    draft.patientName = patientName;
                    draft.mrNumber = mrNumber;
                    ExamViewModel viewModel = activity.imagesViewModel;
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                            new SaveExamCoroutine(viewModel, draft, activity, null));
                } else {
                    PrintManager printManager = (PrintManager) activity.getSystemService("print");
                    // Without a print service nothing is printed and no message is shown.
                    if (printManager != null) {
                        // The job name joins the app name, the patient name and MRN text, and a
                        // resource suffix, separated by underscores.
                        String jobName = activity.getString(R.string.app_name) + "_"
                                + activity.getString(R.string.patient_name_mrn, activity.patientNameInput.getText().toString(),
                                        activity.mrnInput.getText().toString()) + "_"
                                + activity.getString(R.string.print_job_suffix);
                        long eid = activity.examId;
                        String dateCreated = activity.dateCreatedView.getText().toString();
                        String patientName = activity.patientNameInput.getText().toString();
                        String dateOfBirth = activity.dobInput.getText().toString();
                        String mrNumber = activity.mrnInput.getText().toString();
                        String history = activity.hxInput.getText().toString();
                        // FragmentPageUpdater serves here only as a header holder. id takes the
                        // exam id, and the five Object fields take ready-made label lines, with
                        // the MRN line in viewPagerOrMrnLine and the history line in
                        // adapterOrHxLine.
                        FragmentPageUpdater header = new FragmentPageUpdater();
                        header.id = eid;
                        header.dateLine = activity.getString(R.string.label_date_created) + ": " + dateCreated;
                        header.patientLine = activity.getString(R.string.label_patient_name) + ": " + patientName;
                        header.dobLine = activity.getString(R.string.label_dob) + ": " + dateOfBirth;
                        header.viewPagerOrMrnLine = activity.getString(R.string.label_mrn) + ": " + mrNumber;
                        header.adapterOrHxLine = activity.getString(R.string.label_hx) + ": " + history;
                        ArrayList images = activity.capturedImages;
                        PdfPrintAdapter printAdapter = new PdfPrintAdapter();
                        printAdapter.pageCount = 1;
                        printAdapter.context = activity;
                        printAdapter.examInfo = header;
                        printAdapter.images = images;
                        printManager.print(jobName, printAdapter, null);
                    }
                }
                return;
            case 1:
                Log.d("UpdateExamActivity", "Exam will be deleted");
                // The status is changed on the loaded record before saveExam is called, so the
                // save runs with status 3 already in place.
                activity.examRecord.entity.examStatus = 3;
                activity.saveExam();
                activity.finish();
                return;
            case 2:
                // i is the index of the tapped choice; ImageSelectDialogListener reads it when the
                // dialog is confirmed.
                activity.checkedChoice = i;
                return;
            case 3:
                Log.d("UpdateExamActivity", "Discard exam changes");
                // 0 is RESULT_CANCELED, so the caller gets no exam id back.
                activity.setResult(0, new Intent());
                activity.finish();
                return;
            default:
                // Stores the tapped item so that type 0 can later choose between saving and
                // printing.
                activity.checkedItem = i;
                return;
        }
    }
}
