/*
 * Shared load state: the manager, plus processor and metadata fields that are volatile so writes
 * from the loading thread are visible to readers.
 */
package app.compat;

import androidx.emoji2.text.MetadataRepo;
import app.model.EmojiProcessor;

public final class EmojiState {
    public volatile EmojiProcessor processor;
    public final EmojiManager config;
    public volatile MetadataRepo metadata;

    public EmojiState(EmojiManager emojiManager) {
        this.config = emojiManager;
    }
}
