/*
 * Lifecycle observer that pushes a new exam list into an exams screen. Kind 0 targets the
 * expired-exams activity, and any other kind the saved-exams one. It switches between the list and
 * an empty-state message, then hands the list to that screen's ExamListAdapter and redraws it.
 */
package app.imaging;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.ExpiredExamsActivity;
import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;

import java.util.List;

public final class ExamListObserver implements Observer {
    public final AppCompatActivity activityRef;
    public final TextView emptyView;
    public final RecyclerView listView;

    public ExamListObserver(AppCompatActivity activity, RecyclerView recyclerView, TextView textView, int i) {
        this.kind = i;
        this.activityRef = activity;
        this.listView = recyclerView;
        this.emptyView = textView;
    }

    public final int kind;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        TextView emptyView = this.emptyView;
        View recycler = this.listView;
        AppCompatActivity activityRef = this.activityRef;
        int i = this.kind;
        // The value must be a non-null List; an empty one shows the empty-state text instead of
        // the list.
        List list = (List) obj;
        switch (i) {
            case 0:
                int i2 = ExpiredExamsActivity.FLAG_DEFAULT;
                ExpiredExamsActivity activity = (ExpiredExamsActivity) activityRef;
                activity.getClass();
                if (!list.isEmpty()) {
                    // 0 is View.VISIBLE and 8 is View.GONE, so exactly one of the list and the
                    // empty message takes space.
                    recycler.setVisibility(0);
                    emptyView.setVisibility(8);
                } else {
                    recycler.setVisibility(8);
                    emptyView.setVisibility(0);
                    emptyView.setText(R.string.no_expired_exams);
                }
                ExamListAdapter adapter = activity.adapter;
                // allExams and visibleExams now reference the same list object. Removing a row
                // from visibleExams, as a swipe does, therefore also shortens allExams until
                // either field is reassigned.
                adapter.allExams = list;
                adapter.visibleExams = list;
                adapter.notifyDataSetChanged();
                return;
            default:
                boolean z = SavedExamsActivity.FLAG_DEFAULT;
                SavedExamsActivity activity2 = (SavedExamsActivity) activityRef;
                activity2.getClass();
                if (!list.isEmpty()) {
                    recycler.setVisibility(0);
                    emptyView.setVisibility(8);
                } else {
                    recycler.setVisibility(8);
                    emptyView.setVisibility(0);
                    emptyView.setText(R.string.no_saved_exams);
                }
                ExamListAdapter adapter2 = activity2.examAdapter;
                adapter2.allExams = list;
                adapter2.visibleExams = list;
                adapter2.notifyDataSetChanged();
                return;
        }
    }
}
