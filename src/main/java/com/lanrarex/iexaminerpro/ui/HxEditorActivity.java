/*
 * Edits the history text passed in HX_STRING and returns it. Save puts the current text in the
 * result with RESULT_OK and finishes. Back and up compare the text with the original and ask
 * before discarding a change.
 */
package com.lanrarex.iexaminerpro.ui;

import androidx.appcompat.app.AlertDialog;

import app.imaging.ActivityDialogListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.lanrarex.iexaminerpro.R;

import androidx.appcompat.app.AppCompatActivity;

public class HxEditorActivity extends AppCompatActivity
{
	public static final int DEFAULT_FLAGS = 0;

	/**
	 * Kept so onBackPressed can detect unsaved changes. It is null when the extra is missing.
	 */
	public String originalHx;

	public EditText hxEditText;

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hx_editor_activity);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		hxEditText = findViewById(R.id.edit_text_hx);

		hxEditText.requestFocus();

		final boolean examExpired = getIntent().getBooleanExtra("com.lanrarex.iexaminerpro.EXAM_EXPIRED", false);

		// The field is enabled here only for an exam that is not expired. For an expired exam it
		// keeps whatever enabled state the layout gives it.
		if (!examExpired)
		{
			hxEditText.setEnabled(true);
		}

		originalHx = getIntent().getStringExtra("com.lanrarex.iexaminerpro.HX_STRING");

		hxEditText.setText(originalHx);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.hx_editor_activity_actions, menu);

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		// Handle item selection.
		if (item.getItemId() == R.id.action_save_hx)
		{
			final Intent intent = new Intent();

			// The text is returned even when unchanged, under the same key the caller sent it
			// with.
			intent.putExtra("com.lanrarex.iexaminerpro.HX_STRING", hxEditText.getText().toString());

			setResult(RESULT_OK, intent);

			finish();

			return true;
		}
		else if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();

			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onBackPressed()
	{
		// A missing original counts as empty text, and setText(null) shows an empty field. So a
		// screen opened without the extra and left untouched exits without a prompt.
		if (!(originalHx == null ? "" : originalHx).equals(hxEditText.getText().toString()))
		{
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Context) this);

			alertDialogBuilder.setTitle(R.string.hx_discard_title);

			alertDialogBuilder.setMessage(R.string.hx_discard_message);

			// OK hands mode 1 and this activity to ActivityDialogListener. Cancel has no listener,
			// so it only closes the dialog and editing goes on.
			alertDialogBuilder.setPositiveButton(R.string.ok, new ActivityDialogListener(1, this));

			alertDialogBuilder.setNegativeButton(R.string.cancel, null);

			alertDialogBuilder.create().show();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
