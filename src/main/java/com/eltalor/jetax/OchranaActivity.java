/*
 * Sets up a WebView screen with JavaScript enabled, an OchranaJsBridge exposed as AndroidInterface
 * and a PermissionChromeClient, under a red status bar and a bar of four OchranaNavListener
 * buttons. onCreate registers a ConnectivityReceiver and sets the shared static listener to a
 * ConnectivityHandler built with 7 and this activity, replacing whatever handler an earlier
 * activity set. No page is loaded in onCreate. Back presses follow a three-press exit, and
 * onDestroy unregisters the receiver and releases any MediaPlayer.
 */
package com.eltalor.jetax;

import app.handlers.SystemBarInsetsListener;
import app.handlers.UiTask;
import app.handlers.StatusBarAppearance;

import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.handlers.ConnectivityReceiver;
import app.handlers.OchranaJsBridge;
import app.handlers.OchranaNavListener;
import app.handlers.PermissionChromeClient;
import app.inputcontent.ConnectivityHandler;

public class OchranaActivity extends AppCompatActivity {

    public WebView webView;
    public FrameLayout offlineLayout;
    public ConnectivityReceiver connectivityReceiver;
    public MediaPlayer mediaPlayer;
    public int backPressCount = 0;
    public final Handler handler = new Handler();
    /**
     * Set once the receiver is registered and cleared when it is unregistered, so onDestroy
     * unregisters at most once.
     */
    public boolean receiverRegistered = false;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ochrana);

        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.red_color));


        // API 30 and later use the insets controller. Earlier versions lay content out behind the
        // status bar with system UI flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                StatusBarAppearance.keepLightIcons(insetsController);
            }
        } else {
            // Below API 30
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        offlineLayout = findViewById(R.id.offlineLayout);
        TextView retryButton = findViewById(R.id.retryButton);


        webView = findViewById(R.id.mainWebview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript and the bridge are in place before any load, so a page loaded into this
        // WebView sees AndroidInterface. Only a chrome client is set here.
        webView.addJavascriptInterface(new OchranaJsBridge(this, this), "AndroidInterface");

        webView.setWebChromeClient(new PermissionChromeClient(this, 3));

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new SystemBarInsetsListener());

        LinearLayout orderButton = findViewById(R.id.order);
        LinearLayout userButton = findViewById(R.id.account);
        LinearLayout mailButton = findViewById(R.id.mail);
        LinearLayout moreButton = findViewById(R.id.more);

        // The bar buttons receive OchranaNavListener with 0 to 3 in bar order.
        orderButton.setOnClickListener(new OchranaNavListener(this, 0));
        userButton.setOnClickListener(new OchranaNavListener(this, 1));
        mailButton.setOnClickListener(new OchranaNavListener(this, 2));
        moreButton.setOnClickListener(new OchranaNavListener(this, 3));

        connectivityReceiver = new ConnectivityReceiver();
        ConnectivityReceiver.listener = new ConnectivityHandler(7, this);

        // A new activity instance starts with the flag false, so onCreate always registers here
        // and then marks the receiver registered.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);
            receiverRegistered = true;
        }

    }

    /**
     * Inflates toast_layout against the activity's toastContainer, sets the message text and shows
     * it briefly on the application context.
     */
    public final void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toastContainer));
        TextView text = layout.findViewById(R.id.toastText);
        text.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public final void onBackPressed() {
        // The first and second presses show a toast, and the third runs default back handling and
        // then finishAffinity. Every press also posts a UiTask built with 17 to run 2000 ms later
        // on the handler.
        backPressCount++;

        if (backPressCount == 1) {
            showToast("Pro ukončení aplikace stiskněte tlačítko zpět znovu");
        } else if (backPressCount == 2) {
            showToast("Pro ukončení aplikace stiskněte tlačítko zpět ještě jednou");
        } else if (backPressCount == 3) {
            super.onBackPressed();
            finishAffinity();
        }
        handler.postDelayed(new UiTask(17, this), 2000);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The flag check keeps unregisterReceiver from throwing IllegalArgumentException for a
        // receiver that is not registered.
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
