/*
 * Shows the social network screen as a WebView above a four-button bottom bar, and turns repeated
 * back presses into an app exit. onCreate does all the setup in one pass: bar styling, insets
 * handling, nav listeners, the WebView bridge and chrome client, and a connectivity receiver.
 * onDestroy checks receiverRegistered and mediaPlayer before releasing anything.
 */
package com.eltalor.jetax;

import androidx.core.view.ViewCompat;
import app.handlers.SystemBarInsetsListener;
import app.handlers.StatusBarAppearance;

import app.inputcontent.ConnectivityHandler;

import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.handlers.ConnectivityReceiver;
import app.handlers.PermissionChromeClient;
import app.handlers.SocialnisitiNavClickListener;
import app.handlers.SocialnisitiWebBridge;

import java.util.ArrayList;
import java.util.List;

/**
 *  Zobrazení sociální sítě.
 */
public class SocialnisitiActivity extends AppCompatActivity {
  /**
   * Counts back presses in the current window. A count of 1 or 2 shows a toast and 3 leaves the
   * app; a posted task sets it back to INITIAL_COUNT.
   */
  public int backPressCount = INITIAL_COUNT;
  public static final int INITIAL_COUNT = 0;
  /**
   * Handler() binds to the looper of the thread that creates the activity, which is the main
   * thread, so the reset lambdas run there and change backPressCount without locking.
   */
  public final Handler handler = new Handler();
  public FrameLayout offlineLayout;
  public ConnectivityReceiver connectivityReceiver;
  public MediaPlayer mediaPlayer;
  public WebView webView;
  /**
   * Set only after registerReceiver returns, so onDestroy unregisters at most once.
   */
  public boolean receiverRegistered = false;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    List<LinearLayout> bottomNav;

    TextView offlineText;
    View rootView;

    setContentView(R.layout.searching_messages_page);

    setContentView(R.layout.activity_socialnisiti);
    int apiLevel = Build.VERSION.SDK_INT;
    Window window = getWindow();
    int color = getResources().getColor(R.color.colorPrimary);
    window.setStatusBarColor(color);
    if (apiLevel >= Build.VERSION_CODES.R) {
      WindowInsetsController windowInsetsControllerCompat =
              window.getInsetsController();
      if (windowInsetsControllerCompat != null) {
        StatusBarAppearance.keepLightIcons(windowInsetsControllerCompat);
      }
    } else {
      // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content draw behind the status bar and
      // keeps the reported insets stable when the bars show or hide.
      int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      window.getDecorView()
          .setSystemUiVisibility(uiFlags);
    }
    offlineLayout = findViewById(R.id.offlineNotificationContainer);
    offlineText = findViewById(R.id.offlineNotificationText);
    rootView = findViewById(R.id.mainLayout);
    ViewCompat.setOnApplyWindowInsetsListener(rootView, new SystemBarInsetsListener());
    bottomNav = new ArrayList<>();
    bottomNav.add(findViewById(R.id.reservationsNavBtn));
    bottomNav.add(findViewById(R.id.findNearbyNavBtn));
    bottomNav.add(findViewById(R.id.socialNetworkNavBtn));
    bottomNav.add(findViewById(R.id.profileNavBtn));
    // Each listener receives the button's position in bottomNav, 0 to 3, so the order of the add
    // calls above decides which index each button carries.
    bottomNav.get(0)
        .setOnClickListener(new SocialnisitiNavClickListener(this, 0));
    bottomNav.get(1)
        .setOnClickListener(new SocialnisitiNavClickListener(this, 1));
    bottomNav.get(2)
        .setOnClickListener(new SocialnisitiNavClickListener(this, 2));
    bottomNav.get(3)
        .setOnClickListener(new SocialnisitiNavClickListener(this, 3));
    webView = findViewById(R.id.webView);
    // Pages in this WebView reach the bridge through the global JavaScript name AndroidInterface.
    // JavaScript is switched on just below.
    webView.addJavascriptInterface(new SocialnisitiWebBridge(this, this),
            "AndroidInterface");
    webView.getSettings()
        .setJavaScriptEnabled(true);
    webView.setWebChromeClient(new PermissionChromeClient(this, 5));
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    rootView = findViewById(R.id.mainLayout);
    ViewCompat.setOnApplyWindowInsetsListener(rootView, new SystemBarInsetsListener());
    connectivityReceiver = new ConnectivityReceiver();
    // listener is assigned through the class, so it is one shared slot, and whichever activity ran
    // onCreate last receives the connectivity callbacks.
    ConnectivityReceiver.listener = new ConnectivityHandler
            (14, this);
    IntentFilter intentFilter =
            new IntentFilter
                  (ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver
            (connectivityReceiver, intentFilter);
    receiverRegistered = true;
  }

  public final void showToast(String text) {
    LayoutInflater inflater = getLayoutInflater();
    ViewGroup container = findViewById(R.id.toast_container);
    // Because a non-null container is passed, inflate attaches the toast layout to that container
    // and returns the container, so toast_text is looked up beneath it.
    View toastView = inflater.inflate(R.layout.toast_message, container);
    TextView message = toastView.findViewById(R.id.toast_text);
    String text1 = text;
    message.setText(text1);
    Toast toast = new Toast(getApplicationContext());
    int duration = Toast.LENGTH_SHORT;
    toast.setDuration(duration);
    toast.setView(toastView);
    toast.show();
  }

  @Override
  public final void onBackPressed() {
    String text;
    backPressCount++;
    if (backPressCount == 1) {
      text = "Pro ukončení aplikace stiskněte tlačítko zpět znovu";
      showToast(text);
    } else if (backPressCount == 2) {
      text = "Pro ukončení aplikace stiskněte tlačítko zpět" +
              " ještě jednou";
      showToast(text);
    } else if (backPressCount == 3) {
      super.onBackPressed();
      finishAffinity();
    }
    // Every press posts its own reset and none is cancelled, so the first reset fires 2000 ms
    // after the first press. Presses at 0, 800 and 1500 ms reach 3 and exit. A second press at
    // 2100 ms finds the count already back at 0 and counts as 1 again.
    handler.postDelayed(() -> backPressCount = INITIAL_COUNT,
            2000);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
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
