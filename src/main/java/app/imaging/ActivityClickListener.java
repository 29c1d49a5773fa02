/*
 * One click listener shared by several screens. The kind picks the action, and the held activity
 * must be of the type that kind casts to. Kind 0 opens password change, kind 1 opens exam update,
 * and kind 2 confirms or finishes the terms screen. Any other value finishes the what's-new
 * screen.
 */
package app.imaging;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.LoginActivity;
import com.lanrarex.iexaminerpro.ui.PasswordChangeActivity;
import com.lanrarex.iexaminerpro.ui.SavedExamsActivity;
import com.lanrarex.iexaminerpro.ui.TermsConditionsActivity;
import com.lanrarex.iexaminerpro.ui.UpdateExamActivity;
import com.lanrarex.iexaminerpro.ui.WhatsNewActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final AppCompatActivity activityRef;

    public ActivityClickListener(AppCompatActivity activity, int i) {
        this.kind = i;
        this.activityRef = activity;
    }

    public final int kind;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AppCompatActivity activity = this.activityRef;
        switch (kind) {
            case 0:
                int i = LoginActivity.FLAG_DEFAULT;
                LoginActivity loginActivity = (LoginActivity) activity;
                loginActivity.getClass();
                // The result comes back to this activity with request code 4.
                loginActivity.startActivityForResult(new Intent(loginActivity, (Class<?>) PasswordChangeActivity.class), 4);
                return;
            case 1:
                boolean z = SavedExamsActivity.FLAG_DEFAULT;
                SavedExamsActivity savedExamsActivity = (SavedExamsActivity) activity;
                savedExamsActivity.getClass();
                // The result comes back to this activity with request code 2.
                savedExamsActivity.startActivityForResult(new Intent(savedExamsActivity, (Class<?>) UpdateExamActivity.class), 2);
                return;
            case 2:
                TermsConditionsActivity termsConditionsActivity = (TermsConditionsActivity) activity;
                // Finishes with RESULT_OK (-1) and an empty intent when tosReturned is false or
                // training mode is on. Only when tosReturned is true outside training mode does it
                // ask first.
                if (!termsConditionsActivity.tosReturned || termsConditionsActivity.trainingMode) {
                    termsConditionsActivity.setResult(-1, new Intent());
                    termsConditionsActivity.finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(termsConditionsActivity);
                    builder.setTitle(R.string.clinical_terms_confirm_title);
                    builder.setMessage(R.string.clinical_terms_confirm_message);
                    builder.setCancelable(true);
                    // Confirming hands off to ActivityDialogListener kind 4. Cancelling uses
                    // DialogButtonListener kind 4, which returns without calling cancel on the
                    // dialog.
                    builder.setPositiveButton(R.string.delete_and_continue, new ActivityDialogListener(4, termsConditionsActivity));
                    builder.setNegativeButton(R.string.cancel, new DialogButtonListener(4));
                    builder.create().show();
                }
                return;
            default:
                int i2 = WhatsNewActivity.DEFAULT_INT;
                ((WhatsNewActivity) activity).finish();
                return;
        }
    }
}
