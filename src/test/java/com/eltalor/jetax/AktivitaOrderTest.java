/*
 * Checks the activity and order screens: which page each loads for a given target URL and stored
 * login, the script each injects when its page finishes, and the intents their JavaScript bridges
 * start. Bridges are called directly, and each started intent is read once from the shadow
 * activity's queue.
 */
package com.eltalor.jetax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import app.handlers.AktivitaWebBridge;
import app.handlers.OrderWebBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AktivitaOrderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns and removes the next started intent; null when none is queued.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Starts the activity screen with a target_url extra; a null target leaves that extra null.
     */
    private AktivitaActivity aktivita(String targetUrl) throws Exception {
        return (AktivitaActivity) StartTest.start(new Intent(app, AktivitaActivity.class).putExtra("target_url", targetUrl));
    }

    @Test
    public void aktivitaLoadsPageFillsCredentialsAndOpensScreens() throws Exception {
        // With no target and no stored login, the default activity page loads; an https URL on the
        // app's web host is loaded as given.
        assertEquals("https://webapp.example/aplikace/android/aktivita.php", StartTest.url(aktivita(null)));
        assertEquals("https://webapp.example/x/detail.php?id=7", StartTest.url(aktivita("https://webapp.example/x/detail.php?id=7")));
        // commit() writes synchronously, so the next launch already sees the login.
        app.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit()
                .putString("UserPhone", "777123456").putString("UserPassword", "pw").commit();
        AktivitaActivity activity = aktivita("http://webapp.example/x.php");
        WebView webView = activity.webView;
        // With a login stored, a plain http URL and a URL on a foreign host both end on the user's
        // own activity page.
        assertEquals("https://webapp.example/aplikace/android/moje-aktivita.php", StartTest.url(activity));
        assertEquals("https://webapp.example/aplikace/android/moje-aktivita.php", StartTest.url(aktivita("https://evil.example/")));

        // Page finish fills the phone and password fields with the stored login through
        // evaluateJavascript.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, StartTest.url(activity));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("getElementById('phone').value = '777123456';")
                && js.contains("getElementById('password').value = 'pw';"));

        AktivitaWebBridge bridge = (AktivitaWebBridge) shadowOf(webView).getJavascriptInterface("AndroidInterface");
        // The order screen gets phone, password and UUID as extras under UserPhone, UserPassword
        // and UUID.
        bridge.openOrderActivity("777123456", "pw", "uuid-1");
        Intent order = next(activity);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("777123456", order.getStringExtra("UserPhone"));
        assertEquals("pw", order.getStringExtra("UserPassword"));
        assertEquals("uuid-1", order.getStringExtra("UUID"));

        // While no app resolves ACTION_DIAL, dialling starts nothing. Once a dialer is registered
        // for that exact tel: intent, the same call opens it.
        bridge.dialPhoneNumber("+420777000111");
        assertNull(next(activity));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+420777000111")), dialer);
        bridge.dialPhoneNumber("+420777000111");
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+420777000111", dial.getDataString());

        // Repeat order passes the order id under obid, along with the phone.
        bridge.openRepeatOrderActivity("777123456", "pw", "ob-9");
        Intent repeat = next(activity);
        assertEquals(RepeatorederActivity.class.getName(), repeat.getComponent().getClassName());
        assertEquals("ob-9", repeat.getStringExtra("obid"));
        assertEquals("777123456", repeat.getStringExtra("UserPhone"));
    }

    /**
     * The order screen reads UUID, phone and password from its intent, injects them into the order
     * page with a chat click handler, and its bridge opens the chat, account and activity screens.
     */
    @Test
    public void orderFillsPageAndNavigates() throws Exception {
        OrderActivity activity = (OrderActivity) StartTest.start(new Intent(app, OrderActivity.class)
                .putExtra("UUID", "uuid-1").putExtra("UserPhone", "777123456").putExtra("UserPassword", "pw"));
        WebView webView = activity.webView;
        assertEquals("https://service.example/aplikace/android/orderaktivita.php", StartTest.url(activity));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, StartTest.url(activity));
        // The injected script is loaded as a URL, so StartTest.url now returns it instead of the
        // page address.
        String js = StartTest.url(activity);
        // In the chat handler the UUID is written in as a literal, while phone and password are
        // taken from page variables.
        assertTrue(js, js.contains("getElementById('uuid').value = 'uuid-1';")
                && js.contains("getElementById('phone').value = '777123456';")
                && js.contains("getElementById('password').value = 'pw';")
                && js.contains("getElementById('chat').addEventListener('click'")
                && js.contains("AndroidInterface.openChatPage(phone, password, 'uuid-1')"));

        OrderWebBridge bridge = (OrderWebBridge) shadowOf(webView).getJavascriptInterface("AndroidInterface");
        // Chat extras use lowercase keys phone, password and uuid, unlike the extras the order
        // screen itself was started with.
        bridge.openChatPage("777123456", "pw", "uuid-1");
        Intent chat = next(activity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("777123456", chat.getStringExtra("phone"));
        assertEquals("pw", chat.getStringExtra("password"));
        assertEquals("uuid-1", chat.getStringExtra("uuid"));

        bridge.openAccountPage();
        assertEquals(UcetActivity.class.getName(), next(activity).getComponent().getClassName());

        // Both go-to calls forward their URL as target_url; by the end of these calls the order
        // screen is finishing.
        bridge.goToChatActivity("https://service.example/chat.php");
        Intent toChat = next(activity);
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("https://service.example/chat.php", toChat.getStringExtra("target_url"));
        bridge.goToAktivitaActivity("https://webapp.example/aplikace/android/moje-aktivita.php");
        Intent toAktivita = next(activity);
        assertEquals(AktivitaActivity.class.getName(), toAktivita.getComponent().getClassName());
        assertEquals("https://webapp.example/aplikace/android/moje-aktivita.php", toAktivita.getStringExtra("target_url"));
        assertTrue(activity.isFinishing());
    }
}
