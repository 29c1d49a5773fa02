/*
 * Holds what a media chunk knows about its place in the stream: its clipped time range, its index
 * and, once init has run, the sample queues its load writes to. Subclasses supply the load itself
 * and answer isLoadFinished.
 */
package media.loader;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import chunk.SampleQueues;

/**
 * Base of the media chunk loaders, as ExoPlayer's BaseMediaChunk of the release line the loaders
 * were written for: the chunk's index, its clipped start (currentTimeUs) and clipped end
 * (endTimeUs), and the sample queues it writes to, set by init before it loads.
 */
public abstract class BaseChunk extends BaseSingleChunk {
    /**
     * Set from clippedStartTimeUs, not startTimeUs; the unclipped start is kept by the base class
     * as mediaStartTimeUs.
     */
    public final long currentTimeUs;
    public final long endTimeUs;
    public final long chunkIndex;
    /**
     * Null until init is called, so a load that runs before init would find no queues to write to.
     */
    public SampleQueues sampleQueues;

    public BaseChunk(DataSource dataSource, DataSpec dataSpec, Format trackFormat, int trackSelectionReason,
                     Object trackSelectionData, long startTimeUs, long endTimeUs, long clippedStartTimeUs,
                     long clippedEndTimeUs, long chunkIndex) {
        super(dataSource, dataSpec, C.DATA_TYPE_MEDIA, trackFormat, trackSelectionReason, trackSelectionData,
                startTimeUs, endTimeUs);
        this.currentTimeUs = clippedStartTimeUs;
        this.endTimeUs = clippedEndTimeUs;
        this.chunkIndex = chunkIndex;
    }

    public void init(SampleQueues sampleQueues) {
        this.sampleQueues = sampleQueues;
    }

    public abstract boolean isLoadFinished();

    /**
     * The index of the chunk that follows this one.
     */
    public long getEndTimeUs() {
        // Example: chunkIndex 4 gives 5. C.INDEX_UNSET passes through unchanged instead of
        // becoming INDEX_UNSET + 1.
        return chunkIndex != C.INDEX_UNSET ? chunkIndex + 1 : C.INDEX_UNSET;
    }
}
