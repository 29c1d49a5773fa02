/*
 * Checks the typed password against PasswordStore on click. A match hides the keyboard and
 * finishes the login screen. A mismatch shows the error and resets the field. A security or I/O
 * error is printed and shown as a toast.
 */
package app.imaging;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrarex.iexaminerpro.ui.LoginActivity;

import security.PasswordStore;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final TextWatcher textWatcher;

    public LoginClickListener(LoginActivity loginActivity, TextWatcher inputWatcher) {
        this.activity = loginActivity;
        this.textWatcher = inputWatcher;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        TextWatcher textWatcher = this.textWatcher;
        int i = LoginActivity.FLAG_DEFAULT;
        LoginActivity loginActivity = this.activity;
        loginActivity.getClass();
        try {
            if (PasswordStore.getInstance(loginActivity.getApplicationContext()).verify(loginActivity.passwordInput.getText().toString())) {
                loginActivity.hideKeyboardAndFinish();
            } else {
                loginActivity.errorText.setVisibility(0);
                EditText editText = loginActivity.passwordInput;
                // The watcher is detached while the field is cleared so the clear does not trigger
                // it, then reattached for later typing.
                editText.removeTextChangedListener(textWatcher);
                loginActivity.passwordInput.getText().clear();
                EditText editText2 = loginActivity.passwordInput;
                editText2.addTextChangedListener(textWatcher);
                // Disabled after clearing, so the now empty field cannot be submitted straight
                // away.
                loginActivity.submitButton.setEnabled(false);
            }
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            // The toast shows the exception's toString, its class name plus message.
            Toast.makeText(loginActivity, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
