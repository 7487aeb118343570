/*
 * Builds a WebView screen with a JavaScript bridge, a URL-override client and a Chrome client,
 * alongside the same system-bar styling and four bottom-navigation listeners. A connectivity
 * receiver is registered and tracked by receiverRegistered, so onDestroy unregisters it at most
 * once. Back presses count toward a three-press exit, with delayed resets posted on handler.
 */
package com.eltalor.jetax;

import androidx.core.view.ViewCompat;
import app.handlers.SystemBarInsetsListener;
import app.handlers.StatusBarAppearance;

import app.handlers.ConnectivityReceiver;
import app.inputcontent.ConnectivityHandler;
import app.handlers.FacebookJsBridge;
import app.handlers.PermissionChromeClient;
import app.handlers.UrlOverrideClient;

import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;


public class FacebookActivity extends AppCompatActivity {
    public WebView webView;
    public int backPressCount = 0;
    public final Handler handler = new Handler();
    /**
     * Set true right after registerReceiver and cleared after unregisterReceiver; onDestroy relies
     * on it to avoid an IllegalArgumentException from a repeat unregister.
     */
    public boolean receiverRegistered = false;
    public FrameLayout offlineView;
    public MediaPlayer player;
    public ConnectivityReceiver networkReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);
        setContentView(R.layout.activity_chat);

        int sdkInt = Build.VERSION.SDK_INT;
        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));

        // From API 30 the insets controller sets the icon appearance; before that the legacy flags
        // let the layout run under the status bar.
        if (sdkInt >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                StatusBarAppearance.keepLightIcons(insetsController);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        offlineView = findViewById(R.id.offlineLayout);
        TextView tryAgainText = findViewById(R.id.retryButton);



        View rootLayout = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new SystemBarInsetsListener());

        final LinearLayout nav_hail = findViewById(R.id.order);
        final LinearLayout nav_moje_taxi1 = findViewById(R.id.account);
        final LinearLayout nav_activity = findViewById(R.id.mail);
        final LinearLayout nav_more = findViewById(R.id.more);

        // Each tab listener receives this activity and an index from 0 to 3 that tells the tabs
        // apart.
        nav_hail.setOnClickListener(new app.handlers.FacebookNavListener(this,0));
        nav_moje_taxi1.setOnClickListener(new app.handlers.FacebookNavListener(this, 1));
        nav_activity.setOnClickListener(new app.handlers.FacebookNavListener(this,2));
        nav_more.setOnClickListener(new app.handlers.FacebookNavListener(this,3));


        webView = findViewById(R.id.mainWebview);
        // The bridge becomes visible to pages loaded after this call, not to one already showing.
        webView.addJavascriptInterface(new FacebookJsBridge(this,this), "AndroidInterface");
        webView.getSettings().setJavaScriptEnabled(true);
        // Both clients take this screen's index argument, 1 here, and the Chrome client also
        // receives the activity.
        webView.setWebViewClient(new UrlOverrideClient(1));
        webView.setWebChromeClient(new PermissionChromeClient(this, 1));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new SystemBarInsetsListener());

        // Network change receiver
        networkReceiver = new ConnectivityReceiver();
        // This static listener replaces one set by any other activity, so only the latest screen
        // to set it reacts. On connect it loads the page and hides offlineView.
        ConnectivityReceiver.listener = new ConnectivityHandler(5, this);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        // Only after a successful registerReceiver does the flag turn true, so a failure above
        // leaves onDestroy with nothing to unregister.
        receiverRegistered = true;
    }

    public final void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        // Because toastContainer is passed as root, inflate attaches the layout to it and returns
        // the container. When that id is missing the root is null and the bare layout comes back.
        View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toastContainer));

        TextView textView = layout.findViewById(R.id.toastText);
        textView.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public final void onBackPressed() {
        // The first press's reset fires 2000 ms after it even if later presses happen, so the exit
        // needs all three presses inside that window. For example, presses at 0, 700 and 1400 ms
        // exit.
        backPressCount++;
        if (backPressCount == 1) {
            showToast("Pro ukončení aplikace stiskněte tlačítko zpět znovu");
        } else if (backPressCount == 2) {
            showToast("Pro ukončení aplikace stiskněte tlačítko zpět ještě jednou");
        } else if (backPressCount == 3) {
            super.onBackPressed();
            finishAffinity();
        }
        handler.postDelayed(() -> backPressCount = 0, 2000);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The flag check keeps a second onDestroy from unregistering again; player is then
        // released and nulled if set.
        if (receiverRegistered) {
            unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
