/*
 * Shows the signed-in user's profile in a WebView and chooses the page from credentials stored in
 * the UserPrefs preferences. onCreate styles the bars, wires the WebView with an account bridge
 * and page client, and registers a connectivity receiver and the bottom-bar listeners. It then
 * checks the current network: online loads the page through loadProfilePage, offline only reveals
 * offlineLayout. Last, it logs the stored credentials in masked form. Back presses use the same
 * three-step exit as SocialnisitiActivity.
 */
package com.eltalor.jetax;

import androidx.core.view.ViewCompat;
import app.handlers.SystemBarInsetsListener;
import app.handlers.StatusBarAppearance;

import app.inputcontent.ConnectivityHandler;

import android.content.Context;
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
import android.view.Window;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.handlers.AccountWebBridge;
import app.handlers.ConnectivityReceiver;
import app.handlers.UcetNavClickListener;
import app.handlers.WebPageClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Profil přihlášeného uživatele.
 */
public class UcetActivity extends AppCompatActivity {
  /**
   * Assigned in the static initializer, which runs before any instance exists, so backPressCount
   * starts at 0.
   */
  public static final int INITIAL_COUNT;
  public int backPressCount = INITIAL_COUNT;
  public final Handler handler = new Handler();
  public ConnectivityReceiver connectivityReceiver;
  public FrameLayout offlineLayout;
  public MediaPlayer mediaPlayer;
  public TextView titleText;
  public WebView webView;

