package app.compat;

import android.text.EmojiConsistency;

import java.util.Set;

/**
 * Returns the platform's emoji consistency sets, typed as int[] code point arrays.
 */
public abstract class EmojiCodepointSets {
    public static Set<int[]> getCodepointSets() {
        return EmojiConsistency.getEmojiConsistencySet();
    }
}
