package com.lanrarex.iexaminerpro.ui;

import tags.ImageTagParser;
import androidx.lifecycle.ViewModelProvider;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import app.imaging.ImageRecord;
import app.imaging.ImageTouchListener;
import app.imaging.PlaybackListener;
import app.imaging.SelectImagesDialogListener;
import app.imaging.SelectImagesObserver;

import app.compat.RootDetectingInitializer;

import app.exam.files.ExamFileHelper;

import app.exams.StorageViewModel;
import app.exams.VideoThumbnailJob;
import app.exams.VideoViewModel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelKt;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanrarex.iexaminerpro.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import entity.ExamImage;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import kotlinx.coroutines.CoroutineStart;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

public class SelectImagesActivity extends AppCompatActivity {

  private static final String IMAGE_TAG = "com.lanrarex.iexaminerpro.IMAGE_TAG";
  private static final String EXAM_ID = "com.lanrarex.iexaminerpro.EXAM_ID";
  private static final String VIDEO_FILENAME = "com.lanrarex.iexaminerpro.VIDEO_FILENAME";
  private static final String VIDEO_DATE_CAPTURED = "com.lanrarex.iexaminerpro.VIDEO_DATE_CAPTURED";
  private static final String VIDEO_ROTATION_ANGLES = "com.lanrarex.iexaminerpro.VIDEO_ROTATION_ANGLES";
  private static final String IMAGES_NEWLY_CAPTURED = "com.lanrarex.iexaminerpro.IMAGES_NEWLY_CAPTURED";
  private static final String IMAGE_POSITIONS_CAPTURED = "com.lanrarex.iexaminerpro.IMAGE_POSITIONS_CAPTURED";
  private static final String IMAGES_PREVIOUSLY_CAPTURED = "com.lanrarex.iexaminerpro.IMAGES_PREVIOUSLY_CAPTURED";
  private static final String EXAM_DATE_CREATED = "com.lanrarex.iexaminerpro.EXAM_DATE_CREATED";
  private static final String EXAM_PATIENT_NAME = "com.lanrarex.iexaminerpro.EXAM_PATIENT_NAME";
  private static final String EXAM_PATIENT_DOB = "com.lanrarex.iexaminerpro.EXAM_PATIENT_DOB";
  private static final String EXAM_PATIENT_MRNUM = "com.lanrarex.iexaminerpro.EXAM_PATIENT_MRNUM";
  private static final String HX_STRING = "com.lanrarex.iexaminerpro.HX_STRING";
  private static final String TAG = "SelectImagesActivity";
  private static final String PLAY_WHEN_READY_KEY = "play_when_ready";
  private static final String CURRENT_WINDOW_KEY = "current_window";
  private static final String PLAYBACK_POSITION_KEY = "playback_position";
  private static final String IMAGES_SELECTED_KEY = "images_selected";
  private static final String POSITIONS_CAPTURED_KEY = "positions_captured";
  private static final String IMAGE_FILTER_KEY = "image_filter";

  public static final int DEFAULT_INDEX = 0;

  public SimpleExoPlayer player;
  public PlayerView playerView;
  public TextView rotationIndicator;
  public ArrayList<Integer> rotationAngles = new ArrayList<>();
  public boolean playWhenReady = false;
  public int currentWindow = 0;
  public long playbackPosition = 0;
  public StorageViewModel imagesViewModel;
  public ArrayList<Parcelable> previouslyCaptured = new ArrayList<>();
  public ArrayList<ExamImage> imagesSelected = new ArrayList<>();
  public final ArrayList<Long> positionsCaptured = new ArrayList<>();
  public boolean addingImage = false;
  public ImageButton saveButton, playButton, captureButton;
  public int imageTag;
  public Date captureDate;
  public long examId;
  public String videoPath;

  public ImageView previewView;
  public int imageFilter = 0;
  public Bitmap filteredBitmap;

