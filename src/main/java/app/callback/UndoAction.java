/*
 * Restores an exam that a swipe removed from one of two exam list screens. The click reads the
 * adapter and view model from the host activity, marks the adapter's remembered exam active again,
 * saves it, and reinserts it at its old row.
 */
package app.callback;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrarex.iexaminerpro.ui.ExpiredExamsActivity;
import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;

import app.exams.ExamListViewModel;
import app.imaging.ExamListAdapter;
import entity.ExamEntity;

/**
 * Undo action of the swipe bar; kind 3 serves ExpiredExamsActivity and any other kind
 * SavedExamsActivity. Puts the swiped exam back where it was and saves it as open again.
 */
public final class UndoAction implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity activity;

    public UndoAction(int kind, AppCompatActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ExamListAdapter adapter;
        ExamListViewModel examViewModel;
        // The activity must be of the type the kind selects, or the cast throws
        // ClassCastException.
        switch (kind) {
            case 3:
                ExpiredExamsActivity expiredExamsActivity = (ExpiredExamsActivity) activity;
                adapter = expiredExamsActivity.adapter;
                examViewModel = expiredExamsActivity.examViewModel;
                break;
            default:
                SavedExamsActivity savedExamsActivity = (SavedExamsActivity) activity;
                adapter = savedExamsActivity.examAdapter;
                examViewModel = savedExamsActivity.examViewModel;
                break;
        }
        // selectedExam and selectedIndex must still hold the swiped exam and its former row when
        // the click comes; they are read from the adapter here, not passed in.
        ExamEntity exam = adapter.selectedExam;
        // Both lists show only active exams (status 2), so that is the status the swipe replaced.
        exam.examStatus = 2;
        examViewModel.insertExam(exam);
        // Inserting at the saved row puts the exam back between its old neighbours, and
        // notifyItemInserted updates just that row instead of redrawing the whole list.
        adapter.visibleExams.add(adapter.selectedIndex, exam);
        adapter.notifyItemInserted(adapter.selectedIndex);
    }
}
