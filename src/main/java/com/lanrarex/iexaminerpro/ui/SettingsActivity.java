package com.lanrarex.iexaminerpro.ui;

import Q1.ExamFileHelper;

import U.N_2;
import U.a_2;

import a0.q_2;
import a0.t_2;
import a0.u_2;
import a0.v_2;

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

import h.i;

/**
 * Settings activity.
 */
public class SettingsActivity extends i {

  /**
   * Static so the fragment can read it without a reference to the activity. It keeps its value
   * until the next onCreate.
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
    // Defaults to false when the caller sends no flag.
    trainingMode = getIntent().getBooleanExtra("com.lanrarex.iexaminerpro.TRAINING_MODE", false);
    N_2 fragmentManager = v();
    a_2 transaction = new a_2(fragmentManager);
    transaction.e(R.id.fragment_container, new SettingsFragment(), null, 2);
    transaction.d(false);
    ExamFileHelper actionBar = u();
    if (actionBar != null) {
      actionBar.setFlagThree(true);
    }
  }

  public static class SettingsFragment extends q_2 {
    /**
     * Inflates R.xml.preferences. If rootKey is given, that entry must be a PreferenceScreen, or
     * IllegalArgumentException is thrown.
     */
    @Override public final void U(String rootKey) {
      v_2 manager = X;
      if (manager == null) {
        throw new RuntimeException("This should be called after super.onCreate.");
      }
      Context context = j();
      manager.e = true;
      u_2 inflater = new u_2(context, manager);
      XmlResourceParser parser = context.getResources().getXml(R.xml.preferences);
      PreferenceGroup group;
      try {
        group = inflater.c(parser);
      } finally {
        // The parser is closed even when inflation throws.
        parser.close();
      }
      PreferenceScreen screen = (PreferenceScreen) group;
      Preference preference = screen;
      preference.j(manager);
      SharedPreferences.Editor editor = manager.d;
      if (editor != null) {
        editor.apply();
      }
      manager.e = false;
      if (rootKey != null) {
        preference = screen.y(rootKey);
        if (!(preference instanceof PreferenceScreen)) {
          throw new IllegalArgumentException("Preference object with key " + rootKey
              + " is not a PreferenceScreen");
        }
      }
      PreferenceScreen rootScreen = (PreferenceScreen) preference;
      v_2 currentManager = X;
      PreferenceGroup currentScreen = currentManager.g;
      // The old screen is detached only when the root actually changes.
      if (rootScreen != currentScreen) {
        if (currentScreen != null) {
          currentScreen.m();
        }
        currentManager.g = rootScreen;
        if (rootScreen != null) {
          Z = true;
          if (a0_3) {
            Handler handler = this.c0;
            if (!handler.hasMessages(1)) {
              handler.obtainMessage(1).sendToTarget();
            }
          }
        }
      }
      // In training mode the preferences must contain a PreferenceCategory keyed "exam"; if it is
      // absent or of another type, the cast or the field access fails.
      if (SettingsActivity.trainingMode) {
        // Hide the exam settings in training mode
        v_2 prefManager = X;
        Preference examPreference = null;
        if (prefManager != null) {
          PreferenceGroup root = prefManager.g;
          if (root != null) {
            examPreference = root.y("exam");
          }
        }
        Preference examCategory = (PreferenceCategory) examPreference;
        if (!examCategory.w) {
          examCategory.w = true;
          t_2 adapter = examCategory.G_3;
          if (adapter != null) {
            Handler handler = adapter.g;
            Runnable syncRunnable = adapter.h;
            // Removing before posting leaves at most one sync pending.
            handler.removeCallbacks(syncRunnable);
            handler.post(syncRunnable);
          }
        }
      }
    }
  }

}
