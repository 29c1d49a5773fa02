/*
 * Reacts to each edit of an exam form field by refreshing the save button, the options menu and
 * the required-field hints.
 */
package app.imaging;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanrarex.iexaminerpro.ui.UpdateExamActivity;

public final class ExamTextWatcher implements TextWatcher {
    public final int type;
    public final UpdateExamActivity activity;

    public ExamTextWatcher(UpdateExamActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    /**
     * Only onTextChanged acts; the before and after callbacks are left empty.
     */
    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        UpdateExamActivity activity = this.activity;
        // Both branches run the same three refreshes, so the type passed in does not change the
        // outcome.
        switch (type) {
            case 0:
                activity.updateSaveButton();
                activity.invalidateOptionsMenu();
                UpdateExamActivity.updateRequiredHints(activity);
                return;
            default:
                activity.updateSaveButton();
                activity.invalidateOptionsMenu();
                UpdateExamActivity.updateRequiredHints(activity);
                return;
        }
    }
}
