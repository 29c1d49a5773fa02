/*
 * Chunk that feeds all of its data through a ChunkExtractor's extractor without sample queues or
 * timing, and resumes from the last byte position if interrupted. load opens the data at
 * loadPosition and initialises the extractor only when starting from zero. It reads until the
 * extractor stops or cancelLoad sets cancelled, then always records progress and closes the
 * source.
 */
package media.loader;

import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.PositionHolder;

import com.google.android.exoplayer2.Format;

import java.io.IOException;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

public final class SingleChunkLoader extends BaseSingleChunk {

    /**
     * Shared by all instances; the extractor writes to it only for a seek request, which load
     * rejects.
     */
    public static final PositionHolder bufferAllocator = new PositionHolder();
    public final ChunkExtractor trackOutput;
    public volatile boolean cancelled;
    public long loadPosition;

    /**
     * @param dataSource A {@link DataSource} for loading the data.
     * @param dataSpec A specification of the data to load.
     */
    public SingleChunkLoader(final DataSource dataSource, final DataSpec dataSpec, final Format trackFormat, final int trackSelectionReason,
                             final Object trackSelectionData, final ChunkExtractor trackOutput) {
        // -9223372036854775807L marks an unset time
        super(dataSource, dataSpec, 2, trackFormat, trackSelectionReason, trackSelectionData, -9223372036854775807L, -9223372036854775807L);
        this.trackOutput = trackOutput;
    }

    @Override
    public final void cancelLoad() {
        cancelled = true;
    }

    @Override
    public final void load() throws IOException, InterruptedException {
        DataSpec loadDataSpec = dataSpec.subrange(loadPosition);
        DataSource dataSource = this.dataSource;
        try {
            DefaultExtractorInput inputWrapper = new DefaultExtractorInput(dataSource, loadDataSpec.position, dataSource.open(loadDataSpec));
            if (loadPosition == 0) {
                // The extractor is initialised with no sample queues and with unset start and end
                // times, and only on a fresh load.
                trackOutput.init(null, -9223372036854775807L, -9223372036854775807L);
            }
            try {
                Extractor extractorWrapper = trackOutput.extractor;
                // Read results: 0 = continue, 1 = seek requested
                int result = 0;
                while (result == 0) {
                    if (cancelled) {
                        break;
                    }
                    result = extractorWrapper.read(inputWrapper, bufferAllocator);
                }
                Assertions.checkState(result != 1);
            } finally {
                // Updated in finally, so a failed or cancelled read still records how far the
                // input got. For example, input at 2,048 with dataSpec.position 1,024 stores
                // 1,024.
                loadPosition = inputWrapper.getPosition() - dataSpec.position;
            }
        } finally {
            Util.closeQuietly(dataSource);
        }

    }
}
