/*
 * Saves exams through the view models and their tasks, then reads them back as the screens do,
 * checking both stored fields and the live list. Each write runs on a background thread or the
 * database executor, and every check waits through DataTestHelper.await. The live-list test
 * observes allExams forever and looks only at the newest emission, so each step waits for the list
 * that follows its write.
 */
package app.exams;

import static app.exams.DataTestHelper.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanrarex.iexaminerpro.TestSupport;
import com.lanrarex.iexaminerpro.db.ExamRoomDatabase;

import app.tasks.ClearDatabaseTask;
import entity.ExamEntity;
import entity.ExamImage;
import relations.ExamRecord;
import repository.PatientInfo;
import tasks.ExamFilesTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Room database, DAO, repository and write tasks, driven through the view models. */
@RunWith(RobolectricTestRunner.class)
public class ExamStorageTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.installKeyStore();
        app = RuntimeEnvironment.getApplication();
    }

    /** The editor's save of a new exam (ExamListViewModel.insert), read back by LoadExamCoroutine. */
    @Test
    public void examWithRightAndLeftImagesIsSavedAndReadBack() {
        // ExamListViewModel takes the Application directly and builds its own repository.
        ExamListViewModel lists = new ExamListViewModel(app);
        ExamEntity exam = new ExamEntity();
        exam.patientInfo.name = "Ada Smith";
        exam.patientInfo.mrn = "MRN-7";
        exam.patientInfo.dob = new Date(315532800000L);
        exam.history = "blurred vision";
        Date captured = new Date(1700000000000L);
        // Two images for one exam, sides 1 and 2 with rotations 90 and 0, all sharing one capture
        // time.
        lists.insert(exam, new ArrayList<>(Arrays.asList(
                new ExamImage("R1.jpg", 1, 90, captured), new ExamImage("L1.jpg", 2, 0, captured))));
        // Once the insert finishes, examsLiveData carries the new row id, which the load below
        // needs.
        long id = await(() -> (Long) lists.examsLiveData.getValue());

        ExamViewModel editor = new ExamViewModel();
        editor.repository = new PatientInfo(app);
        DataTestHelper.launch(editor, new LoadExamCoroutine(editor, id, null));
        // LoadExamCoroutine posts the whole ExamRecord to rightImages, so this waits for that
        // value.
        ExamRecord record = await(() -> (ExamRecord) editor.rightImages.getValue());

        ExamEntity saved = record.entity;
        // All fields go into one string so a failure shows every field at once; status 2 is
        // expected though the test never sets it.
        assertEquals(id + " Ada Smith MRN-7 315532800000 blurred vision 2", saved.id + " " + saved.patientInfo.name + " "
                + saved.patientInfo.mrn + " " + saved.patientInfo.dob.getTime() + " " + saved.history + " " + saved.examStatus);
        List<String> images = new ArrayList<>();
        for (ExamImage image : record.images) {
            images.add(image.examId + " " + image.fileName + " " + image.side + " " + image.rotation + " "
                    + image.dateCaptured.getTime() + " " + image.status);
        }
        // Image rows come back in insert order, each tied to the new exam id and again with status
        // 2.
        assertEquals(Arrays.asList(id + " R1.jpg 1 90 1700000000000 2", id + " L1.jpg 2 0 1700000000000 2"), images);
    }

    /**
     * The main screen's list (allExams) after an insert, the editor's update (ExamFilesTask kind 1),
     * the swipe's expiry (status 3 through insertExam) and SavedExamsActivity's ClearDatabaseTask.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void liveListFollowsInsertUpdateExpireAndDeleteAll() {
        ExamListViewModel lists = new ExamListViewModel(app);
        List<List<ExamEntity>> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner; every emission is kept, and awaitLast reads
        // only the newest.
        lists.allExams.observeForever(value -> seen.add((List<ExamEntity>) value));

        lists.insert(new ExamEntity("Ann", "1", null, new Date(), new Date(), ""), new ArrayList<>());
        ExamEntity shown = awaitLast(seen, "Ann");

        // The entity taken from the list is edited in place and written back as an update (task
        // kind 1), so its id is kept.
        shown.patientInfo.name = "Ann Lee";
        ExamRoomDatabase.executor.execute(new ExamFilesTask(lists.repository, shown, new ArrayList<>(), 1));
        awaitLast(seen, "Ann Lee");

        // Status 3 through insertExam removes the exam from allExams, so an empty list is
        // expected.
        shown.examStatus = 3;
        lists.insertExam(shown);
        awaitLast(seen, null);

        lists.insert(new ExamEntity("Bob", "2", null, new Date(), new Date(), ""), new ArrayList<>());
        awaitLast(seen, "Bob");
        // ClearDatabaseTask with 0 deletes everything, so the list goes empty again.
        ExamRoomDatabase.executor.execute(new ClearDatabaseTask(0, lists.repository));
        awaitLast(seen, null);
    }

    /** Waits until the last list shown holds just the named exam (or is empty for null). */
    private static ExamEntity awaitLast(List<List<ExamEntity>> seen, String name) {
        return await(() -> {
            List<ExamEntity> last = seen.isEmpty() ? null : seen.get(seen.size() - 1);
            if (last == null) return null;
            // An empty list returns a throwaway entity because await treats null as not ready.
            if (name == null) return last.isEmpty() ? new ExamEntity() : null;
            // Exactly one entry is required, so a stale list still holding an older exam does not
            // match.
            return last.size() == 1 && name.equals(last.get(0).patientInfo.name) ? last.get(0) : null;
        });
    }
}
