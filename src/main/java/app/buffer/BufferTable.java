/*
 * Locates one item table inside emoji2's flatbuffer metadata list and exposes its buffer, absolute
 * position and field lookup, so callers can read item fields that the list's own accessors do not
 * reach. The constructor repositions the inherited table twice: first onto the list's root table,
 * then onto the chosen item.
 */
package app.buffer;

import androidx.emoji2.text.flatbuffer.MetadataList;
import androidx.emoji2.text.flatbuffer.Table;

import java.nio.ByteBuffer;

/**
 * One item table of emoji2's flatbuffer metadata list, with the vtable lookup, buffer and position
 * that emoji2's flatbuffer Table keeps protected.
 */
public final class BufferTable extends Table {
    /**
     * buffer is the list's whole byte buffer, and position is the item table's absolute offset
     * within it.
     */
    public final ByteBuffer buffer;
    public final int position;

    /**
     * The table of item index, found as MetadataList.list(index) finds it: the list is the root
     * table of its buffer and its field 1 (vtable offset 6) is the vector of item offsets.
     */
    public BufferTable(MetadataList list, int index) {
        ByteBuffer bb = list.getByteBuffer();
        // The root offset is a 32-bit int stored at the buffer's current position and is relative
        // to that position, so the two are added; the buffer's own position is not moved.
        __reset(bb.getInt(bb.position()) + bb.position(), bb);
        // Each vector entry is 4 bytes and holds a relative offset that __indirect follows, so
        // index 2 reads the entry 8 bytes past the vector start; index must be below the list's
        // item count, which nothing here checks.
        int itemPosition = __indirect(__vector(__offset(6)) + index * 4);
        __reset(itemPosition, bb);
        this.buffer = bb;
        this.position = itemPosition;
    }

    /**
     * Where the field at this vtable offset starts, relative to the table, or 0 when the table
     * does not hold the field.
     */
    public int offset(int vtableOffset) {
        return __offset(vtableOffset);
    }
}
