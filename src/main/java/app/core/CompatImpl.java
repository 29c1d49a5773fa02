/*
 * Reports whether a Spannable is a PrecomputedTextCompat; the constructor's argument is ignored.
 */
package app.core;

import android.text.Spannable;

import androidx.core.text.PrecomputedTextCompat;

/**
 * Tells whether a text is precomputed, as emoji2's package-private PrecomputedTextDetector does
 * below API 28 (PrecomputedTextCompat only). The int passed to the constructor is the id the build
 * gave this merged class; it does not change the check.
 */
public class CompatImpl {
    public CompatImpl(int id) {
    }

    /**
     * Returns false for the platform PrecomputedText, which is not a PrecomputedTextCompat.
     */
    public boolean isPrecomputedText(Spannable spannable) {
        return spannable instanceof PrecomputedTextCompat;
    }
}
