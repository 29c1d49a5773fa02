/*
 * Refers to one emoji only by its index in the repo's metadata list and reads its fields on
 * demand, building a fresh flatbuffer accessor on every call instead of caching one.
 */
package app.compat;

import androidx.emoji2.text.MetadataRepo;

import app.buffer.BufferTable;

/**
 * One emoji of the loaded metadata, as emoji2's TypefaceEmojiRasterizer (whose constructor and
 * flags are package-private): its index in the metadata list and its flags (low two bits: glyph
 * not checked, absent or present; bit 4: excluded from processing).
 */
public final class SpanMatchState {
    public final MetadataRepo repo;
    public final int index;
    /**
     * volatile so that a flag update made on one thread is seen by readers on others.
     */
    public volatile int flags;

    public SpanMatchState(MetadataRepo repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    /**
     * The flatbuffer table of this emoji's metadata item.
     */
    public BufferTable getTable() {
        return new BufferTable(repo.getMetadataList(), index);
    }

    /**
     * i runs from 0 to getCodepointsLength() - 1; MetadataNode.put reads the sequence this way,
     * one code point per trie level.
     */
    public int getCodepointAt(int i) {
        return repo.getMetadataList().list(index).codepoints(i);
    }

    public int getCodepointsLength() {
        return repo.getMetadataList().list(index).codepointsLength();
    }
}
