/*
 * Walks emoji metadata nodes from a root, tracking the current and previous node, the last code
 * point and a state value. isEmojiBoundary reports whether the current node qualifies.
 */
package app.compat;

import app.buffer.BufferTable;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class MetadataLookup {
    public MetadataNode current;
    public final int[] exceptions;
    public int index;
    public final MetadataNode root;
    public MetadataNode previous = null;
    public int lastCodePoint = 0;
    public int state = 1;
    public final boolean checkVariation;

    public MetadataLookup(MetadataNode node, boolean checkVariation, int[] iArr) {
        this.root = node;
        this.current = node;
        this.checkVariation = checkVariation;
        this.exceptions = iArr;
    }

    /**
     * Returns to the root with state 1 and index 0; previous and lastCodePoint keep their values.
     */
    public final void reset() {
        this.state = 1;
        this.current = this.root;
        this.index = 0;
    }

    public final boolean isEmojiBoundary() {
        BufferTable table = this.current.metadata.getTable();
        int offset = table.offset(6);
        // A zero offset is treated as no field and skips the byte read; only a present nonzero
        // byte returns true here.
        if (offset != 0 && ((ByteBuffer) table.buffer).get(offset + table.position) != 0) {
            return true;
        }
        // 65039 is U+FE0F, the emoji presentation selector
        if (this.lastCodePoint == 65039) {
            return true;
        }
        if (!this.checkVariation) {
            return false;
        }
        int[] iArr = this.exceptions;
        if (iArr != null) {
            // The exception array must be sorted for binarySearch, and a code point found in it
            // yields false; for example, {9, 20} with code point 20 gives false.
            return Arrays.binarySearch(iArr, this.current.metadata.getCodepointAt(0)) < 0;
        }
        return true;
    }
}
