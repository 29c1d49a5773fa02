/*
 * Checks both outcomes of EmojiLoadCallback against an EmojiManager whose loader never calls back,
 * so only the callback under test changes the manager's state.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class EmojiLoadCallbackTest {

    @Test
    public void loadedMetadataBuildsProcessorAndMarksLoaded() throws Exception {
        MetadataRepo repo = TestEmojiMetadata.create();
        EmojiCompat.SpanFactory spanFactory = new EmojiCompat.DefaultSpanFactory();
        // The glyph checker answers true for every text, and the loader does nothing, which leaves
        // the load state at its default until the callback acts.
        EmojiManager manager = new EmojiManager(callback -> { }, spanFactory, (text, start, end, sdkAdded) -> true);
        EmojiState state = new EmojiState(manager);

        new EmojiLoadCallback(state).onLoaded(repo);

        // onLoaded must store the repo in the state, build the processor from that repo and the
        // manager's span factory, and mark the load as succeeded.
        assertSame(repo, state.metadata);
        assertSame(repo, state.processor.metadata);
        assertSame(spanFactory, state.processor.helper);
        assertEquals(EmojiCompat.LOAD_STATE_SUCCEEDED, manager.getLoadState());
    }

    @Test
    public void failedLoadMarksFailed() {
        EmojiManager manager = new EmojiManager(callback -> { }, new EmojiCompat.DefaultSpanFactory(),
                (text, start, end, sdkAdded) -> true);

        // The exception's message is not checked; any failure must move the manager to
        // LOAD_STATE_FAILED.
        new EmojiLoadCallback(new EmojiState(manager)).onFailed(new IOException("no emoji font"));

        assertEquals(EmojiCompat.LOAD_STATE_FAILED, manager.getLoadState());
    }
}
