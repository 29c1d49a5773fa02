package app.compat;

import androidx.emoji2.text.EmojiCompatInitializer;

/**
 * Keeps the initializer together with a lifecycle object; this class declares no behaviour of its
 * own.
 */
public final class DelayedInitCallback implements androidx.lifecycle.r_2 {
    public final EmojiCompatInitializer initializer;
    public final androidx.lifecycle.u_2 lifecycle;

    public DelayedInitCallback(EmojiCompatInitializer emojiCompatInitializer, androidx.lifecycle.u_2 lifecycle) {
        this.initializer = emojiCompatInitializer;
        this.lifecycle = lifecycle;
    }
}