  public String examDateCreated;
  public String patientName;
  public String patientMrn;
  public String patientDob;
  public String historyString;

  public VideoViewModel videoViewModel;

  /**
   * Maps the position-to-length ratio onto the angle list, clamped at 1 so positions past the end
   * use the last angle. videoDuration holds the last index, not a duration. Example: 100 angles at
   * the halfway point gives round(0.5 * 99) = 50.
   */
  public static void updateRotation(SelectImagesActivity activity) {
    if (activity.rotationAngles != null) {
      float elapsed = (float) activity.player.getCurrentPosition() / activity.player.getDuration();
      int videoDuration = activity.rotationAngles.size() - 1;
      int index = Math.round(Math.min(elapsed, 1f) * videoDuration);
      if (index < activity.rotationAngles.size()) {
        activity.rotationIndicator.setVisibility(View.VISIBLE);
        activity.rotationIndicator.setRotation(activity.rotationAngles.get(index));
      }
    }
  }

  /**
   * Return to the caller without newly captured images.
   */
  public final void finishWithResult() {
    // Cancels with the tag, capture date and rotation angles but no IMAGES_NEWLY_CAPTURED, so
    // anything selected on this screen is dropped.
    Intent returnIntent = new Intent();
    returnIntent.putExtra(IMAGE_TAG, ImageTagParser.formatTag(imageTag));
    returnIntent.putExtra(VIDEO_DATE_CAPTURED, captureDate.getTime());
    returnIntent.putIntegerArrayListExtra(VIDEO_ROTATION_ANGLES, rotationAngles);
    setResult(RESULT_CANCELED, returnIntent);
    finish();
  }

