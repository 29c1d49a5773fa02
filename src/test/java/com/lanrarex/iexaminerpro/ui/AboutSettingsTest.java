/*
 * Opens About and Settings from the saved-exams list's menu for a returning user who is already
 * logged in. setUp stores a password, marks the store authenticated and launches the list;
 * fromMenu clicks a menu item, checks which activity was started and builds that activity from the
 * same intent. The settings test then pauses and resumes the list to check that it picks up the
 * changed expiration.
 */
package com.lanrarex.iexaminerpro.ui;

import static com.lanrarex.iexaminerpro.ui.ScreensTestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.TestSupport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import security.PasswordStore;

/** About and Settings, opened from the list's menu of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsTest {

    private ActivityController<SavedExamsActivity> list;

    @Before
    public void setUp() throws Exception {
        TestSupport.installKeyStore();
        // ScreensTestHelper's setup for a user who has opened the app before.
        returningUser(true);
        PasswordStore store = PasswordStore.getInstance(app());
        store.preferences.edit().putString("password", "abcd").commit();
        // Marking the store authenticated lets the list open without the login screen.
        store.authenticated = true;
        list = launch();
    }

    private <T extends android.app.Activity> T fromMenu(int item, Class<T> type) {
        shadowOf(list.get()).clickMenuItem(item);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so any extras the list added reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aboutShowsVersionAndBuildDateAndOpensTheLink() {
        AboutActivity about = fromMenu(R.id.action_about, AboutActivity.class);
        TextView version = about.findViewById(R.id.tv_version);
        assertEquals("Version 3.2.0.4.39", version.getText().toString());
        // The build time is formatted in the default locale and time zone, so the expected day
        // follows the machine running the test.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(1739954449337L));
        assertEquals(about.getString(R.string.caption_version_date, day),
                ((TextView) about.findViewById(R.id.tv_version_date)).getText().toString());

        // The phone has a browser for the link.
        Uri link = Uri.parse(about.getString(R.string.about_link));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // Without a resolving activity the link would have nowhere to go.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), browser);
        ((ViewGroup) version.getParent()).getChildAt(2).performClick();
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getData());

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void settingsHideExamCategoryInTrainingAndTheListUsesTheNewExpiration() {
        SettingsActivity settings = fromMenu(R.id.action_settings, SettingsActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Opened from the list, the exam category is hidden.
        assertFalse(fragment.findPreference("exam").isVisible());
        assertTrue(fragment.findPreference("capture_sounds") != null);
        ListPreference expiration = fragment.findPreference("expiration");
        // Expiration defaults to 30 days.
        assertEquals("30", expiration.getValue());
        expiration.setValue("7"); // picked in the list dialog
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());

        // Pausing and resuming makes the list read the saved expiration again.
        list.pause().resume();
        assertEquals(7, list.get().expirationDays);
        Calendar cutoff = Calendar.getInstance();
        cutoff.setTime(SavedExamsActivity.expirationDate);
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_YEAR, -7);
        // The cutoff is the start of the day 7 days back; only the day of the year and the hour
        // are compared.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), cutoff.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, cutoff.get(Calendar.HOUR_OF_DAY));

        // Opened without the training flag (as the exam editor opens it) the category shows.
        SettingsActivity clinical = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((PreferenceFragmentCompat) clinical.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference("exam").isVisible());
    }
}
