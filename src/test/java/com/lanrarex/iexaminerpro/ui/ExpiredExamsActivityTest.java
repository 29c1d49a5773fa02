/*
 * Follows the launcher into the expired-exams screen and through its list. setUp installs the test
 * key store and a training user. The test then stores four exams, logs in through LoginActivity
 * and hands the login result back to SavedExamsActivity, which on resume starts
 * ExpiredExamsActivity with the expired flag. After that it checks the info dialog, a list of
 * three of the exams, search narrowing and back closing the search, swipe to expire one row,
 * opening a row read-only, and the leave dialog that expires every remaining row while the fourth
 * exam keeps its status.
 */
package com.lanrarex.iexaminerpro.ui;

import static com.lanrarex.iexaminerpro.ui.ListTestHelper.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.TestSupport;

import security.PasswordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The expired-exams screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredExamsActivityTest {
    /**
     * SavedExamsActivity sets this flag when starting the expired screen, and the expired screen
     * sets it again on each exam it opens.
     */
    static final String EXPIRED = "com.lanrarex.iexaminerpro.EXAM_EXPIRED";

    @Before
    public void setUp() throws Exception {
        TestSupport.installKeyStore();
        trainingUser("10");
    }

    /**
     * Reads the standard message view, so dialogs can be told apart by their text.
     */
    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launcherOpensExpiredExamsAfterLoginAndLeavingExpiresTheRest() throws Exception {
        long old = storeExam("Old", "1", 20);
        long oldest = storeExam("Oldest", "3", 30);
        long older = storeExam("Older", "2", 25);
        // Only this exam stays out of the expired list, and at the end it is the one still at
        // status 2.
        long open = storeExam("Open", "4", 1);
        PasswordStore.getInstance(app()).authenticated = false; // a new start: the list asks for the password
        ActivityController<SavedExamsActivity> list = Robolectric.buildActivity(SavedExamsActivity.class).setup();
        // The list, started without authentication, starts login for a result; the same intent is
        // later used to deliver that result.
        ShadowActivity.IntentForResult ask = shadowOf(list.get()).getNextStartedActivityForResult();
        // Paused and stopped while login is in front, and restarted before the result arrives, as
        // in a real switch between activities.
        list.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask.intent).setup().get();
        EditText password = login.findViewById(R.id.input_password);
        shadowOf(login).setCurrentFocus(password);
        password.setText("abcd");
        login.findViewById(R.id.button_submit).performClick();
        list.restart();
        shadowOf(list.get()).receiveResult(ask.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The resume after the login result is what starts the expired-exams screen.
        list.resume();
        Intent intent = started(list.get(), ExpiredExamsActivity.class);
        assertTrue(intent.getBooleanExtra(EXPIRED, false));
        list.pause().stop();

        ExpiredExamsActivity activity = Robolectric.buildActivity(ExpiredExamsActivity.class, intent).setup().get();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first dialog carries the explanation text; it is kept to check later that back
        // during search shows no new dialog.
        assertEquals(activity.getString(R.string.expired_exams_message), message(info));
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView rows = activity.findViewById(R.id.exam_list);
        // The rows come out ordered 1, 2, 3, not in the order the exams were stored.
        awaitNames(rows, asList("Old (1)", "Older (2)", "Oldest (3)"));
        // The status text is hidden on every row of this screen.
        for (View row : rows(rows)) assertEquals(View.GONE, row.findViewById(R.id.text_exam_status).getVisibility());

        // Search; while it is open, back only closes it.
        await("search", () -> activity.searchView != null);
        // searchView is filled in after setup, hence the await just above.
        activity.searchView.setIconified(false);
        // "olde" matches Older and Oldest but not Old.
        activity.searchView.setQuery("olde", false);
        awaitNames(rows, asList("Older (2)", "Oldest (3)"));
        activity.onBackPressed();
        awaitNames(rows, asList("Old (1)", "Older (2)", "Oldest (3)"));
        assertEquals(info, ShadowDialog.getLatestDialog());
        // "3" matches by the number in parentheses, leaving only Oldest.
        activity.searchView.setQuery("3", false);
        awaitNames(rows, asList("Oldest (3)"));
        // Swiping left on the only filtered row expires that exam alone; Older keeps status 2.
        activity.swipeCallback.onSwiped(rows.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        await("Oldest expired", () -> status(oldest) == 3);
        assertEquals(2, status(older));
        activity.searchView.setQuery("", false);
        // Once the query is cleared, the expired exam is gone from the list.
        awaitNames(rows, asList("Old (1)", "Older (2)"));

        // A row opens its exam read-only.
        rows(rows).get(1).performClick();
        // A row click starts the exam by id rather than for a result.
        Intent exam = shadowOf(activity).getNextStartedActivity();
        assertEquals(older, exam.getLongExtra("com.lanrarex.iexaminerpro.EXAM_ID", -1));
        assertTrue(exam.getBooleanExtra(EXPIRED, false));
        UpdateExamActivity editor = Robolectric.buildActivity(UpdateExamActivity.class, exam).setup().get();
        // An input type of 0 (TYPE_NULL) means the name field does not accept typing.
        assertEquals(0, editor.patientNameInput.getInputType());

        // Back with rows left asks; Cancel stays. Up asks again; OK expires them all and closes.
        activity.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(info, leave);
        assertEquals(activity.getString(R.string.expired_exams_message_edit), message(leave));
        // Cancel closes the dialog and keeps the screen and its rows.
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await("asked", () -> !leave.isShowing());
        assertFalse(activity.isFinishing());
        // Up asks with a new dialog, just as back does.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AlertDialog up = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(leave, up);
        up.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("closed", activity::isFinishing);
        // OK expires the two rows still listed.
        await("all expired", () -> status(old) == 3 && status(older) == 3);
        assertEquals(2, status(open));
    }
}
