/*
 * Collects a password for sign-in. One LoginTextWatcher watches the input and is shared with the
 * submit listener, and cancel goes to ActivityClickListener. hideKeyboardAndFinish closes the
 * screen with RESULT_OK. An OK result from request 4 instead closes it with PASSWORD_RESET set
 * true.
 */
package com.lanrarex.iexaminerpro.ui;

import watchers.LoginTextWatcher;

import app.imaging.ActivityClickListener;
import app.imaging.LoginClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrarex.iexaminerpro.R;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity
{
	public EditText passwordInput;

	public TextView errorText;

	public Button submitButton;

	public static final int FLAG_DEFAULT = 0;

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_activity);

		passwordInput = findViewById(R.id.input_password);

		errorText = findViewById(R.id.error_text);

		final Button cancelButton = findViewById(R.id.button_cancel);

		submitButton = findViewById(R.id.button_submit);

		errorText.setVisibility(View.INVISIBLE);

		// The error text starts hidden and submit starts disabled. The watcher and listeners below
		// receive this activity, which exposes these views as public fields.
		submitButton.setEnabled(false);

		// The same watcher goes to both the input and the submit listener, so the listener sees
		// the state the watcher tracked.
		final LoginTextWatcher passwordTextWatcher = new LoginTextWatcher(4, this);

		passwordInput.addTextChangedListener(passwordTextWatcher);

		submitButton.setOnClickListener(new LoginClickListener(this, passwordTextWatcher));

		cancelButton.setOnClickListener(new ActivityClickListener(this, FLAG_DEFAULT));
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			// Request 4 returning OK finishes this screen too, reporting PASSWORD_RESET upward. A
			// cancel clears the typed password and keeps the screen open.
			case 4:
			{
				if (resultCode == RESULT_OK)
				{
					final Intent intent = new Intent();

					intent.putExtra("com.lanrarex.iexaminerpro.PASSWORD_RESET", true);

					setResult(RESULT_OK, intent);

					finish();

					return;
				}
				else if (resultCode == RESULT_CANCELED)
				{
					passwordInput.getText().clear();
				}

				break;
			}
		}
	}

	public final void hideKeyboardAndFinish()
	{
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Hides the soft keyboard of the focused window before finishing, so it does not stay over
		// the next screen.
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		setResult(RESULT_OK, new Intent());

		finish();
	}
}
