/*
 * Shows the list of saved exams and acts as the hub that sends the user to the other screens, with
 * local lifecycle state and the expiry cutoff driving what is shown. onCreate wires the list
 * adapter, the view models and their LiveData observers. Each onResume recomputes the cutoff date
 * from preferences, refreshes rows, starts a repeating coroutine and routes the user to at most
 * one setup or sign-in screen. Results from those screens return through onActivityResult, which
 * stores preferences or wipes all exams. Static fields hold flags shared across instances within
 * the process, and onCreate resets several of them.
 */
package com.lanrarex.iexaminerpro.ui;

import app.util.DateHelper;

import androidx.appcompat.app.AlertDialog;

import repository.PatientInfo;

import app.tasks.ClearDatabaseTask;

import security.PasswordStore;

import entity.ExamEntity;
import entity.ExamImage;

import app.imaging.SavedExamsObserver;
import app.imaging.SavedExamsDialogListener;
import app.imaging.SavedExamsRunnable;
import app.imaging.ActivityDialogListener;
import app.imaging.ItemClickListener;
import app.imaging.ExamListAdapter;
import app.imaging.DialogButtonListener;
import app.imaging.ExamListObserver;
import app.imaging.SearchQueryListener;
import app.imaging.SwipeCallback;
import app.imaging.ActivityClickListener;

import app.exam.files.ExamFileHelper;

import app.exams.ExamListViewModel;
import app.exams.TomorrowResetCoroutineKt;
import app.exams.ExistsBeforeDateJob;
import app.exams.SavedExamsViewModel;
import app.exams.SecurityMonitorViewModel;
import app.exams.StorageViewModel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.db.ExamRoomDatabase;

