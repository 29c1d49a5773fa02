/*
 * Drives a Camera2 video capture screen. onResume starts a background handler thread and opens the
 * back camera once the texture exists; CameraDeviceCallback then starts a preview-only session,
 * and the record button swaps in a session that also feeds MediaRecorder. Stopping, by the button
 * or by the countdown, stops the recorder and rebuilds the preview, and the finished flag makes
 * the next configured preview pass the video path and start date to the host. cameraLock
 * serialises opening and closing, and onPause closes the camera before it stops the thread the
 * callbacks run on.
 */
package app.imaging;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.exam.files.ExamFileHelper;
import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.AutoFitTextureView;
import com.lanrarex.iexaminerpro.ui.CaptureImagesActivity;
import com.lanrarex.iexaminerpro.ui.PreviewOverlayView;
import screens.OnVideoCapturedListener;
import tags.ImageTagParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Records one video of at most 30 seconds for an exam side with Camera2 and MediaRecorder, over a
 * preview with pinch zoom and tap to focus. When the recording has stopped and the preview runs
 * again, the host (OnVideoCapturedListener) is told the video's path and date.
 */
public class CaptureImagesFragment extends Fragment implements View.OnClickListener {

    /**
     * Both must be granted before the camera opens; the recorder takes its audio track from the
     * microphone.
     */
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static final int REQUEST_CAMERA_PERMISSIONS = 1;

    /**
     * The two sensor mountings setUpMediaRecorder handles; any other value records with no
     * orientation hint.
     */
    public static final int SENSOR_ORIENTATION_DEFAULT_DEGREES = 90;

    public static final int SENSOR_ORIENTATION_INVERSE_DEGREES = 270;

    /**
     * Orientation hints by display rotation for a sensor mounted at 90 degrees: a device held in
     * its natural orientation (ROTATION_0) records with a hint of 90.
     */
    public static final SparseIntArray DEFAULT_ORIENTATIONS = new SparseIntArray();

    /**
     * The same for a sensor mounted at 270 degrees; each entry is the matching default entry
     * turned by 180 degrees, for example 90 becomes 270 and 0 becomes 180.
     */
    public static final SparseIntArray INVERSE_ORIENTATIONS = new SparseIntArray();

