/*
 * Builds the chat screen. It reads phone, password and uuid from the launching intent, styles the
 * system bars and wires four bottom-navigation listeners. The WebView gets a JavaScript bridge and
 * a Chrome client. A connectivity receiver is registered and tracked by receiverRegistered, which
 * onDestroy checks before unregistering. Back presses follow the three-press exit sequence, with
 * handler resetting the count.
 */
package com.eltalor.jetax;

import androidx.core.view.ViewCompat;
import app.handlers.SystemBarInsetsListener;
import app.handlers.StatusBarAppearance;

import app.handlers.ChatJsBridge;
import app.handlers.ConnectivityReceiver;
import app.inputcontent.ConnectivityHandler;
import app.handlers.PermissionChromeClient;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;


public class ChatActivity extends AppCompatActivity {
    public WebView webView;
    /**
     * phone, password and uuid come from intent extras; each is null when the launching intent
     * lacks that extra.
     */
    public String phone;
    public String password;
    public String uuid;
    public int backPressCount = 0;
    public final Handler handler = new Handler();
    /**
     * True only between registerReceiver in onCreate and the unregister in onDestroy. The flag
     * prevents a second unregister, which would throw IllegalArgumentException.
     */
    public boolean receiverRegistered = false;
    public FrameLayout offlineView;
    public MediaPlayer player;
    public ConnectivityReceiver networkReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        uuid = intent.getStringExtra("uuid");

        Log.d("ChatActivity", "Received phone: " + phone);
        // Logs only whether a password arrived, never its value; phone and uuid are logged as
        // received.
        Log.d("ChatActivity", "Received password: " + (password != null ? "[hidden]" : "null"));
        Log.d("ChatActivity", "Received uuid: " + uuid);


        int sdkInt = Build.VERSION.SDK_INT;
        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));

        // API 30 and above uses the insets controller; older versions fall back to the legacy
        // layout flags, which draw content under the status bar.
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

        // Each tab has its own listener with this activity and a tab index from 0 to 3.
        nav_hail.setOnClickListener(new app.handlers.ChatNavListener(this,0));
        nav_moje_taxi1.setOnClickListener(new app.handlers.ChatNavListener(this, 1));
        nav_activity.setOnClickListener(new app.handlers.ChatNavListener(this,2));
        nav_more.setOnClickListener(new app.handlers.ChatNavListener(this,3));


        webView = findViewById(R.id.mainWebview);
        // Pages see AndroidInterface only after a load that happens after this call.
        webView.addJavascriptInterface(new ChatJsBridge(this, this), "AndroidInterface");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new PermissionChromeClient(this, 0));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new SystemBarInsetsListener());

        // Network change receiver
        networkReceiver = new ConnectivityReceiver();
        // This static listener replaces one set by any other activity, so only the latest screen
        // to set it reacts. On connect it loads the page and hides offlineView.
        ConnectivityReceiver.listener = new ConnectivityHandler(3, this);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        receiverRegistered = true;

    }

    /**
     * A non-null root makes inflate attach the layout to toastContainer and return that container,
     * so the text lookup searches inside it. If this layout has no toastContainer, the root is
     * null and the inflated layout itself is returned.
     */
    public final void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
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
        // Counts presses; each one posts a reset 2000 ms later without cancelling earlier ones. So
        // three presses must fall within 2000 ms of the first. For example, presses at 0, 900 and
        // 1800 ms exit.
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
        // Skips the unregister when registration never happened or was already undone, then clears
        // the flag.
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
