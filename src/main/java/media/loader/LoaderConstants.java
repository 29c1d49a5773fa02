/*
 * Exposes the library's empty MediaChunkIterator as a constant named sharedBuffer.
 */
package media.loader;

import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;

public interface LoaderConstants {
    MediaChunkIterator sharedBuffer = MediaChunkIterator.EMPTY;
}
