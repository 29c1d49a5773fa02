/*
 * Hosts the capture screen for one image tag of one exam. onCreate reads the exam and patient
 * extras, may lock the orientation from the current display rotation, and adds a
 * CaptureImagesFragment with the tag and exam id. When onVideoCaptured reports a video, the
 * activity forwards it with all the exam extras to SelectImagesActivity under request 3, and an OK
 * result from that request finishes this screen with that result. Back after a video returns the
 * tag, the capture time and the rotation angles. Between onResume and onPause, accelerometer
 * readings are copied into accelerometerValues.
 */
package com.lanrarex.iexaminerpro.ui;

import tags.ImageTagParser;

import app.imaging.CaptureImagesFragment;
import screens.OnVideoCapturedListener;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;

import com.lanrarex.iexaminerpro.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class CaptureImagesActivity extends AppCompatActivity implements OnVideoCapturedListener, SensorEventListener
{
	/**
	 * Stays -1 when the launching intent carries no exam id.
	 */
	public long examId;

	public int imageTag;

	public String videoPath;

	public Date videoDateCaptured;

	public final ArrayList<Integer> videoRotationAngles = new ArrayList<>();

	/**
	 * Taken from the launching intent's parcelable extra and passed on unchanged to
	 * SelectImagesActivity. It is null when the extra is missing.
	 */
	public ArrayList previousImages = new ArrayList<>();

	public String examDateCreated;

	public String patientName;

	public String patientDob;

	public String patientMrNum;

	public String hxString;

	/**
	 * The latest x, y and z accelerometer readings, overwritten in place by onSensorChanged.
	 */
	public final float[] accelerometerValues = new float[3];

	public SensorManager sensorManager;

	public Display display;

	public Timer timer;

	@Override
	public final void onBackPressed()
	{
		// A non-null videoPath means onVideoCaptured has run. In that case back returns RESULT_OK
		// with the tag, the capture time in epoch milliseconds and the rotation angles, instead of
		// the default back behaviour.
		if (videoPath != null)
		{
			final Intent data = new Intent();

			data.putExtra("com.lanrarex.iexaminerpro.IMAGE_TAG", ImageTagParser.toTag(imageTag));

			data.putExtra("com.lanrarex.iexaminerpro.VIDEO_DATE_CAPTURED", videoDateCaptured.getTime());

			data.putIntegerArrayListExtra("com.lanrarex.iexaminerpro.VIDEO_ROTATION_ANGLES", videoRotationAngles);

			setResult(RESULT_OK, data);

			finish();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.capture_images_activity);

		final Intent intent = getIntent();

		// The tag travels between screens as a string, and ImageTagParser converts it to and from
		// the int kept in imageTag.
		imageTag = ImageTagParser.fromTag(intent.getStringExtra("com.lanrarex.iexaminerpro.IMAGE_TAG"));
		examId = intent.getLongExtra("com.lanrarex.iexaminerpro.EXAM_ID", -1);
		previousImages = intent.getParcelableArrayListExtra("com.lanrarex.iexaminerpro.IMAGES_PREVIOUSLY_CAPTURED");
		examDateCreated = intent.getStringExtra("com.lanrarex.iexaminerpro.EXAM_DATE_CREATED");
		patientName = intent.getStringExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_NAME");
		patientDob = intent.getStringExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_DOB");
		patientMrNum = intent.getStringExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_MRNUM");
		hxString = intent.getStringExtra("com.lanrarex.iexaminerpro.HX_STRING");

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		if (windowManager != null)
		{
			display = windowManager.getDefaultDisplay();

		}
		else
		{
			Log.e("CaptureImagesActivity", "Failed to get default display.");

		}

		// ROTATION_90 locks portrait and ROTATION_270 locks reverse portrait. Any other rotation
		// leaves the requested orientation as it is.
		switch (display.getRotation())
		{
			case Surface.ROTATION_90:
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				break;
			}

			case Surface.ROTATION_270:
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

				break;
			}

			default:
				break;
		}

		// This runs only on a first start. After recreation the fragment manager restores the
		// existing fragment, and a replace here would discard its state for a fresh one.
		if (savedInstanceState == null)
		{
			final FragmentManager fragmentManager = getSupportFragmentManager();

			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			final Fragment fragment = new CaptureImagesFragment();

			final Bundle arguments = new Bundle();

			// The fragment gets only the tag and the exam id. The patient extras stay in the
			// activity for onVideoCaptured.
			arguments.putString("com.lanrarex.iexaminerpro.IMAGE_TAG", ImageTagParser.toTag(imageTag));

			arguments.putLong("com.lanrarex.iexaminerpro.EXAM_ID", examId);

			fragment.setArguments(arguments);

			fragmentTransaction.replace(R.id.fragment, fragment, null);

			fragmentTransaction.commit();
		}
	}

	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy)
	{
		
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			// Request 3 is the SelectImagesActivity launched from onVideoCaptured. An OK result is
			// passed straight through as this activity's result, while any other result keeps the
			// capture screen open.
			case 3:
			{
				if (resultCode == RESULT_OK)
				{
					setResult(RESULT_OK, data);

					finish();
				}

				break;
			}
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		// Handle item selection.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();

			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();

		// Releases the listener registered in onResume. A cancelled Timer accepts no new tasks, so
		// timer must be replaced before it is used again.
		sensorManager.unregisterListener(this);

		if (timer != null)
		{
			timer.cancel();
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		final Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		if (accelerometerSensor != null)
		{
			// The last argument is the maximum report latency in microseconds. A value of 2 asks
			// for next to no batching.
			sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI, 2);
		}
	}

	@Override
	public final void onSensorChanged(final SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			// Copies only the first three values, so the array keeps its fixed length of 3.
			System.arraycopy(event.values, 0, accelerometerValues, 0, accelerometerValues.length);
		}
	}

	@Override
	public final void onVideoCaptured(final String path, final Date dateCaptured)
	{
		// Keeps the video for onBackPressed and goes on to picking images from it (request 3).
		videoPath = path;

		videoDateCaptured = dateCaptured;

		final Intent intent = new Intent(this, SelectImagesActivity.class);

		intent.putExtra("com.lanrarex.iexaminerpro.IMAGE_TAG", ImageTagParser.toTag(imageTag));
		intent.putExtra("com.lanrarex.iexaminerpro.EXAM_ID", examId);
		intent.putExtra("com.lanrarex.iexaminerpro.VIDEO_FILENAME", videoPath);
		intent.putExtra("com.lanrarex.iexaminerpro.VIDEO_DATE_CAPTURED", videoDateCaptured.getTime());
		intent.putIntegerArrayListExtra("com.lanrarex.iexaminerpro.VIDEO_ROTATION_ANGLES", videoRotationAngles);
		intent.putParcelableArrayListExtra("com.lanrarex.iexaminerpro.IMAGES_PREVIOUSLY_CAPTURED", previousImages);
		intent.putExtra("com.lanrarex.iexaminerpro.EXAM_DATE_CREATED", examDateCreated);
		intent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_NAME", patientName);
		intent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_DOB", patientDob);
		intent.putExtra("com.lanrarex.iexaminerpro.EXAM_PATIENT_MRNUM", patientMrNum);
		intent.putExtra("com.lanrarex.iexaminerpro.HX_STRING", hxString);

		// Request code 3 ties the result back to its case in onActivityResult.
		startActivityForResult(intent, 3);
	}
}
