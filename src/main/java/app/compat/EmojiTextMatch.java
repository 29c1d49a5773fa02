/*
 * Holds a string with a kind code. It serves both as a no-argument SQLite query whose SQL is that
 * string and as a span matcher that stops on an exact text match.
 */
package app.compat;

import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class EmojiTextMatch implements EmojiSpanMatcher, SupportSQLiteQuery {
    public EmojiTextMatch(String str, int i) {
        this.kind = i;
        this.text = str;
    }

    public final int kind;
    public final String text;

    @Override // androidx.sqlite.db.SupportSQLiteQuery
    public String getSql() {
        return this.text;
    }

    @Override // androidx.sqlite.db.SupportSQLiteQuery
    public void bindTo(SupportSQLiteProgram binder) {
    }

    @Override // androidx.sqlite.db.SupportSQLiteQuery
    public int getArgCount() {
        return 0;
    }

    @Override // app.compat.EmojiSpanMatcher
    public Object getValue() {
        return this;
    }

    @Override // app.compat.EmojiSpanMatcher
    public boolean matches(CharSequence charSequence, int i, int i2, SpanMatchState state) {
        if (TextUtils.equals(charSequence.subSequence(i, i2), this.text)) {
            // On an exact match, keeps the low two flag bits and sets bit value 4, then returns
            // false; for example, flags 11 becomes 3|4 = 7. Any other range returns true.
            state.flags = (state.flags & 3) | 4;
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 2:
                return "<" + this.text + ">";
            default:
                return super.toString();
        }
    }
}
