/*
 * Hosts the activity screen in a WebView. onCreate styles the system bars and attaches the page
 * client, the JavaScript bridge and four bottom-navigation listeners. It then registers a
 * connectivity receiver and either calls loadPage or shows offlineView when no network is active.
 * loadPage takes its URL from the launching intent, or, when that is missing or rejected, decides
 * by whether credentials are saved. backPressCount and handler together give a three-press exit,
 * and onDestroy undoes the receiver registration made in onCreate.
 */
package com.eltalor.jetax;

import androidx.core.view.ViewCompat;
import app.handlers.SystemBarInsetsListener;
import app.handlers.StatusBarAppearance;

import app.handlers.AktivitaWebBridge;
import app.handlers.ConnectivityReceiver;
import app.inputcontent.ConnectivityHandler;
import app.handlers.WebPageClient;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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


public class AktivitaActivity extends AppCompatActivity {
    public WebView webView;
    /**
     * Back presses counted so far; callbacks that onBackPressed posts on handler set it back to 0.
     */
    public int backPressCount = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * reset callbacks run on that thread.
     */
    public final Handler handler = new Handler();
    public FrameLayout offlineView;
    public MediaPlayer player;
    public ConnectivityReceiver networkReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aktivita);

        int sdkInt = Build.VERSION.SDK_INT;
        getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));

        // On API 30 and above the icon appearance goes through the insets controller. Older
        // versions set the legacy flags, which let the layout extend under the status bar.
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
        webView.setWebViewClient(new WebPageClient(this, 0));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        View rootLayout = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new SystemBarInsetsListener());

        networkReceiver = new ConnectivityReceiver();
        // listener is a static field, so this assignment replaces whatever another activity set,
        // while networkReceiver itself belongs to this instance.
        ConnectivityReceiver.listener = new ConnectivityHandler(2, this);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unconditional unregister in onDestroy; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        registerReceiver(networkReceiver, filter);

        final LinearLayout nav_hail = findViewById(R.id.order);
        final LinearLayout nav_moje_taxi1 = findViewById(R.id.account);
        final LinearLayout nav_activity = findViewById(R.id.mail);
        final LinearLayout nav_more = findViewById(R.id.more);

        // One listener instance per tab, each carrying this activity and its own index from 0 to
        // 3.
        nav_hail.setOnClickListener(new app.handlers.AktivitaNavListener(this,0));
        nav_moje_taxi1.setOnClickListener(new app.handlers.AktivitaNavListener(this, 1));
        nav_activity.setOnClickListener(new app.handlers.AktivitaNavListener(this,2));
        nav_more.setOnClickListener(new app.handlers.AktivitaNavListener(this,3));

        // Bound before the page loads, so the page sees AndroidInterface.
        webView.addJavascriptInterface(new AktivitaWebBridge(this,this), "AndroidInterface");

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network counts as offline; a network that is still connecting counts as
        // connected, so loadPage can run before the link carries traffic.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();


        if (isConnected) {
            loadPage();
        } else {
            offlineView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A target_url extra wins only if isAppPageUrl accepts it. Otherwise the stored credentials
     * choose between the personal and the general activity page.
     */
    public final void loadPage() {
        Intent intent = getIntent();
        String targetUrl = intent.getStringExtra("target_url");

        // Example: an absent extra, or one using http on the app host, fails here and falls
        // through to the credential check.
        if (targetUrl != null && isAppPageUrl(targetUrl)) {
            webView.loadUrl(targetUrl);
        } else {
            SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
            String phone = prefs.getString("UserPhone", null);
            String password = prefs.getString("UserPassword", null);

            // The personal page needs both values saved; if either is missing, the general page
            // loads.
            if (phone != null && password != null) {
                webView.loadUrl("https://webapp.example/aplikace/android/moje-aktivita.php");
            } else {
                webView.loadUrl("https://webapp.example/aplikace/android/aktivita.php");
            }
        }
    }

    /**
     * Accepts only the https scheme on the app's own host, ignoring case, so an upper-case scheme
     * and host pass while http or any other host fails. Uri.parse does no validation, so a
     * malformed string yields a null scheme or host and the method returns false.
     */
    private static boolean isAppPageUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "webapp.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Inflates the custom toast layout with no parent, sets its text and shows it briefly through
     * the application context.
     */
    public final void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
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
        // Each press posts its own reset 2000 ms later, and earlier resets stay queued, so the
        // first press's reset clears the count. Example: presses at 0, 800 and 1500 ms reach 3 and
        // exit. Presses at 0, 1500 and 2500 ms are reset at 2000 ms, so the third press counts as
        // 1 and shows the first toast again.
        backPressCount++;
        if (backPressCount == 1) {
            showToast("Pro ukončení aplikace stiskněte tlačítko zpět znovu");
        } else if (backPressCount == 2) {
            showToast("Pro ukončení aplikace stiskněte tlačítko zpět ještě jednou");
        } else if (backPressCount == 3) {
            // finishAffinity closes this activity and every activity below it in the same task.
            super.onBackPressed();
            finishAffinity();
        }
        handler.postDelayed(() -> backPressCount = 0, 2000);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate. player, when set, is released and nulled so it
        // is never released twice.
        unregisterReceiver(networkReceiver);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
