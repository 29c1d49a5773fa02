package app.compat;

import android.os.Looper;

import androidx.core.os.HandlerCompat;
import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Keeps the initializer together with a lifecycle object; this class declares no behaviour of its
 * own.
 */
public final class DelayedInitCallback implements LifecycleEventObserver {
    public final EmojiCompatInitializer initializer;
    public final Lifecycle lifecycle;

    public DelayedInitCallback(EmojiCompatInitializer emojiCompatInitializer, Lifecycle lifecycle) {
        this.initializer = emojiCompatInitializer;
        this.lifecycle = lifecycle;
    }

    /**
     * On the first resume, schedules the emoji load half a second later on the main thread (what
     * the initializer's package-private loadEmojiCompatAfterDelay does) and stops observing.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            HandlerCompat.createAsync(Looper.getMainLooper()).postDelayed(new InitTask(), 500L);
            this.lifecycle.removeObserver(this);
        }
    }
}
