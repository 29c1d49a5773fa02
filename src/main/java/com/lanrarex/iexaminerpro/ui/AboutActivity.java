/*
 * Shows the about screen. onCreate fills the version and build-date captions from fixed values,
 * the up button closes the screen, and viewIExaminerLink opens the configured link when some app
 * can handle it.
 */
package com.lanrarex.iexaminerpro.ui;

import androidx.appcompat.app.ActionBar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanrarex.iexaminerpro.R;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutActivity extends AppCompatActivity
{
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_activity);

		final ActionBar supportActionBar = getSupportActionBar();

		if (supportActionBar != null)
		{
			supportActionBar.setHomeButtonEnabled(true);

			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Set version string.
		final String versionString = getString(R.string.caption_version, "3.2.0.4.39");

		final TextView versionTextView = findViewById(R.id.tv_version);

		// Both caption views are null-checked, so a layout without them does not crash the screen.
		if (versionTextView != null)
		{
			versionTextView.setText(versionString);
		}

		// Set build date string.
		final Object[] arguments = {new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(1739954449337L))};

		// The fixed build instant is formatted as year-month-day in the device locale and
		// substituted into the caption's format argument.
		final String versionDateString = getString(R.string.caption_version_date, arguments);

		final TextView versionDateTextView = findViewById(R.id.tv_version_date);

		if (versionDateTextView != null)
		{
			versionDateTextView.setText(versionDateString);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		// Handle item selection.
		if (item.getItemId() == android.R.id.home)
		{
			// Up only finishes, returning to whichever screen launched this one.
			finish();

			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Has the single View parameter that layout onClick handlers need.
	 */
	public void viewIExaminerLink(final View view)
	{
		final String url = getResources().getString(R.string.about_link);

		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		// resolveActivity first checks that some app can open the URL. The catch still covers a
		// launch that fails after that check.
		if (intent.resolveActivity(getPackageManager()) != null)
		{
			try
			{
				startActivity(intent);
			}
			catch (final ActivityNotFoundException e)
			{
				Log.e("AboutActivity", e.toString());
			}
		}
		else
		{
			Log.e("AboutActivity", "No browser activity found");
		}
	}
}
