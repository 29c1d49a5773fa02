/*
 * The extractor reports each track to this object through track, and each track gets a
 * BindingTrackOutput. That output forwards formats, sample bytes and sample metadata to whichever
 * TrackOutputProvider init last supplied. One extractor can serve several chunks in turn: each
 * later init call rebinds every known track to the new provider and end time and seeks the
 * extractor to the new start. init must come before the extractor reads, because track binds new
 * outputs to the provider and end time stored at that moment; with no provider stored, samples go
 * to a dummy output.
 */
package media.loader;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DummyTrackOutput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor.TrackOutputProvider;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

/**
 * Wraps the extractor of a chunk and routes the tracks it finds to the output of the chunk that is
 * loading, as ExoPlayer's BundledChunkExtractor does (that class keeps its extractor private; the
 * loaders here call the extractor themselves). Samples at or after the chunk's end time are dropped.
 */
public final class ChunkExtractor implements ExtractorOutput {

    public final Extractor extractor;
    /**
     * Keyed by the extractor's track id, so repeated track calls for one id return the same
     * output.
     */
    private final SparseArray<BindingTrackOutput> bindingTrackOutputs = new SparseArray<>();
    /**
     * Separates the first init, which attaches the extractor to this output, from later ones,
     * which only seek and rebind.
     */
    private boolean extractorInitialized;
    @Nullable
    private TrackOutputProvider trackOutputProvider;
    private long endTimeUs;

    public ChunkExtractor(Extractor extractor) {
        this.extractor = extractor;
    }

    /**
     * Binds the extractor's tracks to the given provider (null: samples are discarded) and seeks
     * the extractor to startTimeUs when it is set.
     */
    public void init(@Nullable TrackOutputProvider trackOutputProvider, long startTimeUs, long endTimeUs) {
        this.trackOutputProvider = trackOutputProvider;
        this.endTimeUs = endTimeUs;
        if (!extractorInitialized) {
            extractor.init(this);
            // On the first init the extractor starts from its own beginning unless a start time is
            // given.
            if (startTimeUs != C.TIME_UNSET) {
                extractor.seek(0, startTimeUs);
            }
            extractorInitialized = true;
        } else {
            // Later inits always seek, to 0 when no start time is given, since the extractor has
            // already read the previous chunk's data.
            extractor.seek(0, startTimeUs == C.TIME_UNSET ? 0 : startTimeUs);
            // Tracks found during earlier chunks keep their output objects and are pointed at the
            // new provider and end time; tracks first seen later are bound in track.
            for (int i = 0; i < bindingTrackOutputs.size(); i++) {
                bindingTrackOutputs.valueAt(i).bind(trackOutputProvider, endTimeUs);
            }
        }
    }

    @Override
    public TrackOutput track(int id, int type) {
        BindingTrackOutput bindingTrackOutput = bindingTrackOutputs.get(id);
        if (bindingTrackOutput == null) {
            // A new track is bound at once to the current provider and end time, so data for it
            // arriving before the next init is still routed.
            bindingTrackOutput = new BindingTrackOutput(id, type);
            bindingTrackOutput.bind(trackOutputProvider, endTimeUs);
            bindingTrackOutputs.put(id, bindingTrackOutput);
        }
        return bindingTrackOutput;
    }

    /**
     * The loaders only need the samples: the track list and seek map an extractor reports are not
     * kept.
     */
    @Override
    public void endTracks() {
    }

    @Override
    public void seekMap(SeekMap seekMap) {
    }

    /**
     * Stands between the extractor and the real track output, so the destination can change
     * between chunks while the extractor keeps holding the same TrackOutput instance.
     */
    private static final class BindingTrackOutput implements TrackOutput {
        private final int id;
        private final int type;
        /**
         * Receives everything when no provider is bound or after the end time has been reached.
         */
        private final DummyTrackOutput fakeTrackOutput = new DummyTrackOutput();
        private TrackOutput trackOutput;
        private long endTimeUs;

        BindingTrackOutput(int id, int type) {
            this.id = id;
            this.type = type;
        }

        void bind(@Nullable TrackOutputProvider trackOutputProvider, long endTimeUs) {
            this.endTimeUs = endTimeUs;
            trackOutput = trackOutputProvider == null ? fakeTrackOutput : trackOutputProvider.track(id, type);
        }

        @Override
        public void format(Format format) {
            trackOutput.format(format);
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart)
                throws IOException {
            // The part argument is dropped, and the call goes to the three-argument form on the
            // bound output.
            return trackOutput.sampleData(input, length, allowEndOfInput);
        }

        @Override
        public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
            trackOutput.sampleData(data, length);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, @Nullable CryptoData cryptoData) {
            // Example with endTimeUs 2,000,000: a sample at 1,999,999 passes through. A sample at
            // 2,000,000 switches the output to the dummy, and every later sample of this track is
            // discarded until the next bind, even one with an earlier time. C.TIME_UNSET turns the
            // check off.
            if (endTimeUs != C.TIME_UNSET && timeUs >= endTimeUs) {
                trackOutput = fakeTrackOutput;
            }
            trackOutput.sampleMetadata(timeUs, flags, size, offset, cryptoData);
        }
    }
}
