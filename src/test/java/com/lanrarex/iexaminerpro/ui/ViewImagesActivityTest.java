/*
 * Robolectric tests of the image viewer as it is reached from the exam editor. openViewer stores
 * an exam and writes its JPEGs. It opens the exam in UpdateExamActivity, taps a slot, and builds
 * ViewImagesActivity from the very intent the editor started. The viewer is returned once its
 * first page has a decoded bitmap. The tests cover paging and titles, the colour filter, share and
 * print, and hidden buttons on expired exams. They also cover delete and move, whose result
 * intents go back into the same editor through the editor and viewerStart fields. waitFor and
 * choose pump the main looper so that posted work and dialog handlers run.
 */
package com.lanrarex.iexaminerpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.imaging.ImagePreviewFragment;
import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.TestSupport;
import com.lanrarex.iexaminerpro.db.ExamRoomDatabase;

import dao.ExamDao;
import entity.ExamEntity;
import entity.ExamImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A filled slot of the exam editor opens ViewImagesActivity (request 2) on a stored
 * exam whose image files the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewImagesActivityTest {

    /**
     * Prefix of every extra key: EXTRA + "EXAM_ID" gives "com.lanrarex.iexaminerpro.EXAM_ID".
     */
    private static final String EXTRA = "com.lanrarex.iexaminerpro.";

    private Application application;
    /**
     * Set by openViewer; the delete and move tests hand the viewer's result back to this editor,
     * tagged with the viewerStart intent.
     */
    private UpdateExamActivity editor;
    private ShadowActivity.IntentForResult viewerStart;

    /** The phone's print manager: records the job the app hands it. */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        /**
         * Static, so values outlive a test; only the print test reads them, after its own print
         * call has set them.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            // No job is created: the app gets null back from print.
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.installKeyStore();
        application = RuntimeEnvironment.getApplication();
    }

    /** Runs posted main-thread work until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 000 ms from the first check.
        long deadline = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Idling runs posted main-thread tasks; the sleep gives work on other threads, such as
            // the database executor, time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10L);
        }
        // A last idle and check after the loop let a condition met right at the deadline pass, and
        // make a timeout fail the assertion instead of returning quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Stores an exam with right and left images (right first), opens it in the editor as the list
     * row (or the expired list row) does, and taps the slot-th image of the side.
     */
    private ViewImagesActivity openViewer(int right, int left, boolean expired, int side, int slot) throws Exception {
        ExamDao dao = ExamRoomDatabase.getDatabase(application).examDao();
        // The name and MRN come back in the share text and the print job name checked below.
        ExamEntity exam = new ExamEntity("Ada Lovelace", "MRN-1815", new Date(-4728000000000L), new Date(1741000000000L),
                new Date(1741000000000L), "Dry eyes");
        // Expired exams get status 3 and the EXAM_EXPIRED extra; all others get status 2 and no
        // extra.
        exam.examStatus = expired ? 3 : 2;
        // The insert runs on the database executor, and get() blocks for the new id, which also
        // names the image folder.
        long examId = ExamRoomDatabase.executor.submit(() -> dao.insertExam(exam)).get();
        File dir = new File(application.getFilesDir(), "exams/" + examId + "/images");
        dir.mkdirs();
        List<ExamImage> images = new ArrayList<>();
        for (int i = 0; i < right + left; i++) {
            // Indexes below right get side 1, the rest side 2, with timestamps 1 ms apart;
            // right=3, left=2 gives img0 to img2 on side 1 and img3, img4 on side 2.
            ExamImage image = new ExamImage("img" + i + ".jpg", i < right ? 1 : 2, 90, new Date(1741000000000L + i));
            image.examId = examId;
            images.add(image);
            try (FileOutputStream out = new FileOutputStream(new File(dir, image.fileName))) {
                // Each file is a real 640x480 JPEG, so the viewer has something to decode.
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Image rows are inserted only after all their files exist.
        ExamRoomDatabase.executor.submit(() -> dao.insertImages(images)).get();

        Intent intent = new Intent(application, UpdateExamActivity.class);
        intent.putExtra(EXTRA + "EXAM_ID", examId);
        if (expired) {
            intent.putExtra(EXTRA + "EXAM_EXPIRED", true);
        }
        editor = Robolectric.buildActivity(UpdateExamActivity.class, intent).setup().get();
        // The editor fills its image buttons asynchronously, so the tap waits until it has loaded
        // all of them.
        waitFor(() -> editor.countImages() == right + left);
        (side == 1 ? editor.rightImageButtons : editor.leftImageButtons).get(slot - 1).performClick();
        // The tap picked a right slot for side 1 and a left slot otherwise, counting slots from 1,
        // and must start the viewer for result with request code 2.
        viewerStart = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2, viewerStart.requestCode);
        // Cleared so the editor's queue of started activities does not still hold the viewer
        // start.
        shadowOf(editor).clearNextStartedActivities();
        ViewImagesActivity viewer = Robolectric.buildActivity(ViewImagesActivity.class, viewerStart.intent).setup().get();
        // The page fragment is created and its bitmap decoded asynchronously; both must exist
        // before tests read them.
        waitFor(() -> currentPage(viewer) != null && currentPage(viewer).editedBitmap != null);
        return viewer;
    }

    private static ImagePreviewFragment currentPage(ViewImagesActivity viewer) {
        // fragmentsByPosition gives null for a page not yet created, which the waits above allow
        // for.
        return (ImagePreviewFragment) viewer.imagePagerAdapter.fragmentsByPosition.get(viewer.viewPager.getCurrentItem());
    }

    private static String title(ViewImagesActivity viewer) {
        return viewer.getSupportActionBar().getTitle().toString();
    }

    /** Picks the item (none if -1) of the latest dialog and presses its positive button. */
    static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (item >= 0) {
            // Clicks list position item with a null view and item as id; -1 skips this for plain
            // message dialogs.
            dialog.getListView().performItemClick(null, item, item);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the positive button's posted work before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnTheTappedImageAndPagesWithItsTitle() throws Exception {
        // Three right and two left images; tapping left slot 2 should land on index 3 + 2 - 1 = 4.
        ViewImagesActivity viewer = openViewer(3, 2, false, 2, 2);
        // Left image 2 is the fifth of the list.
        assertEquals(4, viewer.viewPager.getCurrentItem());
        assertEquals("img4.jpg", currentPage(viewer).fileName);
        assertNotNull(currentPage(viewer).photoView.getDrawable());
        assertEquals("2 of 5", title(viewer));

        // Without smooth scrolling the page changes at once; idling delivers the page-change
        // callback that updates currentPosition.
        viewer.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, viewer.currentPosition);
        assertEquals("3 of 5", title(viewer));
        // The newly shown page decodes its own bitmap, so it is waited for again.
        waitFor(() -> currentPage(viewer) != null && currentPage(viewer).editedBitmap != null);
        assertEquals("img2.jpg", currentPage(viewer).fileName);
    }

    @Test
    public void colourFilterRedrawsTheImageAndFollowsThePages() throws Exception {
        ViewImagesActivity viewer = openViewer(2, 0, false, 1, 1);
        Bitmap plain = currentPage(viewer).editedBitmap;
        viewer.findViewById(R.id.filter_image).performClick();
        // Picks filter 1; its name in image_filters is shown as a toast.
        choose(1);
        assertEquals(application.getResources().getStringArray(R.array.image_filters)[1], ShadowToast.getTextOfLatestToast());
        assertEquals(1, currentPage(viewer).filter);
        // Filtering yields a new bitmap object rather than changing the old one.
        assertNotSame(plain, currentPage(viewer).editedBitmap);

        viewer.viewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> currentPage(viewer) != null && currentPage(viewer).editedBitmap != null);
        // The chosen filter is carried over to the next page.
        assertEquals(1, currentPage(viewer).filter);
    }

    @Test
    public void deleteReturnsTheImageToTheEditor() throws Exception {
        // Two right and two left images; the first left one is opened.
        ViewImagesActivity viewer = openViewer(2, 2, false, 2, 1);
        viewer.findViewById(R.id.delete_image).performClick();
        // The delete confirmation has no list, so no item is picked.
        choose(-1);
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        assertTrue(result.getBooleanExtra(EXTRA + "IMAGE_DELETED", false));
        assertEquals("L", result.getStringExtra(EXTRA + "IMAGE_TAG"));
        assertEquals(1, result.getIntExtra(EXTRA + "IMAGE_NUM", 0));

        // Feeding the result back should remove one image: four become three, and the left side
        // drops from two to one.
        shadowOf(editor).receiveResult(viewerStart.intent, Activity.RESULT_OK, result);
        assertEquals(3, editor.countImages());
        assertEquals(1, editor.listImagesBySide(2).size());
    }

    @Test
    public void moveReturnsTheImageForTheOtherSide() throws Exception {
        // Two right and four left images; the second right one is opened.
        ViewImagesActivity viewer = openViewer(2, 4, false, 1, 2);
        viewer.findViewById(R.id.move_image_to_other_side).performClick();
        choose(-1);
        assertTrue(viewer.isFinishing());
        Intent result = shadowOf(viewer).getResultIntent();
        assertTrue(result.getBooleanExtra(EXTRA + "IMAGE_MOVED", false));
        // The tag and number name where the image was, right slot 2, not where it goes.
        assertEquals("R", result.getStringExtra(EXTRA + "IMAGE_TAG"));
        assertEquals(2, result.getIntExtra(EXTRA + "IMAGE_NUM", 0));

        shadowOf(editor).receiveResult(viewerStart.intent, Activity.RESULT_OK, result);
        // After the move, the right side drops from two to one and the left side rises from four
        // to five.
        assertEquals(1, editor.listImagesBySide(1).size());
        assertEquals(5, editor.listImagesBySide(2).size());
    }

    @Test
    public void moveIsRefusedWhenTheOtherSideHasFive() throws Exception {
        // One right and five left images; moving the right one would make six on the left.
        ViewImagesActivity viewer = openViewer(1, 5, false, 1, 1);
        viewer.findViewById(R.id.move_image_to_other_side).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(application.getString(R.string.err_move_image_images_per_side_max), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        choose(-1);
        // Dismissing the refusal leaves the viewer open with no result.
        assertFalse(viewer.isFinishing());
        assertNull(shadowOf(viewer).getResultIntent());
    }

    @Test
    public void shareSendsTheWatermarkedImageThroughAChooser() throws Exception {
        ViewImagesActivity viewer = openViewer(1, 1, false, 2, 1);
        viewer.findViewById(R.id.share_image).performClick();
        // Item 0 of the share dialog shares; item 1 prints, as the print test uses.
        choose(0);
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lanrarex.iexaminerpro.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("img1.jpg"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Ada Lovelace"));
        // The watermarked copy is written under exams/shared/<exam id>/; File.length() is 0 for a
        // missing file, so a positive length proves it was written.
        File shared = new File(application.getFilesDir(), "exams/shared/" + currentPage(viewer).examId + "/img1.jpg");
        assertTrue(shared.length() > 0);
    }

    @Test
    @Config(shadows = PrintRecorder.class)
    public void printHandsTheWatermarkedImageToThePrintManager() throws Exception {
        ViewImagesActivity viewer = openViewer(1, 0, false, 1, 1);
        viewer.findViewById(R.id.share_image).performClick();
        choose(1);
        // The job name is the formatted preview title with the file name appended.
        assertEquals(application.getString(R.string.image_preview_title, "Ada Lovelace", "MRN-1815") + "img0.jpg", PrintRecorder.jobName);
        assertNotNull(PrintRecorder.adapter);
    }

    @Test
    public void readOnlyExamHidesMoveAndDelete() throws Exception {
        ViewImagesActivity viewer = openViewer(1, 1, true, 1, 1);
        assertEquals(View.GONE, viewer.findViewById(R.id.move_image_to_other_side).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.delete_image).getVisibility());
        // Share stays visible on an expired exam.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.share_image).getVisibility());
    }
}
