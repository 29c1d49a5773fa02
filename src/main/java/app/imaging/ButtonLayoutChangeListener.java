/*
 * Runs one-time setup for the exam editing screen when a button is first laid out. For a new exam
 * it fills the right and left thumbnail strips at once. For an existing exam it starts
 * LoadExamCoroutine on the IO dispatcher, in the images view model's scope, to load the exam by
 * id.
 */
package app.imaging;

import android.view.View;
import android.widget.Button;

import androidx.lifecycle.ViewModelKt;

import app.exams.ExamViewModel;
import app.exams.LoadExamCoroutine;
import com.lanrarex.iexaminerpro.ui.UpdateExamActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ButtonLayoutChangeListener implements View.OnLayoutChangeListener {
    public final UpdateExamActivity activity;
    public final Button button;

    public ButtonLayoutChangeListener(UpdateExamActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // Removing the listener first means only the first layout pass runs this setup; later
        // passes no longer reach it.
        button.removeOnLayoutChangeListener(this);
        UpdateExamActivity activity = this.activity;
        if (activity.isNewExam()) {
            activity.updateRightThumbnails();
            activity.updateLeftThumbnails();
        } else {
            long eid = activity.examId;
            ExamViewModel viewModel = activity.imagesViewModel;
            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new LoadExamCoroutine(viewModel, eid, null));
        }
    }
}
