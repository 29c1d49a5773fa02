package com.lanrarex.iexaminerpro.ui;

import A.ViewModelProviderHelper;

import F0.PatientInfo;

import M.ExamStatusObserver;

import P1.ActivityClickListener;
import P1.TermsScrollListener;
import P1.TermsWebViewClient;

import Q1.ExamFileHelper;

import R1.AnyExamExistsJob;
import R1.ExamStatusViewModel;

import a0.v_2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.lifecycle.N_2;

import com.lanrarex.iexaminerpro.R;

import h.i;

import m2.t_2;
import m2.y_2;

public class TermsConditionsActivity extends i {

  public boolean trainingMode = false;
  public boolean tosReturned = false;
  public ExamStatusViewModel viewModel;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms_conditions);
    viewModel = (ExamStatusViewModel) (new ViewModelProviderHelper(this)).getViewModel(ExamStatusViewModel.class);
    viewModel.repository = new PatientInfo(getApplication());
    viewModel.examStatus.d(this, new ExamStatusObserver(1, this));
    // The check runs asynchronously, and its result arrives through the observer registered above.
    t_2.f(N_2.g(viewModel), y_2.b, new AnyExamExistsJob(viewModel, null));
    SharedPreferences preferences = getSharedPreferences(v_2.a(this), 0);
    // Read from the preferences file named by v_2.a(this), the same file onBackPressed writes to.
    trainingMode = preferences.getBoolean("training_mode", false);
    ExamFileHelper actionBar = u();
    if (actionBar != null) {
      actionBar.setFlagThree(true);
    }
    // The header and body are joined into one HTML document.
    String termsData = getString(R.string.terms_header) + getString(R.string.terms_conditions);
    WebView browser = (WebView) findViewById(R.id.scrollView);
    browser.setWebViewClient(new TermsWebViewClient(this));
    browser.loadDataWithBaseURL(null, termsData, "text/html", "UTF-8", null);
    Button termsButton = (Button) findViewById(R.id.agree_button);
    // The button starts hidden and disabled, and only the scroll listener is handed it, so that
    // listener alone can bring it back here.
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
    // apply updates the in-memory preferences at once, so the flag is visible to the next screen
    // even before it is written to disk.
    SharedPreferences.Editor editor = getSharedPreferences(v_2.a(this), 0).edit();
    editor.putBoolean("is_return_from_tos", true);
    editor.apply();
    super.onBackPressed();
  }

}
