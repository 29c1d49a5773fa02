/*
 * Installs a configured EmojiManager in the static instance, runs the initializer pieces against
 * it and reads back the load state. The background test instead uses Robolectric's application,
 * which has no font provider, and waits for the loader's callback.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.emoji2.text.MetadataRepo;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The initializer's load task (InitTask), the delayed start on first resume (DelayedInitCallback)
 * and the background loader (RootDetectingInitializer.load) on a device without an emoji font
 * provider.
 */
@RunWith(RobolectricTestRunner.class)
public class InitTaskTest {

    @After
    public void clearInstance() {
        // instance is static, so each test's manager is removed to keep it from leaking into the
        // next test.
        EmojiManager.instance = null;
    }

    @Test
    public void initTaskLoadsConfiguredInstance() throws Exception {
        MetadataRepo repo = TestEmojiMetadata.create();
        // The loader answers synchronously with the test metadata, so a load finishes inside the
        // call that starts it.
        EmojiManager.instance = new EmojiManager(callback -> callback.onLoaded(repo),
                new EmojiCompat.DefaultSpanFactory(), (text, start, end, sdkAdded) -> true);

        // run loads the manager stored in instance, and the assertion reads it back through
        // getInstance.
        new InitTask().run();

        assertEquals(EmojiCompat.LOAD_STATE_SUCCEEDED, EmojiManager.getInstance().getLoadState());
    }

    @Test
    public void firstResumeLoadsHalfASecondLaterAndStopsObserving() throws Exception {
        MetadataRepo repo = TestEmojiMetadata.create();
        EmojiManager manager = new EmojiManager(callback -> callback.onLoaded(repo),
                new EmojiCompat.DefaultSpanFactory(), (text, start, end, sdkAdded) -> true);
        EmojiManager.instance = manager;
        Owner owner = new Owner();
        // The callback receives the registry it watches so that it can remove itself.
        owner.registry.addObserver(new DelayedInitCallback(new EmojiCompatInitializer(), owner.registry));

        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        // Right after ON_RESUME the observer has already detached, but the load has not run yet
        // because it waits on the main looper.
        assertEquals(0, owner.registry.getObserverCount());
        assertEquals(EmojiCompat.LOAD_STATE_DEFAULT, manager.getLoadState());
        // Advancing the main looper's clock by 500 ms runs the pending load, which succeeds at
        // once because the loader is synchronous.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(EmojiCompat.LOAD_STATE_SUCCEEDED, manager.getLoadState());
    }

    @Test
    public void backgroundLoaderReportsMissingFontProvider() throws Exception {
        RootDetectingInitializer loader = new RootDetectingInitializer(RuntimeEnvironment.getApplication());
        // Either callback counts the latch down, so the wait ends whether the load fails or
        // succeeds; the failure reference tells the two cases apart.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<>();

        loader.load(new EmojiCompat.MetadataRepoLoaderCallback() {
            @Override
            public void onLoaded(MetadataRepo metadataRepo) {
                done.countDown();
            }

            @Override
            public void onFailed(Throwable throwable) {
                failure.set(throwable);
                done.countDown();
            }
        });

        // The bounded wait makes a missing callback fail the test after 10 seconds instead of
        // hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(failure.get());
        // The exact message is part of the expectation, not only the fact of failure.
        assertEquals("EmojiCompat font provider not available on this device.", failure.get().getMessage());
    }

    /**
     * Minimal LifecycleOwner whose registry the test drives by hand through handleLifecycleEvent.
     */
    private static final class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
