/*
 * Draws a list number such as "3." in a fixed 60-pixel leading margin on the first line of a
 * paragraph; ListTagHandler attaches one of these per list item.
 */
package app.imaging;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import androidx.annotation.NonNull;

public final class OrderedListSpan implements LeadingMarginSpan {
    public final int number;

    public OrderedListSpan(int number) {
        this.number = number;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return 60;
    }

    @Override
    public void drawLeadingMargin(@NonNull Canvas c, @NonNull Paint p,
                                  int x, int dir, int top, int baseline, int bottom,
                                  @NonNull CharSequence text,
                                  int start, int end, boolean first, Layout l) {
        if (first) {
            // The paint's style is saved and restored, so text drawn after the margin keeps its
            // own style.
            Paint.Style style = p.getStyle();
            p.setStyle(Paint.Style.FILL);
            // The width of "4." is a fixed reference, so each label starts at the same x: with dir
            // 1, x 0 and a width of 20, the text starts at 30 - 10 = 20, near the middle of the
            // margin; subtracting descent lifts it above the baseline.
            float width = p.measureText("4.");
            c.drawText(number + ".", x + 30 * dir - width / 2,
                    baseline - p.descent(), p);
            p.setStyle(style);
        }
    }
}
