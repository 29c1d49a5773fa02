/*
 * Tracks whether search is active on the expired-exams screen. Gaining focus sets it, and losing
 * focus clears it only when the query is empty. Losing focus with text in the query leaves it
 * unchanged.
 */
package app.imaging;

import android.util.Log;
import android.view.View;

import com.lanrarex.iexaminerpro.ui.ExpiredExamsActivity;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final ExpiredExamsActivity activity;

    public SearchFocusListener(ExpiredExamsActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        ExpiredExamsActivity activity = this.activity;
        boolean z;
        if (hasFocus) {
            z = true;
        } else {
            int i = ExpiredExamsActivity.FLAG_DEFAULT;
            // Logs the query length on every focus loss, before deciding.
            Log.d("ExpiredExamsActivity", "getQuery length = " + activity.searchView.getQuery().length());
            if (activity.searchView.getQuery().length() != 0) {
                return;
            }
            z = false;
        }
        activity.searchActive = z;
    }
}
