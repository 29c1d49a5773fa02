/*
 * Static steps shared by the saved-exams tests through static import. trainingUser writes the gate
 * preferences and the password store's state, so launching the list needs no login screen.
 * storeExam and status reach the exam table through PatientInfo's dao, always on the database
 * executor via ScreensTestHelper.onDb. await advances the main looper in 20 ms steps until a
 * condition holds. started, rows and awaitNames build on await to wait for a started screen or for
 * the list's name lines, because the list fills in asynchronously.
 */
package com.lanrarex.iexaminerpro.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrarex.iexaminerpro.R;

import entity.ExamEntity;
import repository.PatientInfo;
import security.PasswordStore;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Steps of the saved-exams tests: a returning user, exams stored through the repository, the rows shown. */
final class ListTestHelper {
    private ListTestHelper() {
    }

    /**
     * Returns the same instance as ScreensTestHelper.app(): both read Robolectric's application
     * for the running test.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A returning training-mode user (gates passed, password "abcd" stored, logged in); expiry in days. */
    static void trainingUser(String expiration) throws Exception {
        // commit() rather than apply(), so these values are written before the activity under test
        // is built and reads them.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("version_number", 39)
                .putBoolean("is_usageSelected", true).putBoolean("terms_conditions", true)
                .putBoolean("training_mode", true).putString("expiration", expiration).commit();
        // Sets the singleton's preferences and authenticated flag directly; calling this again
        // after an activity is destroyed logs the user in again.
        PasswordStore store = PasswordStore.getInstance(app());
        store.preferences.edit().putString("password", "abcd").commit();
        store.authenticated = true;
    }

    /**
     * Today shifted back by daysAgo calendar days, at 12:00:00 local time, so an exam stored with
     * noon(3) is a whole three days old.
     */
    static Date noon(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    /** Stores an open exam created at noon `daysAgo` days back, through the app's repository. */
    static long storeExam(String name, String mrn, int daysAgo) {
        // The created and updated dates are both noon(daysAgo); the third argument is null and the
        // last is empty.
        ExamEntity exam = new ExamEntity(name, mrn, null, noon(daysAgo), noon(daysAgo), "");
        PatientInfo repository = new PatientInfo(app());
        // insertExam runs on the database executor, and the id it returns is handed back for
        // status() or for building the exam's folder path.
        return ScreensTestHelper.onDb(() -> repository.dao.insertExam(exam));
    }

    static void touch(File file) {
        try {
            // The non-short-circuit | makes createNewFile run even when mkdirs has created the
            // folders; the assertion fails only if neither call created anything.
            assertTrue(file.getParentFile().mkdirs() | file.createNewFile());
        } catch (IOException e) {
            // I/O failures become assertion failures, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    static int status(long id) {
        // Reads the stored examStatus through a fresh PatientInfo; tests compare it with the
        // values they expect after a swipe and after an undo.
        return ScreensTestHelper.onDb(() -> new PatientInfo(app()).dao.getExamRecord(id).entity.examStatus);
    }

    /** Polls (running the main looper and its frames) until the condition holds, for at most 10 s. */
    static void await(String what, BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time; each failed check idles the main looper for 20
        // ms of its clock, so posted and delayed work gets to run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits until the activity starts a screen of the given class; returns its intent. */
    static Intent started(Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        await(type.getSimpleName() + " started", () -> {
            // Drains every activity started so far and keeps the last match; starts of other
            // classes are consumed here and are gone for later checks.
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The row of each adapter position; null where none is laid out (yet). */
    static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        // One entry per adapter item, so the list's size equals the item count even when some rows
        // are not laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            rows.add(holder == null ? null : holder.itemView);
        }
        return rows;
    }

    static String text(View row, int id) {
        // Null for a missing row, so a list that is not yet laid out compares unequal to the
        // expected names and await keeps polling.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows exactly these name lines. */
    static void awaitNames(RecyclerView list, List<String> expected) {
        List<String> names = new ArrayList<>();
        try {
            await("rows", () -> {
                // Rebuilt on every poll; after a timeout it holds the last names seen, for the
                // message below.
                names.clear();
                for (View row : rows(list)) names.add(text(row, R.id.text_exam_name));
                return names.equals(expected);
            });
        } catch (AssertionError e) {
            // Replaces await's timeout message with the expected names and the last names shown.
            throw new AssertionError("rows " + expected + ", shown " + names);
        }
    }
}
