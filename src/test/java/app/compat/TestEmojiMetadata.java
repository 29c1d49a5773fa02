/*
 * Encodes two emoji metadata items as a flatbuffer and wraps them in the smallest font byte layout
 * that emoji2's MetadataRepo.create will parse, so tests get a repo without a real font file.
 * create builds the flatbuffer first, then writes the font headers in order ahead of the metadata
 * bytes, rewinds the buffer and hands it over.
 */
package app.compat;

import android.graphics.Typeface;

import androidx.emoji2.text.MetadataRepo;
import androidx.emoji2.text.flatbuffer.FlatBufferBuilder;
import androidx.emoji2.text.flatbuffer.MetadataItem;
import androidx.emoji2.text.flatbuffer.MetadataList;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Builds a small emoji metadata set as emoji2 reads it from a font: a flatbuffer metadata list in
 * the "Emji" map of an OpenType "meta" table. Item 0 is U+263A (text style by default), item 1 is
 * U+1F600 (emoji style by default).
 */
final class TestEmojiMetadata {
    static final int SMILE = 0x263A;
    static final int GRIN = 0x1F600;

    private TestEmojiMetadata() {
    }

    static MetadataRepo create() throws IOException {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        // Flatbuffers are written back to front, so each codepoint vector and item must be built
        // before the list that points at them.
        int smileCodepoints = MetadataItem.createCodepointsVector(builder, new int[] {SMILE});
        int smile = MetadataItem.createMetadataItem(builder, 1, false, (short) 1, (short) 1, (short) 20, (short) 20,
                smileCodepoints);
        int grinCodepoints = MetadataItem.createCodepointsVector(builder, new int[] {GRIN});
        int grin = MetadataItem.createMetadataItem(builder, 2, true, (short) 1, (short) 1, (short) 20, (short) 20,
                grinCodepoints);
        int items = MetadataList.createListVector(builder, new int[] {smile, grin});
        int list = MetadataList.createMetadataList(builder, 1, items, 0);
        MetadataList.finishMetadataListBuffer(builder, list);
        byte[] metadata = builder.sizedByteArray();

        // sfnt header with one table record, the meta table at 28, its Emji data at meta + 28
        ByteBuffer font = ByteBuffer.allocate(56 + metadata.length);
        // Offset table: a 4-byte version and four shorts, 12 bytes, followed by the one 16-byte
        // table record, so the table starts at byte 28.
        font.putInt(0x00010000).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        font.putInt(0x6D657461).putInt(0).putInt(28).putInt(28 + metadata.length);
        // The table header is four ints (16 bytes) and the single data map three ints (12), so the
        // map's offset 28 is relative to the table start and the metadata lands at 28 + 28 = 56,
        // matching the allocation.
        font.putInt(1).putInt(0).putInt(0).putInt(1);
        font.putInt(0x456D6A69).putInt(28).putInt(metadata.length);
        font.put(metadata);
        // Puts the position back to 0; without it the reader would start after the last written
        // byte.
        font.rewind();
        return MetadataRepo.create(Typeface.DEFAULT, font);
    }
}