    static {
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270);
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180);

        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90);
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0);
    }

    /**
     * The exam side parsed from the arguments by ImageTagParser; it goes into the video file path.
     */
    public int imageTag;

    /**
     * -1 when the arguments lack an exam id.
     */
    public long examId;

    public AutoFitTextureView textureView;

    public PreviewOverlayView overlayView;

    public TextView statusText;

    public Button recordButton;

    /**
     * Set once the device opens and nulled in closeCamera; while null, startPreview, updatePreview
     * and startRecording do nothing.
     */
    public CameraDevice cameraDevice;

    public CameraCharacteristics cameraCharacteristics;

    /**
     * The running session, preview-only or recording; closePreviewSession closes it before another
     * is built.
     */
    public CameraCaptureSession captureSession;

    /**
     * The request that updatePreview repeats; it is rebuilt from the preview or record template
     * whenever a session is built, and applyZoomAndModes puts the current zoom back on it.
     */
    public CaptureRequest.Builder previewRequestBuilder;

    public Size previewSize;

    public Size videoSize;

    /**
     * The sensor's turn from the device's natural orientation in degrees; setUpMediaRecorder
     * unboxes it in a switch, so openCamera must have set it first.
     */
    public Integer sensorOrientation;

    /**
     * Created in openCamera, prepared for each recording and reset after it, released and nulled
     * in closeCamera.
     */
    public MediaRecorder mediaRecorder;

    /**
     * Session callbacks and repeating requests run on this thread; it lives from onResume to
     * onPause.
     */
    public HandlerThread backgroundThread;

    public Handler backgroundHandler;

    // Held while the camera opens or closes, so the fragment is not paused half way.
    public final Semaphore cameraLock = new Semaphore(1);

    public ScaleGestureDetector scaleDetector;

    public GestureDetector gestureDetector;

    // The digital zoom, from 1 up to the camera's maximum.
    public float zoomLevel = 1.0F;

    /**
     * Upper bound for zoomLevel, from the camera's maximum digital zoom; it stays 1 when the
     * camera reports none.
     */
    public float maxZoom = 1.0F;

    // True while a manual focus request is under way.
    public boolean initialized;

    public boolean recording;

    // Set when a recording stops; the next configured preview hands the video to the host.
    public boolean finished;

    /**
     * Cancelled both in stopRecording and in closeCamera, so it does not outlive the recording it
     * counts.
     */
    public CaptureCountdownTimer countdownTimer;

    /**
     * Set in setUpMediaRecorder for each recording and handed to the host by finalizeClick.
     */
    public String videoPath;

    /**
     * Taken when the recorder starts, not when the recording session was requested.
     */
    public Date videoDateCaptured;

    /**
     * Kept so a second rationale dialog is not stacked over one already showing.
     */
    public AlertDialog permissionDialog;

    /**
     * The host activity, cast in onAttach; null after onDetach, which finalizeClick checks.
     */
    public OnVideoCapturedListener videoCapturedListener;

    public CaptureImagesFragment() {
    }

    /**
     * The video size: the first 4:3 size no wider than 1080, else the last one offered.
     */
    public static Size chooseVideoSize(Size[] choices) {
        for (Size size : choices) {
            // Integer arithmetic: 1440x1080 is 4:3 but too wide, while 640x480 passes. choices
            // must not be empty, or the fallback index below throws
            // ArrayIndexOutOfBoundsException.
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= 1080) {
                return size;
            }
        }
        Log.e("CaptureImagesFragment", "Couldn't find any suitable video size");
        return choices[choices.length - 1];
    }

    /**
     * The smallest preview size of the video's aspect ratio that is at least as large as the view,
     * else the first size offered.
     */
    public static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            // The ratio test uses integer division: with a 640x480 video, 1280x960 passes because
            // 1280*480/640 is 960, while 1280x720 fails. Sizes smaller than the view in either
            // dimension are dropped.
            if (option.getHeight() == option.getWidth() * h / w && option.getWidth() >= width && option.getHeight() >= height) {
                bigEnough.add(option);
            }
        }
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new ViewSortComparator(0));
        } else {
            Log.e("CaptureImagesFragment", "Couldn't find any suitable preview size");
            // With nothing large enough the first size is used even if its aspect ratio differs
            // from the video's.
            return choices[0];
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement OnVideoCapturedListener; any other activity makes this cast
        // throw ClassCastException on attach.
        videoCapturedListener = (OnVideoCapturedListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        videoCapturedListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments both fields keep their defaults, so examId is 0 there, not -1.
            imageTag = ImageTagParser.fromTag(arguments.getString("com.lanrarex.iexaminerpro.IMAGE_TAG"));
            examId = arguments.getLong("com.lanrarex.iexaminerpro.EXAM_ID", -1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.capture_images_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        textureView = view.findViewById(R.id.texture);
        overlayView = view.findViewById(R.id.overlay);
        statusText = view.findViewById(R.id.status_text);
        recordButton = view.findViewById(R.id.record_button);
        recordButton.setOnClickListener(this);
        scaleDetector = new ScaleGestureDetector(requireContext(), new PreviewScaleListener(this));
        gestureDetector = new GestureDetector(requireContext(), new CameraGestureListener(0, this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread must exist before the camera opens, since sessions and repeating requests are
        // given backgroundHandler.
        startBackgroundThread();
        // The camera opens at once when the texture is already there (after a pause), otherwise
        // when it becomes available.
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(new TextureSurfaceListener(this));
        }
    }

    @Override
    public void onPause() {
        // The camera is closed before the thread is stopped, so no session or request is left on a
        // handler whose looper has quit.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.record_button) {
            // One button both starts and stops; recording is the only state it consults.
            if (recording) {
                stopRecording();
            } else {
                startRecording();
            }
        }
    }

    public void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public void stopBackgroundThread() {
        // quitSafely lets messages already due run before the looper ends, and join waits for
        // that; if interrupted, the fields keep the old thread.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the camera and microphone; once they were refused, the explaining dialog comes
     * first.
     */
    public void requestCameraPermissions() {
        // Avoids stacking a second dialog over one still on screen.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        for (String permission : CAMERA_PERMISSIONS) {
            // True only for a permission refused before, so a first request goes straight to the
            // system prompt.
            if (shouldShowRequestPermissionRationale(permission)) {
                showPermissionDialog();
                return;
            }
        }
        requestPermissions(CAMERA_PERMISSIONS, REQUEST_CAMERA_PERMISSIONS);
    }

    /**
     * OK asks again (DialogActionListener 0), cancel closes the screen (DialogActionListener 1).
     */
    public void showPermissionDialog() {
        // Not cancelable, so back or an outside tap cannot dismiss it; only one of its two buttons
        // leaves it.
        permissionDialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.camera_permission_title)
                .setMessage(R.string.camera_permission_rationale)
                .setPositiveButton(android.R.string.ok, new DialogActionListener(0, this))
                .setNegativeButton(R.string.cancel, new DialogActionListener(1, this))
                .setCancelable(false)
                .create();
        permissionDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            // A refused permission brings up the explaining dialog; once all are granted, the next
            // onResume opens the camera.
            boolean granted = grantResults.length == CAMERA_PERMISSIONS.length;
            // An empty or short result array fails the length check and counts as refused.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (!granted) {
                showPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the back camera after choosing the video and preview sizes for a view of the given
     * size; CameraDeviceCallback starts the preview once it is open.
     */
    @SuppressLint("MissingPermission")
    public void openCamera(int width, int height) {
        // Without both permissions this only starts the request; the camera opens on a later call.
        if (!hasPermissionsGranted(CAMERA_PERMISSIONS)) {
            requestCameraPermissions();
            return;
        }
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Waits up to 2.5 s for a close in progress, and on timeout the RuntimeException is
            // not caught below. On success the permit is not released in this method, so the code
            // handling the opened or failed device must release it, or closeCamera's acquire
            // blocks.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            String cameraId = null;
            // The first back-facing camera in the list is used; front and external cameras are
            // skipped.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            // Without a back camera the permit is given back and the screen closes.
            if (cameraId == null) {
                cameraLock.release();
                Log.e("CaptureImagesFragment", "No back camera");
                activity.finish();
                return;
            }
            cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            Float maxDigitalZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            // No reported value means no digital zoom, so the upper bound is 1.
            maxZoom = maxDigitalZoom == null ? 1.0F : maxDigitalZoom;
            if (map == null) {
                throw new RuntimeException("Cannot get available preview/video sizes");
            }
            // The recorder's sizes pick the video size, and its ratio then limits the preview
            // sizes, so preview and recording share one shape.
            videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
            previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, videoSize);

            // The texture takes the preview's aspect ratio, turned for a portrait screen.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                textureView.aspectWidth = previewSize.getWidth();
                textureView.aspectHeight = previewSize.getHeight();
            } else {
                textureView.aspectWidth = previewSize.getHeight();
                textureView.aspectHeight = previewSize.getWidth();
            }
            // Makes the view measure itself again with the new aspect values.
            textureView.requestLayout();
            configureTransform(width, height);
            // A new recorder for each open; closeCamera released the previous one.
            mediaRecorder = new MediaRecorder();
            // A null handler delivers the device callbacks on the calling thread's looper.
            manager.openCamera(cameraId, new CameraDeviceCallback(this), null);
        } catch (CameraAccessException e) {
            Log.e("CaptureImagesFragment", "Cannot access the camera.", e);
            // An access error closes the screen; nothing here retries.
            activity.finish();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    public void closeCamera() {
        try {
            // Blocks until an open in progress has given back the permit, so the device is not
            // closed while it is being opened.
            cameraLock.acquire();
            if (recording) {
                // A recording cut short by a pause is dropped, with its countdown.
                recording = false;
                countdownTimer.cancel();
                recordButton.setText(R.string.capture_record);
            }
            // The session goes first, then the device, then the recorder whose surface the session
            // used.
            closePreviewSession();
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != mediaRecorder) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraLock.release();
        }
    }

    public void closePreviewSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * Runs the preview alone again on the texture (after a recording).
     */
    public void startPreview() {
        // Needs an open device, a ready texture and a chosen size; otherwise no session is built.
        if (null == cameraDevice || !textureView.isAvailable() || null == previewSize) {
            return;
        }
        try {
            closePreviewSession();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // Sizes the camera's frames to the chosen preview size rather than the view's size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface previewSurface = new Surface(texture);
            previewRequestBuilder.addTarget(previewSurface);
            // Mode 0 marks this as the preview session; startRecording passes 1 for the recording
            // one.
            cameraDevice.createCaptureSession(Collections.singletonList(previewSurface), new CameraSessionCallback(this, 0), backgroundHandler);
        } catch (CameraAccessException e) {
            Log.d("CaptureImagesFragment", e.toString());
        }
    }

    /**
     * Repeats the current request, with the zoom and modes, on the open session.
     */
    public void updatePreview() {
        if (null == cameraDevice || null == captureSession) {
            return;
        }
        try {
            // Zoom and control mode are set again on every repeat, so a change to zoomLevel takes
            // effect on the next updatePreview.
            applyZoomAndModes(previewRequestBuilder);
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            Log.d("CaptureImagesFragment", e.toString());
        }
    }

    /**
     * Auto control mode, and a crop of the sensor's active array centred and shrunk by the zoom
     * level (zoom 2 keeps the middle half of each side).
     */
    public void applyZoomAndModes(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        Rect activeArray = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (activeArray != null) {
            // Example: a 4000x3000 active array at zoom 2 gives a 2000x1500 crop at left 1000 and
            // top 750; zoom 1 keeps the whole array.
            int cropWidth = (int) (activeArray.width() / zoomLevel);
            int cropHeight = (int) (activeArray.height() / zoomLevel);
            int left = (activeArray.width() - cropWidth) / 2;
            int top = (activeArray.height() - cropHeight) / 2;
            builder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + cropWidth, top + cropHeight));
        }
    }

    /**
     * Turns and scales the texture so the preview fills it upright when the screen is turned.
     */
    public void configureTransform(int viewWidth, int viewHeight) {
        Activity activity = getActivity();
        if (null == textureView || null == previewSize || null == activity) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // Only the two landscape rotations get a transform; in portrait the identity matrix is
        // set, as the texture's aspect values already match there.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger of the two scales makes the preview cover the whole view, cropping
            // instead of leaving bars.
            float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // rotation - 2 is -1 for ROTATION_90 and 1 for ROTATION_270, so the image turns by -90
            // or 90 degrees about the view's centre.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /**
     * Sets the recorder up to write this side's video file (ExamFileHelper) from a surface.
     */
    public void setUpMediaRecorder() throws IOException {
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        // Sources, then output format, then output file, rates, size and encoders, with prepare
        // last: MediaRecorder needs its setters in this order.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        videoPath = ExamFileHelper.createVideoFilePath((CaptureImagesActivity) activity, examId, imageTag);
        mediaRecorder.setOutputFile(videoPath);
        // 10 Mbit/s at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(10000000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Example: a sensor at 90 degrees with the display at ROTATION_90 gives a hint of 0, and
        // one at 270 gives 180.
        switch (sensorOrientation) {
            case SENSOR_ORIENTATION_DEFAULT_DEGREES:
                mediaRecorder.setOrientationHint(DEFAULT_ORIENTATIONS.get(rotation));
                break;
            case SENSOR_ORIENTATION_INVERSE_DEGREES:
                mediaRecorder.setOrientationHint(INVERSE_ORIENTATIONS.get(rotation));
                break;
            default:
                break;
        }
        // A failed prepare throws IOException, which startRecording catches and logs.
        mediaRecorder.prepare();
    }

    /**
     * Builds the recording session on the preview and the recorder's surface;
     * CameraSessionCallback(1) then starts the recorder through toggleRecording.
     */
    public void startRecording() {
        if (null == cameraDevice || !textureView.isAvailable() || null == previewSize) {
            return;
        }
        try {
            // The preview session is closed first so the texture's surface can be used again in
            // the recording session.
            closePreviewSession();
            setUpMediaRecorder();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            // The record template asks the camera for settings suited to video capture.
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            Surface previewSurface = new Surface(texture);
            previewRequestBuilder.addTarget(previewSurface);
            Surface recorderSurface = mediaRecorder.getSurface();
            previewRequestBuilder.addTarget(recorderSurface);
            // Both surfaces are outputs, so frames go to the screen and to the encoder at once.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, recorderSurface), new CameraSessionCallback(this, 1), backgroundHandler);
        } catch (CameraAccessException | IOException e) {
            Log.e("CaptureImagesFragment", "Cannot start recording.", e);
        }
    }

    /**
     * On the main thread once the recording session runs: starts the recorder, the 30 s countdown
     * and the orientation samples (one per video frame, 33 ms).
     */
    public void toggleRecording() {
        recording = true;
        recordButton.setText(R.string.capture_stop);
        videoDateCaptured = new Date();
        // The date is taken just before start, so it marks the recording's beginning.
        mediaRecorder.start();
        CaptureImagesActivity activity = (CaptureImagesActivity) getActivity();
        // Clears the activity's angle list so it holds only samples from this recording.
        activity.videoRotationAngles.clear();
        activity.timer = new Timer();
        // Starts at once and repeats every 33 ms at a fixed rate, about 30 samples a second to
        // match the 30 fps video.
        activity.timer.scheduleAtFixedRate(new OrientationSampler(activity), 0L, 33L);
        countdownTimer = new CaptureCountdownTimer(this);
        countdownTimer.start();
    }

    /**
     * Stops the recorder, the countdown and the orientation samples, and runs the preview again;
     * the configured preview then calls finalizeClick.
     */
    public void stopRecording() {
        // Cleared first so the button's next click starts a new recording.
        recording = false;
        countdownTimer.cancel();
        CaptureImagesActivity activity = (CaptureImagesActivity) getActivity();
        // The activity or its timer may be missing; the countdown was cancelled either way.
        if (activity != null && activity.timer != null) {
            activity.timer.cancel();
        }
        recordButton.setText(R.string.capture_record);
        // stop and then reset return the recorder to its initial state, so setUpMediaRecorder can
        // configure it again for the next recording.
        mediaRecorder.stop();
        mediaRecorder.reset();
        finished = true;
        // Replaces the recording session with a preview-only one; its configured callback is the
        // one that sees finished.
        startPreview();
    }

    /**
     * Hands the recorded video to the host.
     */
    public void finalizeClick() {
        // Cleared before notifying, so later preview sessions, such as after a pause, do not
        // report the same video again.
        finished = false;
        // A detached fragment drops the notice; the recorded file stays on disk.
        if (videoCapturedListener != null) {
            videoCapturedListener.onVideoCaptured(videoPath, videoDateCaptured);
        }
    }
}
