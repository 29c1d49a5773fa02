/*
 * Drives the capture screen end to end on Robolectric shadows. setUp registers a front and a back
 * camera, each with one fixed stream configuration map, plus an accelerometer and a 200 ms media
 * clip, and the tests build the activity from the extras that captureIntent supplies. The
 * recording test gives the fragment a preview texture and then idles the fragment's background
 * looper and the main looper in turn, so camera callbacks and main-thread follow-ups run in order.
 * It then sends synthetic touches, a sensor event, the record click and the countdown callbacks,
 * and checks the intent passed on to picking images and the result sent back. The permission test
 * denies both permissions and follows the rationale dialog to a cancelled finish.
 */
package com.lanrarex.iexaminerpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.TextView;

import app.imaging.CaptureCountdownTimer;
import app.imaging.CaptureImagesFragment;
import com.lanrarex.iexaminerpro.R;
import tags.ImageTagParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The exam editor's empty slot starts CaptureImagesActivity (request 3) with the
 * side's extras; the camera, the recorder, the sensor and the display's texture are the phone's and
 * Robolectric's shadows stand in for them.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureImagesActivityTest {

    /**
     * Prefix for every extra key, so EXTRA + "IMAGE_TAG" must match the key the activity reads;
     * the same prefix is used to read the hand-off and result intents.
     */
    private static final String EXTRA = "com.lanrarex.iexaminerpro.";

    // HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED: the format of SurfaceTexture and MediaRecorder
    // outputs.
    private static final int IMPLEMENTATION_DEFINED = 0x22;

    /**
     * Width and height pairs each fake camera offers, in this order. The recording test expects
     * 960 x 720 for video and 1280 x 960 for preview, so reordering, adding or removing entries
     * changes those asserts.
     */
    private static final int[][] SIZES = {{1920, 1080}, {1440, 1080}, {1280, 960}, {1280, 720}, {960, 720}, {640, 480}};

    /**
     * Reassigned in setUp before each test; used for permissions, the files directory and string
     * lookups.
     */
    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();

        // A phone with a front camera and a back camera with a 4x digital zoom.
        CameraManager cameraManager = (CameraManager) application.getSystemService(Context.CAMERA_SERVICE);
        // The front camera is registered before the back one, yet the recording test expects a
        // back-facing camera to be the one opened.
        shadowOf(cameraManager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(cameraManager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));

        SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // The only accelerometer; the activity gets it through getDefaultSensor, and the recording
        // test pushes exactly one event through it.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // The beep (res/raw/beep) plays as a 200 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * Offers every SIZES entry as an output at the implementation-defined format, each with a
     * 33,333,333 ns minimum frame duration, which is 1/30 s per frame.
     */
    private static CameraCharacteristics camera(int lensFacing) {
        StreamConfiguration[] configurations = new StreamConfiguration[SIZES.length];
        StreamConfigurationDuration[] minFrameDurations = new StreamConfigurationDuration[SIZES.length];
        for (int i = 0; i < SIZES.length; i++) {
            // The final false marks the configuration as an output stream, not an input.
            configurations[i] = new StreamConfiguration(IMPLEMENTATION_DEFINED, SIZES[i][0], SIZES[i][1], false);
            minFrameDurations[i] = new StreamConfigurationDuration(IMPLEMENTATION_DEFINED, SIZES[i][0], SIZES[i][1], 33333333L);
        }
        // Only the output configurations and minimum durations are filled in; stall durations are
        // an empty array and the other optional tables are null.
        StreamConfigurationMap map = new StreamConfigurationMap(configurations, minFrameDurations,
                new StreamConfigurationDuration[0], null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, false);

        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, lensFacing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // Zoom crops are taken from this 4000 x 3000 array: at 4x the crop is 1000 x 750 around
        // the centre (2000, 1500), which gives the Rect(1500, 1125, 2500, 1875) asserted after the
        // pinch.
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        // The ceiling that the pinch is expected to clamp zoomLevel to.
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4.0F);
        // One autofocus region allowed, matching the single region the tap is asserted to produce.
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
        return characteristics;
    }

    /** The extras UpdateExamActivity.launchCapture(side) sends for a new exam without images. */
    static Intent captureIntent(int side) {
        // Package-private and static, so other tests in this package can build the same launch
        // intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureImagesActivity.class);
        // The side goes in as a tag string; the recording test checks that activity.imageTag turns
        // it back into the same number.
        intent.putExtra(EXTRA + "IMAGE_TAG", ImageTagParser.toTag(side));
        // Empty list: the side has no earlier images, yet the extra must still be present because
        // the hand-off intent is asserted to carry it on.
        intent.putParcelableArrayListExtra(EXTRA + "IMAGES_PREVIOUSLY_CAPTURED", new ArrayList<Parcelable>());
        // -1 is the exam id the hand-off intent is later checked to forward unchanged.
        intent.putExtra(EXTRA + "EXAM_ID", -1L);
        intent.putExtra(EXTRA + "EXAM_DATE_CREATED", "Mar 3, 2025");
        intent.putExtra(EXTRA + "EXAM_PATIENT_NAME", "Ada Lovelace");
        intent.putExtra(EXTRA + "EXAM_PATIENT_DOB", "Dec 10, 1815");
        intent.putExtra(EXTRA + "EXAM_PATIENT_MRNUM", "MRN-1815");
        intent.putExtra(EXTRA + "HX_STRING", "Dry eyes");
        return intent;
    }

    /**
     * Fails the test at once when no fragment sits in R.id.fragment, rather than letting a later
     * field access throw.
     */
    private static CaptureImagesFragment fragmentOf(CaptureImagesActivity activity) {
        CaptureImagesFragment fragment = (CaptureImagesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertNotNull(fragment);
        return fragment;
    }

    /** The display hands the preview texture its surface, which hardware drawing would do. */
    private static void makeTextureAvailable(CaptureImagesFragment fragment) {
        // false selects the non-single-buffer mode of SurfaceTexture.
        SurfaceTexture surfaceTexture = new SurfaceTexture(false);
        fragment.textureView.setSurfaceTexture(surfaceTexture);
        // The listener is called by hand with 1000 x 700; this size is the one the preview size
        // choice is asserted against.
        fragment.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 1000, 700);
    }

    /** A touch on the preview with one or two fingers (the second at x1), at y = 300. */
    private static void touch(CaptureImagesFragment fragment, long downTime, long eventTime, int action, int fingers, float x0, float x1) {
        // Pointer ids 0 and 1 stay the same across every call, so successive events describe the
        // same fingers to the view's gesture handling.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 300.0F;
            coords[i].pressure = 1.0F;
            coords[i].size = 1.0F;
        }
        // Meta state, button state, device id, edge flags and flags are 0; x and y precision are
        // 1.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, fingers, properties, coords, 0, 0, 1.0F, 1.0F, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatched to the texture view, so the event passes through the view's own touch
        // handling like real input.
        fragment.textureView.dispatchTouchEvent(event);
        // The event goes back to the pool; it is not used after dispatch.
        event.recycle();
    }

    /**
     * Runs the tasks queued on the fragment's background handler; camera session callbacks posted
     * there run only when this is called.
     */
    private static void idleCameraThread(CaptureImagesFragment fragment) {
        shadowOf(fragment.backgroundHandler.getLooper()).idle();
    }

    @Test
    public void recordsTheSideVideoAndReturnsItsPathDateAndAngles() throws Exception {
        // Both are granted up front, so opening the camera raises no permission request.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // setup() takes the activity through create, start and resume before the texture exists.
        ActivityController<CaptureImagesActivity> controller = Robolectric.buildActivity(CaptureImagesActivity.class, captureIntent(1)).setup();
        CaptureImagesActivity activity = controller.get();
        CaptureImagesFragment fragment = fragmentOf(activity);
        assertEquals(1, activity.imageTag);

        // The texture appears: the back camera opens and the preview session runs.
        makeTextureAvailable(fragment);
        // Runs the main-thread work that the texture callback posted, which is where the camera
        // device gets opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.cameraDevice);
        assertEquals(Integer.valueOf(CameraCharacteristics.LENS_FACING_BACK), fragment.cameraCharacteristics.get(CameraCharacteristics.LENS_FACING));
        assertEquals(4.0F, fragment.maxZoom, 0.0F);
        // The video is the first 4:3 size no wider than 1080; the preview the smallest 4:3 size that
        // covers the 1000 x 700 texture.
        assertEquals(960, fragment.videoSize.getWidth());
        // Tracing SIZES: 1920 x 1080 is not 4:3, and 1440 x 1080 and 1280 x 960 are 4:3 but wider
        // than 1080, so 960 x 720 is the first match.
        assertEquals(720, fragment.videoSize.getHeight());
        // Of the 4:3 sizes, only 1440 x 1080 and 1280 x 960 are at least 1000 wide and 700 high;
        // 1280 x 960 is the smaller.
        assertEquals(1280, fragment.previewSize.getWidth());
        assertEquals(960, fragment.previewSize.getHeight());
        // Session configuration finishes on the camera thread, so captureSession is set only after
        // this idle.
        idleCameraThread(fragment);
        assertNotNull(fragment.captureSession);
        assertFalse(fragment.recording);

        // Tap to focus: the square goes on the overlay and the focus request on the tapped region.
        long downTime = SystemClock.uptimeMillis();
        // A one-finger tap at (200, 300) lifted 50 ms later; x1 is ignored when fingers is 1.
        touch(fragment, downTime, downTime, MotionEvent.ACTION_DOWN, 1, 200.0F, 0.0F);
        touch(fragment, downTime, downTime + 50L, MotionEvent.ACTION_UP, 1, 200.0F, 0.0F);
        // Moves the main looper clock 400 ms forward so that work posted with a delay by the tap
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400L));
        assertTrue(fragment.initialized);
        // build() is called here only to read the tag the builder carries.
        assertEquals("FOCUS_TAG", fragment.previewRequestBuilder.build().getTag());
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_AUTO), fragment.previewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AF_TRIGGER_START), fragment.previewRequestBuilder.get(CaptureRequest.CONTROL_AF_TRIGGER));
        assertEquals(1, fragment.previewRequestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS).length);

        // Pinch: two fingers spread apart zoom in, up to the camera's 4x, with the zoom label shown
        // for a second.
        long pinchTime = SystemClock.uptimeMillis();
        // The first finger goes down at x 150, and the second joins at index 1 with the fingers at
        // 100 and 200, a span of 100.
        touch(fragment, pinchTime, pinchTime, MotionEvent.ACTION_DOWN, 1, 150.0F, 0.0F);
        // The pointer index is packed into the action above ACTION_POINTER_INDEX_SHIFT, so this is
        // a pointer-down for index 1.
        touch(fragment, pinchTime, pinchTime + 10L, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100.0F, 200.0F);
        for (int i = 1; i <= 10; i++) {
            // Each move spreads the fingers 20 px further apart, 16 ms after the last; after ten
            // moves the span is 100 + 10 * 20 = 300.
            touch(fragment, pinchTime, pinchTime + 10L + i * 16L, MotionEvent.ACTION_MOVE, 2, 100.0F - i * 10, 200.0F + i * 10);
        }
        // Partway through the gesture, zoom has grown but is still below the 4x ceiling.
        assertTrue(fragment.zoomLevel > 1.0F && fragment.zoomLevel < 4.0F);
        assertEquals(String.format(Locale.getDefault(), "%.1fx", fragment.zoomLevel), fragment.overlayView.zoomLabel);
        for (int i = 11; i <= 40; i++) {
            // By move 40 the span is 100 + 40 * 20 = 900, nine times the starting span, which is
            // past what 4x allows.
            touch(fragment, pinchTime, pinchTime + 10L + i * 16L, MotionEvent.ACTION_MOVE, 2, 100.0F - i * 10, 200.0F + i * 10);
        }
        // The lift reuses the positions from move 40 (100 - 400 = -300 and 200 + 400 = 600), so
        // the last step adds no extra spread.
        touch(fragment, pinchTime, pinchTime + 700L, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, -300.0F, 600.0F);
        // An exact 4.0 shows that the value is clamped to maxZoom, not left wherever the gesture
        // happened to end.
        assertEquals(4.0F, fragment.zoomLevel, 0.0F);
        assertEquals(String.format(Locale.getDefault(), "%.1fx", 4.0F), fragment.overlayView.zoomLabel);
        // The middle quarter of the 4000 x 3000 sensor.
        assertEquals(new Rect(1500, 1125, 2500, 1875), fragment.previewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
        // Advancing one second lets the delayed clearing of the label run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000L));
        assertEquals("", fragment.overlayView.zoomLabel);

        // The phone is held tilted by 30 degrees; the accelerometer reports it.
        Sensor accelerometer = activity.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The values are the x and y parts of gravity: sqrt(4.905^2 + 8.496^2) is about 9.81, and
        // the device leans 30 degrees off upright.
        shadowOf(activity.sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(1L).setValues(new float[]{4.905F, 8.496F, 0.0F}).build());
        // The activity's listener keeps the last reading; index 1 is the y axis.
        assertEquals(8.496F, activity.accelerometerValues[1], 0.0F);

        // Record: the recording session is configured, then the recorder starts on the main thread.
        fragment.recordButton.performClick();
        // The recording session is configured on the camera thread first; only then does the
        // main-looper idle below start the recorder.
        idleCameraThread(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.recording);
        ShadowMediaRecorder recorder = shadowOf(fragment.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // For the new exam (id -1) and side 1, the recorder writes right.mp4 under the exam's
        // videos folder in the app's files directory.
        String expectedPath = application.getFilesDir().getAbsolutePath() + "/exams/new_exam/videos/right.mp4";
        assertEquals(expectedPath, recorder.getOutputPath());
        // 30 fps matches the 1/30 s minimum frame duration given to every configured size.
        assertEquals(30, recorder.getVideoFrameRate());
        assertEquals(960, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(application.getString(R.string.capture_stop), fragment.recordButton.getText().toString());

        // The orientation is sampled every 33 ms while recording.
        long deadline = System.currentTimeMillis() + 5000L;
        // The samples are waited for in real time rather than by idling a looper: this polls every
        // 20 ms for at most 5 s, while three samples at 33 ms need about 100 ms.
        while (activity.videoRotationAngles.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20L);
        }
        assertTrue(activity.videoRotationAngles.size() >= 3);

        // The 30 s countdown shows the seconds left, and at its end beeps and stops the recording.
        CaptureCountdownTimer countdown = fragment.countdownTimer;
        assertTrue(shadowOf(countdown).hasStarted());
        // The countdown is set for 30 s in total.
        assertEquals(30000L, shadowOf(countdown).getMillisInFuture());
        // 29,400 ms left shows as 29 seconds, so the whole-second count drops the fraction rather
        // than rounding up.
        shadowOf(countdown).invokeTick(29400L);
        assertEquals(application.getString(R.string.capture_video_time_remaining, 29), fragment.statusText.getText().toString());
        // Finishing drives the stop path: status at 0, recording false, the recorder back in its
        // initial state, and finished set.
        shadowOf(countdown).invokeFinish();
        assertEquals(application.getString(R.string.capture_video_time_remaining, 0), fragment.statusText.getText().toString());
        assertFalse(fragment.recording);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
        assertTrue(fragment.finished);
        // Counted now, so the angles handed on to picking can be checked against at least this
        // many samples.
        int samples = activity.videoRotationAngles.size();

        // The preview runs again and, 500 ms later, the host goes on to picking images (request 3).
        idleCameraThread(fragment);
        // The camera thread restarts the preview; the extra 500 ms of main looper time then lets
        // the delayed hand-off run, which clears finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500L));
        assertFalse(fragment.finished);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(3, pick.requestCode);
        assertEquals(SelectImagesActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(expectedPath, pick.intent.getStringExtra(EXTRA + "VIDEO_FILENAME"));
        assertEquals(fragment.videoDateCaptured.getTime(), pick.intent.getLongExtra(EXTRA + "VIDEO_DATE_CAPTURED", 0L));
        assertEquals(ImageTagParser.toTag(1), pick.intent.getStringExtra(EXTRA + "IMAGE_TAG"));
        assertEquals(-1L, pick.intent.getLongExtra(EXTRA + "EXAM_ID", 0L));
        assertEquals("Ada Lovelace", pick.intent.getStringExtra(EXTRA + "EXAM_PATIENT_NAME"));
        assertEquals("MRN-1815", pick.intent.getStringExtra(EXTRA + "EXAM_PATIENT_MRNUM"));
        assertNotNull(pick.intent.getParcelableArrayListExtra(EXTRA + "IMAGES_PREVIOUSLY_CAPTURED"));
        ArrayList<Integer> angles = pick.intent.getIntegerArrayListExtra(EXTRA + "VIDEO_ROTATION_ANGLES");
        assertNotNull(angles);
        // Only a lower bound is checked: the list handed on must hold at least the samples counted
        // when the recording ended.
        assertTrue(angles.size() >= samples);
        // atan2(4.905, 8.496) is 30 degrees, less 90 for the display at rotation 0.
        for (Integer angle : angles) {
            // Every sample is -60 because only one accelerometer event was sent, so each sample
            // reads the same stored values.
            assertEquals(Integer.valueOf(-60), angle);
        }
        assertEquals(expectedPath, activity.videoPath);

        // Picking is left without new images; back then returns the side, the video date and the
        // angles to the editor.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick leaves the capture screen open; only back ends it.
        assertFalse(activity.isFinishing());
        // Back finishes with RESULT_OK and puts the side, the video date and the angles on the
        // result intent.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, ImageTagParser.fromTag(result.getStringExtra(EXTRA + "IMAGE_TAG")));
        assertEquals(fragment.videoDateCaptured.getTime(), result.getLongExtra(EXTRA + "VIDEO_DATE_CAPTURED", 0L));
        assertEquals(activity.videoRotationAngles, result.getIntegerArrayListExtra(EXTRA + "VIDEO_ROTATION_ANGLES"));

        // A countdown that ends after the screen is gone leaves the detached fragment alone.
        controller.pause().stop().destroy();
        shadowOf(countdown).invokeFinish();
        // The status text is unchanged at 0 and nothing throws.
        assertEquals(application.getString(R.string.capture_video_time_remaining, 0), fragment.statusText.getText().toString());
    }

    @Test
    public void refusedCameraPermissionShowsTheExplainingDialog() {
        // Denied up front, so opening the camera has to request them.
        shadowOf(application).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        CaptureImagesActivity activity = Robolectric.buildActivity(CaptureImagesActivity.class, captureIntent(2)).setup().get();
        CaptureImagesFragment fragment = fragmentOf(activity);

        // Opening the camera asks for the camera and the microphone first.
        makeTextureAvailable(fragment);
        // The request is made when the texture appears, which is when the camera would otherwise
        // open.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Both permissions are asked for in a single request, camera first and microphone second.
        assertEquals(2, request.requestedPermissions.length);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[1]);
        // While the request is pending, no camera device is opened.
        assertEquals(null, fragment.cameraDevice);

        // The user refuses: the dialog explains why both are needed.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The same request code is answered with both denied; showing the dialog is posted to the
        // main looper, hence the idle.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // android.R.id.message is the dialog's standard message view.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(application.getString(R.string.camera_permission_rationale), message.getText().toString());
        assertEquals(null, fragment.cameraDevice);

        // Cancel closes the capture screen without a video.
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // The negative button finishes the activity through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The activity ends cancelled, so the caller receives no video.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
