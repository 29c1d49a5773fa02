package app.imaging;

import com.lanrarex.iexaminerpro.ui.SelectImagesActivity;

import playback.PlayMode;
import playback.VideoPlayer;
import timebar.ScrubListener;

/**
 * Drives the video player from the time bar's scrub gestures.
 */
public final class PlaybackListener implements ScrubListener {
    public final SelectImagesActivity activity;

    public PlaybackListener(SelectImagesActivity selectImagesActivity) {
        this.activity = selectImagesActivity;
    }

    @Override // timebar.ScrubListener
    public final void onScrubMove(long j) {
        VideoPlayer videoPlayer = this.activity.player;
        // Seeks within the current item to the scrub position j.
        videoPlayer.seekTo(videoPlayer.getCurrentIndex(), j);
    }

    @Override // timebar.ScrubListener
    public final void onScrubStart(long j) {
        this.activity.player.setPlayMode(PlayMode.SCRUBBING);
    }

    @Override // timebar.ScrubListener
    public final void onScrubStop(boolean z, long j) {
        SelectImagesActivity selectImagesActivity = this.activity;
        VideoPlayer videoPlayer = selectImagesActivity.player;
        videoPlayer.verifyThread();
        // Only a scrub still in SCRUBBING mode is ended here, and normal play resumes.
        if (videoPlayer.state.playMode == PlayMode.SCRUBBING) {
            selectImagesActivity.player.setPlayMode(PlayMode.NORMAL);
            // Releasing exactly at the duration seeks there again. Other positions keep the last
            // seek from onScrubMove.
            if (j == selectImagesActivity.player.getDuration()) {
                VideoPlayer videoPlayer2 = selectImagesActivity.player;
                videoPlayer2.seekTo(videoPlayer2.getCurrentIndex(), j);
            }
        }
    }
}