  static {
    INITIAL_COUNT = 0;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String userPhone;
    String userPassword;

    int apiLevel;
    List<LinearLayout> bottomNav;

    ConnectivityManager connectManager;

    NetworkInfo activeNetworkInfo;

    setContentView(R.layout.ucet_main_page);
    apiLevel = Build.VERSION.SDK_INT;
    Window window1 = getWindow();
    int color;
    color = getResources()
            .getColor(R.color.colorPrimary);
    window1.setStatusBarColor(color);
    if (apiLevel >= Build.VERSION_CODES.R) {
      WindowInsetsController
              windowInsetsControllerCompat =
              window1.getInsetsController();
      // The controller may be null. In that case the light-icon call is skipped and the status bar
      // keeps its default icons.
      if (windowInsetsControllerCompat != null) {
        StatusBarAppearance.keepLightIcons
                (windowInsetsControllerCompat);
      }
    } else {
      int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      window1.getDecorView()
              .setSystemUiVisibility(uiFlags);
    }
    offlineLayout = findViewById(R.id
            .offlineNotificationContainer);
    titleText = findViewById(R.id
            .offlineNotificationText);
    webView = findViewById(R.id.webView);
    webView.getSettings()
            .setJavaScriptEnabled(true);
    // Pages in this WebView reach AccountWebBridge through the JavaScript name AndroidInterface.
    // JavaScript was enabled just above.
    webView.addJavascriptInterface(new
                    AccountWebBridge(this, this),
            "AndroidInterface");
    webView.setWebViewClient(
            new WebPageClient(this, 6));
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setLayerType(
            View.LAYER_TYPE_SOFTWARE, null);
    View rootView = findViewById(R.id.mainLayout);
    ViewCompat.setOnApplyWindowInsetsListener(rootView, new SystemBarInsetsListener());
    connectivityReceiver = new ConnectivityReceiver();
    // Replaces the single static listener on ConnectivityReceiver, so callbacks now go to the
    // handler built for this activity.
    ConnectivityReceiver.listener = new
            ConnectivityHandler
            (16, this);
    IntentFilter intentFilter =
            new IntentFilter(ConnectivityManager.
                  CONNECTIVITY_ACTION);
    registerReceiver(connectivityReceiver, intentFilter);
    bottomNav = new ArrayList<>();
    bottomNav.add(findViewById(R.id
            .reservationsNavBtn));
    bottomNav.add(findViewById(R.id
            .findNearbyNavBtn));
    bottomNav.add(findViewById(R.id
            .socialNetworkNavBtn));
    bottomNav.add(findViewById(R.id
            .profileNavBtn));
    // Each listener gets the button's position in bottomNav, 0 to 3, which matches the add order
    // above.
    bottomNav.get(0)
            .setOnClickListener(new UcetNavClickListener
                  (this, 0));
    bottomNav.get(1)
            .setOnClickListener(new UcetNavClickListener
                  (this, 1));
    bottomNav.get(2)
            .setOnClickListener(new UcetNavClickListener
                  (this, 2));
    bottomNav.get(3)
            .setOnClickListener(new UcetNavClickListener
                  (this, 3));
    connectManager = (ConnectivityManager)
            getSystemService
            (Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when there is no default network, hence the null check.
    // isConnectedOrConnecting also counts a network that is still connecting as online.
    activeNetworkInfo = connectManager
            .getActiveNetworkInfo();
    if (activeNetworkInfo != null &&
            activeNetworkInfo.isConnectedOrConnecting()) {
      loadProfilePage();
    } else {
      offlineLayout.setVisibility(View.VISIBLE);
    }
    SharedPreferences sharedPreferences =
            getSharedPreferences("UserPrefs", MODE_PRIVATE);
    userPhone = sharedPreferences.getString
            ("UserPhone", null);
    userPassword = sharedPreferences.getString
            ("UserPassword", null);
    String userEmail = sharedPreferences
            .getString("UserEmail", null);
    // All three values must be present to log them. If any is missing, only the single message in
    // the else branch is logged.
    if (userPhone != null &&
            userPassword != null && userEmail != null) {
      // Only the last four digits of the phone number stay readable
      String maskedNumber;
      // replaceAll takes a regex, and "." matches any character, so every character in the matched
      // part becomes *. For 12345678, the first four characters become **** and the last four
      // stay, giving ****5678. A number of four characters or fewer, such as 1234, becomes ****.
      if (userPhone.length() > 4) {
        String prefix = userPhone.substring
                (0, userPhone.length() - 4).
                replaceAll(".", "*");
        String suffix = userPhone.substring
                (userPhone.length() - 4);
        maskedNumber = prefix + suffix;
      } else {
        maskedNumber = userPhone.replaceAll(".", "*");
      }
      String msg = "User phone number stored: " +
              maskedNumber;
      Log.d("UcetActivity", msg);
      // The whole password is replaced, so only its length shows in the log. The email is logged
      // as stored.
      String maskedPassword = userPassword
              .replaceAll(".", "*");
      msg = "User password stored: " +
              maskedPassword;
      Log.d("UcetActivity", msg);
      msg = "User email stored: " + userEmail;
      Log.d("UcetActivity", msg);
    } else {
      String msg = "No phone number, " +
              "password or email found in storage.";
      Log.d("UcetActivity", msg);
    }
  }

  /**
   * Reads the three values on every call instead of reusing onCreate's copies, so it reflects what
   * is stored when the page loads. Any null sends the WebView to the login page; only when all
   * three are present does it load the profile page.
   */
  public final void loadProfilePage() {
    String profileUrl;
    SharedPreferences sharedPreferences =
            getSharedPreferences("UserPrefs",
                    MODE_PRIVATE);
    String userPhone = sharedPreferences
            .getString("UserPhone", null);
    String userPassword = sharedPreferences
            .getString("UserPassword", null);
    String userEmail =
            sharedPreferences.getString
                  ("UserEmail", null);
    if (userPhone == null || userPassword == null ||
            userEmail == null) {
      profileUrl = "https://service.example/aplikace/" +
              "android/login-to-profile.php";
    } else {
      profileUrl = "https://service.example/aplikace/android/" +
              "mujprofil.php";
    }
    webView.loadUrl(profileUrl);
  }

  public final void showToast(String text) {
    LayoutInflater inflater = getLayoutInflater();
    // With a null root, inflate returns the toast layout unattached and ready for Toast.setView,
    // but the layout_ attributes on its root element are not applied.
    View toastView = inflater.inflate(R.layout.toast_message, null);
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
      text = "Pro ukončení aplikace stiskněte tlačítko zpět ještě jednou";
      showToast(text);
    } else if (backPressCount == 3) {
      super.onBackPressed();
      finishAffinity();
    }
    // Each press posts a reset that is never cancelled, so the count returns to 0 2000 ms after
    // the first press. Three presses within that window call finishAffinity, which closes this
    // activity and those below it in the task that share its affinity.
    handler.postDelayed(() -> backPressCount = INITIAL_COUNT,2000);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // onCreate registers the receiver on every path, so this unregisters without a flag.
    unregisterReceiver(connectivityReceiver);
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }
}
