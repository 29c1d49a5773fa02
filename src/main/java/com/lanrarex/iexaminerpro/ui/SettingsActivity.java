/*
 * Shows the app's preference screen inside this activity's fragment container and hides the "exam"
 * preference group when the starting intent asks for training mode. onCreate copies the intent
 * flag into the static trainingMode before it commits the SettingsFragment transaction, and the
 * fragment reads that field when it builds its preferences. The action bar's up arrow is sent to
 * the normal back handling.
 */
package com.lanrarex.iexaminerpro.ui;

import androidx.appcompat.app.ActionBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.lanrarex.iexaminerpro.R;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings activity.
 */
public class SettingsActivity extends AppCompatActivity {

  /**
   * Static so the nested fragment can read it without holding the activity; it keeps the value
   * from the latest onCreate and is false when the extra is missing.
   */
  public static boolean trainingMode;

  @Override public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    // Set before the fragment transaction below, so the fragment sees this launch's value when it
    // builds its preferences.
    trainingMode = getIntent().getBooleanExtra("com.lanrarex.iexaminerpro.TRAINING_MODE", false);
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // replace removes any fragment already in the container, such as one restored after
    // recreation, so only one settings fragment is shown.
    transaction.replace(R.id.fragment_container, new SettingsFragment());
    transaction.commit();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  public static class SettingsFragment extends PreferenceFragmentCompat {
    @Override public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      PreferenceManager manager = getPreferenceManager();
      if (manager == null) {
        throw new RuntimeException("This should be called after super.onCreate.");
      }
      Context context = requireContext();
      PreferenceGroup group = manager.inflateFromResource(context, R.xml.preferences, null);
      PreferenceScreen screen = (PreferenceScreen) group;
      Preference preference = screen;
      // With a rootKey, only that nested screen is shown; a key that names anything other than a
      // PreferenceScreen fails here instead of showing a partial screen.
      if (rootKey != null) {
        preference = screen.findPreference(rootKey);
        if (!(preference instanceof PreferenceScreen)) {
          throw new IllegalArgumentException("Preference object with key " + rootKey
              + " is not a PreferenceScreen");
        }
      }
      PreferenceScreen rootScreen = (PreferenceScreen) preference;
      setPreferenceScreen(rootScreen);
      if (SettingsActivity.trainingMode) {
        // Hide the exam settings in training mode
        PreferenceManager prefManager = getPreferenceManager();
        Preference examPreference = null;
        if (prefManager != null) {
          PreferenceGroup root = prefManager.getPreferenceScreen();
          if (root != null) {
            // Looks in the screen set just above, so with a rootKey only that subtree is searched.
            examPreference = root.findPreference("exam");
          }
        }
        Preference examCategory = (PreferenceCategory) examPreference;
        // Visibility is only switched off here and never switched back on in this fragment.
        if (examCategory.isVisible()) {
          examCategory.setVisible(false);
        }
      }
    }
  }

}
