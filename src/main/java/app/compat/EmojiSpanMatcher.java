/*
 * Checks a text range, updating SpanMatchState, and exposes a value.
 */
package app.compat;

public interface EmojiSpanMatcher {
    Object getValue();

    boolean matches(CharSequence charSequence, int i, int i2, SpanMatchState state);
}
