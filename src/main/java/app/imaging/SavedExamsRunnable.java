/*
 * Does exam file housekeeping for the saved exams screen. Mode 0 clears the videos directory with
 * -1, renames the new exam's folder using the stored timestamp and creates fresh new-exam
 * directories. Any other mode only clears the videos directory, passing the timestamp.
 */
package app.imaging;

import app.exam.files.ExamFileHelper;

import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;

import java.io.IOException;

public final class SavedExamsRunnable implements Runnable {
    public final int mode;
    public final SavedExamsActivity activity;
    public final long timestamp;

    public SavedExamsRunnable(SavedExamsActivity savedExamsActivity, long j, int i) {
        this.mode = i;
        this.activity = savedExamsActivity;
        this.timestamp = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SavedExamsActivity savedExamsActivity = this.activity;
        long j = this.timestamp;
        switch (this.mode) {
            case 0:
                boolean z = SavedExamsActivity.isActive;
                savedExamsActivity.getClass();
                try {
                    ExamFileHelper.clearVideosDirectory(savedExamsActivity.getApplicationContext(), -1L);
                    // The rename runs before createNewExamDirectories, so the fresh directories
                    // are created after the current new exam has been moved to its timestamped
                    // name.
                    ExamFileHelper.renameNewExamTo(savedExamsActivity, j);
                    ExamFileHelper.createNewExamDirectories(savedExamsActivity);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                boolean z2 = SavedExamsActivity.isActive;
                savedExamsActivity.getClass();
                try {
                    ExamFileHelper.clearVideosDirectory(savedExamsActivity.getApplicationContext(), j);
                    return;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return;
                }
        }
    }
}
