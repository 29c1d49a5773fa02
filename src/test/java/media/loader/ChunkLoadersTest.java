/*
 * Robolectric tests that ChunkLoader, SingleChunkLoader and StreamChunkLoader each resume after an
 * IOException in the middle of a load. A second load() must continue where the first stopped, and
 * no byte may be read twice. ByteSampleExtractor makes every byte a one-byte key sample and
 * records its position. FlakyDataSource throws once after a set number of bytes. Loaders that
 * write samples get a SampleQueue through SampleQueues via init() before their first load.
 */
package media.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.source.SampleQueue;
import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.MimeTypes;

import chunk.SampleQueues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChunkLoadersTest {

    /**
     * Six bytes: six one-byte samples through the byte extractor, or one six-byte sample through
     * the stream loader.
     */
    private static final byte[] DATA = {10, 11, 12, 13, 14, 15};
    /**
     * ByteArrayDataSource serves DATA whatever the uri says.
     */
    private final DataSpec spec = new DataSpec(Uri.parse("data:chunk"));
    private final Format audio = new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_RAW).build();

    @Test
    public void chunkLoaderResumesAfterInterruptedLoadAndReportsFinished() throws Exception {
        // failingRead 3: reads 1 and 2 queue samples at positions 0 and 1, and read 3 throws
        // before touching the input.
        ByteSampleExtractor extractor = new ByteSampleExtractor(3, audio);
        SampleQueue queue = newQueue();
        // sample offset 500 us, chunk index 7, one chunk
        ChunkLoader chunk = new ChunkLoader(new ByteArrayDataSource(DATA), spec, audio, C.SELECTION_REASON_UNKNOWN,
                null, 0, 6000, C.TIME_UNSET, C.TIME_UNSET, 7, 1, 500, new ChunkExtractor(extractor));
        // Must come before load so the loader has a queue to write into.
        chunk.init(new SampleQueues(new int[] {C.TRACK_TYPE_AUDIO}, new SampleQueue[] {queue}));

        try {
            chunk.load();
            fail("the third read fails");
        } catch (IOException expected) {
            // connection dropped
        }
        assertFalse(chunk.isLoadFinished());
        // Only the two samples written before the failure are queued.
        assertEquals(2, queue.getWriteIndex());

        // No repeated 0 or 1 in positionsRead afterwards shows this load continued at position 2
        // instead of starting over.
        chunk.load();

        assertTrue(chunk.isLoadFinished());
        assertEquals(Arrays.asList(0L, 1L, 2L, 3L, 4L, 5L), extractor.positionsRead);
        assertEquals(DATA.length, queue.getWriteIndex());
        // The last sample is at position 5, so 5 * 1000 us, plus the 500 us offset, gives 5500.
        assertEquals(5 * 1000 + 500, queue.getLargestQueuedTimestampUs());
        // the next chunk's index: chunk index 7 + 1 chunk
        assertEquals(8, chunk.getEndTimeUs());
    }

    @Test
    public void singleChunkLoaderResumesAfterInterruptedLoadAndStopsWhenCancelled() throws Exception {
        // failingRead 4: positions 0 to 2 are read, and the fourth call throws.
        ByteSampleExtractor extractor = new ByteSampleExtractor(4, audio);
        SingleChunkLoader chunk = new SingleChunkLoader(new ByteArrayDataSource(DATA), spec, audio,
                C.SELECTION_REASON_UNKNOWN, null, new ChunkExtractor(extractor));

        try {
            chunk.load();
            fail("the fourth read fails");
        } catch (IOException expected) {
            // connection dropped
        }
        chunk.load();
        // The full list without repeats shows the second load resumed at position 3.
        assertEquals(Arrays.asList(0L, 1L, 2L, 3L, 4L, 5L), extractor.positionsRead);

        // reads is at least 1 when compared, so -1 never matches and this extractor never throws.
        ByteSampleExtractor idle = new ByteSampleExtractor(-1, audio);
        SingleChunkLoader cancelled = new SingleChunkLoader(new ByteArrayDataSource(DATA), spec, audio,
                C.SELECTION_REASON_UNKNOWN, null, new ChunkExtractor(idle));
        // Cancelled before loading, so load() returns without a single extractor read.
        cancelled.cancelLoad();
        cancelled.load();
        assertTrue(idle.positionsRead.isEmpty());
    }

    @Test
    public void streamChunkLoaderWritesAllBytesAsOneKeySampleAfterResumeAndReportsFinished() throws Exception {
        SampleQueue queue = newQueue();
        // The source fails once after three bytes; the 2000 passed here shows up as the sample
        // time below.
        StreamChunkLoader chunk = new StreamChunkLoader(new FlakyDataSource(DATA, 3), spec, audio,
                C.SELECTION_REASON_UNKNOWN, null, 2000, 3000, 4, C.TRACK_TYPE_AUDIO, audio);
        chunk.init(new SampleQueues(new int[] {C.TRACK_TYPE_AUDIO}, new SampleQueue[] {queue}));

        try {
            chunk.load();
            fail("the source fails after three bytes");
        } catch (IOException expected) {
            // connection dropped
        }
        assertFalse(chunk.isLoadFinished());
        chunk.load();

        assertTrue(chunk.isLoadFinished());
        // Despite the failure the whole stream is one sample, not one per attempt.
        assertEquals(1, queue.getWriteIndex());
        FormatHolder formatHolder = new FormatHolder();
        DecoderInputBuffer buffer = new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_NORMAL);
        // The first read hands over the format, the second the sample itself.
        assertEquals(C.RESULT_FORMAT_READ, queue.read(formatHolder, buffer, 0, true));
        assertEquals(C.RESULT_BUFFER_READ, queue.read(formatHolder, buffer, 0, true));
        assertTrue(buffer.isKeyFrame());
        assertEquals(2000, buffer.timeUs);
        // Flips the buffer so the written bytes can be read from its start.
        buffer.flip();
        byte[] sample = new byte[buffer.data.remaining()];
        buffer.data.get(sample);
        assertArrayEquals(DATA, sample);
    }

    private static SampleQueue newQueue() {
        // An allocator in 1024-byte blocks that trims its memory on reset.
        return SampleQueue.createWithoutDrm(new DefaultAllocator(true, 1024));
    }

    /**
     * An extractor of one audio track that takes one byte per read as a key-frame sample at
     * (byte position * 1000) us. Its read number failingRead throws once, before reading.
     */
    private static final class ByteSampleExtractor implements Extractor {
        /**
         * Positions of written samples in read order; a byte read twice would appear twice.
         */
        final List<Long> positionsRead = new ArrayList<>();
        private final int failingRead;
        private final Format format;
        private int reads;
        private TrackOutput output;

        ByteSampleExtractor(int failingRead, Format format) {
            this.failingRead = failingRead;
            this.format = format;
        }

        @Override
        public boolean sniff(ExtractorInput input) {
            return true;
        }

        @Override
        public void init(ExtractorOutput extractorOutput) {
            // A single audio track with id 0; endTracks() reports that no more tracks follow.
            output = extractorOutput.track(0, C.TRACK_TYPE_AUDIO);
            output.format(format);
            extractorOutput.endTracks();
        }

        @Override
        public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
            // reads also counts the failing call, so the failure fires only once; after it, reads
            // stays above failingRead.
            if (++reads == failingRead) {
                throw new IOException("connection dropped");
            }
            // Taken before sampleData, which moves the input past the byte.
            long position = input.getPosition();
            // With allowEndOfInput true, the end of the data is reported as RESULT_END_OF_INPUT
            // instead of being thrown.
            if (output.sampleData(input, 1, true) == C.RESULT_END_OF_INPUT) {
                return RESULT_END_OF_INPUT;
            }
            positionsRead.add(position);
            // A one-byte key sample at position * 1000 us, ending at offset 0, so it is exactly
            // the byte just written.
            output.sampleMetadata(position * 1000, C.BUFFER_FLAG_KEY_FRAME, 1, 0, null);
            return RESULT_CONTINUE;
        }

        @Override
        public void seek(long position, long timeUs) {
        }

        @Override
        public void release() {
        }
    }

    /**
     * Serves the bytes, but its read fails once after failAfter bytes.
     */
    private static final class FlakyDataSource implements DataSource {
        private final ByteArrayDataSource source;
        private final int failAfter;
        private int bytesRead;
        private boolean failed;

        FlakyDataSource(byte[] data, int failAfter) {
            this.source = new ByteArrayDataSource(data);
            this.failAfter = failAfter;
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            return source.open(dataSpec);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // Throws the first time bytesRead reaches failAfter; failed keeps it from throwing
            // again.
            if (!failed && bytesRead == failAfter) {
                failed = true;
                throw new IOException("connection dropped");
            }
            // Before the failure, reads are capped at what is left up to failAfter: with failAfter
            // 3 and length 6, three bytes come back and the next call throws.
            int read = source.read(buffer, offset, failed ? length : Math.min(length, failAfter - bytesRead));
            // A result of -1 at end of input is not counted.
            if (read > 0) {
                bytesRead += read;
            }
            return read;
        }

        @Override
        public Uri getUri() {
            return source.getUri();
        }

        @Override
        public void close() {
            source.close();
        }
    }
}
