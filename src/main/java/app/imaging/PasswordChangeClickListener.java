/*
 * Handles two buttons of the password change screen, chosen by mode. Mode 0 saves the new
 * password, but first asks for confirmation in a dialog when a current password already exists.
 * Any other mode cancels the screen.
 */
package app.imaging;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.PasswordChangeActivity;

import androidx.appcompat.app.AlertDialog;

public final class PasswordChangeClickListener implements View.OnClickListener {
    public final int mode;
    public final PasswordChangeActivity activity;

    public PasswordChangeClickListener(PasswordChangeActivity passwordChangeActivity, int i) {
        this.mode = i;
        this.activity = passwordChangeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PasswordChangeActivity passwordChangeActivity = this.activity;
        switch (this.mode) {
            case 0:
                // With an empty current password there is nothing to replace, so the new one is
                // saved at once without a dialog.
                if (passwordChangeActivity.currentPassword.isEmpty()) {
                    passwordChangeActivity.savePassword();
                    return;
                }
                AlertDialog.Builder builderI = new AlertDialog.Builder((Context) passwordChangeActivity);
                builderI.setTitle(R.string.reset_password_title);
                builderI.setMessage(R.string.reset_password_message);
                // Confirming goes through ActivityDialogListener in mode 2. The negative button has
                // no listener, so it only closes the dialog.
                builderI.setPositiveButton(R.string.reset_password_ok, new ActivityDialogListener(2, passwordChangeActivity));
                builderI.setNegativeButton(R.string.cancel, null);
                builderI.create().show();
                return;
            default:
                int i2 = PasswordChangeActivity.FLAG_DEFAULT;
                passwordChangeActivity.getClass();
                // Result code 0 is RESULT_CANCELED, sent with an empty Intent, so the caller sees
                // the change as abandoned before the activity closes.
                passwordChangeActivity.setResult(0, new Intent());
                passwordChangeActivity.finish();
                return;
        }
    }
}
