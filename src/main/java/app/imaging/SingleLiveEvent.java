package app.imaging;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import checks.ArgumentChecker;
import lambdas.LambdaHolder;

/**
 * LiveData meant to deliver each value once. The observer is wrapped with LambdaHolder mode 8
 * before it is registered.
 */
public final class SingleLiveEvent extends androidx.lifecycle.A_2 {
    public final AtomicBoolean pending;

    public SingleLiveEvent() {
        this.pending = new AtomicBoolean(false);
    }

    @Override // androidx.lifecycle.A_2
    public final void d(androidx.lifecycle.s_2 owner, final androidx.lifecycle.B_2 observer) {
        ArgumentChecker.checkNotNull(owner, "owner");
        // Another registration only logs a warning; it is still added.
        if (c > 0) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        super.d(owner, new LambdaHolder(this, 8, observer));
    }

    @Override // androidx.lifecycle.A_2
    public final void h(Object t) {
        // pending is set before super.h so it is already true when delivery happens.
        this.pending.set(true);
        super.h(t);
    }
}
