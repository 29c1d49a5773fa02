/*
 * Links the video scrub bar of the image selection screen to its player. Dragging the bar seeks
 * the player live, and player events refresh the screen's buttons and rotation indicator. During a
 * drag, seeks use the nearest sync frame; releasing the bar restores the default seek parameters.
 */
package app.imaging;

import com.google.android.exoplayer2.Player;
import com.lanrarex.iexaminerpro.ui.SelectImagesActivity;

import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.TimeBar;

public final class PlaybackListener implements TimeBar.OnScrubListener, Player.Listener {
    public final SelectImagesActivity activity;

    public PlaybackListener(SelectImagesActivity selectImagesActivity) {
        this.activity = selectImagesActivity;
    }

    @Override // timebar.ScrubListener
    public final void onScrubMove(TimeBar timeBar, long j) {
        SimpleExoPlayer videoPlayer = this.activity.player;
        // Each move seeks within the current window to the bar position j, in milliseconds.
        videoPlayer.seekTo(videoPlayer.getCurrentWindowIndex(), j);
    }

    @Override // timebar.ScrubListener
    public final void onScrubStart(TimeBar timeBar, long j) {
        // CLOSEST_SYNC lets each seek during the drag land on a nearby sync frame instead of the
        // exact position.
        this.activity.player.setSeekParameters(SeekParameters.CLOSEST_SYNC);
    }

    @Override // timebar.ScrubListener
    public final void onScrubStop(TimeBar timeBar, long j, boolean z) {
        SelectImagesActivity selectImagesActivity = this.activity;
        SimpleExoPlayer videoPlayer = selectImagesActivity.player;
        // The parameters are restored only when a scrub set CLOSEST_SYNC, so other seek settings
        // are left untouched.
        if (videoPlayer.getSeekParameters() == SeekParameters.CLOSEST_SYNC) {
            selectImagesActivity.player.setSeekParameters(SeekParameters.DEFAULT);
            // When the bar is released exactly at the duration, the seek is repeated under DEFAULT
            // parameters so it reaches the exact end rather than a sync frame.
            if (j == selectImagesActivity.player.getDuration()) {
                SimpleExoPlayer videoPlayer2 = selectImagesActivity.player;
                videoPlayer2.seekTo(videoPlayer2.getCurrentWindowIndex(), j);
            }
        }
    }

    /**
     * Player listener: playing, pausing, readiness and seeks change which buttons may be used at
     * the current position, and the recorded angle the rotation indicator shows for it.
     */
    @Override // com.google.android.exoplayer2.Player.Listener
    public final void onEvents(Player player, Player.Events events) {
        if (events.containsAny(Player.EVENT_IS_PLAYING_CHANGED, Player.EVENT_PLAYBACK_STATE_CHANGED,
                Player.EVENT_POSITION_DISCONTINUITY)) {
            this.activity.updateButtonStates();
            // Buttons are refreshed on every matching event, but the rotation indicator only while
            // the player is in STATE_READY.
            if (player.getPlaybackState() == Player.STATE_READY) {
                SelectImagesActivity.updateRotation(this.activity);
            }
        }
    }
}
