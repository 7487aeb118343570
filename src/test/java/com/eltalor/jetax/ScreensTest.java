/*
 * Robolectric tests for the WebView screens: which page each one loads and when, what its
 * JavaScript bridge starts, how it answers page permission requests, and whether followed links
 * stay in the same WebView. Screens are opened with string extras and, where loading waits for
 * connectivity, sent a CONNECTIVITY_ACTION broadcast. Bridge methods are called by reflection, as
 * a page would call them, and each started Intent is checked before the next call.
 * ConnectivityReceiver.listener is static, so it is cleared before every test.
 */
package com.eltalor.jetax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.handlers.ConnectivityReceiver;
import app.handlers.WebPageClient;

/** Chat, Facebook, repeat order, information screens, microphone, links. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Every page URL is expected to end with this prefix followed by the page name.
     */
    private static final String BASE = "/aplikace/android/";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearListener() {
        // Clearing the static listener keeps a screen from an earlier test from receiving this
        // test's broadcasts.
        ConnectivityReceiver.listener = null;
    }

    /**
     * Extras come in key and value pairs, so ("phone", "777", "password", "it's") adds two extras.
     * An odd count throws on the missing value.
     */
    private Activity open(Class<? extends Activity> type, String... extras) throws Exception {
        Intent intent = new Intent(context, type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return StartTest.start(intent);
    }

    private void connect() {
        // The broadcast leaves the shadow's network state as it is; only the receivers are woken,
        // and idling lets them load their page.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowWebView web(Activity activity) {
        // The screen's first WebView in view order, as found by StartTest.find.
        return shadowOf(StartTest.find(activity.getWindow().getDecorView()));
    }

    private static Object bridge(Activity activity) {
        // The object registered under the name AndroidInterface, which is the one the page calls.
        return web(activity).getJavascriptInterface("AndroidInterface");
    }

    /** Calls a bridge method by name, as the page does, and idles for runOnUiThread posts. */
    private static void call(Activity activity, String method, String... args) throws Exception {
        // Every parameter is taken as String, so getMethod finds only a public method with exactly
        // args.length String parameters. Idling afterwards runs anything the method posted to the
        // main thread.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Object bridge = bridge(activity);
        bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes and returns the oldest unchecked start, so starts must be
        // checked in the order they happened, and a missing one fails with the expected class
        // name.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void pageFinished(Activity activity) {
        WebView webView = StartTest.find(activity.getWindow().getDecorView());
        // The shadow WebView runs no page and never reports completion, so the finish callback is
        // called by hand with the last loaded URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, StartTest.url(activity));
    }

    @Test
    public void chatLoadsOnConnectFillsCredentialsAndOpensScreens() throws Exception {
        // The password holds an apostrophe so the test can check that it is escaped in the
        // injected script.
        Activity chat = open(ChatActivity.class, "phone", "777", "password", "it's", "uuid", "u-1");
        connect();
        assertTrue(StartTest.url(chat), StartTest.url(chat).endsWith(BASE + "chat.php"));
        assertTrue(web(chat).getWebViewClient() instanceof WebPageClient);
        pageFinished(chat);
        // After the page finishes, the last loaded URL is a javascript: URL that fills in the
        // credentials. 'it\\'s' in the source is the text it\'s, meaning the apostrophe must come
        // out backslash-escaped.
        String js = StartTest.url(chat);
        assertTrue(js, js.startsWith("javascript:") && js.contains("'u-1'") && js.contains("'777'")
                && js.contains("'it\\'s'"));

        call(chat, "openFacebookPage");
        started(chat, FacebookActivity.class);
        call(chat, "openAccountPage");
        started(chat, UcetActivity.class);
        // The three arguments come back as the UserPhone, UserPassword and UUID extras, in that
        // order.
        call(chat, "openOrderActivity", "777", "pw", "u-2");
        Intent order = started(chat, OrderActivity.class);
        assertEquals("777", order.getStringExtra("UserPhone"));
        assertEquals("pw", order.getStringExtra("UserPassword"));
        assertEquals("u-2", order.getStringExtra("UUID"));
    }

    @Test
    public void facebookLoadsOnConnectAndBridgeNavigates() throws Exception {
        Activity facebook = open(FacebookActivity.class);
        connect();
        assertTrue(StartTest.url(facebook), StartTest.url(facebook).endsWith(BASE + "facebook.php"));

        call(facebook, "goToRegistrationActivity", "https://app.example/r.php");
        assertEquals("https://app.example/r.php",
                started(facebook, RegistrationActivity.class).getStringExtra("target_url"));
        call(facebook, "openAccountPage");
        started(facebook, UcetActivity.class);
        // openWebView must load the URL into the same WebView instead of starting a screen.
        call(facebook, "openWebView", "https://app.example/page.php");
        assertEquals("https://app.example/page.php", StartTest.url(facebook));
    }

    @Test
    public void repeatOrderLoadsFillsAndBridgeNavigates() throws Exception {
        Activity repeat = open(RepeatorederActivity.class, "obid", "42", "UserPhone", "777", "UserPassword", "pw");
        // This screen loads its page during setup without connect(), and the fill script then
        // carries obid, phone and password.
        assertTrue(StartTest.url(repeat), StartTest.url(repeat).endsWith(BASE + "repeatorderaktivita.php"));
        pageFinished(repeat);
        String js = StartTest.url(repeat);
        assertTrue(js, js.startsWith("javascript:") && js.contains("'42'") && js.contains("'777'")
                && js.contains("'pw'"));

        call(repeat, "openAccountPage");
        started(repeat, UcetActivity.class);
        // The arguments map in order to UserPhone, UserPassword and obid.
        call(repeat, "openRepeatOrderActivity", "1", "2", "3");
        Intent again = started(repeat, RepeatorederActivity.class);
        assertEquals("1", again.getStringExtra("UserPhone"));
        assertEquals("2", again.getStringExtra("UserPassword"));
        assertEquals("3", again.getStringExtra("obid"));
        // Phone and password are form-encoded into the query: "+420 777" becomes %2B420+777, with
        // the plus escaped and the space turned into a plus, and "p&w" becomes p%26w.
        call(repeat, "openOrderActivity", "+420 777", "p&w");
        String all = started(repeat, AktivitaActivity.class).getStringExtra("target_url");
        assertTrue(all, all.endsWith(BASE + "all-orders-aktivita.php?phone=%2B420+777&password=p%26w"));
        call(repeat, "goToAktivitaActivity", "https://webapp.example/x.php");
        assertEquals("https://webapp.example/x.php",
                started(repeat, AktivitaActivity.class).getStringExtra("target_url"));
        // By the end of the bridge calls, the screen has finished itself.
        assertTrue(repeat.isFinishing());
    }

    @Test
    public void informationScreensLoadTheirPageAndOpenAccountAndFacebook() throws Exception {
        // screen, page, loaded only on connect, bridge opens Facebook too (null: no bridge)
        Object[][] table = {
            {SluzbyActivity.class, "our-services.php", false, null},
            {OchranaActivity.class, "ochranaosobnihudaju.php", true, true},
            {PodminkyActivity.class, "podminky.php", true, true},
            {SocialnisitiActivity.class, "socialnisiti.php", true, true},
            {EmailsentActivity.class, "e-mail-sent.php", false, null},
            {ForgottenPasswordActivity.class, "forgotten-password.php", false, false},
        };
        // In each row, row[2] true means the URL must stay null until connect(). row[3] null skips
        // the bridge checks, false checks only the account start, and true checks Facebook as
        // well.
        for (Object[] row : table) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<? extends Activity>) row[0]);
            String name = screen.getClass().getSimpleName();
            if ((Boolean) row[2]) {
                assertNull(name, StartTest.url(screen));
                connect();
            }
            String url = StartTest.url(screen);
            // The null check turns a missing load into a message showing the screen and URL
            // instead of an exception.
            assertTrue(name + " loaded " + url, url != null && url.endsWith(BASE + row[1]));
            if (row[3] == null) {
                continue;
            }
            call(screen, "openAccountPage");
            started(screen, UcetActivity.class);
            if ((Boolean) row[3]) {
                call(screen, "openFacebookPage");
                started(screen, FacebookActivity.class);
            }
        }
    }

    @Test
    public void pagePermissionIsGrantedForAudioCaptureOnly() throws Exception {
        Activity chat = open(ChatActivity.class);
        List<String> log = new ArrayList<>();
        // The first request asks for video and audio and must be granted audio alone; the second
        // asks for video only and must be denied, so the log holds exactly those two entries.
        for (String[] asked : new String[][] {
                {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE},
                {PermissionRequest.RESOURCE_VIDEO_CAPTURE}}) {
            web(chat).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                @Override public Uri getOrigin() { return Uri.parse("https://app.example"); }
                @Override public String[] getResources() { return asked; }
                @Override public void grant(String[] resources) { log.add("grant " + String.join(",", resources)); }
                @Override public void deny() { log.add("deny"); }
            });
            // Idling runs any grant or deny the client posted to the main thread before the next
            // request is made.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("grant " + PermissionRequest.RESOURCE_AUDIO_CAPTURE, "deny"), log);
    }

    @Test
    public void followedLinksLoadInTheSameWebView() throws Exception {
        String link = "https://app.example/aplikace/android/link.php";
        List<String> failures = new ArrayList<>();
        // A followed link counts as handled only if the client returns true and the same WebView's
        // last loaded URL is the link itself.
        for (Class<? extends Activity> type : List.of(EmailsentActivity.class, SluzbyActivity.class,
                FacebookActivity.class, AktivitaActivity.class, UcetActivity.class)) {
            Activity screen = open(type);
            WebView webView = StartTest.find(screen.getWindow().getDecorView());
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // Since API 24 the WebView asks with a WebResourceRequest
            boolean handled = client.shouldOverrideUrlLoading(webView, new WebResourceRequest() {
                @Override public Uri getUrl() { return Uri.parse(link); }
                @Override public boolean isForMainFrame() { return true; }
                @Override public boolean isRedirect() { return false; }
                @Override public boolean hasGesture() { return true; }
                @Override public String getMethod() { return "GET"; }
                @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
            });
            // Failures are collected rather than asserted one by one, so a single run reports
            // every screen that fails, together with its client class.
            if (!handled || !link.equals(StartTest.url(screen))) {
                failures.add(type.getSimpleName() + " (" + client.getClass().getSimpleName()
                        + "): handled=" + handled + ", loaded " + StartTest.url(screen));
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }
}
