/*
 * Filters an exam list as the search text changes or is submitted, building a fresh
 * ExamSearchFilter over the target adapter each time. Kind 0 uses the expired-exams adapter, and
 * any other kind the saved-exams adapter.
 */
package app.imaging;

import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrarex.iexaminerpro.ui.ExpiredExamsActivity;
import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final AppCompatActivity activityRef;

    public SearchQueryListener(AppCompatActivity activity, int i) {
        this.kind = i;
        this.activityRef = activity;
    }

    public final int kind;

    @Override // android.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextChange(String newText) {
        switch (kind) {
            case 0:
                // The cast requires the held activity to be an ExpiredExamsActivity when kind is
                // 0.
                ExpiredExamsActivity activity = (ExpiredExamsActivity) this.activityRef;
                ExamListAdapter adapter = activity.adapter;
                adapter.getClass();
                // A new filter is built on every text change and filters the adapter with the
                // current text, including an empty string.
                ExamSearchFilter listFilter = new ExamSearchFilter(adapter);
                listFilter.filter(newText);
                // Returning false lets SearchView carry on with its default behavior, such as
                // showing suggestions.
                return false;
            default:
                SavedExamsActivity activity2 = (SavedExamsActivity) this.activityRef;
                ExamListAdapter adapter2 = activity2.examAdapter;
                adapter2.getClass();
                ExamSearchFilter listFilter2 = new ExamSearchFilter(adapter2);
                listFilter2.filter(newText);
                return false;
        }
    }

    @Override // android.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextSubmit(String query) {
        switch (kind) {
            case 0:
                ExpiredExamsActivity activity = (ExpiredExamsActivity) this.activityRef;
                ExamListAdapter adapter = activity.adapter;
                adapter.getClass();
                ExamSearchFilter listFilter = new ExamSearchFilter(adapter);
                listFilter.filter(query);
                // Submitting runs the same filter as typing, and returning false lets SearchView
                // perform its default submit action.
                return false;
            default:
                SavedExamsActivity activity2 = (SavedExamsActivity) this.activityRef;
                ExamListAdapter adapter2 = activity2.examAdapter;
                adapter2.getClass();
                ExamSearchFilter listFilter2 = new ExamSearchFilter(adapter2);
                listFilter2.filter(query);
                return false;
        }
    }
}
