/*
 * Static steps for the gate and login tests, used through static import. launch builds the list,
 * and open takes the screen the current activity started for result, stops the current activity
 * and builds the new screen from that same intent. handBack later delivers the finished screen's
 * result through that intent and resumes the caller, so each open needs a matching handBack in
 * that order. Database steps run on ExamRoomDatabase's executor through onDb and block until they
 * are done.
 */
package com.lanrarex.iexaminerpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.lanrarex.iexaminerpro.db.ExamRoomDatabase;

import entity.ExamEntity;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The gate screens' test steps: the launcher, a started screen, its result handed back. */
final class ScreensTestHelper {
    static Application app() { return RuntimeEnvironment.getApplication(); }

    /** The default preferences the launcher's gate chain reads. */
    static SharedPreferences prefs() {
        // The file name that PreferenceManager's default preferences use, so this is the same
        // store the activities read.
        return app().getSharedPreferences(app().getPackageName() + "_preferences", 0);
    }

    /** A returning user's gate state: mode chosen and terms accepted. */
    static void returningUser(boolean training) {
        // A synchronous commit, so the state is written before any activity is built.
        prefs().edit().putBoolean("is_usageSelected", true).putBoolean("training_mode", training)
                .putBoolean("terms_conditions", true).putInt("version_number", 39).commit();
    }

    static ActivityController<SavedExamsActivity> launch() { return Robolectric.buildActivity(SavedExamsActivity.class).setup(); }

    /** Builds the screen `from` started for result, from that intent; `from` stops behind it. */
    static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> from, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(from.get()).getNextStartedActivityForResult();
        assertNotNull("no screen started for result", next);
        // Fails if the next screen started for result is of another class; only one entry is taken
        // from the started list.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // The caller stops before the new screen is set up, as when Android shows a new activity
        // over it.
        from.pause().stop();
        // The new screen keeps the started intent, which handBack later uses to find the request
        // code.
        return Robolectric.buildActivity(type, next.intent).setup();
    }

    /** Hands the finished screen's result back to `to`, which restarts and resumes, as Android does. */
    static void handBack(ActivityController<? extends Activity> to, Activity finished) {
        // Only a screen that has called finish() has a result to hand back.
        assertTrue(finished.isFinishing());
        ShadowActivity child = shadowOf(finished);
        to.restart();
        // receiveResult finds the request code by this intent among those that `to` started for
        // result, then delivers it to onActivityResult.
        shadowOf(to.get()).receiveResult(finished.getIntent(), child.getResultCode(), child.getResultIntent());
        to.resume();
        // Runs the work posted while the result was handled.
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Polls, idling the main looper, for at most 10 s. */
    static void await(String what, BooleanSupplier condition) {
        // 10 s of wall-clock time; each miss advances the main looper by 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs on the database's own executor, as the app's data work does. */
    static <T> T onDb(Callable<T> work) {
        try {
            // Blocks the test thread until the executor has run the work; any exception, including
            // one thrown by the work, becomes an AssertionError.
            return ExamRoomDatabase.executor.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void insertExam(String name) {
        // An exam with MRN "1", its first date at the epoch and the other two at the present time.
        onDb(() -> ExamRoomDatabase.getDatabase(app()).examDao()
                .insertExam(new ExamEntity(name, "1", new Date(0), new Date(), new Date(), "Hx")));
    }

    static int examCount() {
        return onDb(() -> {
            // Counts rows with raw SQL through the open helper; try-with-resources closes the
            // cursor.
            try (Cursor c = ExamRoomDatabase.getDatabase(app()).getOpenHelper().getReadableDatabase()
                    .query("SELECT COUNT(*) FROM exams")) {
                c.moveToFirst();
                return c.getInt(0);
            }
        });
    }
}
