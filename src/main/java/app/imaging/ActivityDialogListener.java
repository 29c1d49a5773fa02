/*
 * Handles a dialog button click by the action code given at construction, so one class serves
 * several dialogs: closing an activity, discarding history edits, confirming a password reset,
 * storing a chosen test image count, or accepting the terms. The target is cast to the needed type
 * anew on each click.
 */
package app.imaging;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.lanrarex.iexaminerpro.ui.HxEditorActivity;
import com.lanrarex.iexaminerpro.ui.PasswordChangeActivity;
import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;
import com.lanrarex.iexaminerpro.ui.TermsConditionsActivity;

/**
 * One dialog click handler per action code. target must be the type that action casts to, or
 * ClassCastException is thrown.
 */
public final class ActivityDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public ActivityDialogListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (action) {
            case 0:
                ((Activity) target).finish();
                return;
            case 1:
                {
                    int flags = HxEditorActivity.DEFAULT_FLAGS;
                    HxEditorActivity activity = (HxEditorActivity) target;
                    Log.d("HxEditorActivity", "Discard Hx changes");
                    // 0 is Activity.RESULT_CANCELED, so the caller sees the Hx edit as discarded.
                    activity.setResult(0, new Intent());
                    activity.finish();
                    return;
                }
            case 2:
                {
                    int flags = PasswordChangeActivity.FLAG_DEFAULT;
                    PasswordChangeActivity activity = (PasswordChangeActivity) target;
                    Log.d("PasswordChangeActivity", "Reset password and delete all existing exams");
                    // The reset is left to savePassword; this click does not finish the activity.
                    activity.savePassword();
                    return;
                }
            case 3:
                // which is the chosen list index and must be within the int array held in target.
                SavedExamsActivity.testImageCount = ((int[]) target)[which];
                return;
            // Any code other than 0 to 3 is treated as accepting the terms.
            default:
                {
                    int flags = TermsConditionsActivity.DEFAULT_FLAG;
                    TermsConditionsActivity activity = (TermsConditionsActivity) target;
                    // -1 is Activity.RESULT_OK.
                    activity.setResult(-1, new Intent());
                    activity.finish();
                    return;
                }
        }
    }
}
