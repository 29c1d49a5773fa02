/*
 * Describes one load of a data spec and the source it reads through. Subclasses implement load and
 * cancelLoad and read via dataSource, so every byte passes through the counting StatsDataSource
 * wrapper.
 */
package media.loader;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.StatsDataSource;

import java.io.IOException;

/**
 * Base of the loaders here: one load of a data spec, as ExoPlayer's Chunk of the release line the
 * loaders were written for, whose load may also be interrupted (ExoPlayer 2.14's Chunk is a
 * Loadable that no longer declares InterruptedException). The data source is wrapped so that the
 * bytes it reads are counted.
 */
public abstract class BaseSingleChunk {
    public final DataSpec dataSpec;
    public final long mediaStartTimeUs;
    protected final StatsDataSource dataSource;

    public BaseSingleChunk(DataSource dataSource, DataSpec dataSpec, int type, Format trackFormat,
                           int trackSelectionReason, Object trackSelectionData, long startTimeUs, long endTimeUs) {
        // Wrapped once here; the caller's source is reached only through this wrapper, so reads
        // made by subclasses add to its byte count.
        this.dataSource = new StatsDataSource(dataSource);
        this.dataSpec = dataSpec;
        // The unclipped start time; BaseChunk keeps the clipped one separately.
        this.mediaStartTimeUs = startTimeUs;
    }

    public abstract void cancelLoad();

    /**
     * Declares InterruptedException as well as IOException, so callers of load must handle both.
     */
    public abstract void load() throws IOException, InterruptedException;
}
