/*
 * Tests picking still frames from a recorded video. openPicker builds the capture screen for the
 * right side with some earlier images, writes a small file as that side's video and registers
 * Robolectric frames at 0, 1 and 2 s. It then reports the recording, which starts
 * SelectImagesActivity with request 3, and the picker is built from that intent. The tests add
 * frames at chosen positions up to the image limit, save and pass the result back through capture,
 * and preview, share and print a filtered frame.
 */
package com.lanrarex.iexaminerpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.TestSupport;

import entity.ExamImage;
import tags.ImageTagParser;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The capture screen hands its video to SelectImagesActivity (request 3), which takes
 * frames from it through VideoThumbnailJob; the frame retriever is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectImagesActivityTest {

    /**
     * Prefix of every intent extra key used here.
     */
    private static final String EXTRA = "com.lanrarex.iexaminerpro.";

    private Application application;

    @Before
    public void setUp() throws Exception {
        TestSupport.installKeyStore();
        application = RuntimeEnvironment.getApplication();
    }

    /** The user drags the time bar to a position (ms) and lets go; then pauses a second. */
    private static void seek(SelectImagesActivity activity, long positionMs) {
        activity.player.seekTo(positionMs);
        // A second of main-looper time, so the work the activity posts after a seek has run before
        // the test checks the buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1L));
    }

    private CaptureImagesActivity capture;
    private ShadowActivity.IntentForResult pick;
    private File video;
    /**
     * A fixed capture date, checked to come back unchanged on each image and in the result.
     */
    private final Date videoDate = new Date(1741000000000L);

    /**
     * The editor opens capture for the right side, which already holds `previousCount` images; the
     * recording writes the side's video, samples 60 angles (one per 33 ms frame) and hands the video
     * on to picking, as CaptureImagesFragment does.
     */
    private SelectImagesActivity openPicker(int previousCount) throws Exception {
        ArrayList<Parcelable> previous = new ArrayList<>();
        for (int i = 0; i < previousCount; i++) {
            // Earlier images for side 1, which count toward the limit.
            previous.add(new ExamImage("old" + i + ".jpg", 1, 0, new Date(1000L)));
        }
        Intent captureIntent = CaptureImagesActivityTest.captureIntent(1);
        captureIntent.putParcelableArrayListExtra(EXTRA + "IMAGES_PREVIOUSLY_CAPTURED", previous);
        // Only created, not resumed; this activity starts the picker and later receives its
        // result.
        capture = Robolectric.buildActivity(CaptureImagesActivity.class, captureIntent).create().get();

        video = new File(application.getFilesDir(), "exams/new_exam/videos/right.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The images come from the retriever's registered frames, not from this file's
            // content.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        for (int i = 0; i < 60; i++) {
            // Angle i is stored at index i, so an angle read back shows which frame index was
            // used.
            capture.videoRotationAngles.add(i);
        }
        // Frames at 0, 1 000 000 and 2 000 000 µs, that is 0, 1 and 2 s; no other position has a
        // frame.
        for (long us = 0L; us <= 2000000L; us += 1000000L) {
            ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), us, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        // Reporting the recording makes capture start the picker for result.
        capture.onVideoCaptured(video.getAbsolutePath(), videoDate);

        pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        shadowOf(capture).clearNextStartedActivities();
        SelectImagesActivity select = Robolectric.buildActivity(SelectImagesActivity.class, pick.intent).setup().get();
        // Lets the picker and its player settle before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The test's file is no real video: the player ends in IDLE with a source error, paused.
        assertNotNull(select.player);
        assertFalse(select.player.isPlaying());
        return select;
    }

    @Test
    public void addsTwoFramesRefusesASixthImageAndReturnsThem() throws Exception {
        SelectImagesActivity select = openPicker(3);

        // Paused at the start: add takes the frame at 0 as a new image.
        select.captureButton.performClick();
        // The frame at 0 ms becomes the first new image; adding runs asynchronously, so the count
        // is polled.
        ViewImagesActivityTest.waitFor(() -> select.imagesSelected.size() == 1);
        assertFalse(select.addingImage);
        // Never twice at one position.
        seek(select, 0L);
        // A position that already has an image keeps the add button disabled.
        assertFalse(select.captureButton.isEnabled());

        // One second on, a second frame.
        seek(select, 1000L);
        assertTrue(select.captureButton.isEnabled());
        select.captureButton.performClick();
        ViewImagesActivityTest.waitFor(() -> select.imagesSelected.size() == 2);
        // Three earlier images plus two new ones give the title count 5.
        assertEquals("5 images selected", select.getSupportActionBar().getTitle().toString());

        // Three earlier and two new make five: a sixth is refused at a new position.
        seek(select, 2000L);
        // With five images the button is disabled at a new position too; the click adds nothing
        // and writes no file.
        assertFalse(select.captureButton.isEnabled());
        select.captureButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1L));
        assertEquals(2, select.imagesSelected.size());
        assertEquals(2, new File(application.getFilesDir(), "exams/new_exam/images").list().length);

        // Back with new images asks to discard them; cancel stays.
        select.onBackPressed();
        // Back with new images shows the discard dialog.
        AlertDialog discard = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(discard.isShowing());
        discard.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's negative button keeps the picker open.
        assertFalse(select.isFinishing());

        // Save returns the new images, their positions, the video date and the angles.
        assertTrue(shadowOf(select).clickMenuItem(R.id.action_save));
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        ArrayList<ExamImage> images = result.getParcelableArrayListExtra(EXTRA + "IMAGES_NEWLY_CAPTURED");
        assertEquals(2, images.size());
        for (ExamImage image : images) {
            assertTrue(new File(application.getFilesDir(), "exams/new_exam/images/" + image.fileName).length() > 0);
            assertEquals(1, image.side);
            assertEquals(videoDate, image.dateCaptured);
        }
        assertEquals(0, images.get(0).rotation);
        // 1000 ms at 33 ms per frame is index 30, and angle i sits at index i, so the angle is 30;
        // the frame at 0 ms gets 0.
        assertEquals(30, images.get(1).rotation);
        // Positions are reported in microseconds.
        assertEquals("[0, 1000000]", Arrays.toString(result.getLongArrayExtra(EXTRA + "IMAGE_POSITIONS_CAPTURED")));
        assertEquals(videoDate.getTime(), result.getLongExtra(EXTRA + "VIDEO_DATE_CAPTURED", 0L));
        assertEquals(capture.videoRotationAngles, result.getIntegerArrayListExtra(EXTRA + "VIDEO_ROTATION_ANGLES"));
        // The image tag parses back to 1, the side used here.
        assertEquals(1, ImageTagParser.fromTag(result.getStringExtra(EXTRA + "IMAGE_TAG")));

        // The capture screen passes them on to the editor.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertTrue(capture.isFinishing());
        // Capture finishes and passes the same number of new images on to its own caller.
        assertEquals(images.size(), shadowOf(capture).getResultIntent().getParcelableArrayListExtra(EXTRA + "IMAGES_NEWLY_CAPTURED").size());
    }

    @Test
    @Config(shadows = ViewImagesActivityTest.PrintRecorder.class)
    public void filterPreviewsTheFrameThatIsSharedOrPrinted() throws Exception {
        SelectImagesActivity select = openPicker(0);
        // One second in, where a frame exists.
        seek(select, 1000L);
        // The filter dialog previews the frame at the position in grayscale.
        select.playButton.performClick();
        // Option 1 of the filter dialog; the preview then shows the filtered bitmap object itself.
        ViewImagesActivityTest.choose(1);
        assertEquals(View.VISIBLE, select.previewView.getVisibility());
        assertSame(select.filteredBitmap, ((BitmapDrawable) select.previewView.getDrawable()).getBitmap());

        // Share writes a watermarked copy of the filtered frame and sends it through a chooser.
        select.saveButton.performClick();
        // Option 0 shares; the chooser starts after background work, so the poll waits for it.
        ViewImagesActivityTest.choose(0);
        ViewImagesActivityTest.waitFor(() -> shadowOf(select).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        String name = stream.getLastPathSegment();
        assertTrue(name.endsWith("_grayscale.jpg"));
        // The shared copy is written under exams/shared/new_exam/ and is not empty.
        assertTrue(new File(application.getFilesDir(), "exams/shared/new_exam/" + name).length() > 0);

        // Print hands the frame to the print manager, the job named with the position.
        select.saveButton.performClick();
        ViewImagesActivityTest.choose(1);
        // Option 1 prints, with a job name that ends in the position in ms.
        assertTrue(ViewImagesActivityTest.PrintRecorder.jobName.endsWith("_1000"));

        // Back first leaves the preview only.
        select.onBackPressed();
        // The first back press hides the preview and keeps the picker open.
        assertEquals(View.GONE, select.previewView.getVisibility());
        assertFalse(select.isFinishing());

        // Unfiltered, a position the retriever has no frame for prints nothing.
        seek(select, 1500L);
        // Reset, so a null afterwards shows that no print job was started at 1.5 s, where no frame
        // is registered.
        ViewImagesActivityTest.PrintRecorder.jobName = null;
        select.saveButton.performClick();
        ViewImagesActivityTest.choose(1);
        assertNull(ViewImagesActivityTest.PrintRecorder.jobName);
        assertFalse(select.isFinishing());
    }
}
