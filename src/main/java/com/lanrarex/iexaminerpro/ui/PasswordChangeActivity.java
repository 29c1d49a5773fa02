/*
 * Sets or changes the app password held in PasswordStore's preferences. onCreate reads the stored
 * value and adjusts the save caption, the reset button and the current-password text to whether a
 * password exists. It then wires PasswordTextWatcher and PasswordChangeClickListener each in modes
 * 0 and 1. savePassword writes the confirm field under the key password, updates the store's
 * authenticated flag and finishes with RESULT_OK, while back finishes with RESULT_CANCELED.
 */
package com.lanrarex.iexaminerpro.ui;

import security.PasswordStore;

import app.imaging.PasswordChangeClickListener;
import app.imaging.PasswordTextWatcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrarex.iexaminerpro.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class PasswordChangeActivity extends AppCompatActivity
{
	public PasswordStore securePrefs;

	public String currentPassword;

	public EditText newPasswordInput;

	public EditText confirmPasswordInput;

	public TextView mismatchText;

	public TextView hintText;

	public Button saveButton;

	public static final int FLAG_DEFAULT = 0;

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.password_change_activity);

		newPasswordInput = findViewById(R.id.input_password);

		confirmPasswordInput = findViewById(R.id.input_password_confirm);

		final TextView currentPasswordTextView = findViewById(R.id.current_password_text);

		mismatchText = findViewById(R.id.error_text);

		hintText = findViewById(R.id.hint_text);

		final Button resetButton = findViewById(R.id.button_reset);

		saveButton = findViewById(R.id.button_save);

		// Get stored password.
		try
		{
			securePrefs = PasswordStore.getInstance(getApplicationContext());

			// A missing entry reads as empty, which the rest of onCreate treats as no password
			// set.
			currentPassword = securePrefs.preferences.getString("password", "");
		}
		catch (GeneralSecurityException | IOException e)
		{
			// If the store cannot be opened, the screen closes at once with RESULT_CANCELED. The
			// return skips the setup below, which needs currentPassword.
			e.printStackTrace();

			setResult(RESULT_CANCELED, new Intent());

			finish();

			return;
		}

		final boolean hasPassword = !currentPassword.isEmpty();

		saveButton.setText(hasPassword ? R.string.button_save : R.string.button_set_password);

		resetButton.setVisibility(hasPassword ? View.VISIBLE : View.GONE);

		currentPasswordTextView.setVisibility(hasPassword ? View.VISIBLE : View.GONE);

		mismatchText.setVisibility(View.INVISIBLE);

		hintText.setVisibility(View.INVISIBLE);

		// Confirm and save start disabled. The watchers get this activity and its public views,
		// mode 0 for the new-password field and mode 1 for the confirm field.
		confirmPasswordInput.setEnabled(false);

		saveButton.setEnabled(false);

		newPasswordInput.addTextChangedListener(new PasswordTextWatcher(this, 0));

		confirmPasswordInput.addTextChangedListener(new PasswordTextWatcher(this, 1));

		// Mode 0 handles save and mode 1 handles reset, which is visible only when a password
		// exists.
		saveButton.setOnClickListener(new PasswordChangeClickListener(this, 0));

		resetButton.setOnClickListener(new PasswordChangeClickListener(this, 1));
	}

	@Override
	public final void onBackPressed()
	{
		setResult(RESULT_CANCELED, new Intent());

		finish();

		super.onBackPressed();
	}

	public final void savePassword()
	{
		// The saved value comes from the confirm field, not from the new-password field.
		final String newPassword = confirmPasswordInput.getText().toString();

		final SharedPreferences.Editor editor = securePrefs.preferences.edit();

		editor.putString("password", newPassword);

		// apply writes to disk asynchronously, but the in-memory preferences already hold the new
		// value before finish runs.
		editor.apply();

		// Saving an empty string leaves the store unauthenticated. Any non-empty value marks it
		// authenticated.
		securePrefs.authenticated = newPassword.length() > 0;

		setResult(RESULT_OK, new Intent());

		finish();
	}
}
