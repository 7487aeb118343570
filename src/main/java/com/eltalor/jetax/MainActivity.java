/*
 * Gates the main screen behind a stored terms-agreement flag, then shows the service-selection
 * page in a WebView with a JavaScript bridge, a bar of four navigation buttons and location
 * updates from a LocationHandler that holds the WebView. onCreate asks for runtime permissions
 * under codes 123, 1 and 2, and onRequestPermissionsResult starts location updates once fine
 * location is granted. A ConnectivityReceiver is registered for network changes, and its listener
 * is a static field, so the last assignment wins, here and in the other activities. onDestroy
 * unregisters the receiver and releases any MediaPlayer left by playSound.
 */
package com.eltalor.jetax;

import app.handlers.SystemBarInsetsListener;
import app.handlers.UiTask;
import app.handlers.StatusBarAppearance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.splashscreen.SplashScreen;

import app.handlers.ConnectivityReceiver;
import app.handlers.LocationHandler;
import app.handlers.MainConnectivityHandler;
import app.handlers.MainDialogListener;
import app.handlers.MainNavListener;
import app.handlers.PermissionChromeClient;
import app.handlers.VersionCheckTask;
import app.handlers.WebJsBridge;
import app.handlers.WebPageClient;

public class MainActivity extends AppCompatActivity {
    public WebView webView;
    public LocationHandler locationHelper;
    public ConnectivityReceiver connectivityReceiver;
    public FrameLayout offlineLayout;
    public MediaPlayer mediaPlayer;
    /**
     * Counts back presses for the three-press exit in onBackPressed, the only method here that
     * increments it.
     */
    public int backPressCount = 0;
    /**
     * The no-argument constructor binds to the looper of the thread that creates the activity, the
     * main thread, so the delayed UiTask from onBackPressed runs there.
     */
    public final Handler handler = new Handler();
    /**
     * True while connectivityReceiver is registered. onDestroy reads it, so an activity that left
     * onCreate early through the terms check does not unregister a receiver it never registered.
     */
    public boolean receiverRegistered = false;

    @SuppressLint("MissingInflatedId")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // installSplashScreen picks the API 31 (S) implementation itself. It runs before
        // super.onCreate, so keep it ahead of that call.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
        // The terms layout is set first and is replaced by activity_main below once the agreement
        // check passes.
        setContentView(R.layout.activity_terms_and_conditions);

        // Check if the user has already agreed to the terms
        SharedPreferences sharedPreferences = getSharedPreferences("MyAppPreferences", MODE_PRIVATE);
        boolean agreedToTerms = sharedPreferences.getBoolean("AgreedToTerms", false);

        // With no stored agreement (default false), the activity hands off to the terms screen and
        // returns before any view, receiver or permission setup. receiverRegistered therefore
        // stays false for onDestroy.
        if (!agreedToTerms) {
            // User hasn't agreed to terms yet, redirect to TermsAndConditionsActivity
            Intent intent = new Intent(this, TermsAndConditionsActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // User has agreed to terms, continue with the normal flow
        if (savedInstanceState == null) {
            // Runs only on a fresh start, not on recreation with saved state, so a rotation keeps
            // the stored phone and password. apply() writes in the background without blocking
            // onCreate.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("UserPhone");
            editor.remove("UserPassword");
            editor.apply();
            Log.d("MainActivity", "Login data cleared.");
        }

        setContentView(R.layout.activity_main);
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.red_color));


