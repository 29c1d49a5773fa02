/*
 * Drives the login screen and the password screen it opens, using ScreensTestHelper's open and
 * handBack to pass results up the chain of started activities. setUp makes a returning
 * training-mode user with password "abcd" and one stored exam, then launches the list, which
 * starts LoginActivity for result. The tests cover a wrong and then a right password, and
 * cancelling the password screen by its button, by back and by a store that cannot open. They also
 * cover a reset that saves a new, encrypted password and wipes the exams.
 */
package com.lanrarex.iexaminerpro.ui;

import static com.lanrarex.iexaminerpro.ui.ScreensTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Security;

import keystore.AndroidKeyStoreProvider;
import security.PasswordStore;

/** Login, and the password screen as the login's reset opens it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    /**
     * The list launched in setUp; each test takes the login screen that this list started.
     */
    private ActivityController<SavedExamsActivity> list;

    @Before
    public void setUp() throws Exception {
        TestSupport.installKeyStore();
        returningUser(true);
        // Written to PasswordStore's own preferences, which the store checks, not to the default
        // preferences that returningUser writes.
        PasswordStore.getInstance(app()).preferences.edit().putString("password", "abcd").commit();
        // A single exam, so a login keeps the count at 1 and a reset can be seen bringing it to 0.
        insertExam("Ann");
        list = launch();
    }

    @Test
    public void wrongPasswordShowsErrorRightOneLogsIn() throws Exception {
        // open() asserts that the list started exactly LoginActivity for result, and stops the
        // list behind it.
        LoginActivity login = open(list, LoginActivity.class).get();
        EditText input = login.findViewById(R.id.input_password);
        Button submit = login.findViewById(R.id.button_submit);
        // Submit stays disabled while the field is empty.
        assertFalse(submit.isEnabled());
        shadowOf(login).setCurrentFocus(input); // the user taps the field
        input.setText("abce");
        assertTrue(submit.isEnabled());
        // A wrong password shows the error, clears the field, disables submit again and keeps the
        // screen open.
        submit.performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_text).getVisibility());
        assertEquals("", input.getText().toString());
        assertFalse(submit.isEnabled());
        assertFalse(login.isFinishing());

        input.setText("abcd");
        // Typing again hides the error, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.error_text).getVisibility());
        submit.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        handBack(list, login);
        assertTrue(PasswordStore.getInstance(app()).authenticated);
        // After a correct login the list starts no further screen for result, and the exam is
        // kept.
        assertNull(shadowOf(list.get()).getNextStartedActivityForResult());
        assertEquals(1, examCount());
    }

    @Test
    public void passwordScreenCancelsByItsButtonAndByBack() {
        ActivityController<LoginActivity> login = open(list, LoginActivity.class);
        EditText input = login.get().findViewById(R.id.input_password);
        input.setText("ab");
        // The login's cancel button opens the password screen; the "ab" typed before must be gone
        // when it returns.
        login.get().findViewById(R.id.button_cancel).performClick();
        PasswordChangeActivity password = open(login, PasswordChangeActivity.class).get();
        // Opened from the login, the password screen shows the current-password text.
        assertEquals(View.VISIBLE, password.findViewById(R.id.current_password_text).getVisibility());
        password.findViewById(R.id.button_reset).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(password).getResultCode());
        handBack(login, password);
        // Returning from the cancelled password screen leaves the login open with its field
        // cleared.
        assertEquals("", input.getText().toString());
        assertFalse(login.get().isFinishing());

        login.get().findViewById(R.id.button_cancel).performClick();
        password = open(login, PasswordChangeActivity.class).get();
        // Back also finishes the screen with RESULT_CANCELED.
        password.onBackPressed();
        assertTrue(password.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(password).getResultCode());

        // A store that cannot open (no keystore in a new process) closes the screen as cancelled.
        handBack(login, password);
        TestSupport.installKeyStore();
        // The keystore is installed and its provider then removed, so the store cannot open when
        // the password screen is built next.
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        login.get().findViewById(R.id.button_cancel).performClick();
        password = open(login, PasswordChangeActivity.class).get();
        assertTrue(password.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(password).getResultCode());
    }

    @Test
    public void resetFromLoginStoresNewPasswordEncryptedAndWipesExams() throws Exception {
        ActivityController<LoginActivity> login = open(list, LoginActivity.class);
        login.get().findViewById(R.id.button_cancel).performClick();
        PasswordChangeActivity password = open(login, PasswordChangeActivity.class).get();
        Button save = password.findViewById(R.id.button_save);
        // Opened from the login, the save button reads button_save.
        assertEquals(password.getString(R.string.button_save), save.getText().toString());
        // A new password changed after its confirmation matched no longer matches.
        ((EditText) password.findViewById(R.id.input_password)).setText("wxyz");
        ((EditText) password.findViewById(R.id.input_password_confirm)).setText("wxyz");
        assertTrue(save.isEnabled());
        ((EditText) password.findViewById(R.id.input_password)).setText("wxyzq");
        assertFalse(save.isEnabled());
        assertEquals(View.VISIBLE, password.findViewById(R.id.error_text).getVisibility());
        ((EditText) password.findViewById(R.id.input_password)).setText("wxyz");
        ((EditText) password.findViewById(R.id.input_password_confirm)).setText("wxyz");
        save.performClick();
        // Save first asks for confirmation; the screen stays open until the positive button is
        // pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(password.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the confirmation run before the result is handed back.
        idle();
        handBack(login, password);

        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        // The login returns OK flagged with PASSWORD_RESET; once the list is handed that result,
        // it deletes every exam.
        assertTrue(shadowOf(login.get()).getResultIntent().getBooleanExtra("com.lanrarex.iexaminerpro.PASSWORD_RESET", false));
        handBack(list, login.get());
        // The wipe runs off the main thread, so the count is polled.
        await("exams wiped", () -> examCount() == 0);

        PasswordStore store = PasswordStore.getInstance(app());
        assertTrue(store.verify("wxyz"));
        // On disk the key and the value are encrypted.
        for (java.util.Map.Entry<String, ?> entry : app().getSharedPreferences("secure_preferences", 0).getAll().entrySet()) {
            // No key is stored as a plain "password", and no value as a plain "wxyz".
            assertFalse(entry.getKey().equals("password") || "wxyz".equals(entry.getValue()));
        }
    }
}