import kotlin.coroutines.Continuation;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public class SavedExamsActivity extends AppCompatActivity implements ItemClickListener
{
    /**
     * Log TAG
     */
    private static final String TAG = "SavedExamsActivity";
    /**
     * Request codes let onActivityResult tell which launched screen is returning; each one started
     * with startActivityForResult must be distinct.
     */
    private static final int ADD_EXAM_REQUEST = 2;
    private static final int UPDATE_EXAM_REQUEST = 3;
    private static final int TERMS_CONDITIONS_REQUEST = 1;
    private static final int PASSWORD_CHANGE_REQUEST = 4;
    private static final int LOGIN_REQUEST = 5;
    private static final int USAGE_MODE_REQUEST = 6;
    /**
     * Loaded from the "training_mode" preference in onResume and passed to SettingsActivity as an
     * extra.
     */
    public static boolean trainingMode;
    /**
     * This class only clears this flag, in onCreate; onResume reads it to decide whether to open
     * ExpiredExamsActivity once.
     */
    public static boolean expiredExamsPending;
    /**
     * Read in onResume together with expirationDialogShown so the expiry dialog appears at most
     * once per activity instance; showExpirationDialog() and a password reset clear it.
     */
    public static boolean showExpirationDialog;
    public static boolean expirationDialogShown;
    public static boolean expiredExamsShown;
    /**
     * Start-of-day cutoff computed by setExpirationDate(); loadExams() passes it to
     * ExistsBeforeDateJob, so it must be set before loadExams runs.
     */
    public static Date expirationDate;
    /**
     * Chooses between the plural and singular expiry message in showExpirationDialog().
     */
    public static int expiredExamCount;
    public static int testImageCount;
    public static boolean paused;
    public static boolean FLAG_DEFAULT;
    public static boolean isActive;

    /**
     * Created in onCreate with this activity as both context and item-click listener;
     * setExpirationDate pushes the day count into it.
     */
    public ExamListAdapter examAdapter;
    public ExamListViewModel examViewModel;
    /**
     * May stay null if PasswordStore.getInstance throws in onCreate; its authenticated flag is
     * saved, restored and cleared by this activity's lifecycle methods.
     */
    public PasswordStore securityManager;

    /**
     * Day count behind the current cutoff; the sample-exam menu actions offset their dates from
     * it.
     */
    public int expirationDays;

    public StorageViewModel sessionViewModel;
    public SecurityMonitorViewModel examSyncViewModel;
    public SavedExamsViewModel viewModel;

    /**
     * Attached to the RecyclerView in onCreate through an ItemTouchHelper; the 1 selects its
     * behaviour inside SwipeCallback.
     */
    public final SwipeCallback swipeCallback = new SwipeCallback(this, 1);

    /**
     * Searches for exams dated before the current cutoff by launching ExistsBeforeDateJob on the
     * IO dispatcher in the view model's scope, so the job outlives this activity's views but is
     * cancelled with the view model.
     */
    public final void loadExams()
    {
        // Reads the field and the static date into locals so the job receives the values current
        // at launch, even if onResume later recomputes them.
        SavedExamsViewModel viewModel = this.viewModel;
        Date date = expirationDate;
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ExistsBeforeDateJob(viewModel, date, null));
    }

    /**
     * Wipes every exam: database rows are cleared by a task queued on the database executor, so
     * that part finishes asynchronously, while the exam files are removed synchronously on the
     * calling thread.
     */
    public final void deleteAllExams()
    {
        PatientInfo repository = examViewModel.repository;
        ExamRoomDatabase.executor.execute(new ClearDatabaseTask(0, repository));
        try
        {
            ExamFileHelper.clearExamsDirectory(this);
            // Recreates the empty directory tree right after clearing so later saves have
            // somewhere to write; if clearing throws, this step is skipped.
            ExamFileHelper.createNewExamDirectories(this);
        }

        catch (IOException e)
        {
            // Failure is only printed; the database clear has already been queued and still runs.
            e.printStackTrace();
        }
    }

    /**
     * Marks the dialog as shown before building it, so a later onResume, whose check needs
     * showExpirationDialog true and expirationDialogShown false, does not open a second copy.
     */
    public final void showExpirationDialog()
    {
        expirationDialogShown = true;
        showExpirationDialog = false;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Context) this);

        String message;
        // A count of exactly 1, and also 0 or a negative value, falls through to the singular
        // message; only 2 or more uses the formatted plural with the count.
        if (expiredExamCount > 1)
        {
            message = getString(R.string.expiration_message_plural, expiredExamCount);
        }

        else
        {
            message = getString(R.string.expiration_message_singular);
        }

        alertDialogBuilder.setTitle(R.string.expiration_title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        // Mode 0 selects the OK-button behaviour inside SavedExamsDialogListener.
        alertDialogBuilder.setPositiveButton(R.string.button_ok, new SavedExamsDialogListener(this, 0));

        // show it
        alertDialogBuilder.create().show();
    }

    /**
     * Turns the "expiration" preference, a day count stored as a string, into a cutoff at midnight
     * that many days ago.
     */
    public final void setExpirationDate()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
        // The value is read as a string with default "30"; Integer.parseInt throws
        // NumberFormatException if it is not a whole number.
        String expiration = sharedPreferences.getString("expiration", "30");
        int amount = Integer.parseInt(expiration);
        Log.d(TAG, "setExpirationDate() amount = " + amount);
        Calendar cal = Calendar.getInstance();
        // Example: with amount 30 at any hour today, the calendar moves back 30 days and the next
        // four lines truncate it to 00:00:00.000 of that day, so every exam dated that day counts
        // as inside the window.
        cal.add(Calendar.DAY_OF_YEAR, -amount);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        expirationDate = cal.getTime();
        expirationDays = amount;
        // Copies the day count into the adapter so rows can use it; notifyAllItemsChanged in
        // onResume then rebinds them.
        examAdapter.dayOffset = amount;
    }

    /**
     * Sends one single-item change notification per row with a null payload, which forces a full
     * rebind of each row; with 3 rows it calls (0,1), (1,1) and (2,1).
     */
    public final void notifyAllItemsChanged()
    {
        if (examAdapter.getItemCount() <= 0) return;

        int itemCount = examAdapter.getItemCount();

        for (int i = 0; i < itemCount; i++)
        {
            examAdapter.notifyItemRangeChanged(i, 1, null);
        }
    }

    @Override
    public final void onItemClick(int position)
    {
        // Position is the adapter position of the tapped row; the exam's id is all that
        // UpdateExamActivity receives.
        ExamEntity currentExam = examAdapter.getExamAt(position);

        //calling the UpdateExamActivity class
        Intent intent = new Intent(this, UpdateExamActivity.class);

        //values to be sent in the Intent
        intent.putExtra("com.lanrarex.iexaminerpro.EXAM_ID", currentExam.id);

        //launching the UpdateExamActivity and wait for a result
        startActivityForResult(intent, UPDATE_EXAM_REQUEST);
    }

    /**
     * Routes results by request code and handles only RESULT_OK; cancelled screens change nothing
     * here.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_EXAM_REQUEST && resultCode == RESULT_OK)
        {
            Toast.makeText(getApplicationContext(), R.string.addExam, Toast.LENGTH_SHORT).show();

            // -1 is the fallback when the returned intent lacks the id; it is passed on unchanged.
            long examId = data.getLongExtra("com.lanrarex.iexaminerpro.EXAM_ID", -1);

            // Posting to the main looper runs SavedExamsRunnable after the current message
            // finishes; mode 0 marks an added exam and mode 1 an updated one.
            new Handler(Looper.getMainLooper()).post(new SavedExamsRunnable(this, examId, 0));
        }

        else if (requestCode == UPDATE_EXAM_REQUEST && resultCode == RESULT_OK)
        {
            Toast.makeText(getApplicationContext(), R.string.exam_updated, Toast.LENGTH_SHORT).show();
            long examId = data.getLongExtra("com.lanrarex.iexaminerpro.EXAM_ID", -1);
            new Handler(Looper.getMainLooper()).post(new SavedExamsRunnable(this, examId, 1));
        }

        else if (requestCode == TERMS_CONDITIONS_REQUEST && resultCode == RESULT_OK)
        {
            // Acceptance is recorded so the terms check in onResume passes on later resumes.
            SharedPreferences sharedPreferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("terms_conditions", true);
            editor.apply();

            // Re-fetches the same preferences file; apply() has already updated the in-memory
            // values, so the flag just written is visible.
            sharedPreferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
            // If the user has not selected training mode
            if (!sharedPreferences.getBoolean("training_mode", false))
            {
                // Accepting the terms outside training mode wipes all stored exams and files.
                deleteAllExams();

            }
        }

        else if (requestCode == PASSWORD_CHANGE_REQUEST && resultCode == RESULT_OK)
        {
            Log.d(TAG, "Password updated");
            // A changed password wipes all exams, database rows and files alike.
            deleteAllExams();
        }

        else if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK)
        {
            // Only a login that also reset the password wipes the exams and suppresses the pending
            // expiry dialog; a plain login changes nothing here.
            boolean passwordReset = data.getBooleanExtra("com.lanrarex.iexaminerpro.PASSWORD_RESET", false);
            Log.d(TAG, "Login success.");
            if (passwordReset) {
                Log.d(TAG, "Password reset.");
                deleteAllExams();
                showExpirationDialog = false;
            }

        }

        else if (requestCode == USAGE_MODE_REQUEST && resultCode == RESULT_OK)
        {
            // Stores the chosen mode, marks the choice as made and clears "is_return_from_tos", so
            // onResume stops sending the user back to UsageModeActivity.
            boolean training = data.getBooleanExtra("com.lanrarex.iexaminerpro.TRAINING_MODE", false);
            SharedPreferences sharedPreferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("is_usageSelected", true);
            editor.putBoolean("training_mode", training);
            editor.putBoolean("is_return_from_tos", false);
            editor.apply();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_savedexams_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(R.string.app_name);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        examAdapter = new ExamListAdapter(this, this);
        recyclerView.setAdapter(examAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        (new ItemTouchHelper(swipeCallback)).attachToRecyclerView(recyclerView);

        // If this throws, the error is only logged and securityManager remains null for the rest
        // of the activity's life.
        try
        {
            securityManager = PasswordStore.getInstance(getApplicationContext());
        }

        catch (GeneralSecurityException | IOException e)
        {
            Log.e(TAG, e.toString());
        }

        final TextView textView = findViewById(R.id.empty_exam_view);
        // Shown at first; ExamListObserver receives this view and the RecyclerView when the exam
        // list arrives.
        textView.setVisibility(View.VISIBLE);

        // View models from ViewModelProvider survive configuration changes, while
        // SecurityMonitorViewModel is built directly, so each new activity instance gets a fresh
        // one and starts it monitoring.
        examViewModel = new ViewModelProvider(this).get(ExamListViewModel.class);
        viewModel = new ViewModelProvider(this).get(SavedExamsViewModel.class);
        sessionViewModel = new ViewModelProvider(this).get(StorageViewModel.class);
        examSyncViewModel = new SecurityMonitorViewModel(this.getApplication());
        examSyncViewModel.startMonitoring();
        // The repository is assigned here, before the observers below, and is replaced on every
        // onCreate.
        viewModel.repository = new PatientInfo(this.getApplication());

        // The second argument of each observer picks which event it handles: 0 the exam list, 1
        // deletions, 2 the countdown, 3 security-monitor events.
        viewModel.allExamEntities.observe(this, new SavedExamsObserver(this, 0));
        viewModel.deleteEvent.observe(this, new SavedExamsObserver(this, 1));
        viewModel.countdown.observe(this, new SavedExamsObserver(this, 2));
        examSyncViewModel.events.observe(this, new SavedExamsObserver(this, 3));
        examViewModel.allExams.observe(this, new ExamListObserver(this, recyclerView, textView, 1));

        FloatingActionButton fab = findViewById(R.id.btn_add_exam);
        // Add an exam
        fab.setOnClickListener(new ActivityClickListener(this, 1));


        try
        {
            // Makes sure the exam directories exist before any exam is opened; failure is only
            // logged.
            ExamFileHelper.createNewExamDirectories(this);
        }

        catch (IOException e)
        {
            Log.e(TAG, e.toString());
        }
        // Static flags outlive the activity within the process, so they are reset here for each
        // new instance.
        expirationDialogShown = false;
        expiredExamsShown = false;
        expiredExamsPending = false;
        showExpirationDialog = false;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Clearing the flag means the next instance, whose state is not restored from a saved
        // bundle, sends a training-mode user back through LoginActivity in onResume.
        securityManager.authenticated = false;
        try
        {
            // Empties the shared-exam directory when the activity is destroyed; failure is only
            // logged.
            ExamFileHelper.clearSharedExamDirectory(getApplicationContext());
        }

        catch (IOException e)
        {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_settings)
        {
            Intent intent = new Intent(this, SettingsActivity.class);
            // Passes the current static mode so SettingsActivity knows which mode is active.
            intent.putExtra("com.lanrarex.iexaminerpro.TRAINING_MODE", trainingMode);
            startActivity(intent);
            return true;
        }

        else if (id == R.id.action_about)
        {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            return true;
        }

        else if (id == R.id.action_toc)
        {
            Intent intent = new Intent(this, TermsConditionsActivity.class);
            // Started for a result so an acceptance goes through the TERMS_CONDITIONS_REQUEST
            // branch in onActivityResult.
            startActivityForResult(intent, TERMS_CONDITIONS_REQUEST);
            return true;
        }

        else if (id == R.id.action_search)
        {
            // Returns true with no other work; the SearchView action view and its listener, set up
            // in onCreateOptionsMenu, handle the search.
            return true;
        }

        else if (id == R.id.action_sync)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Context) this);
            alertDialogBuilder.setTitle(R.string.e_k_title);
            alertDialogBuilder.setMessage(R.string.query_recover);
            // The OK button runs SavedExamsDialogListener mode 2, Cancel runs DialogButtonListener
            // mode 3.
            alertDialogBuilder.setPositiveButton(R.string.button_ok, new SavedExamsDialogListener(this, 2));
            alertDialogBuilder.setNegativeButton(R.string.button_cancel, new DialogButtonListener(3));
            alertDialogBuilder.create().show();
            return true;
        }

        else if (id == R.id.action_debug)
        {
            // Create sample exams that are still active
            Calendar cal = ExamFileHelper.randomTime(0, 1);
            // Each sample exam takes its two dates from a separate ExamFileHelper.randomTime call
            // with a different pair of arguments.
            ExamEntity b1 = new ExamEntity(
                    "Andy",
                    "1",
                    DateHelper.createDate(1961, Calendar.JANUARY, 1),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx1");

            cal = ExamFileHelper.randomTime(2, 3);
            ExamEntity b2 = new ExamEntity(
                    "Bob",
                    "2",
                    DateHelper.createDate(1962, Calendar.FEBRUARY, 2),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx2");

            cal = ExamFileHelper.randomTime(4, 5);
            ExamEntity b3 = new ExamEntity(
                    "Charles",
                    "3",
                    DateHelper.createDate(1963, Calendar.MARCH, 3),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx3");

            cal = ExamFileHelper.randomTime(6, 7);
            ExamEntity b4 = new ExamEntity(
                    "David",
                    "4",
                    DateHelper.createDate(1964, Calendar.APRIL, 4),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx4");

            cal = ExamFileHelper.randomTime(8, 9);
            ExamEntity b5 = new ExamEntity(
                    "Ethan",
                    "5",
                    DateHelper.createDate(1965, Calendar.MAY, 5),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx5");

            cal = ExamFileHelper.randomTime(10, 11);
            ExamEntity b6 = new ExamEntity(
                    "Frank",
                    "6",
                    DateHelper.createDate(1966, Calendar.JUNE, 6),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx6");

            cal = ExamFileHelper.randomTime(12, 13);
            ExamEntity b7 = new ExamEntity(
                    "George",
                    "7",
                    DateHelper.createDate(1967, Calendar.JULY, 7),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx7");

            cal = ExamFileHelper.randomTime(14, 15);
            ExamEntity b8 = new ExamEntity(
                    "Harry",
                    "8",
                    DateHelper.createDate(1968, Calendar.AUGUST, 8),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx8");

            cal = ExamFileHelper.randomTime(16, 17);
            ExamEntity b9 = new ExamEntity(
                    "Ian",
                    "9",
                    DateHelper.createDate(1969, Calendar.SEPTEMBER, 9),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx9");

            cal = ExamFileHelper.randomTime(18, 19);
            ExamEntity b10 = new ExamEntity(
                    "James",
                    "10",
                    DateHelper.createDate(1970, Calendar.OCTOBER, 10),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx10");

            cal = ExamFileHelper.randomTime(20, 21);
            ExamEntity b11 = new ExamEntity(
                    "Karen",
                    "11",
                    DateHelper.createDate(1970, Calendar.OCTOBER, 10),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx10");

            cal = ExamFileHelper.randomTime(22, 23);
            ExamEntity b12 = new ExamEntity(
                    "Liam",
                    "12",
                    DateHelper.createDate(1970, Calendar.OCTOBER, 10),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx10");

            // Twelve exams are built, but n is 10, so only the first ten are inserted, each with
            // an empty image list.
            List<ExamEntity> exams3 = new ArrayList<>(Arrays.asList(b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11, b12));
            int n = 10;
            for (int i = 0; i < n && i < exams3.size(); i++) {
                examViewModel.insert(exams3.get(i), new ArrayList<>());
            }
            return true;
        }

        else if (id == R.id.action_debug_EXPIRED_32_hours_DELETE)
        {
            // Create sample exams that are already expired
            int days = expirationDays;
            // Each sample is shifted back expirationDays plus 1 through 12 days; with 30, the
            // first is 31 days back and the tenth 40, all before the midnight cutoff set 30 days
            // back.
            Calendar cal = ExamFileHelper.randomTime(22, 23);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 1));
            ExamEntity e1 = new ExamEntity(
                    "Aaron",
                    "1",
                    DateHelper.createDate(1961, Calendar.JANUARY, 1),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx1");

            cal = ExamFileHelper.randomTime(20, 21);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 2));
            ExamEntity e2 = new ExamEntity(
                    "Bailey",
                    "2",
                    DateHelper.createDate(1962, Calendar.FEBRUARY, 2),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx2");

            cal = ExamFileHelper.randomTime(18, 19);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 3));
            ExamEntity e3 = new ExamEntity(
                    "Chris",
                    "3",
                    DateHelper.createDate(1963, Calendar.MARCH, 3),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx3");

            cal = ExamFileHelper.randomTime(16, 17);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 4));
            ExamEntity e4 = new ExamEntity(
                    "Daniel",
                    "4",
                    DateHelper.createDate(1964, Calendar.APRIL, 4),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx4");

            cal = ExamFileHelper.randomTime(14, 15);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 5));
            ExamEntity e5 = new ExamEntity(
                    "Erick",
                    "5",
                    DateHelper.createDate(1965, Calendar.MAY, 5),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx5");

            cal = ExamFileHelper.randomTime(12, 13);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 6));
            ExamEntity e6 = new ExamEntity(
                    "Francis",
                    "6",
                    DateHelper.createDate(1966, Calendar.JUNE, 6),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx6");

            cal = ExamFileHelper.randomTime(10, 11);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 7));
            ExamEntity e7 = new ExamEntity(
                    "Greg",
                    "7",
                    DateHelper.createDate(1967, Calendar.JULY, 7),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx7");

            cal = ExamFileHelper.randomTime(8, 9);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 8));
            ExamEntity e8 = new ExamEntity(
                    "Henry",
                    "8",
                    DateHelper.createDate(1968, Calendar.AUGUST, 8),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx8");

            cal = ExamFileHelper.randomTime(6, 7);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 9));
            ExamEntity e9 = new ExamEntity(
                    "Iris",
                    "9",
                    DateHelper.createDate(1969, Calendar.SEPTEMBER, 9),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx9");

            cal = ExamFileHelper.randomTime(4, 5);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 10));
            ExamEntity e10 = new ExamEntity(
                    "Jimmy",
                    "10",
                    DateHelper.createDate(1970, Calendar.OCTOBER, 10),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx10");

            cal = ExamFileHelper.randomTime(2, 3);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 11));
            ExamEntity e11 = new ExamEntity(
                    "Kari",
                    "11",
                    DateHelper.createDate(1970, Calendar.NOVEMBER, 10),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx10");

            cal = ExamFileHelper.randomTime(0, 1);
            cal.add(Calendar.DAY_OF_YEAR, -(days + 12));
            ExamEntity e12 = new ExamEntity(
                    "Leslie",
                    "12",
                    DateHelper.createDate(1970, Calendar.DECEMBER, 10),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx10");

            // The loop stops at 10, so the eleventh and twelfth exams are built but never
            // inserted.
            List<ExamEntity> exams = new ArrayList<>(Arrays.asList(e1, e2, e3, e4, e5, e6, e7, e8, e9, e10, e11, e12));
            int n = 10;
            for (int i = 0; i < n && i < exams.size(); i++) {
                examViewModel.insert(exams.get(i), new ArrayList<>());
            }
            return true;
        }

        else if (id == R.id.action_debug_EXPIRED_31_days_DELETE)
        {
            // Create sample exams that are about to expire
            int days = expirationDays;
            // Offsets run from expirationDays down to expirationDays minus 11; with 30 the ten
            // inserted exams sit 30 down to 21 days back, inside the window. If expirationDays
            // were below 9, some offsets would be negative and Calendar.add would move those dates
            // forward.
            Calendar cal = ExamFileHelper.randomTime(0, 1);
            cal.add(Calendar.DAY_OF_YEAR, -days);
            ExamEntity f1 = new ExamEntity(
                    "Adam",
                    "1",
                    DateHelper.createDate(1961, Calendar.JANUARY, 1),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx1");

            cal = ExamFileHelper.randomTime(2, 3);
            cal.add(Calendar.DAY_OF_YEAR, -(days - 1));
            ExamEntity f2 = new ExamEntity(
                    "Bentley",
                    "2",
                    DateHelper.createDate(1962, Calendar.FEBRUARY, 2),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx2");

            cal = ExamFileHelper.randomTime(4, 5);
            cal.add(Calendar.DAY_OF_YEAR, -(days - 2));
            ExamEntity f3 = new ExamEntity(
                    "Christine",
                    "3",
                    DateHelper.createDate(1963, Calendar.MARCH, 3),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx3");

            cal = ExamFileHelper.randomTime(6, 7);
            cal.add(Calendar.DAY_OF_YEAR, -(days - 3));
            ExamEntity f4 = new ExamEntity(
                    "Dan",
                    "4",
                    DateHelper.createDate(1964, Calendar.APRIL, 4),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx4");

            cal = ExamFileHelper.randomTime(8, 9);
            cal.add(Calendar.DAY_OF_YEAR, -(days - 4));
            ExamEntity f5 = new ExamEntity(
                    "Ernie",
                    "5",
                    DateHelper.createDate(1965, Calendar.MAY, 5),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx5");

            cal = ExamFileHelper.randomTime(10, 11);
            cal.add(Calendar.DAY_OF_YEAR, -(days - 5));
            ExamEntity f6 = new ExamEntity(
                    "Francine",
                    "6",
                    DateHelper.createDate(1966, Calendar.JUNE, 6),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx6");

            cal = ExamFileHelper.randomTime(12, 13);
            cal.add(Calendar.DAY_OF_YEAR, -(days - 6));
            ExamEntity f7 = new ExamEntity(
                    "Gloria",
                    "7",
                    DateHelper.createDate(1967, Calendar.JULY, 7),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx7");

            cal = ExamFileHelper.randomTime(14, 15);
            cal.add(Calendar.DAY_OF_YEAR, -(days - 7));
            ExamEntity f8 = new ExamEntity(
                    "Henry",
                    "8",
                    DateHelper.createDate(1967, Calendar.AUGUST, 8),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx8");

            cal = ExamFileHelper.randomTime(16, 17);
            cal.add(Calendar.DAY_OF_YEAR, -(days - 8));
            ExamEntity f9 = new ExamEntity(
                    "Igor",
                    "9",
                    DateHelper.createDate(1967, Calendar.SEPTEMBER, 9),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx9");

            cal = ExamFileHelper.randomTime(18, 19);
            cal.add(Calendar.DAY_OF_YEAR, -(days - 9));
            ExamEntity f10 = new ExamEntity(
                    "Jennifer",
                    "10",
                    DateHelper.createDate(1967, Calendar.OCTOBER, 10),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx10");

            cal = ExamFileHelper.randomTime(20, 21);
            cal.add(Calendar.DAY_OF_YEAR, -(days - 10));
            ExamEntity f11 = new ExamEntity(
                    "Katherine",
                    "11",
                    DateHelper.createDate(1967, Calendar.NOVEMBER, 11),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx10");

            cal = ExamFileHelper.randomTime(22, 23);
            cal.add(Calendar.DAY_OF_YEAR, -(days - 11));
            ExamEntity f12 = new ExamEntity(
                    "Lorrie",
                    "12",
                    DateHelper.createDate(1967, Calendar.DECEMBER, 12),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx10");

            // As in the other sample actions, only the first ten of the twelve are inserted.
            List<ExamEntity> exams2 = new ArrayList<>(Arrays.asList(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12));
            int n = 10;
            for (int i = 0; i < n && i < exams2.size(); i++) {
                examViewModel.insert(exams2.get(i), new ArrayList<>());
            }
            return true;
        }

        else if (id == R.id.action_debug_DELETE)
        {
            // Attach the bundled test images to every exam in the list
            List<ExamEntity> exams = (List<ExamEntity>) examViewModel.allExams.getValue();
            // getValue() is null until the LiveData has delivered a list; then the action does
            // nothing.
            if (exams == null) return true;

            for (ExamEntity exam : exams)
            {
                String examDir;
                try
                {
                    examDir = ExamFileHelper.getExamImagesPath(this, exam.id);
                }

                catch (IOException e)
                {
                    e.printStackTrace();
                    // A path failure stops the whole loop, so exams after this one get no images.
                    break;
                }

                // The image files are copied into the exam's directory before the matching records
                // are inserted.
                ExamFileHelper.copyAllTestImages(this, examDir);

                ArrayList<ExamImage> imageFiles = new ArrayList<>(Arrays.asList(
                        new ExamImage("R1.jpg", 1, 90, new Date()),
                        new ExamImage("R2.jpg", 1, 90, new Date()),
                        new ExamImage("R3.jpg", 1, 90, new Date()),
                        new ExamImage("R4.jpg", 1, 90, new Date()),
                        new ExamImage("R5.jpg", 1, 90, new Date()),
                        new ExamImage("L1.jpg", 2, 0, new Date()),
                        new ExamImage("L2.jpg", 2, 0, new Date()),
                        new ExamImage("L3.jpg", 2, 0, new Date()),
                        new ExamImage("L4.jpg", 2, 0, new Date()),
                        new ExamImage("L5.jpg", 2, 0, new Date())));
                for (ExamImage imageFile : imageFiles)
                {
                    // Every record gets the current exam's id before the list of ten is inserted.
                    imageFile.examId = exam.id;
                }
                examViewModel.insertImages(imageFiles);
            }
            return true;
        }

        else if (id == R.id.action_debug_ADD_IMAGES_DELETE)
        {
            // Create one exam that is already past the expiration period
            int days = expirationDays;
            Calendar cal = Calendar.getInstance();
            // Dated expirationDays plus 1 days back at the current time of day; with 30 that is 31
            // days back, before the midnight cutoff 30 days back.
            cal.add(Calendar.DAY_OF_YEAR, -(days + 1));
            examViewModel.insert(new ExamEntity(
                    "Test-Expired",
                    "1",
                    DateHelper.createDate(1961, Calendar.JANUARY, 1),
                    cal.getTime(),
                    cal.getTime(),
                    "Hx1"), new ArrayList<>());
            return true;
        }

        else if (id == R.id.action_debug_DELETE_IMAGES_DELETE)
        {
            // The resource integers are passed to ActivityDialogListener mode 3; -1 means no
            // option starts selected.
            int[] imageCounts = getResources().getIntArray(R.array.debug_image_counts);
            AlertDialog.Builder adb = new AlertDialog.Builder((Context) this);
            adb.setTitle("Select # of images to create");
            adb.setSingleChoiceItems(R.array.action_image_count_options, -1, new ActivityDialogListener(3, imageCounts));
            // OK runs SavedExamsDialogListener mode 1 and Cancel runs DialogButtonListener mode 2.
            adb.setPositiveButton(R.string.button_ok, new SavedExamsDialogListener(this, 1));
            adb.setNegativeButton(R.string.button_cancel, new DialogButtonListener(2));

            // show dialog
            adb.create().show();
            return true;

        }

        else if (id == R.id.action_new_features)
        {
            Intent intent = new Intent(this, WhatsNewActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause()");
        paused = true;
        // The repeating job started in onResume is cancelled here so it does not run while the
        // screen is hidden; onResume starts a new one.
        Job intervalJob = viewModel.intervalJob;
        if (intervalJob != null)
        {
            CancellationException exception = new CancellationException("interval ob cancelled");
            intervalJob.cancel(exception);
            Log.e("SavedExamsViewModel", "intervalJob cancelled " + exception);
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag written in onSaveInstanceState; this callback runs before onResume, so
        // a recreated activity keeps its signed-in state and skips LoginActivity.
        securityManager.authenticated = savedInstanceState.getBoolean("is_authenticated");
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume()");
        paused = false;
        SavedExamsViewModel viewModel = this.viewModel;
        // Starts TomorrowResetCoroutine on the IO dispatcher with a 60000 ms interval and keeps
        // the Job so onPause can cancel it.
        viewModel.intervalJob = BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, c) -> TomorrowResetCoroutineKt.TomorrowResetCoroutine((CoroutineScope) scope, viewModel, 60000L, (Continuation) c));
        // The cutoff must be set first: notifyAllItemsChanged and loadExams both use the values it
        // writes.
        setExpirationDate();
        notifyAllItemsChanged();
        loadExams();
        int currentVersion = 39;

        SharedPreferences sharedPreferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
        boolean termsAccepted = sharedPreferences.getBoolean("terms_conditions", false);
        boolean usageSelected = sharedPreferences.getBoolean("is_usageSelected", false);
        boolean isReturnFromTOS = sharedPreferences.getBoolean("is_return_from_tos", false);


        // A stored version of 1 means a fresh install, which does not count as an update
        int version = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE).getInt("version_number", 1);
        // Example: stored 38 with current 39 counts as an update; stored 1, meaning nothing stored
        // yet, or stored 39 does not.
        boolean isNewVersion = currentVersion > version && version != 1;
        if (isNewVersion)
        {
            Log.d(TAG, "New version number");
        }
        SharedPreferences.Editor editor = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE).edit();
        // The current version is written on every resume, so WhatsNewActivity opens only on the
        // first resume after an update.
        editor.putInt("version_number", currentVersion);
        editor.apply();

        // At most one of these branches runs per resume, in priority order: what's new, usage
        // mode, terms, then the mode-specific flow.
        if (isNewVersion)
        {
            Intent intent = new Intent(this, WhatsNewActivity.class);
            startActivity(intent);
        }

        else if (!usageSelected || isReturnFromTOS)
        {
            Intent intent = new Intent(this, UsageModeActivity.class);
            startActivityForResult(intent, USAGE_MODE_REQUEST);
        }

        else if (!termsAccepted)
        {
            Intent intent = new Intent(this, TermsConditionsActivity.class);
            startActivityForResult(intent, TERMS_CONDITIONS_REQUEST);
        }

        else
        {
            trainingMode = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE).getBoolean("training_mode", false);
            if (trainingMode)
            {
                // A stored empty password sends the user to set one; otherwise an unauthenticated
                // user is sent to log in.
                if (securityManager.preferences.getString("password", "").isEmpty())
                {
                    Intent intent = new Intent(this, PasswordChangeActivity.class);
                    startActivityForResult(intent, PASSWORD_CHANGE_REQUEST);
                }

                else if (!securityManager.authenticated)
                {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, LOGIN_REQUEST);
                }


                // While login is still pending, authenticated is false and both checks below are
                // skipped; they run on the next resume once login succeeds.
                if (securityManager.authenticated && expiredExamsPending && !expiredExamsShown)
                {
                    expiredExamsShown = true;
                    Intent intent = new Intent(this, ExpiredExamsActivity.class);
                    intent.putExtra("com.lanrarex.iexaminerpro.EXAM_EXPIRED", true);
                    startActivity(intent);
                }
                if (securityManager.authenticated && showExpirationDialog && !expirationDialogShown)
                {
                    showExpirationDialog();
                }
            }

            else
            {
                // Outside training mode every resume opens UpdateExamActivity with the
                // clinical-mode extra.
                Intent intent = new Intent(this, UpdateExamActivity.class);
                intent.putExtra("com.lanrarex.iexaminerpro.CLINICAL_MODE", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Saves the authentication flag so onRestoreInstanceState can restore it after recreation.
        outState.putBoolean("is_authenticated", securityManager.authenticated);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        Log.d(TAG, "onStop()");
        // Called on every stop with this activity as the argument, so storage is prepared each
        // time the screen leaves view.
        sessionViewModel.prepareStorage(this);
    }

    @Override
    public final void onBackPressed()
    {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed()");
        // finish() runs after the default back handling.
        finish();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // These entries are hidden, so their branches in onOptionsItemSelected run only if an
        // entry is made visible again.
        menu.findItem(R.id.action_toc).setVisible(false);
        menu.findItem(R.id.action_new_features).setVisible(false);
        menu.findItem(R.id.action_sync).setVisible(false);
        menu.findItem(R.id.action_debug).setVisible(false);
        menu.findItem(R.id.action_debug_EXPIRED_32_hours_DELETE).setVisible(false);
        menu.findItem(R.id.action_debug_EXPIRED_31_days_DELETE).setVisible(false);
        menu.findItem(R.id.action_debug_DELETE).setVisible(false);
        menu.findItem(R.id.action_debug_ADD_IMAGES_DELETE).setVisible(false);
        menu.findItem(R.id.action_debug_DELETE_IMAGES_DELETE).setVisible(false);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Mode 1 of SearchQueryListener handles query text typed into the search action view.
        searchView.setOnQueryTextListener(new SearchQueryListener(this, 1));

        return true;
    }
}
