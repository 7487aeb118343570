/*
 * Runnable that opens OrderActivity on behalf of a WebView bridge once it runs on the UI thread:
 * index 0 treats the bridge as AktivitaWebBridge, 1 as ChatJsBridge, and any other index does
 * nothing. Before starting the activity it stops the source WebView and loads about:blank. It then
 * passes phone, password and order id as the UserPhone, UserPassword and UUID extras.
 */
package app.handlers;

import android.content.Intent;

import com.eltalor.jetax.OrderActivity;

public final class OrderLaunchTask implements Runnable {
    public final int index;
    /**
     * Stored as Object and cast in run, so an argument of the wrong type only fails there, with
     * ClassCastException.
     */
    public final Object phoneObj;
    public final Object pwdObj;
    public final Object orderUuidObj;
    public final Object bridgeObj;

    public OrderLaunchTask(Object bridgeObj, Object phoneObj, Object pwdObj, Object orderUuidObj, int index)
    {
        this.index = index;
        this.bridgeObj = bridgeObj;
        this.phoneObj = phoneObj;
        this.pwdObj = pwdObj;
        this.orderUuidObj = orderUuidObj;
    }
    @Override
    public void run() {
        Object phoneValue = this.phoneObj;
        Object pwdValue = this.pwdObj;
        Object orderUuidValue = this.orderUuidObj;
        Object bridgeValue = this.bridgeObj;
        switch (this.index) {
            case 0:
                AktivitaWebBridge webBridge = (AktivitaWebBridge) bridgeValue;
                String phone = (String) phoneValue;
                String password = (String) pwdValue;
                String outId = (String) orderUuidValue;
                webBridge.activity.webView.stopLoading(); // Zastaví načítání
                // Replacing the page before the launch ends its scripts and pending loads, so
                // nothing keeps running behind OrderActivity.
                webBridge.activity.webView.loadUrl("about:blank"); // Vyčistí WebView

                Intent intent = new Intent(webBridge.context, OrderActivity.class);
                intent.putExtra("UserPhone", phone);
                intent.putExtra("UserPassword", password);
                intent.putExtra("UUID", outId); // Přidání UUID
                webBridge.activity.startActivity(intent);
                break;
            case 1:
                // Same steps as case 0, reaching the WebView and Context through ChatJsBridge's
                // fields.
                ChatJsBridge webBridge1 = (ChatJsBridge) bridgeValue;
                String phone1 = (String) phoneValue;
                String password1 = (String) pwdValue;
                String outId1 = (String) orderUuidValue;
                webBridge1.activity.webView.stopLoading(); // Zastaví načítání
                webBridge1.activity.webView.loadUrl("about:blank"); // Vyčistí WebView

                Intent intent1 = new Intent(webBridge1.context, OrderActivity.class);
                intent1.putExtra("UserPhone", phone1);
                intent1.putExtra("UserPassword", password1);
                intent1.putExtra("UUID", outId1); // Přidání UUID
                webBridge1.activity.startActivity(intent1);
                break;
            default:
                break;
        }
    }
}
