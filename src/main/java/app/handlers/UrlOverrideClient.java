/*
 * WebViewClient that keeps link navigation inside the WebView by loading the URL itself and
 * returning true. mode only affects the String overload; the WebResourceRequest overload loads the
 * URL whatever the mode.
 */
package app.handlers;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlOverrideClient extends WebViewClient {
    public final int mode;

    public UrlOverrideClient(int i) {
        this.mode = i;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Modes 0, 2, 3 and 4 load the URL in place. Mode 1 and any other value fall back to
        // WebViewClient's default, which returns false and lets the WebView handle the link.
        switch (this.mode) {
            case 0:
            case 2:
            case 3:
            case 4:
                webView.loadUrl(str);
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, str);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            default:
                // Every mode takes this branch, so the requested URL is always loaded in this
                // WebView.
                webView.loadUrl(webResourceRequest.getUrl().toString());
                return true;
        }
    }
}
