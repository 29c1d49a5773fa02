package app.imaging;

import androidx.recyclerview.widget.l0_2;
import androidx.recyclerview.widget.w_2;

import com.lanrarex.iexaminerpro.ui.ExpiredExamsActivity;
import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;

import app.callback.UndoAction;
import app.common.UndoBar;
import app.data.ExamEntity;

/**
 * On swipe, sets the exam to status 3 and offers a timed undo; kind 0 serves ExpiredExamsActivity,
 * and other kinds serve SavedExamsActivity.
 */
public final class SwipeCallback extends w_2 {
    public final h.i activityRef;

    public SwipeCallback(h.i activity, int i) {
        super();
        this.kind = i;
        this.activityRef = activity;
    }

    public final int kind;

    @Override // androidx.recyclerview.widget.w_2
    public final void f(l0_2 viewHolder) {
        switch (kind) {
            case 0:
                int position = viewHolder.c();
                ExpiredExamsActivity activity = (ExpiredExamsActivity) this.activityRef;
                ExamEntity examAt = activity.adapter.getExamAt(position);
                examAt.status = 3;
                activity.examViewModel.update(examAt);
                ExamListAdapter adapter = activity.adapter;
                // Saved before remove(), because afterwards this position points at the next row.
                adapter.selectedExam = (ExamEntity) adapter.visibleExams.get(position);
                adapter.selectedIndex = position;
                adapter.visibleExams.remove(position);
                adapter.a.e(position, 1);
                UndoBar undoBar = UndoBar.make(activity.findViewById(2131296450));
                undoBar.setAction(new UndoAction(3, activity));
                // 15000 ms gives the user 15 seconds to undo.
                undoBar.duration = 15000;
                undoBar.show();
                return;
            default:
                int position2 = viewHolder.c();
                SavedExamsActivity activity2 = (SavedExamsActivity) this.activityRef;
                ExamEntity examAt2 = activity2.adapter.getExamAt(position2);
                examAt2.status = 3;
                activity2.examViewModel.update(examAt2);
                ExamListAdapter adapter2 = activity2.adapter;
                adapter2.selectedExam = (ExamEntity) adapter2.visibleExams.get(position2);
                adapter2.selectedIndex = position2;
                adapter2.visibleExams.remove(position2);
                adapter2.a.e(position2, 1);
                // Each screen anchors its undo bar to its own view and passes its own undo kind.
                UndoBar undoBar2 = UndoBar.make(activity2.findViewById(2131296589));
                undoBar2.setAction(new UndoAction(4, activity2));
                undoBar2.duration = 15000;
                undoBar2.show();
                return;
        }
    }
}
