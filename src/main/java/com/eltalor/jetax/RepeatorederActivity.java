/*
 * Shows the repeat-order web page for an order handed over by Intent. It uses the same WebView
 * setup, insets handling, connectivity receiver, four-button bottom bar and three-press exit as
 * the other screens. onCreate copies the "obid", "UserPhone" and "UserPassword" extras into public
 * fields and binds RepeatOrderWebBridge under the name AndroidInterface. If a network is active it
 * calls loadRepeatOrderPage; otherwise it only shows the offline panel. Each back press also posts
 * a UiTask two seconds later, and onDestroy unregisters the receiver and releases any MediaPlayer.
 */
package com.eltalor.jetax;

import androidx.core.view.ViewCompat;
import app.handlers.SystemBarInsetsListener;
import app.handlers.UiTask;
import app.handlers.StatusBarAppearance;

import app.inputcontent.ConnectivityHandler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import app.handlers.RepeatOrderNavClickListener;
import app.handlers.RepeatOrderWebBridge;
import handlers.RepeatOrderWebChromeClient;
import app.handlers.WebPageClient;

public class RepeatorederActivity extends AppCompatActivity {
    public WebView webView;
    public ConnectivityReceiver networkReceiver;
    public FrameLayout offlineLayout;
    public MediaPlayer mediaPlayer;
    /**
     * Only incremented in this class; the values 1 and 2 show a toast and 3 exits.
     */
    public int backPressCount = 0;
    /**
     * Bound to the main thread's Looper because the activity is constructed there, so resetTask
     * runs on the UI thread.
     */
    public final Handler handler = new Handler();


    /**
     * getStringExtra returns null when the caller did not add that extra, so either field can be
     * null.
     */
    public String userPhone, userPassword;
    /**
     * Also null when the starting Intent carries no "obid" extra.
     */
    public String obid;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orpa_app_content);

        Intent intent = getIntent();
        obid = intent.getStringExtra("obid");
        userPhone = intent.getStringExtra("UserPhone");
        userPassword = intent.getStringExtra("UserPassword");
        Log.d("RepeatorederActivity", "Received obid: " + obid);
        Log.d("RepeatorederActivity", "Received phone: " + userPhone);
        // Only whether a password arrived is logged: "****" when present and "null" when absent.
        Log.d("RepeatorederActivity", "Received password: " + (userPassword != null ? "****" : null));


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
        TextView titleView = findViewById(R.id.title);

        // Initialize WebView
        webView = findViewById(R.id.webpane);
        // Same client type as RegistrationActivity, but built with 5 instead of 4.
        webView.setWebViewClient(new WebPageClient(this, 5));
        // Among these screens, only this one sets a WebChromeClient.
        webView.setWebChromeClient(new RepeatOrderWebChromeClient());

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
        // Overwrites the static listener, so network changes now go to this screen, with the value
        // 11, until another activity replaces it.
        ConnectivityReceiver.listener = new ConnectivityHandler(11, this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Pairs with unregisterReceiver in onDestroy.
        registerReceiver(networkReceiver, intentFilter);

        LinearLayout mapNav = findViewById(R.id.clock_nav);
        LinearLayout timeNav = findViewById(R.id.search_nav);
        LinearLayout locationNav = findViewById(R.id.star_navig);
        LinearLayout moreNav = findViewById(R.id.exit_navig);

        // Add OnClickListener to each button
        mapNav.setOnClickListener(new RepeatOrderNavClickListener(this, 0));
        timeNav.setOnClickListener(new RepeatOrderNavClickListener(this, 1));
        locationNav.setOnClickListener(new RepeatOrderNavClickListener(this, 2));
        moreNav.setOnClickListener(new RepeatOrderNavClickListener(this, 3));
        // Bound before the page loads, so the page sees AndroidInterface.
        webView.addJavascriptInterface(new RepeatOrderWebBridge(this, this), "AndroidInterface");
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A single check at start: the page is loaded only when a network is connected or
        // connecting, and the offline panel is shown otherwise.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            loadRepeatOrderPage();
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }
    }




    public final void loadRepeatOrderPage() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        String userPhone = sharedPreferences.getString("UserPhone", null);
        String userPassword = sharedPreferences.getString("UserPassword", null);

        // Loads a fixed URL with no query string; neither obid nor any other intent extra is
        // appended to it.
        webView.loadUrl("https://app.example/aplikace/android/repeatorderaktivita.php");
    }

    /**
     * Inflates the reg_custom_toast layout used by RegistrationActivity and shows the message in
     * its toast_text view for the short duration.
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
        // First press → toast "znovu", second → toast "ještě jednou", third → default back
        // handling plus finishAffinity. Later presses only raise the counter.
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
        // Posted after every press with the value 21 and a two-second delay; RegistrationActivity
        // waits four seconds.
        UiTask resetTask = new UiTask(21, this);
        handler.postDelayed(resetTask, 2000);
    }

    @Override
    public final void onDestroy() {
        // Unlike RegistrationActivity, no static reference needs clearing here; only the receiver
        // and the player.
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
