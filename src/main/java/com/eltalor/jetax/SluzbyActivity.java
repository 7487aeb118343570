/*
 * Displays the services page in a WebView with no JavaScript bridge, reusing the registration
 * layout, status-bar handling, connectivity receiver and four-button bottom bar. onCreate does all
 * the setup. It loads the page only if a network is active at that moment and shows the offline
 * panel otherwise; later connectivity changes go to the ConnectivityHandler it installs. Back
 * presses are counted as in the other screens, and onDestroy unregisters the receiver and releases
 * any MediaPlayer.
 */
package com.eltalor.jetax;

import androidx.core.view.ViewCompat;
import app.handlers.SystemBarInsetsListener;
import app.handlers.UiTask;
import app.handlers.StatusBarAppearance;

import app.inputcontent.ConnectivityHandler;

import android.content.Context;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.handlers.ConnectivityReceiver;
import app.handlers.UrlOverrideClient;
import app.handlers.SluzbyNavClickListener;

public class SluzbyActivity extends AppCompatActivity {
    public WebView webView;
    public ConnectivityReceiver networkReceiver;
    public FrameLayout offlineLayout;
    public MediaPlayer mediaPlayer;
    /**
     * Only incremented here; the values 1 and 2 show a toast and 3 exits.
     */
    public int backPressCount = 0;
    /**
     * Created on the main thread with the activity, so the posted reset task runs on the UI
     * thread.
     */
    public final Handler handler = new Handler();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as RegistrationActivity, so all the view ids looked up below exist
        // in it.
        setContentView(R.layout.reg_app_content);
        final int sdkVersion = Build.VERSION.SDK_INT;
        // API 30+ sets the icon appearance through the insets controller; older versions get
        // layout flags that draw content under the system bars.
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
        TextView titleView = findViewById(R.id.title);

        // Initialize WebView
        webView = findViewById(R.id.webpane);
        // A UrlOverrideClient built with 3; SmsActivity builds one with 4.
        webView.setWebViewClient(new UrlOverrideClient(3));

        // Enable JavaScript
        {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
        }

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        {
            View rootLayout = findViewById(R.id.root_layout);
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new SystemBarInsetsListener());
        }
        // Initialize the network receiver
        networkReceiver = new ConnectivityReceiver();
        // Replaces the static listener, so connectivity events go to this screen, with the value
        // 12, until another activity starts.
        ConnectivityReceiver.listener = new ConnectivityHandler(12, this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must be undone in onDestroy, or the receiver leaks with the activity.
        registerReceiver(networkReceiver, intentFilter);
        // Initialize the bottom navigation bar buttons
        LinearLayout mapNav = findViewById(R.id.clock_nav);
        LinearLayout timeNav = findViewById(R.id.search_nav);
        LinearLayout locationNav = findViewById(R.id.star_navig);
        LinearLayout moreNav = findViewById(R.id.exit_navig);

        // Add OnClickListener to each button
        mapNav.setOnClickListener(new SluzbyNavClickListener(this, 0));
        timeNav.setOnClickListener(new SluzbyNavClickListener(this, 1));
        locationNav.setOnClickListener(new SluzbyNavClickListener(this, 2));
        moreNav.setOnClickListener(new SluzbyNavClickListener(this, 3));
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network or a disconnected one leaves the WebView empty and shows the
        // offline panel instead.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            webView.loadUrl("https://app.example/aplikace/android/our-services.php");
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Same custom toast as the other screens: reg_custom_toast inflated without a parent, message
     * in toast_text, short duration.
     */
    public final void showToast(String message) {
        // Inflate the toast layout
        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.reg_custom_toast, null);

        // Find the TextView and set its text
        TextView toastText = toastLayout.findViewById(R.id.toast_text);
        toastText.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
    }
    @Override
    public final void onBackPressed() {
        // Trace: press 1 and press 2 each show a warning toast, and press 3 runs the default back
        // handling and finishAffinity. Any later press only increments the counter.
        backPressCount++;
        String message;
        if (backPressCount == 1) {
            message = "Pro ukončení aplikace stiskněte tlačítko zpět znovu";
            showToast(message);
        } else if (backPressCount == 2) {
            message = "Pro ukončení aplikace stiskněte tlačítko zpět ještě jednou";
            showToast(message);
        } else if (backPressCount == 3) {
            super.onBackPressed();
            finishAffinity();
        }
        // Posted after every press with the value 22, two seconds later.
        UiTask resetTask = new UiTask(22, this);
        handler.postDelayed(resetTask, 2000);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(networkReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
