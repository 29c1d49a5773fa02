/*
 * Registered on the password field, it acts only in onTextChanged, on every edit; the before and
 * after hooks do nothing.
 */
package watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanrarex.iexaminerpro.ui.LoginActivity;

/**
 * Watches the login password field: typing hides the error text of a failed attempt and enables
 * submit while the field holds any text.
 */
public final class LoginTextWatcher implements TextWatcher {
    public final int kind;
    public final LoginActivity activity;

    public LoginTextWatcher(int kind, LoginActivity loginActivity) {
        this.kind = kind;
        this.activity = loginActivity;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        LoginActivity loginActivity = this.activity;
        // Hidden on every edit, deletions included, so the message from the last attempt goes away
        // as soon as the field changes.
        loginActivity.errorText.setVisibility(View.INVISIBLE);
        // Recomputed from the current length each time, so clearing the field disables submit
        // again.
        loginActivity.submitButton.setEnabled(charSequence.length() > 0);
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }
}
