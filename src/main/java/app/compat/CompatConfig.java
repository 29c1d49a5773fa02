/*
 * EmojiCompat configuration that passes its startup loader to the base config and exposes one
 * shared font-provider helper as DEFAULT_FACTORY.
 */
package app.compat;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import app.core.CompatImpl;

public final class CompatConfig extends EmojiCompat.Config {
    public static final FontRequestEmojiCompatConfig.FontProviderHelper DEFAULT_FACTORY = new FontRequestEmojiCompatConfig.FontProviderHelper();

    public CompatConfig(StartupCallback startupCallback) {
        super(startupCallback);
    }
}
