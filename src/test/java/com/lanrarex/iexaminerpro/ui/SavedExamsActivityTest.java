/*
 * Tests the saved-exams list as a returning training-mode user sees it, with the 10-day expiry
 * that setUp sets. Exams are stored through ListTestHelper on the database executor, and the tests
 * poll with await and awaitNames because the list updates asynchronously. They cover each row's
 * text, colour and style, search by name or MRN with swipe and undo, and adding and editing exams
 * through UpdateExamActivity with editAndHandBack. They also cover the expiry reminder, the
 * midnight rollover, a check for an installed package that resets the usage mode, and the menu.
 */
package com.lanrarex.iexaminerpro.ui;

import static com.lanrarex.iexaminerpro.ui.ListTestHelper.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.imaging.ExamListAdapter;
import app.imaging.ExamSearchFilter;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.TestSupport;

import java.io.File;
import java.text.DateFormat;
import java.util.Collections;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The saved-exams list, as a returning training-mode user reaches it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SavedExamsActivityTest {
    /**
     * Intent extra that carries an exam id to and from the editor; it is absent for a new exam.
     */
    static final String ID = "com.lanrarex.iexaminerpro.EXAM_ID";

    @Before
    public void setUp() throws Exception {
        TestSupport.installKeyStore();
        // Expiry of 10 days, which the day counts below are traced against unless a test sets
        // another value.
        trainingUser("10");
    }

    static ActivityController<SavedExamsActivity> launch() {
        return Robolectric.buildActivity(SavedExamsActivity.class).setup();
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    static Menu menu(Activity activity) {
        // The toolbar's menu is inflated after setup, so the search item is waited for.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        await("menu", () -> menu.findItem(R.id.action_search) != null);
        return menu;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The editor started for a result: the list stops behind it, its OK result is handed back. */
    static void editAndHandBack(ActivityController<SavedExamsActivity> list, ShadowActivity.IntentForResult edit,
                                Consumer<UpdateExamActivity> typing) {
        // Same lifecycle order as ScreensTestHelper.handBack: the list stops while the editor
        // runs, then restarts, receives the editor's own result code and intent keyed by the
        // intent it started, and resumes.
        list.pause().stop();
        UpdateExamActivity editor = Robolectric.buildActivity(UpdateExamActivity.class, edit.intent).setup().get();
        // Lets the editor finish loading before the test types into it.
        shadowOf(Looper.getMainLooper()).idle();
        typing.accept(editor);
        editor.saveButton.performClick();
        // The editor may finish only after posted or background work, so its finishing is polled.
        await("editor saved", editor::isFinishing);
        list.restart();
        shadowOf(list.get()).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        list.resume();
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void listShowsEachExamWithDaysLeftFromTheSetting() {
        SavedExamsActivity activity = launch().get();
        TextView empty = activity.findViewById(R.id.empty_exam_view);
        // With no exams, the empty text shows and the list is GONE.
        await("empty text", () -> empty.getVisibility() == View.VISIBLE && list(activity).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.no_saved_exams), empty.getText().toString());

        // Stored while the list is open: the live list shows them, newest first, 10 days to expiry.
        int[] ages = {0, 3, 9, 10, 12};
        // Ages 0, 3, 9, 10 and 12 against a 10-day expiry give 10 and 7 days left, one day left,
        // expiring today, and expired; names P0 to P4 carry MRNs 0 to 4.
        for (int i = 0; i < ages.length; i++) storeExam("P" + i, "" + i, ages[i]);
        // Newest first, so P0, stored today, comes first; each name line reads the name and then
        // the MRN in brackets.
        awaitNames(list(activity), asList("P0 (0)", "P1 (1)", "P2 (2)", "P3 (3)", "P4 (4)"));
        assertEquals(View.GONE, empty.getVisibility());
        String[] status = {activity.getString(R.string.days_left_n, 10), activity.getString(R.string.days_left_n, 7),
                activity.getString(R.string.days_left_one), activity.getString(R.string.days_left_today),
                activity.getString(R.string.days_left_expired)};
        for (int i = 0; i < ages.length; i++) {
            View row = rows(list(activity)).get(i);
            TextView line = row.findViewById(R.id.text_exam_status);
            assertEquals(status[i], line.getText().toString());
            // Only the row with 10 days left uses status_normal; 7 days or fewer use
            // status_urgent.
            assertEquals(ContextCompat.getColor(activity, i == 0 ? R.color.status_normal : R.color.status_urgent),
                    line.getCurrentTextColor());
            assertEquals(Typeface.ITALIC, line.getTypeface().getStyle() & Typeface.ITALIC);
            // The date line is noon of the exam's day, in the long date and time format.
            assertEquals(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(noon(ages[i])),
                    text(row, R.id.text_exam_date));
        }
    }

    @Test
    public void searchFiltersByNameOrMrnAndSwipeExpiresTheExamShown() {
        long ada = storeExam("Ada", "77", 0);
        long bob = storeExam("Bob", "A12", 1);
        storeExam("Cy", "x", 2);
        SavedExamsActivity activity = launch().get();
        awaitNames(list(activity), asList("Ada (77)", "Bob (A12)", "Cy (x)"));
        // The filtering (the filter's own thread) leaves the rows alone until its result is posted.
        ExamListAdapter adapter = (ExamListAdapter) list(activity).getAdapter();
        ((ExamSearchFilter) adapter.getFilter()).performFiltering("Cy");
        assertEquals(3, adapter.getItemCount());

        menu(activity).findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();
        // Name search ignores case: "BO" finds Bob.
        search.setQuery("BO", false);
        awaitNames(list(activity), asList("Bob (A12)"));
        // "7" matches Ada's MRN 77.
        search.setQuery("7", false);
        awaitNames(list(activity), asList("Ada (77)"));
        search.setQuery("a1", false); // an MRN matches in its own case
        awaitNames(list(activity), Collections.emptyList());
        search.setQuery("", false);
        awaitNames(list(activity), asList("Ada (77)", "Bob (A12)", "Cy (x)"));
        // "A1", in the MRN's own case, finds Bob.
        search.setQuery("A1", false);
        awaitNames(list(activity), asList("Bob (A12)"));

        // Swiping the one row shown expires Bob, not Ada, the first exam of the whole list.
        activity.swipeCallback.onSwiped(list(activity).findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Position 0 of the filtered list was Bob's row, so only Bob's stored status changes, from
        // 2 to 3; the list then shows Ada and Cy.
        await("Bob expired", () -> status(bob) == 3);
        assertEquals(2, status(ada));
        awaitNames(list(activity), asList("Ada (77)", "Cy (x)"));
        await("undo bar", () -> activity.findViewById(R.id.snackbar_action) != null);
        // The snackbar's undo sets Bob's status back to 2 and brings his row back.
        activity.findViewById(R.id.snackbar_action).performClick();
        await("Bob back", () -> status(bob) == 2);
        awaitNames(list(activity), asList("Ada (77)", "Bob (A12)", "Cy (x)"));
    }

    @Test
    public void addButtonOpensNewExamAndItsFolderTakesTheNewId() {
        ActivityController<SavedExamsActivity> list = launch();
        SavedExamsActivity activity = list.get();
        activity.findViewById(R.id.btn_add_exam).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UpdateExamActivity.class.getName(), add.intent.getComponent().getClassName());
        // A new exam starts the editor without an exam id.
        assertFalse(add.intent.hasExtra(ID));
        File captured = new File(activity.getFilesDir(), "exams/new_exam/images/R1.jpg");
        editAndHandBack(list, add, editor -> {
            editor.patientNameInput.setText("Ada");
            editor.mrnInput.setText("5");
            touch(captured); // a capture into the new exam
        });

        assertEquals(activity.getString(R.string.addExam), ShadowToast.getTextOfLatestToast());
        awaitNames(list(activity), asList("Ada (5)"));
        // The adapter's only exam is the one just saved; its id names the folder the capture must
        // move to.
        long id = activity.examAdapter.getExamAt(0).id;
        await("folder renamed", () -> new File(activity.getFilesDir(), "exams/" + id + "/images/R1.jpg").isFile());
        // The file is moved, not copied: nothing is left under new_exam.
        assertFalse(captured.exists());
    }

    @Test
    public void tappingARowOpensThatExamAndItsUpdateClearsItsVideos() {
        // Ada is stored 1 day back and Bob 2, so Bob is the second row.
        storeExam("Ada", "1", 1);
        long bob = storeExam("Bob", "2", 2);
        ActivityController<SavedExamsActivity> list = launch();
        SavedExamsActivity activity = list.get();
        awaitNames(list(activity), asList("Ada (1)", "Bob (2)"));
        File video = new File(activity.getFilesDir(), "exams/" + bob + "/videos/right.mp4");
        // A video in Bob's folder, which saving his exam must delete.
        touch(video);

        rows(list(activity)).get(1).performClick();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(bob, open.intent.getLongExtra(ID, -1));
        editAndHandBack(list, open, editor -> {
            // Saving waits until the editor has loaded Bob, so the update keeps his data.
            await("exam loaded", () -> "Bob".equals(editor.patientNameInput.getText().toString()));
        });

        assertEquals(activity.getString(R.string.exam_updated), ShadowToast.getTextOfLatestToast());
        await("videos cleared", () -> !video.exists());
    }

    @Test
    public void reminderNamesOneOrManyExpiringExamsAndOkScrollsToTheLast() throws Exception {
        // An exam 8 days old under a 10-day expiry has 2 days left and is the only one the first
        // reminder names.
        storeExam("Soon", "1", 8);
        ActivityController<SavedExamsActivity> first = launch();
        await("reminder", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(first.get().getString(R.string.expiration_message_singular), message(dialog));
        dialog.dismiss();
        // Destroying the first activity ends that session, so the next launch needs the login
        // state written again.
        first.pause().stop().destroy();

        trainingUser("10"); // logged in again
        storeExam("Later", "2", 9);
        // Soon, Later and 12 exams stored today make 14 rows; newest first puts the new ones at
        // positions 0 to 11, Soon at 12 and Later at 13.
        for (int i = 0; i < 12; i++) storeExam("New" + i, "n" + i, 0);
        SavedExamsActivity activity = launch().get();
        await("second reminder", () -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog plural = (AlertDialog) ShadowDialog.getLatestDialog();
        // The plural message carries the count 2, for Soon and Later.
        assertEquals(activity.getString(R.string.expiration_message_plural, 2), message(plural));
        LinearLayoutManager layout = (LinearLayoutManager) list(activity).getLayoutManager();
        await("rows", () -> layout.findFirstVisibleItemPosition() == 0);
        // Before OK, the list starts at the top and position 13 is not yet visible.
        assertTrue(layout.findLastVisibleItemPosition() < 13);
        plural.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK scrolls until the last row, position 13, is visible.
        await("scrolled to the last row", () -> layout.findLastVisibleItemPosition() == 13);
    }

    @Test
    public void midnightRolloverReloadsTheCutoffAndTheRows() throws Exception {
        // With a 20-day expiry, a 12-day-old exam shows 8 days left.
        trainingUser("20");
        storeExam("Ada", "1", 12);
        SavedExamsActivity activity = launch().get();
        awaitNames(list(activity), asList("Ada (1)"));
        assertEquals(activity.getString(R.string.days_left_n, 8), text(rows(list(activity)).get(0), R.id.text_exam_status));

        // The setting is now 10 days; at midnight the rollover job posts to the view model.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("expiration", "10").commit();
        // Posting to countdown, as the rollover job does, reloads the cutoff; with expiry now 10,
        // the 12-day-old exam reads expired.
        activity.viewModel.countdown.postValue(true);
        await("row rebound", () -> activity.getString(R.string.days_left_expired)
                .equals(text(rows(list(activity)).get(0), R.id.text_exam_status)));
        // The reload also makes the activity start ExpiredExamsActivity; started() fails after 10
        // s if it does not.
        started(activity, ExpiredExamsActivity.class);
    }

    @Test
    public void rootedPhoneClearsTheModeAndAsksForItAgain() {
        PackageInfo rootApp = new PackageInfo();
        rootApp.packageName = "eu.chainfire.supersu";
        // Registers an installed package under this name before the launch.
        shadowOf(app().getPackageManager()).installPackage(rootApp);
        SavedExamsActivity activity = launch().get();
        await("usage mode asked", () -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // The usage-mode screen must be started with request code 6; other started screens are
            // consumed by the poll.
            return next != null && next.requestCode == 6
                    && next.intent.getComponent().getClassName().equals(UsageModeActivity.class.getName());
        });
        // The default is true, so passing shows that is_usageSelected was written as false, not
        // just removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_usageSelected", true));
    }

    @Test
    public void menuOpensSettingsAndAboutAndHidesTheRest() {
        SavedExamsActivity activity = launch().get();
        Menu menu = menu(activity);
        int visible = 0;
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) visible++;
        assertEquals(3, visible); // search, settings, about
        assertTrue(menu.findItem(R.id.action_settings).isVisible() && menu.findItem(R.id.action_about).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings is started with TRAINING_MODE set to true for this training-mode user.
        assertTrue(settings.getBooleanExtra("com.lanrarex.iexaminerpro.TRAINING_MODE", false));
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