  /**
   * The image count includes images the caller already had, so together they never pass
   * CAPTURED_IMAGE_LIMIT. addingImage blocks repeat taps until something else clears it.
   */
  public void addImage(View view) {
    if (!player.isPlaying() && totalImageCount() < CAPTURED_IMAGE_LIMIT && !addingImage) {
      String imagePath;
      try {
        // The file path is created before any state changes, so an IOException leaves
        // positionsCaptured and the buttons untouched.
        imagePath = ExamFileHelper.createImageFilePath(this, examId);
      } catch (IOException e) {
        e.printStackTrace();
        return;
      }
      addingImage = true;
      // The stored value is y() times 1000. updateButtonStates compares against the same product,
      // so both places must keep the same scale.
      long timestamp = player.getCurrentPosition() * 1000L;
      positionsCaptured.add(timestamp);
      updateButtonStates();
      Toast.makeText(this, R.string.add_image_save_announcement, Toast.LENGTH_SHORT).show();
      String videoTitle = videoPath;
      ImageRecord imageRecord = new ImageRecord();
      imageRecord.videoFilePath = videoTitle;
      imageRecord.timestamp = timestamp;
      imageRecord.path = imagePath;
      BuildersKt.launch(ViewModelKt.getViewModelScope(imagesViewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new VideoThumbnailJob(imagesViewModel, imageRecord, null));
    }
  }


  /**
   * Take preview screenshot from video.
   */
  public final void applyFilter() {
    // Filter 0 means none and only hides the preview. Any other value is passed to
    // applyColorFilter.
    if (imageFilter != 0) {
      Bitmap bitmap = extractFrame();
      // If no frame can be read, the preview keeps whatever it showed before.
      if (bitmap == null) {
        Log.e(TAG, "Error retrieving current video frame");
        return;
      }
      filteredBitmap = ExamFileHelper.applyColorFilter(bitmap, imageFilter);
      previewView.setImageBitmap(filteredBitmap);
      setPreviewVisible(true);
    } else {
      setPreviewVisible(false);
    }
  }

  /**
   * Returns the Bitmap for the current frame of the video shown in the preview window
   */
  public final Bitmap extractFrame() {
    // Retrieve the bitmap from the current position
    long timestampMicroseconds = player.getCurrentPosition() * 1000;
    // getFrameAtTime takes microseconds. It can return null, so the lookups step down from the
    // closest frame to the closest sync frame and then to the previous sync frame. Callers must
    // still handle null.
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    retriever.setDataSource(videoPath);
    Bitmap bitmap = retriever.getFrameAtTime(timestampMicroseconds,
        MediaMetadataRetriever.OPTION_CLOSEST);
    if (bitmap == null) {
      bitmap = retriever.getFrameAtTime(timestampMicroseconds,
          MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
      if (bitmap == null) {
        bitmap = retriever.getFrameAtTime(timestampMicroseconds,
            MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
      }
    }
    // A failed release is only logged; the bitmap is still returned.
    try {
      retriever.release();
    } catch (IOException e) {
      Log.e(TAG, e.toString());
    }
    return bitmap;
  }

  /**
   * Show color filter options popup.
   */
  public void showFilterDialog(View view) {
    // The filter is reset so the list opens on entry 0. Entry 0 of filter_options must mean "no
    // filter", because applyFilter treats 0 that way.
    imageFilter = 0;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.filter_option_title);
    builder.setSingleChoiceItems(R.array.filter_options, imageFilter, (dialog, which) -> {
      // Picking an entry only records its index; the screen does not change until OK runs
      // applyFilter.
      imageFilter = which;
    });
    builder.setPositiveButton(R.string.dialog_okay, (dialog, which) -> {
      applyFilter();
    });
    builder.setNegativeButton(R.string.dialog_cancel, null);
    builder.create().show();
  }

  public void shareImage(View view) {
    // The choice is reset on every open, and the OK listener reads shareChoice.
    shareChoice = 0;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setSingleChoiceItems(R.array.share_options, shareChoice, (dialog, which) -> {
      shareChoice = which;
    });
    builder.setPositiveButton(R.string.dialog_okay, new SelectImagesDialogListener(this, 4));
    builder.create().show();
  }

  public final int currentRotation() {
    int currentRotation = 0;
    if (rotationAngles != null) {
      long ms = player.getCurrentPosition();
      // Unlike updateRotation, this indexes by elapsed time rather than by fraction of length. For
      // example, y() = 1000 gives frame 30. Positions past the list, or a null list, give 0.
      int frame = (int) (ms / 33L); // 33ms per frame. Assumes 30fps
      if (frame < rotationAngles.size()) {
        currentRotation = rotationAngles.get(frame);
      }
    }
    return currentRotation;
  }

  /**
   * Show/hide filter preview window.
   */
  public final void setPreviewVisible(boolean visible) {
    previewView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public final int totalImageCount() {
    return previouslyCaptured.size() + imagesSelected.size();
  }

  public final void updateButtonStates() {
    // patientName and patientMrn come straight from the intent; if either extra is missing,
    // length() is called on null.
    saveButton.setEnabled(!player.isPlaying() && (patientName.length() != 0 || patientMrn.length() != 0));
    playButton.setEnabled(!player.isPlaying());
    boolean captureButtonEnabled;
    if (player.isPlaying() || addingImage) {
      captureButtonEnabled = false;
    } else {
      long timestamp = player.getCurrentPosition() * 1000L;
      // This stops the same position being captured twice, including positions the caller passed
      // in through IMAGE_POSITIONS_CAPTURED.
      boolean alreadyCaptured = positionsCaptured.contains(timestamp);
      captureButtonEnabled = !alreadyCaptured && totalImageCount() < CAPTURED_IMAGE_LIMIT;
    }
    captureButton.setEnabled(captureButtonEnabled);
  }

  public final void updateTitle() {
    if (getSupportActionBar() != null) {
      if (totalImageCount() == 0) {
        getSupportActionBar().setTitle(R.string.action_bar_title_default);
      } else if (totalImageCount() == 1) {
        getSupportActionBar().setTitle(getResources().getString(R.string.action_bar_title_single_selected));
      } else {
        getSupportActionBar().setTitle(getResources().getString(R.string.action_bar_title_multi_selected,
            totalImageCount()));
      }
    }
  }

  @Override
  public final void onBackPressed() {
    // The first back press only leaves filter preview; a second one leaves the screen.
    if (imageFilter != 0) {
      imageFilter = 0;
      setPreviewVisible(false);
    } else {
      // Confirmation is asked only when new images exist. Both paths return RESULT_CANCELED.
      if (imagesSelected.size() > 0) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.discard_title);
        builder.setMessage(R.string.discard_message);
        builder.setPositiveButton(R.string.dialog_okay, (dialog, id) -> finishWithResult());
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();
      } else {
        finishWithResult();
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_images);

    playerView = findViewById(R.id.exo_player_view);
    rotationIndicator = findViewById(R.id.rotation_indicator);
    saveButton = findViewById(R.id.save_click);
    playButton = findViewById(R.id.play_click);
    captureButton = findViewById(R.id.capture_button);
    previewView = findViewById(R.id.image_preview_view);

    imagesViewModel = (StorageViewModel) (new ViewModelProvider(this)).get(StorageViewModel.class);
    videoViewModel =
        (VideoViewModel) (new ViewModelProvider(this)).get(VideoViewModel.class);

    imagesViewModel.state.observe(this, new SelectImagesObserver(this, 1));
    videoViewModel.state.observe(this, new SelectImagesObserver(this, 0));

    previewView.setOnTouchListener(new ImageTouchListener());

    imageTag = ImageTagParser.parseTag(getIntent().getStringExtra(IMAGE_TAG));
    // Defaults to -1 when the caller gives no exam id.
    examId = getIntent().getLongExtra(EXAM_ID, -1);
    videoPath = getIntent().getStringExtra(VIDEO_FILENAME);
    captureDate =
        new Date(getIntent().getLongExtra(VIDEO_DATE_CAPTURED, System.currentTimeMillis()));
    // This may be null when the caller has no rotation data, which is why every reader checks for
    // null.
    rotationAngles = getIntent().getIntegerArrayListExtra(VIDEO_ROTATION_ANGLES);
    // This is null when the extra is missing, and totalImageCount then fails, so callers must
    // always send the list.
    previouslyCaptured =
        getIntent().getParcelableArrayListExtra(IMAGES_PREVIOUSLY_CAPTURED);
    // Seeds the duplicate check with positions captured in earlier sessions.
    long[] capturedPositionsArray = getIntent().getLongArrayExtra(IMAGE_POSITIONS_CAPTURED);
    if (capturedPositionsArray != null) {
      for (long position : capturedPositionsArray) {
        positionsCaptured.add(position);
      }
      Log.d(TAG, "Retrieving image positions previously captured: " + positionsCaptured.toString());
    }
    examDateCreated = getIntent().getStringExtra(EXAM_DATE_CREATED);
    patientName = getIntent().getStringExtra(EXAM_PATIENT_NAME);
    patientDob = getIntent().getStringExtra(EXAM_PATIENT_DOB);
    patientMrn = getIntent().getStringExtra(EXAM_PATIENT_MRNUM);
    historyString = getIntent().getStringExtra(HX_STRING);

    saveButton.setEnabled(patientName.length() > 0 || patientMrn.length() > 0); // enable save if any name data

    TextView activityTitle = findViewById(R.id.screen_title);
    // Tag 1 selects the tongue title; every other tag gets the teeth title.
    int titleId = (imageTag == 1 ? R.string.tongue_images_title : R.string.teeth_images_title);
    activityTitle.setText(titleId);

    // Hide the rotation icon when there is no rotation data
    if (rotationAngles == null) {
      rotationIndicator.setVisibility(View.INVISIBLE);
    }

    DefaultTimeBar timeBar = findViewById(R.id.exo_progress);
    timeBar.addListener(new PlaybackListener(this));

    // Saved state wins over the intent. The saved positions already include the ones seeded from
    // the intent, so they are cleared and replaced rather than merged.
    if (savedInstanceState != null) {
      playWhenReady = savedInstanceState.getBoolean(PLAY_WHEN_READY_KEY);
      currentWindow = savedInstanceState.getInt(CURRENT_WINDOW_KEY, DEFAULT_INDEX);
      playbackPosition = savedInstanceState.getLong(PLAYBACK_POSITION_KEY, 0);
      imagesSelected = savedInstanceState.getParcelableArrayList(IMAGES_SELECTED_KEY);
      long[] positionsArray = savedInstanceState.getLongArray(POSITIONS_CAPTURED_KEY);
      if (positionsArray != null) {
        positionsCaptured.clear();
        for (long position : positionsArray) {
          positionsCaptured.add(position);
        }
      }
      imageFilter = savedInstanceState.getInt(IMAGE_FILTER_KEY, 0);
    }

    updateTitle();
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_select_image, menu);
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_save) {
      // Only a save with new images returns RESULT_OK, carrying those images and every captured
      // position as a long array. Otherwise the user confirms and the result is cancelled.
      if (imagesSelected.size() > 0) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(IMAGE_TAG, ImageTagParser.formatTag(imageTag));
        returnIntent.putExtra(VIDEO_DATE_CAPTURED, captureDate.getTime());
        returnIntent.putIntegerArrayListExtra(VIDEO_ROTATION_ANGLES, rotationAngles);
        returnIntent.putParcelableArrayListExtra(IMAGES_NEWLY_CAPTURED, imagesSelected);
        Log.d(TAG, "Saving image positions previously captured: " + positionsCaptured.toString());
        returnIntent.putExtra(IMAGE_POSITIONS_CAPTURED,
            positionsCaptured.stream().mapToLong(Long::longValue).toArray());
        setResult(RESULT_OK, returnIntent);
        Log.d(TAG, "Done selecting images");
        finish();
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_title);
        builder.setMessage(R.string.save_no_images_message);
        builder.setPositiveButton(R.string.save_confirm, (dialog, id1) -> finishWithResult());
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.create().show();
      }
      return true;
    } else if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * A shared cap on previous plus newly selected images.
   */
  private static final int CAPTURED_IMAGE_LIMIT = 5;
  public int shareChoice;

  @Override
  public final void onStart() {
    super.onStart();
    // The player is built here and released in onStop under the same o_2.a check; the two checks
    // must stay in step or player may be null or leak.
    if (Util.SDK_INT >= 24) {
      RootDetectingInitializer renderersFactory = new RootDetectingInitializer(this, false);
      Looper looper = Looper.myLooper();
      Looper playerLooper = looper == null ? Looper.getMainLooper() : looper;
      player = new SimpleExoPlayer.Builder(this, renderersFactory)
          .setTrackSelector(new DefaultTrackSelector(this)).setLoadControl(new DefaultLoadControl())
          .setLooper(playerLooper).build();
      playerView.setPlayer(player);
      Uri videoUri = Uri.fromFile(new File(videoPath));
      MediaSource videoSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this),
          new DefaultExtractorsFactory()).setContinueLoadingCheckIntervalBytes(1048576)
          .createMediaSource(MediaItem.fromUri(videoUri));
      player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
      player.setPlayWhenReady(playWhenReady);
      player.seekTo(currentWindow, playbackPosition);
      player.setMediaSource(videoSource, false);
      player.prepare();
      player.addListener(new PlaybackListener(this));
      /* Not compiled: ExoPlayer 2.10.5 internals that the build inlined here. The ExoPlayer 2.14.2
         calls above replace them (build the player, set its view, scaling mode, position and
         source, prepare, add the listener).
    if (o_2.a >= 24) {
      d1.i trackSelector = new d1.i();
      RootDetectingInitializer renderersFactory = new RootDetectingInitializer(this, false);
      s0.f_2 loadControl = new s0.f_2();
      Looper looper = Looper.myLooper();
      Looper playerLooper = looper == null ? Looper.getMainLooper() : looper;
      c0.m_2 analyticsFactory = new c0.m_2(0);
      g1.n_2 bandwidthMeter;
      // The bandwidth meter is created once and shared
      synchronized (s0.h_2.class) {
        // Synchronizing on the class means concurrent starts cannot create two meters.
        if (s0.h_2.a == null) {
          g1.l_2 meterBuilder = new g1.l_2(this);
          Object meterDefaults = g1.n_2.n;
          SparseArray meterBitrates = meterBuilder.b;
          h1.m_2 meterClock = meterBuilder.d;
          boolean meterOption = meterBuilder.e;
          Context meterContext = meterBuilder.a;
          int meterParam = meterBuilder.c;
          s0.h_2.a = new g1.n_2(meterContext, meterBitrates, meterParam, meterClock, meterOption);
        }
        bandwidthMeter = s0.h_2.a;
      }
      player = new G_2(this, renderersFactory, trackSelector, loadControl, bandwidthMeter,
          analyticsFactory, playerLooper);
      playerView.setPlayer(player);

      // Prepare media source
      String videoFilename = videoPath;
      File videoFile = new File(videoFilename);
      Uri videoUri = Uri.fromFile(videoFile);
      j_2 mediaDataSourceFactory = new j_2(this);
      g_2 extractorsFactory = new g_2();
      c0.m_2 loadPolicy = new c0.m_2(0);
      P0.a_2 videoSource = new s_2(videoUri,
          mediaDataSourceFactory, extractorsFactory,
          loadPolicy, 1048576);

      // Update player settings
      player.N();
      for (c_2 renderer : player.b) {
        if (renderer.b == 2) {
          C_2 message = player.c.F(renderer);
          message.d(4);
          message.c(1);
          message.b();
        }
      }
      // Restores the values that onStop or saved state last recorded.
      player.c(playWhenReady);
      player.j(currentWindow, playbackPosition);

      // Replace any previous media source and start preparing the new one
      player.N();
      // Detaches analytics from the previous source before the new source is attached.
      P0.a_2 previousSource = player.w;
      t0.c_2 analytics = player.m;
      if (previousSource != null) {
        CopyOnWriteArrayList sourceListeners = previousSource.b.c;
        // CopyOnWriteArrayList iterators work on a snapshot, so removing entries inside the loop
        // is allowed.
        for (P0.l_2 entry : (CopyOnWriteArrayList<P0.l_2>) sourceListeners) {
          if (entry.b == analytics) {
            sourceListeners.remove(entry);
          }
        }
        ArrayList periods = analytics.e.a;
        // Iterates over a copy because C may change the period list while the loop runs.
        for (t0.a_2 period : new ArrayList<t0.a_2>(periods)) {
          analytics.C(period.c, period.a);
        }
      }
      player.w = videoSource;
      Handler eventHandler = player.d;
      P0.m_2 dispatcher = videoSource.b;
      h1.a_2.d(eventHandler != null && analytics != null);
      dispatcher.c.add(new P0.l_2(eventHandler, analytics));
      boolean ready = player.m();
      e audioFocus = player.n;
      int focusResult;
      if (ready) {
        if (audioFocus.d != 0) {
          audioFocus.a();
        }
        focusResult = 1;
      } else {
        focusResult = -1;
      }
      player.M(focusResult, player.m());
      k_2 internalPlayer = player.c;
      w_2 playbackInfo = internalPlayer.G(2);
      internalPlayer.o = true;
      internalPlayer.n++;
      ((Handler) internalPlayer.e.h.c).obtainMessage(0, 0, 0, videoSource).sendToTarget();
      internalPlayer.L(playbackInfo, false, 4, 1, false);
      player.f(new ViewModelProviderHelper(12, this));
      */
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    if (Util.SDK_INT >= 24) {
      if (player != null) {
        playWhenReady = player.getPlayWhenReady();
        playbackPosition = player.getCurrentPosition();
        currentWindow = player.getCurrentWindowIndex();
        player.release();
        player = null;
      }
      /* Not compiled: ExoPlayer 2.10.5 internals that the build inlined here. The ExoPlayer 2.14.2
         calls above replace them (read the playback state, release the player).
    if (o_2.a >= 24) {
      if (player != null) {
        // Playback state is read before release, because player is null afterwards; onStart and
        // onSaveInstanceState use these fields.
        playWhenReady = player.m();
        playbackPosition = player.y();
        currentWindow = player.v();

        // Release the player and detach its listeners
        G_2 releasingPlayer = player;
        releasingPlayer.N();
        releasingPlayer.n.a();
        k_2 internalPlayer = releasingPlayer.c;
        StringBuilder builder = new StringBuilder("Release ")
            .append(Integer.toHexString(System.identityHashCode(internalPlayer)))
            .append(" [ExoPlayerLib/2.10.5] [")
            .append(o_2.e).append("] [");
        HashSet libraryModules = p_2.a;
        String modules;
        synchronized (p_2.class) {
          modules = p_2.b;
        }
        Log.i("ExoPlayerImpl", builder.append(modules).append("]").toString());
        s0.o_2 playbackThread = internalPlayer.e;
        synchronized (playbackThread) {
          if (!playbackThread.x) {
            playbackThread.h.X(7);
            boolean wasInterrupted = false;
            // Waits until x is set even if interrupted, then restores the interrupt flag, so
            // release always completes before continuing.
            while (!playbackThread.x) {
              try {
                playbackThread.wait();
              } catch (InterruptedException interrupted) {
                wasInterrupted = true;
              }
            }
            if (wasInterrupted) {
              Thread.currentThread().interrupt();
            }
          }
        }
        internalPlayer.d.removeCallbacksAndMessages(null);
        internalPlayer.s = internalPlayer.G(1);
        releasingPlayer.G();
        Surface surface = releasingPlayer.o;
        if (surface != null) {
          if (releasingPlayer.p) {
            surface.release();
          }
          releasingPlayer.o = null;
        }
        P0.a_2 source = releasingPlayer.w;
        if (source != null) {
          t0.c_2 sourceAnalytics = releasingPlayer.m;
          CopyOnWriteArrayList sourceListeners = source.b.c;
          for (P0.l_2 entry : (CopyOnWriteArrayList<P0.l_2>) sourceListeners) {
            if (entry.b == sourceAnalytics) {
              sourceListeners.remove(entry);
            }
          }
          releasingPlayer.w = null;
        }
        g1.c_2 meter = releasingPlayer.l;
        t0.c_2 analytics = releasingPlayer.m;
        CopyOnWriteArrayList meterListeners = (CopyOnWriteArrayList) ((g1.n_2) meter).c.c;
        for (h1.e entry : (CopyOnWriteArrayList<h1.e>) meterListeners) {
          if (entry.b == analytics) {
            entry.c = true;
            meterListeners.remove(entry);
          }
        }
        releasingPlayer.x = Collections.emptyList();
        // A null player makes a second onStop a no-op.
        player = null;
      }
      */
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // These fields hold what onStop last recorded, not live player values.
    outState.putBoolean(PLAY_WHEN_READY_KEY, playWhenReady);
    outState.putInt(CURRENT_WINDOW_KEY, currentWindow);
    outState.putLong(PLAYBACK_POSITION_KEY, playbackPosition);
    outState.putParcelableArrayList(IMAGES_SELECTED_KEY, imagesSelected);
    outState.putLongArray(POSITIONS_CAPTURED_KEY,
        positionsCaptured.stream().mapToLong(Long::longValue).toArray());
    outState.putInt(IMAGE_FILTER_KEY, imageFilter);
    super.onSaveInstanceState(outState);
  }

}
