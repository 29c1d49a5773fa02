package app.compat;

import android.support.v4.media.session.a_2;

import app.common.EmojiMetadata;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Wraps a callback and shuts the loader executor down after either outcome.
 */
public final class ShutdownCallback extends a_2 {
    public final a_2 delegate;
    public final ThreadPoolExecutor executor;

    public ShutdownCallback(a_2 callback, ThreadPoolExecutor threadPoolExecutor) {
        super(0);
        this.delegate = callback;
        this.executor = threadPoolExecutor;
    }

    @Override // android.support.v4.media.session.a_2
    public final void V(Throwable th) {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        // The finally block shuts the executor down even if the delegate throws, so its thread
        // does not linger.
        try {
            this.delegate.V(th);
        } finally {
            threadPoolExecutor.shutdown();
        }
    }

    @Override // android.support.v4.media.session.a_2
    public final void Y(EmojiMetadata metadata) {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        try {
            this.delegate.Y(metadata);
        } finally {
            threadPoolExecutor.shutdown();
        }
    }
}
