/*
 * Chunk that copies all of its data, unparsed, into one track of the inherited sample queues as a
 * single sample in mediaFormat. load opens the data at loadPosition, resets the sample offsets and
 * declares the format. It then pumps bytes until the end of input and writes metadata whose size
 * is the total byte count.
 */
package media.loader;

import chunk.SampleQueues;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.TrackOutput;

import com.google.android.exoplayer2.Format;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;

import com.google.android.exoplayer2.source.SampleQueue;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.util.Util;

public final class StreamChunkLoader extends BaseChunk {

    public final int trackIndex;
    public final Format mediaFormat;
    public boolean loadFinished;
    public long loadPosition;

    /**
     * @param dataSource The source from which the data should be loaded.
     * @param dataSpec Defines the data to be loaded.
     * @param mediaFormat The {@link Format} of the samples in the chunk.
     */
    public StreamChunkLoader(DataSource dataSource, DataSpec dataSpec, Format trackFormat, int trackSelectionReason,
                              Object trackSelectionData, long startTimeUs, long endTimeUs, long chunkIndex, int trackIndex, Format mediaFormat) {
        // -9223372036854775807L marks an unset time
        super(dataSource, dataSpec, trackFormat, trackSelectionReason, trackSelectionData, startTimeUs, endTimeUs, -9223372036854775807L, -9223372036854775807L, chunkIndex);
        this.trackIndex = trackIndex;
        this.mediaFormat = mediaFormat;
    }

    @Override
    public final boolean isLoadFinished() {
        return loadFinished;
    }

    @Override
    public final void cancelLoad() {}

    @Override
    public final void load() throws IOException, InterruptedException {
        DataSource dataSource = this.dataSource;
        DataSpec loadDataSpec = dataSpec.subrange(loadPosition);
        try {
            long length = dataSource.open(loadDataSpec);
            // -1 means the length is unknown
            long endPosition = length != -1L ? loadPosition + length : length;
            DefaultExtractorInput extractorInput = new DefaultExtractorInput(dataSource, loadPosition, endPosition);

            SampleQueues sampleQueues = super.sampleQueues;
            for (SampleQueue queue : (SampleQueue[]) sampleQueues.queues) {
                if (queue != null) {
                    // Offsets are reset to 0 on every load, so sample times are used as given.
                    queue.setSampleOffsetUs(0L);
                }
            }
            TrackOutput trackOutput = sampleQueues.track(trackIndex);
            trackOutput.format(mediaFormat);

            int result = 0;
            // -1 marks the end of the input
            while (result != -1) {
                // Each pass adds the bytes written by the previous call, so the final -1 is never
                // added. loadPosition ends as the total bytes from the chunk start, including any
                // written in an earlier attempt.
                loadPosition = loadPosition + result;
                result = trackOutput.sampleData(extractorInput, Integer.MAX_VALUE, true);
            }

            int length2 = (int) loadPosition;
            // The sample covers all loadPosition bytes ending at the current write point, with
            // offset 0 and flags 1. The int cast requires the total to fit in an int.
            trackOutput.sampleMetadata(mediaStartTimeUs, 1, length2, 0, null);

        } finally {
            Util.closeQuietly(dataSource);
        }
        loadFinished = true;

    }

}
