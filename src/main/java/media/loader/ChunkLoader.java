/*
 * Media chunk that streams data from a DataSource through a ChunkExtractor's extractor into the
 * inherited sample queues, and can resume after an interruption. load opens the data at
 * loadPosition bytes into the chunk and configures the queues and the extractor only on the first
 * attempt. It then reads until the extractor stops or cancelLoad sets cancelled, recording
 * progress even when reading throws. cancelLoad may be called from another thread while load runs.
 */
package media.loader;

import chunk.SampleQueues;

import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.PositionHolder;

import com.google.android.exoplayer2.Format;

import java.io.IOException;

import com.google.android.exoplayer2.source.SampleQueue;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

public final class ChunkLoader extends BaseChunk {

    /**
     * One PositionHolder shared by every instance; the extractor writes to it only when it asks
     * for a seek, which load rejects.
     */
    public static final PositionHolder bufferAllocator = new PositionHolder();

    public final ChunkExtractor trackOutput;
    public final long startTimeUs;
    /**
     * Volatile, so a cancelLoad call on another thread is seen by the read loop on its next pass.
     */
    public volatile boolean cancelled;

    public long loadPosition;
    public boolean loadFinished;
    public final int chunkOffset;

    public ChunkLoader(DataSource dataSource, DataSpec dataSpec, Format trackFormat, int trackSelectionReason,
                       Object trackSelectionData, long startTimeUs, long endTimeUs, long chunkIndex, long clipStartUs, long clipEndUs, int chunkOffset,
                       long startChunkTimeOffset, ChunkExtractor trackOutput) {
        super(dataSource, dataSpec, trackFormat, trackSelectionReason, trackSelectionData, startTimeUs, endTimeUs, chunkIndex, clipStartUs, clipEndUs);
        this.chunkOffset = chunkOffset;
        // The startTimeUs field holds startChunkTimeOffset; the startTimeUs argument goes only to
        // the superclass.
        this.startTimeUs = startChunkTimeOffset;
        this.trackOutput = trackOutput;
    }


    @Override
    public final void load() throws IOException, InterruptedException {
        DataSpec spec = dataSpec.subrange(loadPosition);
        DataSource dataSource = this.dataSource;
        try {
            DefaultExtractorInput inputWrapper = new DefaultExtractorInput(dataSource, spec.position, dataSource.open(spec));
            // Read results: 0 = continue, 1 = seek requested
            int result = 0;
            // Setup runs only at offset 0, so a resumed load keeps the queue offsets and extractor
            // state from the earlier attempt.
            if (loadPosition == 0) {
                long seekTimeUs = startTimeUs;
                SampleQueues sampleQueues = this.sampleQueues;
                for (SampleQueue queue : (SampleQueue[]) sampleQueues.queues) {
                    if (queue != null) {
                        queue.setSampleOffsetUs(seekTimeUs);
                    }
                }

                // -9223372036854775807L marks an unset time
                long chunkStartTimeUs = currentTimeUs;
                long seekTimeUsTemp = startTimeUs;
                // Times given to the extractor are made relative to the offset. For example,
                // currentTimeUs 5,000,000 with startTimeUs 1,000,000 gives 4,000,000, while an
                // unset time stays unset.
                chunkStartTimeUs = chunkStartTimeUs == -9223372036854775807L ? -9223372036854775807L : chunkStartTimeUs - seekTimeUsTemp;

                long chunkEndTimeUs = endTimeUs;
                trackOutput.init(sampleQueues, chunkStartTimeUs, chunkEndTimeUs == -9223372036854775807L ? -9223372036854775807L : chunkEndTimeUs - startTimeUs);
            }
            try {
                Extractor extractorWrapper = trackOutput.extractor;
                while (result == 0) {
                    if (cancelled) {
                        break;
                    }
                    result = extractorWrapper.read(inputWrapper, bufferAllocator);
                }
                // checkState throws IllegalStateException if the extractor asked for a seek.
                Assertions.checkState(result != 1);
            } finally {
                // The input position is absolute within the source, so the spec's start is
                // subtracted. Position 1,500 with dataSpec.position 1,000 stores 500, and the next
                // load resumes from there.
                loadPosition = inputWrapper.getPosition() - dataSpec.position;
            }
        } finally {
            Util.closeQuietly(dataSource);
        }
        loadFinished = true;
    }

    /**
     * To be called externally to cancel the load of the chunk.
     */
    @Override
    public final void cancelLoad() {
        cancelled = true;
    }

    @Override
    public final long getEndTimeUs() {
        return chunkOffset + chunkIndex;
    }

    @Override
    public final boolean isLoadFinished() {
        return loadFinished;
    }

}
