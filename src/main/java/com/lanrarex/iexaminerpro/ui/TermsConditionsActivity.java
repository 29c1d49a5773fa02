/*
 * Shows the terms as HTML in a WebView, with the agree button disabled and hidden at first and
 * handed to a scroll listener on the surrounding ScrollView. Creating the screen also starts a
 * background job on the IO dispatcher in the view model's scope, and its results come back through
 * the observed examStatus. A back press writes "is_return_from_tos" to the default preferences
 * before the usual back handling finishes the screen.
 */
package com.lanrarex.iexaminerpro.ui;

import androidx.lifecycle.ViewModelProvider;

import repository.PatientInfo;

import app.imaging.ExamStatusObserver;

import app.imaging.ActivityClickListener;
import app.imaging.TermsScrollListener;
import app.imaging.TermsWebViewClient;

import androidx.appcompat.app.ActionBar;

import app.exams.AnyExamExistsJob;
import app.exams.ExamStatusViewModel;

import android.preference.PreferenceManager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.lifecycle.ViewModelKt;

import com.lanrarex.iexaminerpro.R;

import androidx.appcompat.app.AppCompatActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public class TermsConditionsActivity extends AppCompatActivity {

  public static final int DEFAULT_FLAG = 0;

  /**
   * Read from the "training_mode" preference in onCreate; false when that key was never written.
   */
  public boolean trainingMode = false;
  public boolean tosReturned = false;
  public ExamStatusViewModel viewModel;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms_conditions);
    viewModel = (ExamStatusViewModel) (new ViewModelProvider(this)).get(ExamStatusViewModel.class);
    // The repository is assigned before the job is launched at the next steps, so it is in place
    // when the job is given this view model.
    viewModel.repository = new PatientInfo(getApplication());
    // Tied to this activity's lifecycle, so updates are only delivered while the screen is active.
    viewModel.examStatus.observe(this, new ExamStatusObserver(1, this));
    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new AnyExamExistsJob(viewModel, null));
    // Mode 0 with the default preferences name opens the same file that
    // PreferenceManager.getDefaultSharedPreferences returns.
    SharedPreferences preferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), 0);
    trainingMode = preferences.getBoolean("training_mode", false);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    // The header string is simply joined in front of the terms body, so both must form one HTML
    // document together.
    String termsData = getString(R.string.terms_header) + getString(R.string.terms_conditions);
    WebView browser = (WebView) findViewById(R.id.scrollView);
    browser.setWebViewClient(new TermsWebViewClient(this));
    browser.loadDataWithBaseURL(null, termsData, "text/html", "UTF-8", null);
    Button termsButton = (Button) findViewById(R.id.agree_button);
    // The button starts disabled and gone; the scroll listener set at the end receives both the
    // scroll view and this button.
    termsButton.setEnabled(false);
    termsButton.setVisibility(View.GONE);
    termsButton.setOnClickListener(new ActivityClickListener(this, 2));
    ScrollView scrollView = (ScrollView) findViewById(R.id.terms_scroll_view);
    scrollView.getViewTreeObserver().addOnScrollChangedListener(new TermsScrollListener(scrollView, termsButton));
  }

  @Override public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public final void onBackPressed() {
    SharedPreferences.Editor editor = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), 0).edit();
    // apply writes in the background, but the new value is visible to other readers of these
    // preferences in this process at once, before super finishes the activity.
    editor.putBoolean("is_return_from_tos", true);
    editor.apply();
    super.onBackPressed();
  }

}
