/*
 * Loader contract whose load takes the callback that receives loaded metadata or the failure.
 */
package app.compat;

import androidx.emoji2.text.EmojiCompat;

public interface StartupCallback extends EmojiCompat.MetadataRepoLoader {
    void load(EmojiCompat.MetadataRepoLoaderCallback callback);
}
