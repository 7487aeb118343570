/*
 * Gates the app behind the terms. Each launch first deletes the stored phone and password, then
 * reads AgreedToTerms from the same preferences file. If the flag is true, the user is forwarded
 * to MainActivity and this activity finishes without inflating a layout. Otherwise the terms page
 * loads into a WebView, the agree button gets a listener holding the preferences, and a
 * connectivity receiver is registered. onDestroy relies on receiverRegistered because only this
 * second path registers the receiver.
 */
package com.eltalor.jetax;

import androidx.core.view.ViewCompat;
import app.handlers.SystemBarInsetsListener;
import app.handlers.StatusBarAppearance;

import app.inputcontent.ConnectivityHandler;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.handlers.ConnectivityReceiver;
import app.handlers.TermsAcceptClickListener;

/**
 * Zobrazení obchodních podmínek.
 */
public class TermsAndConditionsActivity extends AppCompatActivity {
  private final Handler handler = new Handler();
  public FrameLayout offlineLayout;
  public ConnectivityReceiver connectivityReceiver;
  public WebView webView;
  public MediaPlayer mediaPlayer;
  public boolean receiverRegistered = false;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    boolean hasAgreed = false;
    TextView offlineText;
    View rootView;

    SharedPreferences.Editor editor;

    SharedPreferences sharedPreferences;

    editor = getSharedPreferences("MyAppPreferences",
            MODE_PRIVATE)
            .edit();
    // Only the login data goes; AgreedToTerms stays for the check below.
    editor.remove("UserPhone");
    editor.remove("UserPassword");
    // apply writes to disk asynchronously but updates the in-memory preferences at once.
    // getSharedPreferences with the same name returns that same instance, so the read below
    // already sees the removals.
    editor.apply();
    Log.d("TermsAndConditions", "Login data cleared." );
    sharedPreferences =
            getSharedPreferences
                  ("MyAppPreferences", MODE_PRIVATE);
    // The default of false makes a missing key count as not agreed, so without a stored flag the
    // terms page is shown.
    hasAgreed =
            sharedPreferences
                  .getBoolean("AgreedToTerms",
                          hasAgreed);
    if (hasAgreed) {
      startActivity(new Intent(TermsAndConditionsActivity.this,
              MainActivity.class));
      // finish takes this activity off the back stack, so Back from MainActivity does not come
      // back here.
      finish();
    } else {
      setContentView
            (R.layout.terms_and_conditions_page);
      int apiLevel = Build.VERSION.SDK_INT;
      Window window = getWindow();
      int color = Color.BLACK;
      window.setStatusBarColor(color);
      if (apiLevel >= Build.VERSION_CODES.R) {
        WindowInsetsController
                windowInsetsControllerCompat =
                  window.getDecorView()
                        .getWindowInsetsController();
        StatusBarAppearance.keepLightIcons
                (windowInsetsControllerCompat);
      } else {
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView()
                .setSystemUiVisibility(uiFlags);
      }
      offlineLayout =
              findViewById(R.id.offlineNotificationContainer);
      offlineText =
              findViewById(R.id.offlineNotificationText);
      // rootView and webView both resolve to termsWebView, so the insets listener sits on the web
      // view itself.
      rootView = findViewById(R.id.termsWebView);
      ViewCompat.setOnApplyWindowInsetsListener(rootView, new SystemBarInsetsListener());
      webView = findViewById(R.id.termsWebView);
      webView.setBackgroundColor(Color.TRANSPARENT);
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setDomStorageEnabled(true);
      // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs to
      // an external browser.
      webView.setWebViewClient(new WebViewClient());
      String url;
      url = "https://service.example/aplikace/android/" +
              "termsandconditionsactivity.php";
      webView.loadUrl(url);
      LinearLayout agreeBtn =
              findViewById(R.id.agreeButtonLayout);
      agreeBtn.setOnClickListener(new TermsAcceptClickListener
            (this, sharedPreferences));
      connectivityReceiver = new ConnectivityReceiver();
      // Overwrites the shared static listener slot on ConnectivityReceiver, so callbacks go to the
      // handler built for this activity.
      ConnectivityReceiver.listener = new
            ConnectivityHandler
            (15, this);
      IntentFilter intentFilter =
              new IntentFilter
                    (ConnectivityManager.CONNECTIVITY_ACTION);
      registerReceiver
            (connectivityReceiver, intentFilter);
      receiverRegistered = true;
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // When the user had already agreed, onCreate never registered the receiver. unregisterReceiver
    // throws IllegalArgumentException for an unregistered receiver, which this flag avoids.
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
