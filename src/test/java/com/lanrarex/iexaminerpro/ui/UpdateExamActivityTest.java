/*
 * Robolectric tests that drive UpdateExamActivity with the intents SavedExamsActivity actually
 * starts: a list is built, a button or row is clicked, and the editor is built from the recorded
 * intent. Fixtures go straight into the database through PatientInfo's dao wrapped in
 * ScreensTestHelper.onDb, and JPEG files are written where the editor looks for them. Results from
 * capture, the viewer and the history editor are fed back with receiveResult. Asynchronous loads
 * and saves are waited on with await, which advances the main looper. The PDF shadow keeps the
 * last page canvas in a static field that the print test reads after writing.
 */
package com.lanrarex.iexaminerpro.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.*;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.TestSupport;

import entity.ExamEntity;
import entity.ExamImage;
import relations.ExamRecord;
import repository.PatientInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The exam editor as the saved-exams list opens it (add button, row tap, clinical start). */
@RunWith(RobolectricTestRunner.class)
public class UpdateExamActivityTest {

    /**
     * Prefix of every intent extra key the editor reads or writes, e.g. X + "EXAM_ID".
     */
    static final String X = "com.lanrarex.iexaminerpro.";

    @Before
    public void setUp() {
        // Runs first in every test, before the preferences are written or any activity is built.
        TestSupport.installKeyStore();
        // A returning user in training mode (the login the list asks for is not needed here).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("version_number", 39).putBoolean("is_usageSelected", true)
                .putBoolean("terms_conditions", true).putBoolean("training_mode", true).commit();
    }

    /**
     * App-private files directory, the root of the exams/<id>/images and exams/shared trees used
     * below.
     */
    static File files() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * Polls the condition and advances the main looper 20 ms of virtual time after each miss, so
     * posted callbacks can deliver background results. The 15 s limit is wall-clock time, so a
     * condition that never holds fails the test rather than hanging it.
     */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Reads the exam and its images fresh on each call, so a value checked inside await reflects
     * the latest stored state.
     */
    static ExamRecord record(long id) {
        return ScreensTestHelper.onDb(() -> new PatientInfo(RuntimeEnvironment.getApplication()).dao.getExamRecord(id));
    }

