/*
 * Creates every thread with the same fixed name at minimum priority, so all threads from one
 * factory share that name.
 */
package app.compat;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the emoji loader's background threads: named, at the lowest priority, as emoji2's
 * ConcurrencyHelpers does. The int passed to the constructor is the id the build gave this merged
 * factory (0 for the loader's); it does not change the threads.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;

    public NamedThreadFactory(String name, int id) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        // Minimum priority keeps this background work from competing with the UI thread for the
        // CPU.
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
