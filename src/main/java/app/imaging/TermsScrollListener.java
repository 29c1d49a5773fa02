/*
 * Enables the terms screen's agree button once the scroll view has been scrolled to the end of its
 * content.
 */
package app.imaging;

import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;

import com.lanrarex.iexaminerpro.ui.TermsConditionsActivity;

public final class TermsScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ScrollView scrollView;
    public final Button agreeButton;

    public TermsScrollListener(ScrollView scrollView, Button button) {
        this.scrollView = scrollView;
        this.agreeButton = button;
    }

    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
    public final void onScrollChanged() {
        int i = TermsConditionsActivity.DEFAULT_FLAG;
        ScrollView scrollView = this.scrollView;
        // The end is reached when the first child's bottom is at or above scrollY plus the view
        // height. For example, content bottom 2000, height 800 and scrollY 1200 qualify. The
        // isEnabled check prevents enabling and logging again on later scrolls.
        if (scrollView.getChildAt(0).getBottom() <= scrollView.getScrollY() + scrollView.getHeight() && !this.agreeButton.isEnabled()) {
            this.agreeButton.setEnabled(true);
            Log.d("TermsConditionsActivity", "addOnScrollChangedListener()->buttonAgree.setEnabled(true);");
        }
    }
}
