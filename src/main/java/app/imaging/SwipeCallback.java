/*
 * Swipe handler for exam lists. A left or right swipe sets the exam's examStatus to 3, passes it
 * to the screen's view model through insertExam and removes the row from the adapter. It then
 * shows a snackbar with an undo action for 15 seconds. Kind 0 serves the expired-exams screen, and
 * any other kind the saved-exams screen.
 */
package app.imaging;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lanrarex.iexaminerpro.R;

import com.lanrarex.iexaminerpro.ui.ExpiredExamsActivity;
import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;

import app.callback.UndoAction;
import entity.ExamEntity;

public final class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final AppCompatActivity activityRef;

    public SwipeCallback(AppCompatActivity activity, int i) {
        // Drag directions are 0, so rows cannot be dragged, while LEFT | RIGHT enables swiping
        // either way.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.kind = i;
        this.activityRef = activity;
    }

    public final int kind;

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback; rows are only swiped
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        switch (kind) {
            case 0:
                // The position is read once up front and reused; after the removal below it would
                // point at the next row.
                int position = viewHolder.getAdapterPosition();
                ExpiredExamsActivity activity = (ExpiredExamsActivity) this.activityRef;
                ExamEntity examAt = activity.adapter.getExamAt(position);
                examAt.examStatus = 3;
                activity.examViewModel.insertExam(examAt);
                ExamListAdapter adapter = activity.adapter;
                // The swiped exam and its index are kept on the adapter before the row is removed.
                adapter.selectedExam = (ExamEntity) adapter.visibleExams.get(position);
                adapter.selectedIndex = position;
                adapter.visibleExams.remove(position);
                // Notifies a single removed item, so only that row animates out instead of the
                // whole list redrawing.
                adapter.notifyItemRangeRemoved(position, 1);
                Snackbar undoBar = Snackbar.make(activity.findViewById(R.id.expired_coordinator), R.string.exam_expired, Snackbar.LENGTH_LONG);
                undoBar.setAction(R.string.undo, new UndoAction(3, activity));
                // setDuration(15000) overrides LENGTH_LONG and keeps the snackbar up for 15
                // seconds.
                undoBar.setDuration(15000);
                undoBar.show();
                return;
            default:
                int position2 = viewHolder.getAdapterPosition();
                SavedExamsActivity activity2 = (SavedExamsActivity) this.activityRef;
                ExamEntity examAt2 = activity2.examAdapter.getExamAt(position2);
                examAt2.examStatus = 3;
                activity2.examViewModel.insertExam(examAt2);
                ExamListAdapter adapter2 = activity2.examAdapter;
                adapter2.selectedExam = (ExamEntity) adapter2.visibleExams.get(position2);
                adapter2.selectedIndex = position2;
                adapter2.visibleExams.remove(position2);
                adapter2.notifyItemRangeRemoved(position2, 1);
                Snackbar undoBar2 = Snackbar.make(activity2.findViewById(R.id.saved_coordinator), R.string.exam_expired, Snackbar.LENGTH_LONG);
                // Same steps as kind 0, using the saved-exams coordinator and UndoAction kind 4.
                undoBar2.setAction(R.string.undo, new UndoAction(4, activity2));
                undoBar2.setDuration(15000);
                undoBar2.show();
                return;
        }
    }
}
