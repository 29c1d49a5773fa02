/*
 * Maps a track type to the sample queue at the same index in the two parallel arrays given to the
 * constructor, so a chunk extractor can write samples into it. Both arrays must have the same
 * length and order. Types are matched by a linear scan, and the first match wins.
 */
package chunk;

import android.util.Log;

import com.google.android.exoplayer2.extractor.DummyTrackOutput;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.source.SampleQueue;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;

/**
 * The sample queues a media chunk writes to, one per track type, as ExoPlayer's
 * BaseMediaChunkOutput; that class keeps its queues private, and the loaders here set the queues'
 * sample offset themselves.
 */
public final class SampleQueues implements ChunkExtractor.TrackOutputProvider {
    private static final String TAG = "SampleQueues";

    private final int[] trackTypes;
    public final SampleQueue[] queues;

    public SampleQueues(int[] trackTypes, SampleQueue[] queues) {
        this.trackTypes = trackTypes;
        this.queues = queues;
    }

    /**
     * The queue of the track of this type; samples of a type without a queue are dropped.
     */
    public TrackOutput track(int type) {
        // The id taken by the two-argument overload is never consulted, so two tracks of the same
        // type share the first matching queue.
        for (int i = 0; i < trackTypes.length; i++) {
            if (type == trackTypes[i]) {
                return queues[i];
            }
        }
        Log.e(TAG, "Unmatched track of type: " + type);
        // A DummyTrackOutput discards what it receives, so extraction carries on rather than
        // failing for a track type that has no queue.
        return new DummyTrackOutput();
    }

    @Override
    public TrackOutput track(int id, int type) {
        return track(type);
    }
}
