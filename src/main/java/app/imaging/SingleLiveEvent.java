/*
 * LiveData that passes each value set on it to observers at most once. setValue raises a pending
 * flag, and each wrapped observer forwards a value only if it can atomically clear that flag. With
 * several observers, only the first one notified receives the value.
 */
package app.imaging;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public final class SingleLiveEvent extends MutableLiveData {
    public final AtomicBoolean pending;

    public SingleLiveEvent() {
        this.pending = new AtomicBoolean(false);
    }

    @Override // androidx.lifecycle.MutableLiveData
    public final void observe(LifecycleOwner owner, final Observer observer) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        // compareAndSet checks and clears the flag in one step, so a value already delivered is
        // not delivered again when an observer re-attaches.
        super.observe(owner, t -> { if (pending.compareAndSet(true, false)) observer.onChanged(t); });
    }

    @Override // androidx.lifecycle.MutableLiveData
    public final void setValue(Object t) {
        this.pending.set(true);
        super.setValue(t);
    }
}
