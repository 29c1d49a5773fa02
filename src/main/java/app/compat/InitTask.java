/*
 * Runnable that loads the emoji manager only if its singleton already exists, inside a trace
 * section that the finally block always closes.
 */
package app.compat;

import android.os.Trace;


public final class InitTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        try {
            Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
            if (EmojiManager.instance != null) {
                EmojiManager.getInstance().load();
            }
        } finally {
            Trace.endSection();
        }
    }
}
