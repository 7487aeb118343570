/*
 * Runs per-activity page setup for several WebViews, with an index fixed at construction choosing
 * the behaviour. When a page on one of the app's https hosts finishes loading, it injects
 * JavaScript that fills form fields with phone, password, email, order ids or signature hashes.
 * These values come from "UserPrefs" or from fields of the host activity, and on some pages
 * buttons are also bound to the AndroidInterface object. Link handling keeps navigation inside the
 * WebView for most indexes and, for index 2, turns tel: links into direct calls.
 */
package app.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltalor.jetax.AktivitaActivity;
import com.eltalor.jetax.ChatActivity;
import com.eltalor.jetax.MainActivity;
import com.eltalor.jetax.OrderActivity;
import com.eltalor.jetax.RegistrationActivity;
import com.eltalor.jetax.RepeatorederActivity;
import com.eltalor.jetax.UcetActivity;

import androidx.core.content.ContextCompat;

import appsignature.SignatureHasher;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WebPageClient extends WebViewClient {
    /**
     * onPageFinished maps 0 to AktivitaActivity, 1 ChatActivity, 2 MainActivity, 3 OrderActivity,
     * 4 RegistrationActivity, 5 RepeatorederActivity and any other value to UcetActivity. The
     * activity passed in must be of that type or the branch's cast throws ClassCastException.
     */
    public final int index;
    public final AppCompatActivity activity;

    public WebPageClient(AppCompatActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    // Escapes backslashes and single quotes so the value can sit inside a single-quoted JavaScript string
    private static String escapeJs(Object value) {
        // A null value returns null, and string concatenation then writes the four letters null
        // between the quotes, e.g. value = 'null'.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; e.g. a'b\c becomes a\'b\\c.
        return value.toString().replace("\\", "\\\\").replace("'", "\\'");
    }

    // The hosts of the app's own pages, the only ones that get the stored values and page hooks
    private static final List<String> APP_HOSTS =
            Arrays.asList("app.example", "service.example", "webapp.example", "service-backend.example");

    private static boolean isAppPage(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && APP_HOSTS.contains(uri.getHost());
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        AppCompatActivity webHost = this.activity;
        // A followed link may lead off the app's pages: such a page gets nothing filled in
        if (!isAppPage(url)) {
            super.onPageFinished(webView, url);
            return;
        }
        // Cases 0 and 1 skip super.onPageFinished, while every other branch calls it before
        // injecting its script.
        switch (this.index) {
            case 0:
                AktivitaActivity activity = (AktivitaActivity) webHost;
                // Missing keys default to the empty string, so the page's phone and password
                // fields are set to '' rather than left as they were.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                String jsCode = "javascript:(function() {" +
                        "document.getElementById('phone').value = '" + escapeJs(sharedPreferences.getString("UserPhone", "")) + "';" +
                        "document.getElementById('password').value = '" + escapeJs(sharedPreferences.getString("UserPassword", "")) + "';" +
                        "})()";
                // evaluateJavascript parses the leading javascript: as a statement label, so the
                // wrapped function still runs. This branch targets the activity's webView field
                // rather than the webView argument.
                activity.webView.evaluateJavascript(jsCode, null);
                break;
            case 1:
                ChatActivity chatActivity = (ChatActivity) webHost;
                // Values come from ChatActivity's uuid, phone and password fields rather than
                // preferences, and loadUrl with a javascript: URL runs the script in the page
                // already loaded.
                String js = "javascript:(function() {" +
                        "document.getElementById('uuid').value = '" + escapeJs(chatActivity.uuid) + "';" +
                        "document.getElementById('phone').value = '" + escapeJs(chatActivity.phone) + "';" +
                        "document.getElementById('password').value = '" + escapeJs(chatActivity.password) + "';" +
                        "console.log('UUID, phone, and password set in the input fields');" +
                        "})()";
                webView.loadUrl(js);
                break;
            case 2:
                super.onPageFinished(webView, url);
                Log.d("MainActivity", "Page finished loading");
                MainActivity mainActivity = (MainActivity) webHost;

                SharedPreferences sharedPreferences2 = mainActivity.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                // With null defaults each field is filled only when its key exists, whereas case 0
                // writes '' for a missing key.
                String phone = sharedPreferences2.getString("UserPhone", null);
                String password = sharedPreferences2.getString("UserPassword", null);

                // Pokud je telefonní číslo uložené, nastavíme ho do pole pro zadání telefonního čísla
                if (phone != null) {
                    Log.d("MainActivity", "User phone number stored: " + phone);
                    String js1 = "javascript:(function() {" +
                            "document.getElementById('phone').value = '" + escapeJs(phone) + "';" +
                            "})()";
                    // Each javascript: loadUrl runs as a separate script, so a page without a
                    // password field still gets its phone filled.
                    webView.loadUrl(js1);
                }

                // Pokud je heslo uložené, nastavíme ho do pole pro heslo
                if (password != null) {
                    Log.d("MainActivity", "User password stored");
                    String js2 = "javascript:(function() {" +
                            "document.getElementById('password').value = '" + escapeJs(password) + "';" +
                            "})()";
                    webView.loadUrl(js2);
                }

                // Přidat click listenery + prodleva
                String js3 = "javascript:(function() {" +
                        "setTimeout(function() {" + // 2 sekundové zpoždění
                        "   console.log('Checking for AndroidInterface...');" +
                        "   var phone = document.getElementById('phone').value;" +
                        "   var password = document.getElementById('password').value;" +
                        "   if (typeof AndroidInterface !== 'undefined' && AndroidInterface !== null) {" +
                        "       console.log('AndroidInterface found, calling openOrderActivity...');" +
                        "       AndroidInterface.openOrderActivity(phone, password);" +
                        "   } else {" +
                        "       console.log('AndroidInterface not found');" +
                        "   }" +
                        "   const prihlasitButton = document.getElementById('prihlasitse');" +
                        "   if (prihlasitButton) {" +
                        "       prihlasitButton.addEventListener('click', function() {" +
                        "           var targetUrl = 'https://app.example/aplikace/android/login-to-profile.php';" +
                        "           AndroidInterface.goToUcetActivity(targetUrl);" +
                        "       });" +
                        "   } else {" +
                        "       console.error('Element with id \"prihlasitse\" not found');" +
                        "   }" +
                        "   const zaregistrovatButton = document.getElementById('zaregistrovatse');" +
                        "   if (zaregistrovatButton) {" +
                        "       zaregistrovatButton.addEventListener('click', function() {" +
                        "           var targetUrl = 'https://app.example/aplikace/android/registration.php';" +
                        "           AndroidInterface.goToRegistrationActivity(targetUrl);" +
                        "       });" +
                        "   } else {" +
                        "       console.error('Element with id \"zaregistrovatse\" not found');" +
                        "   }" +
                        "}, 2000); // 2 seconds delay" +
                        "})()";
                webView.loadUrl(js3);
                break;
            case 3:
                super.onPageFinished(webView, url);
                OrderActivity activity1 = (OrderActivity) webHost;

                // Fills uuid, phone and password from OrderActivity's fields, then binds the chat
                // element's click to AndroidInterface.openChatPage. The call uses the field values
                // at click time and the order UUID fixed in the script. If the page has no chat
                // element, addEventListener throws on null after the fields are already filled.
                String js4 = "javascript:(function() {" +
                        "document.getElementById('uuid').value = '" + escapeJs(activity1.orderUuid) + "';" +
                        "document.getElementById('phone').value = '" + escapeJs(activity1.userPhone) + "';" +
                        "document.getElementById('password').value = '" + escapeJs(activity1.userPassword) + "';" +
                        "console.log('UUID, phone, and password set in the input fields');" +

                        "document.getElementById('chat').addEventListener('click', function() {" +
                        "    console.error('Chyba při zpracování kliknuti');" +
                        "    var phone = document.getElementById('phone').value;" +
                        "    var password = document.getElementById('password').value;" +
                        "    if (typeof AndroidInterface !== 'undefined' && AndroidInterface.openChatPage) {" +
                        "        AndroidInterface.openChatPage(phone, password, '" + escapeJs(activity1.orderUuid) + "');" +
                        "    }" +
                        "});" +
                        "})()";

                webView.loadUrl(js4);
                break;
            case 4:
                super.onPageFinished(webView, url);
                RegistrationActivity registrationActivity = (RegistrationActivity) webHost;

                // Holds one entry per signing certificate from GET_SIGNATURES, each made by
                // SignatureHasher.hash from the package name and the certificate's hex string,
                // with null results left out.
                ArrayList<String> hashes = new ArrayList<>();
                try {
                    String packageName = registrationActivity.getPackageName();
                    PackageManager manager = registrationActivity.getPackageManager();
                    Signature[] signatures = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                    for (Signature signature : signatures) {
                        String hash = SignatureHasher.hash(packageName, signature.toCharsString());
                        if (hash != null) {
                            hashes.add(hash);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed package lookup leaves hashes empty, so the loop below injects
                    // nothing.
                    Log.e("e", "Package not found", e);
                }

                for (String hash : hashes) {
                    Log.d("RegistrationActivity", "App Hash: " + hash);
                    // Every hash writes the same hash field, so with several certificates the last
                    // one remains. The script runs on the activity's webView, and JsResultLogger
                    // receives each result.
                    String js5 = "document.getElementById('hash').value = '" + hash + "';";
                    registrationActivity.webView.evaluateJavascript(js5, new JsResultLogger());
                }
                break;
            case 5:
                super.onPageFinished(webView, url);
                RepeatorederActivity activities = (RepeatorederActivity) webHost;
                
                // Fills obid, phone and password from RepeatorederActivity's fields, with no click
                // bindings.
                String js6 = "javascript:(function() {" +
                        "document.getElementById('obid').value = '" + escapeJs(activities.obid) + "';" +
                        "document.getElementById('phone').value = '" + escapeJs(activities.userPhone) + "';" +
                        "document.getElementById('password').value = '" + escapeJs(activities.userPassword) + "';" +
                        "console.log('obid, phone, and password set in the input fields');" +
                        "})()";
                webView.loadUrl(js6);
                break;
            default:
                super.onPageFinished(webView, url);
                // Binds overittelcislo to POST phone, password and email as JSON to the overit.php
                // path relative to the current page. A 200 reply whose status is DONE goes to
                // AndroidInterface.handleUpdateResponse, any other 200 reply goes to
                // handleUpdateError, and other HTTP statuses call neither. The registration,
                // forgotten-password and socialnisitiactivity elements call the matching open
                // methods; a missing element makes getElementById return null and stops the script
                // at that line.
                String js7 = "javascript:(function() {" +
                        "document.getElementById('overittelcislo').onclick = function() {" +
                        "    var phone = document.getElementById('phone').value;" +
                        "    var password = document.getElementById('password').value;" +
                        "    var email = document.getElementById('inputEmail').value;" +
                        "    var xhr = new XMLHttpRequest();" +
                        "    xhr.open('POST', 'js/overit.php', true);" +
                        "    xhr.setRequestHeader('Content-Type', 'application/json;charset=UTF-8');" +
                        "    xhr.onreadystatechange = function() {" +
                        "        if (xhr.readyState === 4 && xhr.status === 200) {" +
                        "            var response = JSON.parse(xhr.responseText);" +
                        "            if (response.status === 'DONE') {" +
                        "                AndroidInterface.handleUpdateResponse(xhr.responseText);" +
                        "            } else {" +
                        "                AndroidInterface.handleUpdateError(xhr.responseText);" +
                        "            }" +
                        "        }" +
                        "    };" +
                        "    var data = JSON.stringify({phone: phone, password: password, email: email});" +
                        "    xhr.send(data);" +
                        "};" +
                        "document.getElementById('registration').onclick = function() {" +
                        "    AndroidInterface.openRegistration();" +
                        "};" +
                        "document.getElementById('forgotten-password').onclick = function() {" +
                        "    AndroidInterface.openForgottenPassword();" +
                        "};" +
                        "document.getElementById('socialnisitiactivity').onclick = function() {" +
                        "    AndroidInterface.openSocialnisitiActivity();" +
                        "};" +
                        "})()";
                webView.loadUrl(js7);

                // The UcetActivity cast comes after js7 is already queued, so a host of another
                // type with an unmatched index throws ClassCastException here.
                UcetActivity activities1 = (UcetActivity) webHost;
                SharedPreferences messagePrefs = activities1.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                String phones = messagePrefs.getString("UserPhone", null);
                String passwords = messagePrefs.getString("UserPassword", null);
                String email = messagePrefs.getString("UserEmail", null);

                // Pre-fill needs all three keys; after logoutUser clears the preferences none is
                // present, so the fields keep the page's own values. Besides the form fields, the
                // values are also set on window and written into emailemail and telefonemail.
                if (phones != null && passwords != null && email != null) {
                   String  js8 = "javascript:(function() {" +
                            "window.userPhone = '" + escapeJs(phones) + "';" +
                            "window.userPassword = '" + escapeJs(passwords) + "';" +
                            "window.userEmail = '" + escapeJs(email) + "';" +
                            "document.getElementById('phone').value = window.userPhone;" +
                            "document.getElementById('password').value = window.userPassword;" +
                            "document.getElementById('inputEmail').value = window.userEmail;" +
                            "document.getElementById('emailemail').value = window.userEmail;" +
                            "document.getElementById('telefonemail').value = window.userPhone;" +
                            "})()";
                    webView.loadUrl(js8);
                }
                break;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (index) {
            case 0:
                webView.loadUrl(url);
                return true;
            case 4:
            case 5:
            case 6:
                webView.loadUrl(url);
                return true;
            case 2:
                // tel: links never reach loadUrl. With CALL_PHONE granted, ACTION_CALL places the
                // call at once; otherwise MainActivity.showCallPermissionDialog is called and the
                // link itself is not loaded.
                if (url.startsWith("tel:")) {
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    MainActivity activity = (MainActivity) this.activity;
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        activity.startActivity(i);
                    } else {
                        MainActivity.showCallPermissionDialog(activity);
                    }
                } else {
                    webView.loadUrl(url);
                }
                return true;

            case 3:
                webView.loadUrl(url);
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        switch (index) {
            case 0:
                webView.loadUrl(request.getUrl().toString());
                return true;
            case 2:
                String url = request.getUrl().toString();
                if (url.startsWith("tel:")) {
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    MainActivity activity = (MainActivity) this.activity;
                    if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        activity.startActivity(i);
                    } else {
                        MainActivity.showCallPermissionDialog(activity);
                    }
                } else {
                    webView.loadUrl(url);
                }
                return true;

            case 3:
                webView.loadUrl(request.getUrl().toString());
                return true;
            case 4:
                webView.loadUrl(request.getUrl().toString());
                return true;
            case 5:
                webView.loadUrl(request.getUrl().toString());
                return true;

            case 6:
                webView.loadUrl(request.getUrl().toString());
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, request);
        }
    }
}
