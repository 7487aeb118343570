/*
 * Shows a single fixed page in a WebView. onCreate styles the system bars, attaches a URL-override
 * client and registers a connectivity receiver with its shared static listener. It wires four
 * bottom-navigation listeners, then loads the page only if a network is active, otherwise
 * revealing offlineView. showToast and onBackPressed provide a three-press exit with a 2000 ms
 * reset, and onDestroy unregisters the receiver and releases player.
 */
package com.eltalor.jetax;

import androidx.core.view.ViewCompat;
import app.handlers.SystemBarInsetsListener;
import app.handlers.StatusBarAppearance;

import app.handlers.ConnectivityReceiver;
import app.inputcontent.ConnectivityHandler;
import app.handlers.UrlOverrideClient;

import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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


public class EmailsentActivity extends AppCompatActivity {
    public WebView webView;
    public int backPressCount = 0;
    public final Handler handler = new Handler();
    public FrameLayout offlineView;
    public MediaPlayer player;
    public ConnectivityReceiver networkReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emailsent);

        int sdkInt = Build.VERSION.SDK_INT;
        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));

        // Newer API levels style the icons through the insets controller; older ones use legacy
        // flags that let content extend under the status bar.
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


        webView = findViewById(R.id.mainWebview);
        webView.setWebViewClient(new UrlOverrideClient(0));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        View rootLayout = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new SystemBarInsetsListener());


        // A receiver instance per activity, and the one onDestroy unregisters. The listener it
        // reports to is shared across activities.
        networkReceiver = new ConnectivityReceiver();
        // Static field: each activity that assigns it replaces the previous listener. Connect
        // loads the page and hides offlineView; disconnect shows it.
        ConnectivityReceiver.listener = new ConnectivityHandler(4, this);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unconditional unregisterReceiver in onDestroy, which throws if this
        // registration did not happen.
        registerReceiver(networkReceiver, filter);

        final LinearLayout nav_hail = findViewById(R.id.order);
        final LinearLayout nav_moje_taxi1 = findViewById(R.id.account);
        final LinearLayout nav_activity = findViewById(R.id.mail);
        final LinearLayout nav_more = findViewById(R.id.more);

        // Four tabs, one listener instance each, told apart by the index 0 to 3.
        nav_hail.setOnClickListener(new app.handlers.EmailsentNavListener(this,0));
        nav_moje_taxi1.setOnClickListener(new app.handlers.EmailsentNavListener(this, 1));
        nav_activity.setOnClickListener(new app.handlers.EmailsentNavListener(this,2));
        nav_more.setOnClickListener(new app.handlers.EmailsentNavListener(this,3));

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network means offline; the connecting state already counts as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();


        // The page is requested only here at creation; when offline, offlineView is shown instead
        // and no load is started.
        if (isConnected) {
            webView.loadUrl("https://webapp.example/aplikace/android/e-mail-sent.php");
        } else {
            offlineView.setVisibility(View.VISIBLE);
        }
    }

    public final void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        // With a null root, inflate returns the toast layout itself and the layout parameters of
        // its root element are not applied.
        View layout = inflater.inflate(R.layout.toast_layout, null);

        TextView textView = layout.findViewById(R.id.toastText);
        textView.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public final void onBackPressed() {
        // Each press posts a reset 2000 ms later and none are cancelled. Example: presses at 0,
        // 1200 and 2100 ms give counts 1, 2, then 0 at 2000 ms, then 1.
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
        // Unregisters the receiver added in onCreate and releases player once if it was set.
        unregisterReceiver(networkReceiver);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
