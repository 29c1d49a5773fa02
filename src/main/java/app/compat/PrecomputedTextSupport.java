/*
 * Reports whether a Spannable is a platform PrecomputedText, passing its int constructor argument
 * on to CompatImpl.
 */
package app.compat;

import android.text.PrecomputedText;
import android.text.Spannable;

import app.core.CompatImpl;

public final class PrecomputedTextSupport extends CompatImpl {
    @Override // app.core.CompatImpl
    public final boolean isPrecomputedText(Spannable spannable) {
        return spannable instanceof PrecomputedText;
    }

    public PrecomputedTextSupport(int i) {
        super(i);
    }
}
