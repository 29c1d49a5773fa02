/*
 * Handles dialog buttons for the saved exams screen, with the mode picking the action. Mode 0
 * scrolls the exam list to its last row. Mode 1 copies test images into every stored exam's image
 * folder and inserts matching image records through the view model. Any other mode reloads the
 * exams.
 */
package app.imaging;

import android.content.Context;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;

import app.exams.ExamListViewModel;
import app.exam.files.ExamFileHelper;
import entity.ExamEntity;
import entity.ExamImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class SavedExamsDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SavedExamsActivity activity;

    public SavedExamsDialogListener(SavedExamsActivity savedExamsActivity, int i) {
        this.mode = i;
        this.activity = savedExamsActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        SavedExamsActivity savedExamsActivity = this.activity;
        switch (this.mode) {
            case 0:
                boolean z = SavedExamsActivity.isActive;
                ((RecyclerView) savedExamsActivity.findViewById(R.id.recyclerview)).scrollToPosition(savedExamsActivity.examAdapter.getItemCount() - 1);
                break;
            case 1:
                boolean z2 = SavedExamsActivity.isActive;
                Context applicationContext = savedExamsActivity.getApplicationContext();
                ExamListViewModel examListViewModel = savedExamsActivity.examViewModel;
                int i2 = SavedExamsActivity.testImageCount;
                // This reads the LiveData's current snapshot. A null list ends the click with
                // nothing done.
                Object value = examListViewModel.allExams.getValue();
                List list = (List) value;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ExamEntity examEntity = (ExamEntity) it.next();
                        String imagesPath;
                        try {
                            // A failure resolving any exam's folder returns from the whole click.
                            // Exams after it get no images, while those already handled keep
                            // theirs.
                            imagesPath = ExamFileHelper.getExamImagesPath(applicationContext, examEntity.id);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        ExamFileHelper.copyAllTestImages(applicationContext, imagesPath);
                        // Images named R1..Rn and L1..Ln are added to every exam
                        ArrayList arrayList = new ArrayList();
                        // With testImageCount 3, each exam gets R1.jpg to R3.jpg with second
                        // argument 1, then L1.jpg to L3.jpg with 2. All of them get third argument
                        // 10 and the current date.
                        for (int i3 = 0; i3 < i2; i3++) {
                            ExamImage examImage = new ExamImage("R" + (i3 + 1) + ".jpg", 1, 10, new Date());
                            examImage.examId = examEntity.id;
                            arrayList.add(examImage);
                        }
                        for (int i4 = 0; i4 < i2; i4++) {
                            ExamImage examImage2 = new ExamImage("L" + (i4 + 1) + ".jpg", 2, 10, new Date());
                            examImage2.examId = examEntity.id;
                            arrayList.add(examImage2);
                        }
                        // One insert batch is issued per exam, inside the loop.
                        examListViewModel.insertImages(arrayList);
                    }
                    break;
                } else {
                    return;
                }
            default:
                boolean z3 = SavedExamsActivity.isActive;
                savedExamsActivity.loadExams();
                break;
        }
    }
}
