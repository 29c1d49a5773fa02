/*
 * Turns custom <ul_> and <li_> tags met by Html.fromHtml into numbered list items. An opening
 * <li_> drops a zero-length marker span at the current end of the text, and the closing tag swaps
 * that marker for an OrderedListSpan over the item's text.
 */
package app.imaging;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

public final class ListTagHandler implements Html.TagHandler {
    /**
     * Next number to give; reset to 1 by every <ul_> tag, opening or closing, and advanced only
     * for non-empty items, so three non-empty items get 1, 2 and 3.
     */
    public int itemNumber;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("ul_".equalsIgnoreCase(tag)) {
            itemNumber = 1;
        } else if ("li_".equalsIgnoreCase(tag)) {
            int len = output.length();

            if (opening) {
                // SPAN_MARK_MARK keeps the zero-length marker at the item's start while the item's
                // text is appended after it.
                output.setSpan(new BulletSpan(), len, len, Spanned.SPAN_MARK_MARK);
            } else {
                BulletSpan[] spans = output.getSpans(0, len, BulletSpan.class);
                // The last BulletSpan returned is taken as the marker of the item being closed; if
                // none exists the closing tag has no effect.
                if (spans.length > 0) {
                    BulletSpan bulletSpan = spans[spans.length - 1];
                    int start = output.getSpanStart(bulletSpan);
                    output.removeSpan(bulletSpan);
                    // An empty item has its marker removed but gets no number, so the count does
                    // not advance.
                    if (start != len) {
                        output.setSpan(new OrderedListSpan(itemNumber), start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        itemNumber++;
                    }
                }
            }
        }
    }
}
