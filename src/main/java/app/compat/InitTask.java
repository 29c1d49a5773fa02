package app.compat;

import android.os.Trace;

import app.trace.TraceSupport;

public final class InitTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        int i = TraceSupport.flags;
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
