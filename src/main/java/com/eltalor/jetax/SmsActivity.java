/*
 * Shows the page displayed after an SMS is sent, using the registration layout, and listens for
 * verification codes that SmsBroadcastReceiver rebroadcasts inside the app. onCreate sets up the
 * WebView with an SmsWebBridge exposed as "Android", the connectivity receiver, the bottom bar and
 * the local code receiver. On Android 13+ it also requests the notification permission if that is
 * missing. A refused or cancelled request is answered by running a UiTask on the UI thread, and
 * onDestroy unregisters both receivers and releases any MediaPlayer.
 */
package com.eltalor.jetax;

import androidx.core.view.ViewCompat;
import app.handlers.SystemBarInsetsListener;
import app.handlers.UiTask;
import app.handlers.StatusBarAppearance;

import app.inputcontent.ConnectivityHandler;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.handlers.VerificationCodeReceiver;
import androidx.appcompat.app.AppCompatActivity;

import app.handlers.ConnectivityReceiver;
import app.handlers.UrlOverrideClient;
import app.handlers.SmsNavClickListener;
import app.handlers.SmsWebBridge;

import androidx.core.app.ActivityCompat;

public class SmsActivity extends AppCompatActivity {
    public WebView webView;
    public ConnectivityReceiver networkReceiver;
    /**
     * Constructed with the activity as a field initializer, so it exists before onCreate;
     * registered in onCreate and unregistered in onDestroy.
     */
    public final VerificationCodeReceiver smsReceiver = new VerificationCodeReceiver(this);
    public FrameLayout offlineLayout;
    public MediaPlayer mediaPlayer;
    /**
     * Bound to the same R.id.title view that the other screens call their title.
     */
    public TextView statusText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_app_content);
        final int sdkVersion = Build.VERSION.SDK_INT;
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryLight));
        if (sdkVersion >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                StatusBarAppearance.keepLightIcons(insetsController);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        offlineLayout = findViewById(R.id.offline_layout);
        statusText = findViewById(R.id.title);
        TextView verificationCodeText = findViewById(R.id.verificationCodeText);


        LinearLayout verificationBox = findViewById(R.id.verificationBox);


        webView = findViewById(R.id.webpane);
        // Built with 4; SluzbyActivity uses the same client type with 3.
        webView.setWebViewClient(new UrlOverrideClient(4));

        // Enable JavaScript
        {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
        }

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        // Add JavaScript interface
        webView.addJavascriptInterface(new SmsWebBridge(), "Android");
        {
            View rootLayout = findViewById(R.id.root_layout);
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new SystemBarInsetsListener());
        }
        // Initialize the network receiver
        networkReceiver = new ConnectivityReceiver();
        // Replaces the static listener with one built with 13, so network changes are routed here
        // from now on.
        ConnectivityReceiver.listener = new ConnectivityHandler(13, this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);

        LinearLayout mapNav = findViewById(R.id.clock_nav);
        LinearLayout timeNav = findViewById(R.id.search_nav);
        LinearLayout locationNav = findViewById(R.id.star_navig);
        LinearLayout moreNav = findViewById(R.id.exit_navig);

        // Add OnClickListener to each button
        mapNav.setOnClickListener(new SmsNavClickListener(this, 0));
        timeNav.setOnClickListener(new SmsNavClickListener(this, 1));
        locationNav.setOnClickListener(new SmsNavClickListener(this, 2));
        moreNav.setOnClickListener(new SmsNavClickListener(this, 3));
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // Checked once at start: the page loads only with a network that is connected or
        // connecting.
        if (isConnected) {
            webView.loadUrl("https://app.example/aplikace/android/sms-sent.php");
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }

        // The action matches the Intent that SmsBroadcastReceiver sends with its package set to
        // this app, so extracted codes reach smsReceiver while this activity is alive.
        registerReceiver(smsReceiver, new IntentFilter("SmsMessage.intent.MAIN"));

        // The && evaluates left to right, so the permission is checked only on API 33+, where
        // POST_NOTIFICATIONS is a runtime permission. The request code 1001 must match the check
        // in onRequestPermissionsResult.
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

            // Request permission for Android 13+ (API level 33+)
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    1001);
        }

    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both receivers were registered exactly once in onCreate, so each is unregistered exactly
        // once here; a second unregister would throw.
        unregisterReceiver(networkReceiver);
        unregisterReceiver(smsReceiver);  // Unregister the SMS receiver
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes pass through to the superclass only.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check if the permission requested is for notifications
        if (requestCode == 1001) {
            // Android delivers an empty result array when the request is interrupted, so an empty
            // array and a denial both run UiTask 23. runOnUiThread runs it immediately when
            // already on the UI thread.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d("SmsActivity", "Permission for notifications was not granted.");
                runOnUiThread(new UiTask(23, this));

            }
        }
    }
}
