/*
 * Drives the saved-exams view model's jobs against a real Room database under Robolectric. Exams
 * are saved synchronously on the database executor, then a job is launched on the view model's
 * scope and its LiveData answer is awaited; each helper first clears the previous answer so await
 * sees the new one. The midnight test shifts the default time zone so the rollover falls inside
 * the wait window, and restores it afterwards.
 */
package app.exams;

import static app.exams.DataTestHelper.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanrarex.iexaminerpro.TestSupport;

import entity.ExamEntity;
import repository.PatientInfo;
import tasks.ExamTask;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved-exams screen's jobs, launched on its view model as SavedExamsActivity does. */
@RunWith(RobolectricTestRunner.class)
public class SavedExamsViewModelTest {
    /**
     * Milliseconds in a day.
     */
    private static final long DAY = 86400000L;
    private Application app;
    private SavedExamsViewModel viewModel;

    @Before
    public void setUp() {
        TestSupport.installKeyStore();
        app = RuntimeEnvironment.getApplication();
        viewModel = new SavedExamsViewModel();
        viewModel.repository = new PatientInfo(app);
    }

    /** ExistsBeforeDateJob at the 30-day cutoff; RecentExamCountJob(30): exams expiring within a week. */
    @Test
    public void expiredExistsAndRecentCountAnswerFromTheExamDates() throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -30);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Local midnight 30 days ago, the cutoff that ExistsBeforeDateJob compares exam dates
        // with.
        Date cutoff = cal.getTime();
        save(10, 2);
        // The 40-day-old exam has status 3, and both answers ignore it: nothing counts as existing
        // before the cutoff and nothing is counted.
        save(40, 3);
        assertEquals(false, existsBefore(cutoff));
        assertEquals(0, recentCount());

        // At 27 days old with a 30-day expiry, this exam expires in 3 days, inside the one-week
        // window, so the count becomes 1 while it is still after the cutoff.
        save(27, 2);
        assertEquals(false, existsBefore(cutoff));
        assertEquals(1, recentCount());
        // At 45 days with status 2, this exam lies before the cutoff, yet the count stays 1
        // because it has already expired.
        save(45, 2);
        assertEquals(true, existsBefore(cutoff));
        assertEquals(1, recentCount());
    }

    /** onResume's interval job at midnight: the time zone puts midnight 5 s away; polls every 6 s, not 60 s. */
    @Test
    public void midnightRolloverPosts() {
        TimeZone original = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // floorMod(now, DAY) is the time since UTC midnight, so this offset puts local time 5 s
        // before midnight. Example: at 10:00 UTC (36,000,000 ms) the offset is 86,400,000 - 5,000
        // - 36,000,000 = 50,395,000.
        long offset = Math.floorMod(DAY - 5000 - Math.floorMod(now, DAY), DAY);
        // An offset over half a day is folded back by one day, so 50,395,000 becomes -36,005,000
        // and local time reads 23:59:55.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "BeforeMidnight"));
        Job job = null;
        try {
            // A 6000 ms interval means the first check after start falls after midnight, well
            // within await's 10 s.
            job = DataTestHelper.launch(viewModel, (scope, c) -> TomorrowResetCoroutineKt.TomorrowResetCoroutine(
                    (CoroutineScope) scope, viewModel, 6000L, (Continuation) c));
            assertEquals(Boolean.TRUE, await(() -> viewModel.countdown.getValue()));
        } finally {
            // Cancelling stops the interval loop, and the finally restores the zone even when the
            // assertion fails, so later tests see the real clock.
            if (job != null) job.cancel((java.util.concurrent.CancellationException) null);
            TimeZone.setDefault(original);
        }
    }

    private void save(int daysAgo, int status) throws Exception {
        // daysAgo * DAY is computed as a long, so large day counts do not overflow int.
        Date created = new Date(System.currentTimeMillis() - daysAgo * DAY);
        ExamEntity exam = new ExamEntity("Pat " + daysAgo, "M" + daysAgo, null, created, created, "");
        exam.examStatus = status;
        // Runs ExamTask kind 0 on the database executor and waits, so the exam is stored before
        // any job reads.
        DataTestHelper.onExecutor(() -> {
            new ExamTask(viewModel.repository, 0, exam).run();
            return null;
        });
    }

    private Object existsBefore(Date cutoff) {
        // Resetting mutableExams lets await wait for this job's answer in allExamEntities rather
        // than the one before.
        viewModel.mutableExams.setValue(null);
        DataTestHelper.launch(viewModel, new ExistsBeforeDateJob(viewModel, cutoff, null));
        return await(() -> viewModel.allExamEntities.getValue());
    }

    private Object recentCount() {
        viewModel.mutableEvents.setValue(null);
        DataTestHelper.launch(viewModel, new RecentExamCountJob(viewModel, 30, null));
        return await(() -> viewModel.deleteEvent.getValue());
    }
}
