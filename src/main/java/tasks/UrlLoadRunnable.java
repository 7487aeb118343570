/*
 * When run, loads the stored URL into the WebView of the bridge's activity. Being a Runnable, it
 * can be posted to the thread that owns that view.
 */
package tasks;

import app.handlers.FacebookJsBridge;

public final class UrlLoadRunnable implements Runnable {
    public final FacebookJsBridge bridge;
    public final int action;
    public final String url;

    public UrlLoadRunnable(FacebookJsBridge bridge, int action, String url) {
        this.bridge = bridge;
        this.action = action;
        this.url = url;
    }

    @Override
    public final void run() {
        bridge.activity.webView.loadUrl(url);
    }
}
