package app.compat;

import android.support.v4.media.session.a_2;

/**
 * Implementations start loading and hand the outcome to the given callback.
 */
public interface StartupCallback {
    void initialize(a_2 callback);
}
