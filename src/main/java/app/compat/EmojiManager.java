/*
 * Holds the configured emoji setup and tracks the metadata load through its states: load moves to
 * loading and hands the loader a callback chain, which later reports success or failure through
 * onLoaded or onLoadFailed. getInstance only returns what has been stored in the static instance
 * field; nothing here stores it.
 */
package app.compat;

import androidx.emoji2.text.EmojiCompat;

/**
 * The loading side of emoji2's EmojiCompat, whose hooks for a loaded or failed metadata load are
 * package-private: the one configured instance, its metadata loader, span factory and glyph
 * checker, and the load state that EmojiLoadCallback moves on.
 */
public final class EmojiManager {
    /**
     * volatile so that a manager stored on one thread is seen by getInstance on other threads.
     */
    public static volatile EmojiManager instance;

    public final EmojiCompat.MetadataRepoLoader loader;
    public final EmojiCompat.SpanFactory helper;
    public final EmojiCompat.GlyphChecker glyphChecker;
    private volatile int loadState = EmojiCompat.LOAD_STATE_DEFAULT;

    public EmojiManager(EmojiCompat.MetadataRepoLoader loader, EmojiCompat.SpanFactory helper,
                        EmojiCompat.GlyphChecker glyphChecker) {
        this.loader = loader;
        this.helper = helper;
        this.glyphChecker = glyphChecker;
    }

    public static EmojiManager getInstance() {
        EmojiManager manager = instance;
        if (manager == null) {
            throw new IllegalStateException("EmojiCompat is not initialized.");
        }
        return manager;
    }

    /**
     * Starts loading the metadata through the loader, unless it has already loaded; a loader that
     * throws counts as a failed load.
     */
    public void load() {
        // Only success is final: the default state, a failed one, or one still loading all start a
        // new load.
        if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return;
        }
        loadState = EmojiCompat.LOAD_STATE_LOADING;
        try {
            // The callback chain carries this manager so it can report back; loadState is volatile
            // so a state set by that report on another thread is seen by getLoadState.
            loader.load(new EmojiLoadCallback(new EmojiState(this)));
        } catch (Throwable throwable) {
            onLoadFailed(throwable);
        }
    }

    public void onLoaded() {
        loadState = EmojiCompat.LOAD_STATE_SUCCEEDED;
    }

    public void onLoadFailed(Throwable throwable) {
        // The throwable is not kept; only the state records the failure.
        loadState = EmojiCompat.LOAD_STATE_FAILED;
    }

    public int getLoadState() {
        return loadState;
    }
}
