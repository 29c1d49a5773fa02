package app.compat;

import app.core.CompatImpl;

public final class CompatConfig extends EmojiConfig {
    /**
     * One static instance is shared by every CompatConfig.
     */
    public static final CompatImpl DEFAULT_FACTORY = new CompatImpl(11);

    public CompatConfig(StartupCallback startupCallback) {
        super(startupCallback);
    }
}
