/*
 * Checks the new and confirm password fields as the user types and drives the hint, the mismatch
 * label and the button states of the password change screen. Only onTextChanged acts. Mode 0
 * checks the new password's length, and any other mode compares the confirmation with the new
 * password. Mode 0 falls through into that comparison when the confirm field already holds text,
 * so editing the new password re-checks the match.
 */
package app.imaging;

import android.text.Editable;
import android.text.TextWatcher;

import com.lanrarex.iexaminerpro.ui.PasswordChangeActivity;

import security.PasswordStore;

public final class PasswordTextWatcher implements TextWatcher {
    public final int mode;
    public final PasswordChangeActivity activity;

    public PasswordTextWatcher(PasswordChangeActivity passwordChangeActivity, int i) {
        this.mode = i;
        this.activity = passwordChangeActivity;
    }

    private void ignoreEditableChange(Editable editable) {
    }

    private void ignoreEditableAfter(Editable editable) {
    }

    private void ignoreTextBeforeChange(int i2, int i3, int i4, CharSequence charSequence) {
    }

    private void ignoreTextAfterChange(int i2, int i3, int i4, CharSequence charSequence) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        int i2 = this.mode;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i2, int i3, int i4) {
        int i5 = this.mode;
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i2, int i3, int i4) {
        switch (this.mode) {
            case 0:
                PasswordChangeActivity passwordChangeActivity = this.activity;
                PasswordStore passwordManager = passwordChangeActivity.securePrefs;
                String string = passwordChangeActivity.newPasswordInput.getText().toString();
                passwordManager.getClass();
                // Under 4 characters the hint is shown (0 is VISIBLE) and both the confirm field
                // and the save button are disabled. For example, "abc" keeps save off even if the
                // confirmation matches.
                if (string.length() < 4) {
                    passwordChangeActivity.hintText.setVisibility(0);
                    passwordChangeActivity.confirmPasswordInput.setEnabled(false);
                    passwordChangeActivity.saveButton.setEnabled(false);
                    break;
                } else {
                    // At 4 or more characters the hint is hidden and the confirm field unlocked. 4
                    // is INVISIBLE, so the hint keeps its layout space. A confirmation already typed
                    // is compared again below.
                    passwordChangeActivity.hintText.setVisibility(4);
                    passwordChangeActivity.confirmPasswordInput.setEnabled(true);
                    // An empty confirm field leaves nothing to compare. Otherwise control falls
                    // through into the default branch.
                    if (passwordChangeActivity.confirmPasswordInput.length() == 0) {
                        break;
                    }
                }
            default:
                PasswordChangeActivity passwordChangeActivity2 = this.activity;
                // Save is enabled only when both fields hold identical text. For example, "abcd"
                // in both fields hides the mismatch label (4 is INVISIBLE) and turns save on.
                if (passwordChangeActivity2.confirmPasswordInput.getText().toString().equals(passwordChangeActivity2.newPasswordInput.getText().toString())) {
                    passwordChangeActivity2.mismatchText.setVisibility(4);
                    passwordChangeActivity2.saveButton.setEnabled(true);
                    break;
                } else {
                    // 0 is VISIBLE, so the mismatch label appears and save is disabled.
                    passwordChangeActivity2.mismatchText.setVisibility(0);
                    passwordChangeActivity2.saveButton.setEnabled(false);
                    break;
                }
        }
    }
}
