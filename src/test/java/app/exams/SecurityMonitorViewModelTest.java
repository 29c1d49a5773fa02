/*
 * Runs the root and tamper monitor on a freshly saved exam with one image file on disk, once with
 * a root manager package installed and once without. The monitor reports through events: TRUE
 * means it flagged the phone and wiped exam rows and image files, FALSE leaves everything in
 * place. tearDown cancels the view model's scope so the monitoring loop does not outlive the test.
 */
package app.exams;

import static app.exams.DataTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import androidx.lifecycle.ViewModelKt;

import com.lanrarex.iexaminerpro.TestSupport;

import app.exam.files.ExamFileHelper;
import entity.ExamEntity;
import tasks.ExamTask;

import java.io.File;
import java.util.Date;

import kotlinx.coroutines.CoroutineScopeKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The root and tamper check (RootDetectionLoop through startMonitoring, as SavedExamsActivity
 * starts it) on a phone with a root manager installed and on a clean phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityMonitorViewModelTest {
    private Application app;
    private SecurityMonitorViewModel monitor;
    private File image;

    @Before
    public void setUp() throws Exception {
        TestSupport.installKeyStore();
        app = RuntimeEnvironment.getApplication();
        monitor = new SecurityMonitorViewModel(app);
        ExamEntity exam = new ExamEntity("Kim", "9", null, new Date(), new Date(), "");
        // The exam is stored synchronously before monitoring starts, so the wipe has a row to
        // delete.
        DataTestHelper.onExecutor(() -> {
            new ExamTask(monitor.repository, 0, exam).run();
            return null;
        });
        // Id 1 is assumed for the first exam saved in the fresh database.
        image = new File(ExamFileHelper.getExamImagesPath(app, 1), "R1.jpg");
        // Fails the setup if the file already existed, so its later absence can only come from the
        // wipe.
        assertTrue(image.createNewFile());
    }

    @After
    public void tearDown() {
        CoroutineScopeKt.cancel(ViewModelKt.getViewModelScope(monitor), null);
    }

    @Test
    public void rootManagerAppIsFlaggedAndExamsAreWiped() throws Exception {
        PackageInfo rootApp = new PackageInfo();
        rootApp.packageName = "eu.chainfire.supersu";
        // Robolectric's package manager now reports this package as installed, which the monitor
        // looks for.
        shadowOf(app.getPackageManager()).installPackage(rootApp);

        monitor.startMonitoring();

        assertEquals(Boolean.TRUE, await(() -> monitor.events.getValue()));
        // await needs a non-null value to stop, so it returns true only after the image is gone.
        await(() -> image.exists() ? null : true);
        // The raw count runs on the database executor, the thread the app's own queries use.
        assertEquals(0, (int) DataTestHelper.onExecutor(() -> monitor.repository.dao.database
                .query("SELECT * FROM exams", null).getCount()));
        // After the wipe the folder for a new exam's images still exists.
        assertTrue(new File(app.getFilesDir(), "exams/new_exam/images").isDirectory());
    }

    @Test
    public void cleanPhoneIsLeftAlone() throws Exception {
        monitor.startMonitoring();

        assertEquals(Boolean.FALSE, await(() -> monitor.events.getValue()));
        assertTrue(image.exists());
        assertNotNull(DataTestHelper.onExecutor(() -> monitor.repository.dao.getExamRecord(1)));
    }
}
