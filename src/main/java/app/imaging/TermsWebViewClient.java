/*
 * Tracks the terms page loading in a WebView. When loading finishes, the agree button is made
 * visible but disabled, so it stays unusable until something else enables it. Page start keeps the
 * default WebViewClient behaviour.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanrarex.iexaminerpro.R;
import com.lanrarex.iexaminerpro.ui.TermsConditionsActivity;

public final class TermsWebViewClient extends WebViewClient {
    public final TermsConditionsActivity activity;

    public TermsWebViewClient(TermsConditionsActivity termsConditionsActivity) {
        this.activity = termsConditionsActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        Button button = this.activity.findViewById(R.id.agree_button);
        // 0 is VISIBLE. The button is disabled right after it appears, on every page load.
        button.setVisibility(0);
        button.setEnabled(false);
        int i = TermsConditionsActivity.DEFAULT_FLAG;
        Log.d("TermsConditionsActivity", "onPageFinished()->buttonAgree.setEnabled(false);");
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
    }
}
