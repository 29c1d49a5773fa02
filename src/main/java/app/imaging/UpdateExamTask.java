/*
 * Background cleanup for the exam screen: type 0 empties the new-exam directory, and any other
 * type empties the video directory of the activity's current exam. Both use the application
 * context. An IOException is only printed and is not passed on to the caller.
 */
package app.imaging;

import app.exam.files.ExamFileHelper;
import com.lanrarex.iexaminerpro.ui.UpdateExamActivity;

import java.io.IOException;

public final class UpdateExamTask implements Runnable {
    public final int type;
    public final UpdateExamActivity activity;

    public UpdateExamTask(UpdateExamActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        UpdateExamActivity activity = this.activity;
        switch (type) {
            case 0:
                try {
                    ExamFileHelper.clearNewExamDirectory(activity.getApplicationContext());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            default:
                // The exam id is read when the task runs, not when it is created.
                long eid = activity.examId;
                try {
                    ExamFileHelper.clearVideosDirectory(activity.getApplicationContext(), eid);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
