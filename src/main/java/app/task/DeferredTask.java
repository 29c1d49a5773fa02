/*
 * A Runnable that builds the device's default font-request emoji config and points its loading at
 * the given executor. It then starts the config's metadata loader, so the loaded metadata or the
 * failure reaches the callback. On success the callback is wrapped in a ShutdownCallback together
 * with the executor; on failure the catch block reports to the callback and shuts the executor
 * down itself.
 */
package app.task;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import app.compat.RootDetectingInitializer;
import app.compat.ShutdownCallback;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Loads the emoji metadata on the loader's executor, as emoji2's EmojiCompatInitializer background
 * loader does: takes the device's downloadable emoji font config, loads through it on the executor
 * and hands the outcome to the callback; the executor is shut down after either outcome. The int
 * passed to the constructor is the id the build gave this merged task (2 for the loader's).
 */
public final class DeferredTask implements Runnable {
    public final RootDetectingInitializer initializer;
    public final EmojiCompat.MetadataRepoLoaderCallback callback;
    public final ThreadPoolExecutor executor;

    public DeferredTask(RootDetectingInitializer initializer, EmojiCompat.MetadataRepoLoaderCallback callback,
                        ThreadPoolExecutor executor, int id) {
        this.initializer = initializer;
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void run() {
        try {
            // create returns null when no emoji font provider is found. The null is turned into an
            // exception so that it takes the same failure path as any other error.
            FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(initializer.context);
            if (config == null) {
                throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            // The executor is set before the loader is fetched, so the font loading started below
            // runs on it.
            config.setLoadingExecutor(executor);
            // EmojiCompat.Config hands its loader only to subclasses (a protected getter).
            Method getLoader = EmojiCompat.Config.class.getDeclaredMethod("getMetadataRepoLoader");
            // setAccessible is needed because the getter is protected and this class is not a
            // subclass. If the method cannot be found or called, the reflection exception lands in
            // the catch below.
            getLoader.setAccessible(true);
            EmojiCompat.MetadataRepoLoader loader = (EmojiCompat.MetadataRepoLoader) getLoader.invoke(config);
            loader.load(new ShutdownCallback(callback, executor));
        } catch (Throwable throwable) {
            callback.onFailed(throwable);
            executor.shutdown();
        }
    }
}
