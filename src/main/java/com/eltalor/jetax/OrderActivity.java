/*
 * Shows the page for one order in a WebView, taking the order UUID, phone and password from the
 * launching intent into public fields. onCreate wires a WebPageClient, the four-button
 * OrderNavListener bar and an OrderWebBridge. It registers a ConnectivityReceiver and makes the
 * shared static listener a ConnectivityHandler built with 8. It then loads the page through
 * loadOrderPage only when a network is active, and otherwise reveals the offline layout. This
 * activity keeps no registration flag, so registering and unregistering are tied directly to
 * onCreate and onDestroy.
 */
package com.eltalor.jetax;

import app.handlers.SystemBarInsetsListener;
import app.handlers.UiTask;
import app.handlers.StatusBarAppearance;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import app.handlers.OrderNavListener;
import app.handlers.OrderWebBridge;
import app.handlers.WebPageClient;
import app.inputcontent.ConnectivityHandler;

public class OrderActivity extends AppCompatActivity {
    public WebView webView;
    public String orderUuid;
    public String userPhone;
    public String userPassword;
    public MediaPlayer mediaPlayer;
    public FrameLayout offlineLayout;
    public ConnectivityReceiver connectivityReceiver;
    public int backPressCount = 0;
    public final Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);

        Intent intent = getIntent();
        // getStringExtra returns null for any extra the intent lacks, so each of these three
        // fields may be null.
        orderUuid = intent.getStringExtra("UUID");
        userPhone = intent.getStringExtra("UserPhone");
        userPassword = intent.getStringExtra("UserPassword");
        Log.d("OrderActivity", "Received uuid: " + orderUuid);
        Log.d("OrderActivity", "Received phone: " + userPhone);
        // Logs only whether a password arrived, never its value.
        Log.d("OrderActivity", "Received password: " + (userPassword != null ? "[hidden]" : null));

        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.red_color));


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
        // A WebPageClient built with this activity and 3 becomes the WebView's client for page
        // loads.
        webView.setWebViewClient(new WebPageClient(this, 3));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setBackgroundColor(Color.TRANSPARENT);
        
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new SystemBarInsetsListener());
        // Registration is unconditional and onCreate has no early return, and onDestroy relies on
        // that by unregistering without a check. An exit added before this point would make
        // onDestroy throw.
        connectivityReceiver = new ConnectivityReceiver();
        ConnectivityReceiver.listener = new ConnectivityHandler(8, this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        LinearLayout orderButton = findViewById(R.id.order);
        LinearLayout userButton = findViewById(R.id.account);
        LinearLayout mailButton = findViewById(R.id.mail);
        LinearLayout moreButton = findViewById(R.id.more);

        // The bar buttons receive OrderNavListener with 0 to 3 in bar order.
        orderButton.setOnClickListener(new OrderNavListener(this, 0));

        userButton.setOnClickListener(new OrderNavListener(this, 1));

        mailButton.setOnClickListener(new OrderNavListener(this, 2));


        moreButton.setOnClickListener(new OrderNavListener(this, 3));

        // Bound before the order page loads, so the page sees AndroidInterface.
        webView.addJavascriptInterface(new OrderWebBridge(this, this), "AndroidInterface");

        // A null getActiveNetworkInfo means there is no network. That case, and a network that is
        // not connecting, show the offline layout instead of loading the page.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            loadOrderPage();
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the fixed order-activity page into the WebView. onCreate calls it only when a network
     * is present.
     */
    public final void loadOrderPage() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        String userPhone = sharedPreferences.getString("UserPhone", null);
        String userPassword = sharedPreferences.getString("UserPassword", null);

            webView.loadUrl("https://service.example/aplikace/android/orderaktivita.php");

    }

    public final void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        // With a null root, inflate returns the layout itself with no parent, and the XML root's
        // layout attributes are not applied to it.
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView text = layout.findViewById(R.id.toastText);
        text.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public final void onBackPressed() {
        // Toasts on the first two presses; the third runs default back handling plus
        // finishAffinity. Each press posts a UiTask built with 18 for 2000 ms later.
        backPressCount++;

        if (backPressCount == 1) {
            showToast("Pro ukončení aplikace stiskněte tlačítko zpět znovu");
        } else if (backPressCount == 2) {
            showToast("Pro ukončení aplikace stiskněte tlačítko zpět ještě jednou");
        } else if (backPressCount == 3) {
            super.onBackPressed();
            finishAffinity();
        }
        handler.postDelayed(new UiTask(18, this), 2000);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unconditional because onCreate always registers. An early return added to onCreate would
        // need a registration flag like the one the other activities keep.
        unregisterReceiver(connectivityReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
