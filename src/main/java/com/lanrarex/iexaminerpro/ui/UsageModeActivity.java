/*
 * Lets the user choose between live and training mode and returns the choice to the caller as a
 * result Intent. onCreate wires two view models to observers, starts a background exam-existence
 * job, then restores the radio buttons from the default shared preferences. The Next button starts
 * disabled unless a mode was saved earlier, and a radio click enables it.
 */
package com.lanrarex.iexaminerpro.ui;

import androidx.lifecycle.ViewModelProvider;

import app.imaging.UsageModeObserver;

import app.exams.AnyExamExistsJob;
import app.exams.ExamStatusViewModel;
import app.exams.SecurityMonitorViewModel;

import repository.PatientInfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelKt;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrarex.iexaminerpro.R;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public class UsageModeActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    public boolean termsAccepted = false;

    public ExamStatusViewModel usageModeViewModel;
    public SecurityMonitorViewModel settingsViewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.usage_mode_layout);

        usageModeViewModel = new ViewModelProvider(this).get(ExamStatusViewModel.class);
        // The repository is assigned on the model fetched above, before the job that receives that
        // model is launched.
        usageModeViewModel.repository = new PatientInfo(getApplication());
        settingsViewModel = new SecurityMonitorViewModel(getApplication());
        settingsViewModel.startMonitoring();

        usageModeViewModel.examStatus.observe(this, new UsageModeObserver(this, 0));
        settingsViewModel.events.observe(this, new UsageModeObserver(this, 1));
        // Runs in the view model's scope on the IO dispatcher, so the job is cancelled when that
        // view model is cleared rather than when this activity is recreated.
        BuildersKt.launch(ViewModelKt.getViewModelScope(usageModeViewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new AnyExamExistsJob(usageModeViewModel, null));

        TextView version = findViewById(R.id.version);
        version.setText(getString(R.string.version));

        SharedPreferences sp = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);

        /* Initial Settings */

        boolean isUsageSelected = sp.getBoolean("is_usageSelected", false);
        boolean isTrainingMode = sp.getBoolean("training_mode", false);
        RadioButton radioButtonLive = findViewById(R.id.radio_livemode);
        RadioButton radioButtonTraining = findViewById(R.id.radio_trainingmode);
        Button nextButton = findViewById(R.id.button_next);

        // With a saved selection, training_mode picks which radio is checked; without one, both
        // stay unchecked and Next waits for onRadioBtnModeSelected.
        if (isUsageSelected) {

            radioButtonLive.setChecked(!isTrainingMode);

            radioButtonTraining.setChecked(isTrainingMode);

            nextButton.setEnabled(true);

        } else {

            radioButtonLive.setChecked(false);

            radioButtonTraining.setChecked(false);

            nextButton.setEnabled(false);
        }

        // Every creation clears terms_conditions; apply updates the in-memory preferences at once
        // and writes to disk in the background.
        SharedPreferences.Editor editor = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(UsageModeActivity.this), MODE_PRIVATE)
                .edit();
        editor.putBoolean("terms_conditions", false);
        editor.apply();
    }

    public void onNextBtnSelected(View view) {

        RadioGroup radioGroup = findViewById(R.id.radio_group);
        int selectedRadioButton = radioGroup.getCheckedRadioButtonId();

        // Any checked id other than the training button counts as live, including -1 when nothing
        // is checked.
        boolean isTrainingMode = (selectedRadioButton == R.id.radio_trainingmode);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.lanrarex.iexaminerpro.TRAINING_MODE", isTrainingMode);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void onRadioBtnModeSelected(View view) {

        // While termsAccepted is true the click leaves the Next button untouched.
        if (termsAccepted) {
            return;
        }

        Button nextButton = findViewById(R.id.button_next);

        nextButton.setEnabled(true);
    }
}
