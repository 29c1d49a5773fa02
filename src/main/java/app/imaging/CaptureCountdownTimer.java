/*
 * Counts down a fixed thirty-second recording window for CaptureImagesFragment. Once per second it
 * shows the seconds left in the fragment's status text. At the end it shows zero, may play a beep,
 * and calls stopRecording. Both callbacks skip all UI work while the fragment has no activity.
 */
package app.imaging;

import android.preference.PreferenceManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.lanrarex.iexaminerpro.R;

public final class CaptureCountdownTimer extends CountDownTimer {
    public final CaptureImagesFragment fragment;

    public CaptureCountdownTimer(CaptureImagesFragment captureImagesFragment) {
        // The total is 30000 ms with a tick every 1000 ms, and onTick shows whole seconds by
        // integer division, so 29400 ms left is shown as 29.
        super(30000L, 1000L);
        this.fragment = captureImagesFragment;
    }

    @Override
    public final void onFinish() {
        CaptureImagesFragment captureImagesFragment = this.fragment;
        // A detached fragment returns here before stopRecording, so nothing below runs in that
        // case.
        if (captureImagesFragment.getActivity() == null) {
            return;
        }
        captureImagesFragment.statusText.setText(captureImagesFragment.requireContext().getString(R.string.capture_video_time_remaining, new Object[]{Integer.valueOf(0)}));
        Context context = captureImagesFragment.getActivity();
        // The capture_sounds preference counts as on when it is unset. The player releases itself
        // when the beep completes, so no reference to it is kept.
        if (context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), 0).getBoolean("capture_sounds", true)) {
            MediaPlayer beep = MediaPlayer.create(captureImagesFragment.getActivity(), R.raw.beep);
            beep.setOnCompletionListener(MediaPlayer::release);
            beep.start();
        }
        captureImagesFragment.stopRecording();
    }

    @Override
    public final void onTick(long j) {
        CaptureImagesFragment captureImagesFragment = this.fragment;
        if (captureImagesFragment.getActivity() != null) {
            captureImagesFragment.statusText.setText(captureImagesFragment.requireContext().getString(R.string.capture_video_time_remaining, new Object[]{Long.valueOf(j / 1000L)}));
        }
    }
}
