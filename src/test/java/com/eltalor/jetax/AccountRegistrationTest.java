/*
 * Drives the account, registration and SMS screens under Robolectric. It calls the JavaScript
 * bridge objects directly instead of running page scripts, then reads results back from UserPrefs,
 * the views, the WebView and the started-activity queue. Each bridge call that changes a view is
 * followed by idle(), which runs the main-looper work, before the view is checked. Preference
 * writes and activity starts are asserted without it. The SMS tests send real broadcasts through
 * the application, and the last group pins the app hash, the four-digit pattern and the fallback
 * error texts.
 */
package com.eltalor.jetax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.handlers.AccountWebBridge;
import app.handlers.RegistrationWebBridge;
import appsignature.SignatureHasher;

import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;

/**
 * Robolectric supplies the Android framework on the JVM, so activities, broadcasts and shadows all
 * run in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRegistrationTest {
    /**
     * The application under test; the helpers below reach its preferences, broadcasts and package
     * manager through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The store the bridges write phone, password and email into; logout is expected to leave it
     * empty.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Runs every task already due on the paused main looper without moving the clock, so delayed
     * posts such as the registration redirect stay pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each start is seen once; null means
     * nothing new was started since the last call.
     */
    private static Class<?> next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    /**
     * Script injected through loadUrl also shows up as the last loaded URL, which is how the
     * page-finish checks read it back.
     */
    private static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Builds the SMS Retriever broadcast with a status code, where 0 is success, and a message
     * body, limited to this app's package.
     */
    private Intent smsRetrieved(int status, String message) {
        return new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED").setPackage(app.getPackageName())
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(status))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", message);
    }

    /**
     * Robolectric records every sent broadcast, so this counts the internal code broadcasts meant
     * for the SMS screen; zero means no code was forwarded.
     */
    private long smsMainBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "SmsMessage.intent.MAIN".equals(i.getAction())).count();
    }

    /**
     * Walks one account session: failed login, login, profile autofill, profile update, failed
     * update, logout and the screen links.
     */
    @Test
    public void accountLogsInUpdatesAndLogsOut() throws Exception {
        UcetActivity activity = (UcetActivity) StartTest.start(new Intent(app, UcetActivity.class));
        WebView webView = activity.webView;
        AccountWebBridge bridge = (AccountWebBridge) shadowOf(webView).getJavascriptInterface("AndroidInterface");
        // With no stored login, the account screen starts on the login page.
        assertTrue(lastUrl(webView).endsWith("/aplikace/android/login-to-profile.php"));
        // Finishing the login page makes the client inject a click handler for the phone-check
        // button as a script URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastUrl(webView));
        assertTrue(lastUrl(webView).contains("getElementById('overittelcislo').onclick"));

        bridge.handleLoginResponse("{\"status\":\"ERROR\",\"message\":\"Wrong password\"}");
        idle();
        // An ERROR reply shows its own message and starts no screen.
        assertEquals("Wrong password", activity.titleText.getText().toString());
        assertEquals(View.VISIBLE, activity.titleText.getVisibility());
        assertNull(next(activity));

        // The quote in this password reappears, escaped, in the profile script checked below.
        bridge.handleLoginResponse("{\"status\":\"DONE\",\"phone\":\"777123456\",\"password\":\"pw'1\",\"email\":\"a@b.cz\"}");
        // A DONE reply is stored at once, with no idle() needed, and it opens the main screen.
        assertEquals("777123456", prefs().getString("UserPhone", null));
        assertEquals("pw'1", prefs().getString("UserPassword", null));
        assertEquals("a@b.cz", prefs().getString("UserEmail", null));
        assertEquals(MainActivity.class, next(activity));
        // A fresh account screen now opens the profile page, because a login is stored.
        assertEquals("https://service.example/aplikace/android/mujprofil.php",
                StartTest.url(StartTest.start(new Intent(app, UcetActivity.class))));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://service.example/aplikace/android/mujprofil.php");
        String js = lastUrl(webView);
        // Stored values become window variables, and pw'1 arrives backslash-escaped inside its
        // single-quoted literal.
        assertTrue(js, js.contains("window.userPhone = '777123456';") && js.contains("window.userPassword = 'pw\\'1';")
                && js.contains("window.userEmail = 'a@b.cz';"));

        // An update reply uses other keys: newcode becomes the stored password and newemail the
        // stored e-mail.
        bridge.handleUpdateResponse("{\"status\":\"DONE\",\"phone\":\"608000111\",\"newcode\":\"n3w\",\"newemail\":\"c@d.cz\"}");
        idle();
        assertEquals("608000111", prefs().getString("UserPhone", null));
        assertEquals("n3w", prefs().getString("UserPassword", null));
        assertEquals("c@d.cz", prefs().getString("UserEmail", null));
        // After a successful update, the profile page is loaded again.
        assertTrue(lastUrl(webView).endsWith("/aplikace/android/mujprofil.php"));

        bridge.handleUpdateResponse("{\"status\":\"ERROR\",\"message\":\"E-mail taken\"}");
        idle();
        assertEquals("E-mail taken", activity.titleText.getText().toString());

        bridge.logoutUser();
        idle();
        // Logout removes every key in UserPrefs, not only the login fields, and returns to the
        // login page.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(lastUrl(webView).endsWith("/aplikace/android/login-to-profile.php"));

        // Each remaining bridge method starts exactly one screen, checked in turn through the
        // consuming next() helper.
        bridge.openForgottenPassword();
        assertEquals(ForgottenPasswordActivity.class, next(activity));
        bridge.openSocialnisitiActivity();
        assertEquals(SocialnisitiActivity.class, next(activity));
        bridge.openRegistration();
        assertEquals(RegistrationActivity.class, next(activity));
        bridge.openOchrana();
        assertEquals(OchranaActivity.class, next(activity));
        bridge.openPodminky();
        assertEquals(PodminkyActivity.class, next(activity));
    }

    /**
     * A known signature lets the hash sent to the page be compared with the fixed vector in
     * signatureHashIsKnownVector.
     */
    @Test
    public void registrationSendsHashStoresAndOpensMain() throws Exception {
        String pkg = app.getPackageName();
        // Set before the activity starts, so whatever reads the package signature later sees this
        // one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature("0102030405")};
        RegistrationActivity activity = (RegistrationActivity) StartTest.start(new Intent(app, RegistrationActivity.class));
        WebView webView = activity.webView;
        assertEquals("https://app.example/aplikace/android/registration.php", lastUrl(webView));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastUrl(webView));
        // The hash reaches the page's field with id hash through evaluateJavascript rather than
        // loadUrl.
        assertEquals("document.getElementById('hash').value = 'zrEB7fjD1D1';",
                shadowOf(webView).getLastEvaluatedJavascript());

        RegistrationWebBridge bridge = (RegistrationWebBridge) shadowOf(webView).getJavascriptInterface("AndroidInterface");
        bridge.handleRegistrationResponse("{\"status\":\"ERROR\",\"message\":\"Phone already registered\"}");
        idle();
        assertEquals("Phone already registered", activity.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.titleView.getVisibility());

        // Values saved directly are overwritten by the later DONE reply, whose code becomes the
        // stored password: 1111 gives way to 4821.
        bridge.saveToSharedPreferences("777000111", "x@y.cz", "1111");
        assertEquals("1111", prefs().getString("UserPassword", null));
        bridge.handleRegistrationResponse("{\"status\":\"DONE\",\"phone\":\"777123456\",\"email\":\"a@b.cz\",\"code\":\"4821\"}");
        assertEquals("777123456", prefs().getString("UserPhone", null));
        assertEquals("a@b.cz", prefs().getString("UserEmail", null));
        assertEquals("4821", prefs().getString("UserPassword", null));
        // The move to the main screen is delayed. Nothing has started after 1900 ms, it has after
        // a further 200 ms, and the registration screen is then finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class, next(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * One retrieved SMS fans out three ways: the code is typed into the registration page,
     * forwarded as an internal broadcast to the SMS screen, and posted as a notification.
     */
    @Test
    public void smsCodeGoesToPageBroadcastAndNotification() throws Exception {
        // Both screens are started first, since the code goes to RegistrationActivity.instance and
        // to the SMS screen's receiver.
        RegistrationActivity registration = (RegistrationActivity) StartTest.start(new Intent(app, RegistrationActivity.class));
        SmsActivity sms = (SmsActivity) StartTest.start(new Intent(app, SmsActivity.class));
        // Granted so that the notification can be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Only 4821 is a standalone four-digit group here: 10 is too short and 9999 comes later,
        // so the first match wins.
        app.sendBroadcast(smsRetrieved(0, "Váš kód 4821 platí 10 minut, ref 9999"));
        idle();
        assertEquals("document.getElementById('code').value = '4821';",
                shadowOf(registration.webView).getLastEvaluatedJavascript());
        assertEquals(1, smsMainBroadcasts());
        assertEquals("4821", ((TextView) sms.findViewById(R.id.verificationCodeText)).getText().toString());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Exactly one notification is posted, and its text contains the code.
        assertEquals(1, shadowOf(nm).size());
        assertTrue(String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text")).contains("4821"));
    }

    /**
     * The SMS screen loads its page, shows a forwarded code and asks for the notification
     * permission under request code 1001.
     */
    @Test
    public void smsScreenShowsCodeAndWarnsWhenNotificationsRefused() throws Exception {
        SmsActivity activity = (SmsActivity) StartTest.start(new Intent(app, SmsActivity.class));
        assertEquals("https://app.example/aplikace/android/sms-sent.php", StartTest.url(activity));
        // The internal broadcast carries the code in the sms_message extra.
        // VerificationCodeReceiver puts it in the text view before revealing the box.
        app.sendBroadcast(new Intent("SmsMessage.intent.MAIN").putExtra("sms_message", "4821"));
        idle();
        assertEquals("4821", ((TextView) activity.findViewById(R.id.verificationCodeText)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verificationBox).getVisibility());

        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Feeding a denied result for request 1001 must end in the refusal toast.
        activity.onRequestPermissionsResult(1001, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Oprávnění k oznámením nebylo uděleno", ShadowToast.getTextOfLatestToast());
    }

    // Rules
    @Test
    public void signatureHashIsKnownVector() {
        // Same package with two different signatures; the first value matches the hash the
        // registration page receives.
        assertEquals("zrEB7fjD1D1", SignatureHasher.hash("com.eltalor.jetax", "0102030405"));
        assertEquals("omg4B4CcZmR", SignatureHasher.hash("com.eltalor.jetax", "0a0b0c0d"));
    }

    @Test
    public void fourDigitPatternFindsFirstStandaloneCode() {
        // A code that follows a word is found.
        Matcher m = SmsBroadcastReceiver.FOUR_DIGIT_PATTERN.matcher("Kód 1234");
        assertTrue(m.find());
        assertEquals("1234", m.group());
        // Five digits in a row give no match, so a code must stand alone as four digits.
        assertFalse(SmsBroadcastReceiver.FOUR_DIGIT_PATTERN.matcher("12345").find());
        // With two codes present, find() returns the first one, 5678.
        m = SmsBroadcastReceiver.FOUR_DIGIT_PATTERN.matcher("kód 5678, ne 1234");
        assertTrue(m.find());
        assertEquals("5678", m.group());
    }

    /**
     * None of these broadcasts may forward, inject or notify. The first has only a five-digit
     * number; the other two carry a valid code but non-success statuses.
     */
    @Test
    public void smsWithoutCodeTimeoutOrOtherStatusOnlyLogs() throws Exception {
        StartTest.start(new Intent(app, RegistrationActivity.class));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.sendBroadcast(smsRetrieved(0, "Kód 12345 neplatí"));
        app.sendBroadcast(smsRetrieved(15, "Kód 4821"));
        app.sendBroadcast(smsRetrieved(8, "Kód 4821"));
        idle();
        assertEquals(0, smsMainBroadcasts());
        // No script at all has been evaluated on the registration page.
        assertNull(shadowOf(RegistrationActivity.instance.webView).getLastEvaluatedJavascript());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    /**
     * When the server gives no message, or a body that is not JSON, both screens fall back to
     * their default failure text.
     */
    @Test
    public void failedLoginAndRegistrationFallBackToDefaultMessage() throws Exception {
        UcetActivity account = (UcetActivity) StartTest.start(new Intent(app, UcetActivity.class));
        AccountWebBridge login = (AccountWebBridge) shadowOf(account.webView).getJavascriptInterface("AndroidInterface");
        login.handleLoginResponse("{\"status\":\"ERROR\"}");
        idle();
        assertEquals("Login failed. Please try again.", account.titleText.getText().toString());
        // Clearing the title first proves the next call sets the text again, rather than leaving
        // the old text in place.
        account.titleText.setText("");
        login.handleLoginError("<html>502 Bad Gateway</html>");
        idle();
        assertEquals("Login failed. Please try again.", account.titleText.getText().toString());

        RegistrationActivity registration = (RegistrationActivity) StartTest.start(new Intent(app, RegistrationActivity.class));
        RegistrationWebBridge reg = (RegistrationWebBridge) shadowOf(registration.webView).getJavascriptInterface("AndroidInterface");
        reg.handleRegistrationResponse("{\"status\":\"ERROR\"}");
        idle();
        assertEquals("Registration failed. Please try again.", registration.titleView.getText().toString());
        registration.titleView.setText("");
        // An HTML error page fails JSON parsing; that path still sets the default text and makes
        // the title visible.
        reg.handleRegistrationError("<html>502 Bad Gateway</html>");
        idle();
        assertEquals("Registration failed. Please try again.", registration.titleView.getText().toString());
        assertEquals(View.VISIBLE, registration.titleView.getVisibility());
    }
}
