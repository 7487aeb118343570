/*
 * Covers the main screen and its terms gate: the terms flag, offline layout, login autofill on
 * page finish, tel: links, the first location fix, the connectivity receiver's lifetime,
 * permission replies and the version check. prepare() puts every test into the same starting
 * state. Screens start through StartTest, or through Robolectric's ActivityController when a
 * system service must be set up before onCreate. The WebView is found in the window's view tree,
 * and its client and bridge are driven directly.
 */
package com.eltalor.jetax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.handlers.ConnectivityReceiver;
import app.handlers.VersionCheckTask;
import app.handlers.WebJsBridge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Granted together in prepare() and denied together when a test needs a launch without any of
     * them.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS};
    final Application app = RuntimeEnvironment.getApplication();

    /** Grants every permission, agrees to the terms, drops a stale connectivity listener and keeps
     * VersionCheckTask off the network. */
    @Before
    public void setUp() {
        prepare();
    }

    /**
     * Static state such as ConnectivityReceiver.listener, along with the application's preferences
     * and permissions, is reset here before each test.
     */
    static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // An executor that drops each task keeps doInBackground from ever running; tests call
        // onPostExecute themselves with a chosen body.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ConnectivityReceiver.listener = null;
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Mode 0 is MODE_PRIVATE; without AgreedToTerms, the main screen redirects to the terms
        // screen.
        app.getSharedPreferences("MyAppPreferences", 0).edit().putBoolean("AgreedToTerms", true).commit();
    }

    static MainActivity main() throws Exception {
        return (MainActivity) StartTest.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * The WebView is looked up in the decor view's tree rather than read from a field.
     */
    static WebView web(MainActivity main) {
        return StartTest.find(main.getWindow().getDecorView());
    }

    /**
     * Agreeing stores AgreedToTerms and moves on to Main, later terms launches skip straight to
     * Main, and Main without the flag sends the user back to terms.
     */
    @Test
    public void termsAgreeStoresFlagAndOpensMain_mainWithoutFlagGoesToTerms() throws Exception {
        app.getSharedPreferences("MyAppPreferences", 0).edit().clear().commit();
        TermsAndConditionsActivity terms = (TermsAndConditionsActivity) StartTest.start(
                new Intent(app, TermsAndConditionsActivity.class));
        assertEquals("https://service.example/aplikace/android/termsandconditionsactivity.php", StartTest.url(terms));
        // The click alone stores the flag and starts Main; no looper idle is needed.
        terms.findViewById(R.id.agreeButtonLayout).performClick();
        assertTrue(app.getSharedPreferences("MyAppPreferences", 0).getBoolean("AgreedToTerms", false));
        assertEquals(MainActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
        // once agreed, the terms screen goes straight on to Main
        TermsAndConditionsActivity again = (TermsAndConditionsActivity) StartTest.start(
                new Intent(app, TermsAndConditionsActivity.class));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        // Clearing the flag again exercises Main's own guard, which starts the terms screen and
        // finishes.
        app.getSharedPreferences("MyAppPreferences", 0).edit().clear().commit();
        MainActivity main = main();
        assertEquals(TermsAndConditionsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainLoadsServicesOrShowsOffline_pageFinishFillsLogin_bridgeOpensScreens() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(View.VISIBLE, main().findViewById(R.id.offlineLayout).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        MainActivity main = main();
        assertEquals("https://service.example/aplikace/android/service_selection.php", StartTest.url(main));
        assertEquals(View.GONE, main.offlineLayout.getVisibility());

        // The quote in it's reappears, escaped, in the second injected script.
        app.getSharedPreferences("UserPrefs", 0).edit()
                .putString("UserPhone", "+420777").putString("UserPassword", "it's").commit();
        List<String> loaded = new ArrayList<>();
        // This WebView's loadUrl only records the URL. Passed to onPageFinished, it lets each
        // injected script be counted and read without loading anything.
        WebView page = new WebView(main) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        shadowOf(web(main)).getWebViewClient().onPageFinished(page, StartTest.url(main));
        // Three loads, in order: the phone field, the password field with its quote escaped, then
        // one script wiring the login and register buttons and the order call.
        assertEquals(3, loaded.size());
        assertTrue(loaded.get(0).contains("getElementById('phone').value = '+420777'"));
        assertTrue(loaded.get(1).contains("getElementById('password').value = 'it\\'s'"));
        assertTrue(loaded.get(2).contains("AndroidInterface.openOrderActivity(phone, password)"));
        assertTrue(loaded.get(2).contains("getElementById('prihlasitse')"));
        assertTrue(loaded.get(2).contains("getElementById('zaregistrovatse')"));
        // a page off the app's hosts, reached by a followed link, gets no stored login
        shadowOf(web(main)).getWebViewClient().onPageFinished(page, "https://elsewhere.test/login");
        assertEquals(3, loaded.size());

        WebJsBridge bridge = (WebJsBridge) shadowOf(web(main)).getJavascriptInterface("AndroidInterface");
        // Both navigation calls pass the given URL on as target_url.
        bridge.goToUcetActivity("https://app.example/aplikace/android/login-to-profile.php");
        Intent ucet = shadowOf(main).getNextStartedActivity();
        assertEquals(UcetActivity.class.getName(), ucet.getComponent().getClassName());
        assertEquals("https://app.example/aplikace/android/login-to-profile.php", ucet.getStringExtra("target_url"));
        bridge.goToRegistrationActivity("https://app.example/aplikace/android/registration.php");
        Intent reg = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals("https://app.example/aplikace/android/registration.php", reg.getStringExtra("target_url"));
        // Phone and password are form-encoded into the order URL, where + becomes %2B, a space
        // becomes + and & becomes %26. So +420 777 and a&b turn into
        // phone=%2B420+777&password=a%26b.
        bridge.openOrderActivity("+420 777", "a&b");
        Intent orders = shadowOf(main).getNextStartedActivity();
        assertEquals(AktivitaActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("https://app.example/aplikace/android/all-orders-aktivita.php?phone=%2B420+777&password=a%26b",
                orders.getStringExtra("target_url"));
    }

    /**
     * The client takes over a tel: URL (returns true). With CALL_PHONE granted it starts
     * ACTION_CALL at once; without it, a dialog offers the app's settings page.
     */
    @Test
    public void telLinkCallsWhenGranted_elseDialogOpensAppSettings() throws Exception {
        MainActivity main = main();
        WebView web = web(main);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+420123456789"));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+420123456789", call.getDataString());

        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+420123456789");
        // With the permission denied, no call is started and a dialog is shown; its positive
        // button opens this package's application details settings.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.eltalor.jetax", settings.getDataString());
    }

    /**
     * An ActivityController is used so both providers can be enabled on the shadow location
     * manager before onCreate asks for updates.
     */
    @Test
    public void firstLocationFixGoesToPageAndStopsUpdates() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class));
        ShadowLocationManager locations = shadowOf(controller.get().getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = controller.setup().get();
        // With both providers enabled, a single listener is registered.
        assertEquals(1, locations.getRequestLocationUpdateListeners().size());

        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(50.25);
        gps.setLongitude(14.5);
        // The first fix fills the start latitude and longitude fields and calls
        // startupdateLocationInfo with 50.25 and 14.5, then removes the listener.
        locations.simulateLocation(gps);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web(main)).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("getElementById('startsrclatmobile').value='50.25'"));
        assertTrue(js, js.contains("getElementById('startsrclonmobile').value='14.5'"));
        assertTrue(js, js.contains("startupdateLocationInfo(50.25, 14.5)"));
        assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());

        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(49.0);
        network.setLongitude(16.0);
        // A later network fix reaches no listener, so the last evaluated script stays the same.
        locations.simulateLocation(network);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(js, shadowOf(web(main)).getLastEvaluatedJavascript());
    }

    /**
     * Runs twice, first with everything granted and then with READ_SMS denied. Each run expects
     * exactly one ConnectivityReceiver while the screen lives and none after destroy.
     */
    @Test
    public void mainHoldsOneConnectivityReceiverAndReleasesItOnDestroy() {
        for (boolean allGranted : new boolean[] {true, false}) {
            if (!allGranted) {
                // Denied only on the second pass of the loop, so the first pass runs with every
                // permission granted.
                shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
            }
            ActivityController<MainActivity> controller =
                    Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
            assertEquals(1, connectivityReceivers());
            controller.destroy();
            assertEquals(0, connectivityReceivers());
        }
    }

    /**
     * Counts receivers registered on the application whose instance is a ConnectivityReceiver.
     */
    private long connectivityReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof ConnectivityReceiver).count();
    }

    @Test
    public void locationGrantedUnderTheFirstLaunchRequestStartsUpdates() {
        // With nothing granted, launch registers no location listener.
        shadowOf(app).denyPermissions(PERMISSIONS);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class));
        ShadowLocationManager locations = shadowOf(controller.get().getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = controller.setup().get();
        assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
        // Android answers the overlapping code 1 request as cancelled, then code 123 as the user chose
        main.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Granted before the code 123 reply, so the screen sees the permissions held when that
        // reply arrives.
        shadowOf(app).grantPermissions(PERMISSIONS);
        main.onRequestPermissionsResult(123, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(1, locations.getRequestLocationUpdateListeners().size());
    }

    /**
     * onPostExecute receives the server body. Null and a version of 1.0.0 show no dialog; 1.1
     * shows the update dialog, whose positive button opens the download page.
     */
    @Test
    public void newerServerVersionShowsUpdateDialogOpeningDownload() throws Exception {
        MainActivity main = main();
        new VersionCheckTask(main).onPostExecute(null);
        new VersionCheckTask(main).onPostExecute("{\"version\":\"1.0.0\"}");
        assertNull(ShadowDialog.getLatestDialog());

        new VersionCheckTask(main).onPostExecute("{\"version\":\"1.1\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app.example/api/newversion.php", view.getDataString());
    }

    /**
     * Each of the first three dot parts becomes a zero-padded three-digit number, and a missing
     * part becomes 000. So 2.5 gives 002005000 and 1.10.3 gives 001010003, a fourth part is
     * dropped, and a non-numeric part throws NumberFormatException.
     */
    @Test
    public void normalizeVersionPadsThreeParts() {
        assertEquals("002005000", MainActivity.normalizeVersion(null, "2.5"));
        assertEquals("001010003", MainActivity.normalizeVersion(null, "1.10.3"));
        assertEquals("001002003", MainActivity.normalizeVersion(null, "1.2.3.9"));
        assertThrows(NumberFormatException.class, () -> MainActivity.normalizeVersion(null, "1.beta"));
    }
}
