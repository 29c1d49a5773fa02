/*
 * Receives the result of loading emoji metadata. A failure is passed to the manager. A success
 * builds an EmojiProcessor from the loaded repo and the manager's span factory and glyph checker.
 * On API 34+ it warms that processor with the platform's emoji consistency sets, publishes it on
 * the shared EmojiState, and only then tells the manager the load finished.
 */
package app.compat;

import android.os.Build;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiCompat.GlyphChecker;
import androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback;
import androidx.emoji2.text.MetadataRepo;

import app.core.CompatImpl;
import app.model.EmojiProcessor;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class EmojiLoadCallback extends MetadataRepoLoaderCallback {
    public final EmojiState state;

    public EmojiLoadCallback(EmojiState emojiState) {
        this.state = emojiState;
    }

    @Override // androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback
    public final void onFailed(Throwable throwable) {
        this.state.config.onLoadFailed(throwable);
    }

    @Override // androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback
    public final void onLoaded(MetadataRepo loaded) {
        EmojiState emojiState = this.state;
        emojiState.metadata = loaded;
        MetadataRepo metadata = emojiState.metadata;
        EmojiManager config = emojiState.config;
        EmojiCompat.SpanFactory helper = config.helper;
        GlyphChecker glyphChecker = config.glyphChecker;
        // Below API 34 the set is empty, so the warm-up loop is skipped and the processor is
        // published untouched.
        Set codepointSets = Build.VERSION.SDK_INT >= 34 ? EmojiCodepointSets.getCodepointSets() : Collections.emptySet();
        EmojiProcessor processor = new EmojiProcessor();
        processor.helper = helper;
        processor.metadata = metadata;
        processor.glyphChecker = glyphChecker;
        if (!codepointSets.isEmpty()) {
            Iterator it = codepointSets.iterator();
            while (it.hasNext()) {
                int[] codepoints = (int[]) it.next();
                // Each set is a code point array turned into a String and processed over its full
                // char length with a kind-0 match; for example, {0x1F600} becomes a two-char
                // surrogate pair of length 2.
                String emoji = new String(codepoints, 0, codepoints.length);
                processor.process(emoji, 0, emoji.length(), 1, true, new EmojiTextMatch(emoji, 0));
            }
        }
        // processor is assigned before onLoaded, so code reacting to the load sees the finished
        // lookup.
        emojiState.processor = processor;
        emojiState.config.onLoaded();
    }
}
