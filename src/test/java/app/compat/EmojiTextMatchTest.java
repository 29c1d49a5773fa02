/*
 * Drives EmojiTextMatch.matches over ranges of a four-character text and checks both its return
 * value and the flags it leaves on the SpanMatchState.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiTextMatchTest {

    @Test
    public void exactMatchMarksEmojiExcludedAndStops() throws Exception {
        SpanMatchState smile = new SpanMatchState(TestEmojiMetadata.create(), 0);
        smile.flags = 2; // glyph present
        EmojiTextMatch match = new EmojiTextMatch(new String(Character.toChars(TestEmojiMetadata.SMILE)), 0);
        String text = "a\u263A\u263Ab";

        // The range 1 to 3 covers both U+263A characters: the call returns true and leaves the
        // flags at 2.
        assertTrue(match.matches(text, 1, 3, smile));
        assertEquals(2, smile.flags);

        // The range 1 to 2 covers only one of them: the call returns false and adds bit 4, so the
        // flags become 6.
        assertFalse(match.matches(text, 1, 2, smile));
        assertEquals(2 | 4, smile.flags);
    }
}