    /** Writes a JPEG under exams/<dir>/images, as capture does. */
    static void writeImage(Object dir, String name) throws Exception {
        // dir is an exam id for stored exams, or "new_exam" for images taken before a new exam has
        // an id.
        File file = new File(files(), "exams/" + dir + "/images/" + name);
        file.getParentFile().mkdirs();
        // A 64x48 all-black image; the share test checks its copy for width 64.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** Stores an exam with `right` right and `left` left images (files written); returns its id. */
    static long storeExam(int right, int left) throws Exception {
        // GregorianCalendar months start at zero, so 2 is March and the editor shows "Mar 5,
        // 1820".
        ExamEntity exam = new ExamEntity("Ada Lovelace", "MRN-1815", new GregorianCalendar(1820, 2, 5).getTime(), new Date(), new Date(), "Dry eyes");
        PatientInfo repository = new PatientInfo(RuntimeEnvironment.getApplication());
        long id = ScreensTestHelper.onDb(() -> repository.dao.insertExam(exam));
        List<ExamImage> images = new ArrayList<>();
        for (int i = 0; i < right + left; i++) {
            // The first `right` images get side 1 and the rest side 2, e.g. storeExam(2, 1) gives
            // img0 and img1 on the right and img2 on the left. All share the capture time
            // 1741000000000L that the print test formats.
            images.add(new ExamImage("img" + i + ".jpg", i < right ? 1 : 2, 90, new Date(1741000000000L)));
            // examId is only known once insertExam has returned.
            images.get(i).examId = id;
            writeImage(id, "img" + i + ".jpg");
        }
        // insertImages gives nothing back, so the lambda returns null to fit onDb's
        // value-returning shape.
        ScreensTestHelper.onDb(() -> {
            repository.dao.insertImages(images);
            return null;
        });
        return id;
    }

    /**
     * Builds the saved-exams list and drains every intent it started during setup. Each drain call
     * pops one recorded intent, so the loops end when none are left. Afterwards getNext* sees only
     * what a test triggers.
     */
    static SavedExamsActivity list() {
        SavedExamsActivity list = Robolectric.buildActivity(SavedExamsActivity.class).setup().get();
        while (shadowOf(list).getNextStartedActivityForResult() != null) {
        }
        while (shadowOf(list).getNextStartedActivity() != null) {
        }
        return list;
    }

    /** The editor the add button opens (request 2). */
    static UpdateExamActivity newExam() {
        SavedExamsActivity list = list();
        list.findViewById(R.id.btn_add_exam).performClick();
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        // Request code 2 is how the list marks the add-exam editor.
        assertEquals(2, add.requestCode);
        UpdateExamActivity editor = Robolectric.buildActivity(UpdateExamActivity.class, add.intent).setup().get();
        // Lets work the editor posted during setup run before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The editor a tap on the list's first row opens (request 3), once its exam is loaded. */
    static UpdateExamActivity openRow() {
        SavedExamsActivity list = list();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Rows appear only after the list's exams load off the main thread.
        await("row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        // Request code 3 is how the list marks the editor opened from a row.
        assertEquals(3, open.requestCode);
        UpdateExamActivity editor = Robolectric.buildActivity(UpdateExamActivity.class, open.intent).setup().get();
        // examRecord is filled in asynchronously after setup.
        await("exam loaded", () -> editor.examRecord != null);
        // Discards intents the editor started while loading, so tap() gets only the intent its
        // click causes.
        while (shadowOf(editor).getNextStartedActivity() != null) {
        }
        return editor;
    }

    /**
     * Side 1 is the right eye, any other value the left. Slot is 1-based. Returns null when the
     * tap opens a dialog instead of an activity.
     */
    static IntentForResult tap(UpdateExamActivity editor, int side, int slot) {
        (side == 1 ? editor.rightImageButtons : editor.leftImageButtons).get(slot - 1).performClick();
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** Result of capture (or frame selection) for one side. */
    static Intent captured(int side, ExamImage... images) {
        // IMAGE_TAG is "R" for side 1 and "L" otherwise, matching the tags the viewer results
        // below use.
        return new Intent().putExtra(X + "IMAGE_TAG", side == 1 ? "R" : "L")
                .putParcelableArrayListExtra(X + "IMAGES_NEWLY_CAPTURED", new ArrayList<>(Arrays.asList(images)));
    }

    /**
     * Slot 5 of a side without a video starts CaptureImagesActivity under request 3. The captured
     * result is then delivered straight back as RESULT_OK.
     */
    static void capture(UpdateExamActivity editor, int side, ExamImage image) {
        IntentForResult start = tap(editor, side, 5);
        assertEquals(CaptureImagesActivity.class.getName(), start.intent.getComponent().getClassName());
        assertEquals(3, start.requestCode);
        shadowOf(editor).receiveResult(start.intent, Activity.RESULT_OK, captured(side, image));
    }

    /**
     * updateDate takes a zero-based month, so 2 sets March 5, 1980.
     */
    static void pickDob(UpdateExamActivity editor) {
        editor.dobInput.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1980, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A filled slot shows its image as a BitmapDrawable background and has its placeholder text
     * cleared. Both must hold.
     */
    static boolean thumb(List<Button> slots, int slot) {
        return slots.get(slot - 1).getBackground() instanceof BitmapDrawable && slots.get(slot - 1).getText().length() == 0;
    }

    /**
     * Runs onCreateOptionsMenu on a fresh RoboMenu and returns the visible ids in menu order,
     * which the clinical test compares exactly.
     */
    static List<Integer> visibleMenu(UpdateExamActivity editor) {
        Menu menu = new RoboMenu(editor);
        editor.onCreateOptionsMenu(menu);
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) visible.add(menu.getItem(i).getItemId());
        }
        return visible;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * A negative item clicks no list row, for confirm-only dialogs. The positive button is always
     * clicked and the looper idled so its action runs.
     */
    static void choose(int item) {
        if (item >= 0) dialog().getListView().performItemClick(null, item, item);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newExamTakesItsFieldsAndImagesAndSaveReturnsTheNewId() throws Exception {
        UpdateExamActivity editor = newExam();
        // Both fields show the required hint while both are empty, and save stays off.
        String required = editor.getString(R.string.hint_required);
        assertEquals(required, editor.patientNameInput.getHint().toString());
        assertEquals(required, editor.mrnInput.getHint().toString());
        assertFalse(editor.saveButton.isEnabled());

        editor.patientNameInput.setText("Ada Lovelace");
        // A name alone clears both hints and enables save, so either field satisfies the
        // requirement.
        assertEquals("", editor.patientNameInput.getHint().toString());
        assertEquals("", editor.mrnInput.getHint().toString());
        assertTrue(editor.saveButton.isEnabled());
        pickDob(editor);
        assertEquals("Mar 5, 1980", editor.dobInput.getText().toString());
        editor.mrnInput.setText("MRN-1815");
        // Images for an exam without an id are looked up under exams/new_exam.
        writeImage("new_exam", "100.jpg");
        capture(editor, 1, new ExamImage("100.jpg", 1, 90, new Date()));
        assertTrue(thumb(editor.rightImageButtons, 1));

        editor.saveButton.performClick();
        // Saving a new exam finishes only after the insert returns an id, hence the wait.
        await("saved", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ExamRecord record = record(shadowOf(editor).getResultIntent().getLongExtra(X + "EXAM_ID", -1));
        assertEquals("Ada Lovelace", record.entity.patientInfo.name);
        assertEquals("MRN-1815", record.entity.patientInfo.mrn);
        assertEquals("Mar 5, 1980", new java.text.SimpleDateFormat("MMM d, yyyy").format(record.entity.patientInfo.dob));
        // Checks the image's file name, side and rotation together, e.g. "100.jpg:1:90".
        assertEquals("100.jpg:1:90", record.images.get(0).fileName + ":" + record.images.get(0).side + ":" + record.images.get(0).rotation);
    }

    @Test
    public void saveStaysDisabledWithoutANameOrMrn() throws Exception {
        UpdateExamActivity editor = newExam();
        pickDob(editor);
        writeImage("new_exam", "100.jpg");
        capture(editor, 2, new ExamImage("100.jpg", 2, 0, new Date()));
        // A date of birth and an image count as unsaved changes, yet save stays off without a name
        // or MRN.
        assertTrue(editor.hasUnsavedChanges());
        assertFalse(editor.saveButton.isEnabled());

        // An MRN alone enables save, and clearing it disables save again.
        editor.mrnInput.setText("7");
        assertTrue(editor.saveButton.isEnabled());
        editor.mrnInput.setText("");
        assertFalse(editor.saveButton.isEnabled());
        assertEquals(editor.getString(R.string.hint_required), editor.patientNameInput.getHint().toString());
        // Back with unsaved changes asks first. The positive button discards, and the result is
        // RESULT_CANCELED.
        editor.onBackPressed();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void existingExamLoadsAndSavesItsEditsAndImages() throws Exception {
        // Right slots hold img0 and img1, and left slot 1 holds img2.
        long id = storeExam(2, 1);
        UpdateExamActivity editor = openRow();
        assertEquals("Ada Lovelace", editor.patientNameInput.getText().toString());
        assertEquals("Mar 5, 1820", editor.dobInput.getText().toString());
        assertEquals("MRN-1815", editor.mrnInput.getText().toString());
        assertEquals("Dry eyes", editor.hxInput.getText().toString());
        assertTrue(thumb(editor.rightImageButtons, 2));
        assertFalse(thumb(editor.rightImageButtons, 3));
        assertTrue(thumb(editor.leftImageButtons, 1));
        // A loaded exam starts with nothing to save.
        assertFalse(editor.saveButton.isEnabled());

        pickDob(editor);
        assertTrue(editor.saveButton.isEnabled());
        editor.patientNameInput.setText("Ada King");
        editor.onBackPressed();
        assertTrue(dialog().isShowing());
        // The negative button keeps the editor open. The exit button asks the same question, and
        // the dialog alone does not finish the activity.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        editor.exitButton.performClick();
        assertTrue(dialog().isShowing());
        assertFalse(editor.isFinishing());

        // The viewer deletes right image 1; capture adds a left image.
        IntentForResult viewer = tap(editor, 1, 1);
        // The viewer reports the deletion of right slot 1 (img0).
        shadowOf(editor).receiveResult(viewer.intent, Activity.RESULT_OK, new Intent().putExtra(X + "IMAGE_DELETED", true)
                .putExtra(X + "IMAGE_TAG", "R").putExtra(X + "IMAGE_NUM", 1));
        writeImage(id, "new.jpg");
        ExamImage added = new ExamImage("new.jpg", 2, 180, new Date());
        added.examId = id;
        // The exam id is set because this image belongs to a stored exam.
        capture(editor, 2, added);

        editor.saveButton.performClick();
        // An existing exam finishes at once, unlike a new one. The deleted file is already gone at
        // that point.
        assertTrue(editor.isFinishing());
        assertEquals(id, shadowOf(editor).getResultIntent().getLongExtra(X + "EXAM_ID", -1));
        assertFalse(new File(files(), "exams/" + id + "/images/img0.jpg").exists());
        // The database rows are written afterwards, so name and image count are polled.
        await("stored", () -> record(id).images.size() == 3 && "Ada King".equals(record(id).entity.patientInfo.name));
        List<String> names = new ArrayList<>();
        for (ExamImage image : record(id).images) names.add(image.fileName + ":" + image.side);
        // img0 is gone, and the captured image follows the stored ones in order.
        assertEquals(Arrays.asList("img1.jpg:1", "img2.jpg:2", "new.jpg:2"), names);
    }

    @Test
    public void expiredExamOpensReadOnly() throws Exception {
        long id = storeExam(1, 0);
        // As ExpiredExamsActivity opens a row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateExamActivity.class)
                .putExtra(X + "EXAM_ID", id).putExtra(X + "EXAM_EXPIRED", true);
        // EXAM_EXPIRED opens the exam read-only.
        UpdateExamActivity editor = Robolectric.buildActivity(UpdateExamActivity.class, intent).setup().get();
        await("exam loaded", () -> editor.patientNameInput.getText().length() > 0);
        assertEquals(InputType.TYPE_NULL, editor.patientNameInput.getInputType());
        // performClick returns false when no click listener is set, so the date field no longer
        // opens its picker.
        assertFalse(editor.dobInput.performClick());
        assertEquals(View.GONE, editor.saveButton.getVisibility());
        assertEquals(View.VISIBLE, editor.exitButton.getVisibility());
        assertTrue(thumb(editor.rightImageButtons, 1));
        // The empty right slot 2 is disabled, so nothing can be added.
        assertFalse(editor.rightImageButtons.get(1).isEnabled());
        assertTrue(visibleMenu(editor).contains(R.id.item_discard_exam));
    }

    @Test
    public void clinicalModeShowsOnlyItsButtonAndMenu() {
        // With training mode off, the list starts the editor at once with CLINICAL_MODE set,
        // instead of for a result.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("training_mode", false).commit();
        SavedExamsActivity list = Robolectric.buildActivity(SavedExamsActivity.class).setup().get();
        Intent start = shadowOf(list).getNextStartedActivity();
        assertTrue(start.getBooleanExtra(X + "CLINICAL_MODE", false));
        UpdateExamActivity editor = Robolectric.buildActivity(UpdateExamActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, editor.clinicalButton.getVisibility());
        assertEquals(View.GONE, editor.saveButton.getVisibility());
        assertEquals(View.GONE, editor.exitButton.getVisibility());
        // Only these three items are visible, in this order.
        assertEquals(Arrays.asList(R.id.item_delete_exam, R.id.action_settings, R.id.open_about_dialog), visibleMenu(editor));
        editor.clinicalButton.performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void historyEditorTakesTheTextAndSendsItBack() throws Exception {
        // An exam with no images still gets a row.
        storeExam(0, 0);
        UpdateExamActivity editor = openRow();
        editor.hxInput.performClick();
        IntentForResult start = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 1 marks the history editor.
        assertEquals(1, start.requestCode);
        HxEditorActivity hx = Robolectric.buildActivity(HxEditorActivity.class, start.intent).setup().get();
        assertEquals("Dry eyes", hx.hxEditText.getText().toString());
        assertTrue(hx.hxEditText.isEnabled());

        hx.hxEditText.setText("Dry eyes, itching");
        hx.onBackPressed();
        // Back with changed text asks to discard.
        assertEquals(hx.getString(R.string.hx_discard_message), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(hx.isFinishing());
        // Saving from the menu finishes with the new text as its result.
        shadowOf(hx).clickMenuItem(R.id.action_save_hx);
        assertTrue(hx.isFinishing());
        // Hands the history editor's result code and intent to the editor, as the system would.
        shadowOf(editor).receiveResult(start.intent, shadowOf(hx).getResultCode(), shadowOf(hx).getResultIntent());
        assertEquals("Dry eyes, itching", editor.hxInput.getText().toString());
        assertTrue(editor.saveButton.isEnabled());
    }

    @Test
    public void slotsOpenTheViewerTheCameraOrTheVideoChoiceAndFollowTheResults() throws Exception {
        long id = storeExam(2, 0);
        UpdateExamActivity editor = openRow();
        // Right slot 2 holds img1.
        IntentForResult viewer = tap(editor, 1, 2);
        assertEquals(ViewImagesActivity.class.getName(), viewer.intent.getComponent().getClassName());
        // The viewer uses request 2 and gets the slot number and the side tag.
        assertEquals(2, viewer.requestCode);
        assertEquals(2, viewer.intent.getIntExtra(X + "IMAGE_NUM", 0));
        assertEquals("R", viewer.intent.getStringExtra(X + "IMAGE_TAG"));
        // The viewer moves right image 2 to the left.
        shadowOf(editor).receiveResult(viewer.intent, Activity.RESULT_OK, new Intent().putExtra(X + "IMAGE_MOVED", true)
                .putExtra(X + "IMAGE_TAG", "R").putExtra(X + "IMAGE_NUM", 2));
        // After the move, right slot 2 is empty and the image fills left slot 1.
        assertFalse(thumb(editor.rightImageButtons, 2));
        assertTrue(thumb(editor.leftImageButtons, 1));

        // With a right video, an empty slot asks: new images (camera) or frames of the video.
        File video = new File(files(), "exams/" + id + "/videos/right.mp4");
        // Both calls return true only for a fresh directory and file. An empty file at
        // videos/right.mp4 is enough to change what empty right slots do.
        assertTrue(video.getParentFile().mkdirs() && video.createNewFile());
        // Null because the tap shows a choice dialog rather than starting an activity.
        assertNull(tap(editor, 1, 3));
        // Item 0 is new images from the camera.
        choose(0);
        IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CaptureImagesActivity.class.getName(), camera.intent.getComponent().getClassName());
        writeImage(id, "f1.jpg");
        // Along with the image, the camera result carries the video's capture date, rotation
        // angles and frame positions. The frame selection below shows the editor keeps them.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, captured(1, new ExamImage("f1.jpg", 1, 270, new Date()))
                .putExtra(X + "VIDEO_DATE_CAPTURED", 1741000000000L)
                .putIntegerArrayListExtra(X + "VIDEO_ROTATION_ANGLES", new ArrayList<>(Arrays.asList(270)))
                .putExtra(X + "IMAGE_POSITIONS_CAPTURED", new long[] {1500L}));
        // The new image fills right slot 2, the first empty slot after the move left only img0 on
        // the right.
        assertTrue(thumb(editor.rightImageButtons, 2));

        assertNull(tap(editor, 1, 3));
        // Item 1 is frames of the video.
        choose(1);
        IntentForResult select = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SelectImagesActivity.class.getName(), select.intent.getComponent().getClassName());
        assertEquals(3, select.requestCode);
        assertEquals(video.getAbsolutePath(), select.intent.getStringExtra(X + "VIDEO_FILENAME"));
        assertArrayEquals(new long[] {1500L}, select.intent.getLongArrayExtra(X + "IMAGE_POSITIONS_CAPTURED"));
        assertEquals(Arrays.asList(270), select.intent.getIntegerArrayListExtra(X + "VIDEO_ROTATION_ANGLES"));
        assertEquals(1741000000000L, select.intent.getLongExtra(X + "VIDEO_DATE_CAPTURED", 0));
        // The two right images, img0 and f1.jpg, are passed as already captured.
        assertEquals(2, select.intent.getParcelableArrayListExtra(X + "IMAGES_PREVIOUSLY_CAPTURED").size());
    }

    @Test
    public void discardExamMarksItDeletedAndCloses() throws Exception {
        long id = storeExam(1, 0);
        UpdateExamActivity editor = openRow();
        shadowOf(editor).clickMenuItem(R.id.item_discard_exam);
        // The discard dialog is a bare confirmation, so no list item is clicked.
        choose(-1);
        assertTrue(editor.isFinishing());
        // The exam row stays, with its status changed to 3, written asynchronously.
        await("status 3", () -> record(id).entity.examStatus == 3);
    }

    @Test
    public void shareWritesTheSharedCopiesAndSendsThemThroughAChooser() throws Exception {
        long id = storeExam(1, 1);
        UpdateExamActivity editor = openRow();
        // This item's dialog offers share (item 0) and print (item 1).
        shadowOf(editor).clickMenuItem(R.id.item_delete_exam);
        choose(0);
        Intent[] chooser = new Intent[1];
        await("chooser", () -> (chooser[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Ada Lovelace"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("MRN-1815"));
        // Shared copies sit under exams/shared/<id> and are exposed through the app's FileProvider
        // authority. Each stored image file name is kept.
        String shared = "content://com.lanrarex.iexaminerpro.fileprovider/exams/shared/" + id;
        assertEquals(Arrays.asList(Uri.parse(shared + "/img0.jpg"), Uri.parse(shared + "/img1.jpg")),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The copy is a readable JPEG with the source's width.
        BufferedImage copy = ImageIO.read(new File(files(), "exams/shared/" + id + "/img1.jpg"));
        assertEquals(64, copy.getWidth());
    }


    /** The phone's PDF backend: a page is a canvas (Robolectric records what is drawn). */
    @Implements(PdfDocument.class)
    public static class ShadowPdfBackend {
        /**
         * Canvas of the most recently started page. It is static so the test can read what was
         * drawn after the adapter is done, and each startPage replaces it.
         */
        static Canvas canvas;

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // Each page draws into a bitmap of the page's size, and the page object wraps that
            // canvas through its non-public constructor.
            canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class, ClassParameter.from(Canvas.class, canvas),
                    ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws java.io.IOException {
            // Writes only a PDF header line, so the output file is non-empty without real
            // rendering.
            out.write("%PDF-1.4\n".getBytes());
        }
    }

    /**
     * PrintRecorder records the print job name and adapter handed to the print manager.
     */
    @Test
    @Config(shadows = {ViewImagesActivityTest.PrintRecorder.class, ShadowPdfBackend.class})
    public void printSendsTheExamWithItsHeaderToThePrintManager() throws Exception {
        storeExam(1, 1);
        UpdateExamActivity editor = openRow();
        shadowOf(editor).clickMenuItem(R.id.item_delete_exam);
        choose(1);
        // The job name is built from a fixed title, the patient name and MRN, and the suffix
        // "_exam".
        assertEquals("Eye Exams_Ada Lovelace MRN-1815_exam", ViewImagesActivityTest.PrintRecorder.jobName);
        PrintDocumentAdapter adapter = ViewImagesActivityTest.PrintRecorder.adapter;
        // US Letter at 300 dpi with no margins.
        PrintAttributes letter = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        int[] pages = new int[1];
        // No previous attributes are given. The callback records the page count, and one right and
        // one left image fit on a single page.
        adapter.onLayout(null, letter, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                pages[0] = info.getPageCount();
            }
        }, null);
        assertEquals(1, pages[0]);
        File pdf = new File(files(), "exam.pdf");
        boolean[] written = new boolean[1];
        ParcelFileDescriptor out = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        // onWrite is expected to report success and fill the file synchronously, since the flag
        // and length are checked right after.
        adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] done) {
                written[0] = true;
            }
        });
        assertTrue(written[0] && pdf.length() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(ShadowPdfBackend.canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(ShadowPdfBackend.canvas).getDrawnTextEvent(i).text);
        }
        // Style 3 is DateFormat.SHORT for both date and time, applied to the stored images'
        // capture time.
        String captured = java.text.DateFormat.getDateTimeInstance(3, 3).format(new Date(1741000000000L));
        assertTrue(texts.containsAll(Arrays.asList("Name: Ada Lovelace", "DOB: Mar 5, 1820", "MRN: MRN-1815", "Hx: Dry eyes", "Left eye", "Right eye")));
        // Both images share that capture time, so it is drawn once under each image.
        assertEquals(2, Collections.frequency(texts, captured));
    }
}
