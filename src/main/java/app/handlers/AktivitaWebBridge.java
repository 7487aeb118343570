/*
 * JavaScript bridge for pages in AktivitaActivity that starts the order and repeat-order screens,
 * the dialer or UcetActivity, passing the page's phone, password and id strings on as Intent
 * extras.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.eltalor.jetax.AktivitaActivity;
import com.eltalor.jetax.RepeatorederActivity;
import com.eltalor.jetax.UcetActivity;

public final class AktivitaWebBridge {
    public final Context context;
    public final AktivitaActivity activity;

    public AktivitaWebBridge(AktivitaActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * WebView calls must happen on the UI thread, so the teardown and launch are handed to
     * OrderLaunchTask with index 0 instead of running on the bridge thread.
     */
    @JavascriptInterface
    public void openOrderActivity(String phone, String password, String orderUuid) {
        OrderLaunchTask orderLaunchTask = new OrderLaunchTask(this, phone, password, orderUuid, 0);
        activity.runOnUiThread(orderLaunchTask);
    }


    @JavascriptInterface
    public void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // resolveActivity gives null when no installed app handles ACTION_DIAL, and the call is
        // then skipped instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openAccountPage() {
        context.startActivity(new Intent(context, UcetActivity.class));
    }

    @JavascriptInterface
    public void openRepeatOrderActivity(String phone, String password, String obid) {
        Intent intent = new Intent(context, RepeatorederActivity.class);
        intent.putExtra("UserPhone", phone);
        intent.putExtra("UserPassword", password);
        intent.putExtra("obid", obid);
        activity.startActivity(intent);
    }
}
