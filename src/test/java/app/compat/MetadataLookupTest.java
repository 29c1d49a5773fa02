/*
 * Builds a two-entry metadata trie from the test repo and checks MetadataLookup.isEmojiBoundary
 * for a single code point under each presentation rule.
 */
package app.compat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.emoji2.text.MetadataRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetadataLookupTest {

    @Test
    public void singleCodepointIsEmojiBoundaryAsEmoji2Decides() throws Exception {
        MetadataRepo repo = TestEmojiMetadata.create();
        MetadataNode root = new MetadataNode();
        // Both metadata entries are added under the root with the same arguments, and their nodes
        // are then fetched by code point.
        root.put(new SpanMatchState(repo, 0), 0, 0);
        root.put(new SpanMatchState(repo, 1), 0, 0);
        MetadataNode smile = root.get(TestEmojiMetadata.SMILE);
        MetadataNode grin = root.get(TestEmojiMetadata.GRIN);

        // emoji style by default in the metadata
        assertTrue(new MetadataLookup(grin, false, null).isEmojiBoundary());
        // text style by default: only with U+FE0F after it
        MetadataLookup lookup = new MetadataLookup(smile, false, null);
        assertFalse(lookup.isEmojiBoundary());
        // Setting the last code point to U+FE0F, the emoji presentation selector, turns the same
        // text-style lookup into a boundary.
        lookup.lastCodePoint = 0xFE0F;
        assertTrue(lookup.isEmojiBoundary());
        // "use emoji as default style", except for the listed code points
        assertTrue(new MetadataLookup(smile, true, null).isEmojiBoundary());
        // An exclusion list that does not contain SMILE has no effect on the result.
        assertTrue(new MetadataLookup(smile, true, new int[] {0x2600}).isEmojiBoundary());
        // With SMILE in the list, the result is false, the same as under the default text style.
        assertFalse(new MetadataLookup(smile, true, new int[] {0x2600, TestEmojiMetadata.SMILE}).isEmojiBoundary());
    }
}
