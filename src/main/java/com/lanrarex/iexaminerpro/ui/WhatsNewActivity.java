/*
 * Shows this release's notes as an HTML list in a WebView, with an up button in the action bar and
 * a close button wired to a click listener.
 */
package com.lanrarex.iexaminerpro.ui;

import app.imaging.ActivityClickListener;

import androidx.appcompat.app.ActionBar;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrarex.iexaminerpro.R;

public class WhatsNewActivity extends AppCompatActivity {

    public static final int DEFAULT_INT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_new_layout);

        ActionBar actionBar = getSupportActionBar();
        // Up navigation is enabled only when the theme supplies an action bar.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String[] releaseNotes = getResources().getStringArray(R.array.whats_new);

        String title = getString(R.string.update_title, "3.2.0.4");
        StringBuilder notes = new StringBuilder();
        // Each note is appended unescaped, so notes can carry their own HTML markup; the newline
        // has no effect in rendered HTML.
        notes.append("<b>").append(title).append("</b>\n<ul>");

        for (String note : releaseNotes) {
            notes.append("<li>").append(note).append("</li>");
        }

        notes.append("</ul>");

        WebView webView = findViewById(R.id.web_view);
        // With a null base URL the page gets a blank origin, about:blank.
        webView.loadDataWithBaseURL(null, notes.toString(), "text/html", "UTF-8", null);

        Button closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(new ActivityClickListener(this, 3));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button finishes this activity directly rather than going through back navigation.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