        // API 30 and later use the insets controller. Earlier versions use the system UI flags
        // that lay content out behind the status bar.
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

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new SystemBarInsetsListener());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean hasLocationPermission = ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            boolean hasReceiveSmsPermission = ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;

            boolean hasReadSmsPermission = ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;

            boolean hasCallPhonePermission = ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

            // POST_NOTIFICATIONS exists from API 33 (TIRAMISU); below that it is never granted.
            boolean hasNotificationPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;

            boolean hasPermissionToRecordAudio = ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

            boolean hasPermissionToModifyAudio = ActivityCompat.checkSelfPermission(
                    this, Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED;

            // One missing permission makes the request cover all seven, under code 123. In that
            // case the receiver is not registered here, and the block after the WebView setup
            // registers it.
            if (!hasLocationPermission ||
                    !hasReceiveSmsPermission ||
                    !hasReadSmsPermission ||
                    !hasCallPhonePermission ||
                    !hasNotificationPermission ||
                    !hasPermissionToRecordAudio ||
                    !hasPermissionToModifyAudio) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS
                }, 123);
            } else {
                // All permissions already granted
                registerConnectivityReceiver();
            }
        } else {
            // Below API 23 permissions are granted at install, so the receiver is registered
            // directly.
            registerConnectivityReceiver();
        }

        LinearLayout orderButton = findViewById(R.id.order);
        LinearLayout userButton = findViewById(R.id.account);
        LinearLayout mailButton = findViewById(R.id.mail);
        LinearLayout moreButton = findViewById(R.id.more);

        // All four bar buttons use MainNavListener, each built with this activity and its own
        // integer: 1, 2, 3 and 0 in that order.
        orderButton.setOnClickListener(new MainNavListener(this, 1));

        userButton.setOnClickListener(new MainNavListener(this, 2));

        mailButton.setOnClickListener(new MainNavListener(this, 3));

        moreButton.setOnClickListener(new MainNavListener(this, 0));

        webView = findViewById(R.id.mainWebview);

        // The bridge gets this activity as its context before it is exposed to page scripts as
        // AndroidInterface. Scripts in the loaded pages reach it under that exact name.
        WebJsBridge jsBridge = new WebJsBridge();
        jsBridge.context = this;
        webView.addJavascriptInterface(jsBridge, "AndroidInterface");
        webView.setWebViewClient(new WebPageClient(this, 2));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new PermissionChromeClient(this, 2));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new SystemBarInsetsListener());
        
        // The receiver that registerConnectivityReceiver registered earlier in onCreate gives way
        // to this one, so one receiver is registered and onDestroy unregisters it.
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
        }
        // A fresh receiver instance replaces the one from registerConnectivityReceiver. The static
        // listener is reset to a handler built with 0 instead of 1, so after onCreate the 0
        // handler is in effect whichever branch ran above.
        connectivityReceiver = new ConnectivityReceiver();
        ConnectivityReceiver.listener = new MainConnectivityHandler(this, 0);


        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        receiverRegistered = true;

        // getActiveNetworkInfo returns null when there is no active network. In that case, or when
        // the network is neither connected nor connecting, the offline layout is shown and no page
        // is loaded.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            webView.loadUrl("https://service.example/aplikace/android/service_selection.php");
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Permission results arrive only after onCreate returns, so locationHelper is set before
        // onRequestPermissionsResult reads it, even for the code 123 request made above.
        locationHelper = new LocationHandler(locationManager, webView);

        // Location updates start at once only if fine or coarse location is already held.
        // Otherwise the request under code 1, or under code 123 when that one is still pending and
        // code 1 is cancelled, is answered in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, 1);
        } else {
            locationHelper.startLocationUpdates();
        }
        // 0 is PackageManager.PERMISSION_GRANTED. If audio recording is still not granted, it is
        // requested again on its own under code 2.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != 0) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
        }

        // Started last, once the WebView, receiver and location helper exist.
        new VersionCheckTask(this).execute();

    }
    /**
     * Registers a new ConnectivityReceiver and points the shared static listener at a
     * MainConnectivityHandler built with 1. It overwrites connectivityReceiver without
     * unregistering an earlier one, so callers check receiverRegistered first, as onCreate does
     * before its own registration.
     */
    public final void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        ConnectivityReceiver.listener = new MainConnectivityHandler(this, 1);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        receiverRegistered = true;

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The condition below reads as code 1, or code 123 with no fix yet, because && binds
        // tighter than ||. For code 1, locationFound is not consulted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 1 and 123 request fine location first, so grantResults[0] is fine location. Holding
        // coarse location alone does not start updates here. Updates that already gave their fix
        // are not started again.
        if (requestCode == 1 || requestCode == 123 && !locationHelper.locationFound) {
            // A cancelled or interrupted request delivers an empty grantResults, and the length
            // check turns that into no action.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationHelper.startLocationUpdates();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Guarded because onCreate may have returned at the terms check with nothing registered.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
        // Releases the player left by playSound, and nulling the field makes later null checks
        // skip it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * When the current layout has a toastContainer view, inflate attaches toast_layout to it and
     * returns that container, and toastText is looked up inside what inflate returns. The toast
     * shows for LENGTH_SHORT on the application context.
     */
    public final void showToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toastContainer));
        TextView text = layout.findViewById(R.id.toastText);
        text.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Keeps at most one player by releasing the previous one before creating one for resId.
     * MediaPlayer.create returns null if the resource cannot be prepared, leaving the field null
     * and nothing playing, and onDestroy releases whatever remains.
     */
    public final void playSound(int resId) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, resId);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public final void onBackPressed() {
        // Exit takes three presses: the first and second show a toast, and the third runs default
        // back handling and then finishAffinity. Every press posts a UiTask built with 16 for 2000
        // ms later, including presses past the third, which match no branch.
        backPressCount++;

        if (backPressCount == 1) {
            showToast("Pro ukončení aplikace stiskněte tlačítko zpět znovu");
        } else if (backPressCount == 2) {
            showToast("Pro ukončení aplikace stiskněte tlačítko zpět ještě jednou");
        } else if (backPressCount == 3) {
            super.onBackPressed();
            finishAffinity();
        }
        handler.postDelayed(new UiTask(16, this), 2000);
    }

    /**
     * Builds and shows the update prompt on the given activity. Only the positive button has a
     * listener, a MainDialogListener built with 0, and the negative button's null listener just
     * dismisses the dialog.
     */
    public static void showUpdateDialog(MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Nová verze je k dispozici");
        builder.setMessage("Prosím, aktualizujte aplikaci na nejnovější verzi.");
        MainDialogListener updateListener = new MainDialogListener(activity, 0);
        builder.setPositiveButton("Aktualizovat", updateListener);
        builder.setNegativeButton("Později", null);
        builder.create().show();
    }

    /**
     * Follows the same dialog pattern as showUpdateDialog, with a MainDialogListener built with 1
     * on the positive button.
     */
    public static void showCallPermissionDialog(MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Chybějící povolení");
        builder.setMessage("Pro provedení hovoru je nutné udělit oprávnění k telefonování.");
        MainDialogListener grantListener = new MainDialogListener(activity, 1);
        builder.setPositiveButton("Udělte povolení", grantListener);
        builder.setNegativeButton("Zrušit", null);
        builder.create().show();
    }

    /**
     * Zero-pads the first three dot-separated parts to three digits each, writes 000 for missing
     * parts and drops parts past the third. For example, 1.2 gives 001002000 and 2.10.3 gives
     * 002010003, so results of equal length sort as strings in version order. A part over 999
     * takes more than three digits, an empty or non-numeric part throws NumberFormatException, and
     * a null version throws at split.
     */
    public static String normalizeVersion(MainActivity activity, String version) {
        String[] parts = version.split("\\.");
        StringBuilder normalized = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if (i < parts.length) {
                normalized.append(String.format("%03d", Integer.parseInt(parts[i])));
            } else {
                normalized.append("000");
            }
        }
        return normalized.toString();
    }

}
