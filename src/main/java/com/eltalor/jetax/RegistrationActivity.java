/*
 * Hosts the registration web page in a WebView, with a JavaScript bridge, a bottom bar of four
 * navigation buttons and an offline panel that is shown when no network is active at start.
 * onCreate wires all of this up. It also stores the activity in the static instance so
 * SmsBroadcastReceiver can reach its WebView, and it starts the SMS Retriever. saveCredentials
 * writes phone, email and password into the "UserPrefs" preferences, logs a masked read-back and
 * posts a RegistrationFinishTask two seconds later. onBackPressed counts presses and leaves the
 * app on the third, and onDestroy clears the static reference, the receiver registration and any
 * MediaPlayer.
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
import android.view.WindowInsetsController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;

import app.handlers.ConnectivityReceiver;
import app.handlers.RegistrationFinishTask;
import app.handlers.RegistrationNavClickListener;
import app.handlers.RegistrationWebBridge;
import app.handlers.WebPageClient;

public class RegistrationActivity extends AppCompatActivity {
    public WebView webView;
    /**
     * Registered in onCreate and unregistered in onDestroy; the same object must be passed to both
     * calls for the unregister to match.
     */
    public ConnectivityReceiver networkReceiver;
    public FrameLayout offlineLayout;
    public TextView titleView;
    /**
     * Nothing in this class assigns it, so onDestroy releases it only when some other code has set
     * it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * This class only ever increments it: a value of 1 or 2 shows a toast and 3 exits the app.
     */
    public int backPressCount = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity,
     * which is the main thread, so the delayed tasks posted here run on the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * Static, so it points at the most recently created registration screen until that screen is
     * destroyed; SmsBroadcastReceiver reads it to deliver a code into the WebView.
     */
    public static RegistrationActivity instance;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_app_content);
        // Set before the page loads and before the SMS Retriever starts, so a code that arrives
        // early still finds this activity.
        instance = this;
        final int sdkVersion = Build.VERSION.SDK_INT;
        // On API 30+ the icon appearance goes through the WindowInsetsController. Older versions
        // instead get layout flags that let content extend under the system bars.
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
        titleView = findViewById(R.id.title);

        // Initialize WebView
        webView = findViewById(R.id.webpane);
        // The client gets this activity and the value 4; RepeatorederActivity builds the same
        // client type with 5.
        webView.setWebViewClient(new WebPageClient(this, 4));

        // Enable JavaScript
        {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
        }

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Register the JavaScript interface to handle communication
        webView.addJavascriptInterface(new RegistrationWebBridge(this, this), "AndroidInterface");
        {
            View rootLayout = findViewById(R.id.root_layout);
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new SystemBarInsetsListener());
        }
        // Initialize the network receiver
        networkReceiver = new ConnectivityReceiver();
        // listener is a static field, so each screen that starts replaces the previous screen's
        // handler: network changes go to whichever activity was created last, even after it is
        // gone.
        ConnectivityReceiver.listener = new ConnectivityHandler(10, this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION broadcasts reach networkReceiver only while this registration is in
        // place; onDestroy must undo it, or the receiver leaks with the activity.
        registerReceiver(networkReceiver, intentFilter);
        // Initialize the bottom navigation bar buttons
        LinearLayout mapNav = findViewById(R.id.clock_nav);
        LinearLayout timeNav = findViewById(R.id.search_nav);
        LinearLayout locationNav = findViewById(R.id.star_navig);
        LinearLayout moreNav = findViewById(R.id.exit_navig);

        // Add OnClickListener to each button
        mapNav.setOnClickListener(new RegistrationNavClickListener(this, 0));
        timeNav.setOnClickListener(new RegistrationNavClickListener(this, 1));
        locationNav.setOnClickListener(new RegistrationNavClickListener(this, 2));
        moreNav.setOnClickListener(new RegistrationNavClickListener(this, 3));
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Checked only once at creation: a network that is connected or still connecting counts as
        // online. A null active network, as in airplane mode, shows the offline panel and loads no
        // page.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            webView.loadUrl("https://app.example/aplikace/android/registration.php");
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }

        // Start the SMS Retriever; without Google Play services the task fails and the screen goes on
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        // Only success is observed; retrieved messages arrive later as SMS_RETRIEVED_ACTION
        // broadcasts, which SmsBroadcastReceiver checks for.
        task.addOnSuccessListener(result -> Log.d("RegistrationActivity", "SMS Retriever started"));
    }

    /**
     * Writes to the same "UserPrefs" file and keys that RepeatorederActivity later reads. A null
     * argument makes putString drop that key, which sends the read-back below to its "not found"
     * branch.
     */
    public final void saveCredentials(String phone, String email, String password) {
        Log.d("RegistrationActivity", "Saving to SharedPreferences: phone=" + phone + ", email=" + email + ", password=****");

        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        if (sharedPreferences == null) {
            Log.d("RegistrationActivity", "SharedPreferences not available.");
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserPhone", phone);
        editor.putString("UserEmail", email);
        editor.putString("UserPassword", password); // Uložení hesla
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // read-back below already sees the new values.
        editor.apply();


        // Logování uložených údajů ze SharedPreferences
        SharedPreferences sharedPreferences2 = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        if (sharedPreferences2 == null) {
            Log.d("RegistrationActivity", "SharedPreferences not available.");
        } else {
            String savedPhone = sharedPreferences2.getString("UserPhone", null);
            String savedPassword = sharedPreferences2.getString("UserPassword", null); // Načtení hesla
            String savedEmail = sharedPreferences2.getString("UserEmail", null);

            // All three values must be present; if any argument was null, only the "not found"
            // message is logged.
            if (savedPhone != null && savedPassword != null && savedEmail != null) {
                // Maskování telefonního čísla
                String maskedPhone = savedPhone.length() > 4
                        ? savedPhone.substring(0, savedPhone.length() - 4) + "****"
                        : savedPhone;

                // Maskování hesla
                String maskedPassword = "****";

                // The phone number keeps all but its last four characters: "123456789" is logged
                // as "12345****". A value of four characters or fewer, such as "1234", is logged
                // unchanged.
                Log.d("RegistrationActivity", "User phone number stored: " + maskedPhone);
                Log.d("RegistrationActivity", "User email stored: " + savedEmail);

                Log.d("RegistrationActivity", "User password stored: " + maskedPassword);
            } else {
                Log.d("RegistrationActivity", "No phone number, password or email found in storage.");
            }
        }


        RegistrationFinishTask finishTask = new RegistrationFinishTask(this, 1);
        // Runs on the main thread two seconds after the save was requested; onBackPressed posts
        // the same task type with 0 instead of 1.
        handler.postDelayed(finishTask, 2000);


    }


    /**
     * Inflates reg_custom_toast with no parent, puts the message into its toast_text view and
     * shows it as a short custom-view toast. It is built with the application context rather than
     * the activity.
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
        // Trace: the first press shows "znovu", the second shows "ještě jednou", and the third
        // runs the default back handling and then finishAffinity to close every activity of this
        // task. From the fourth press on, only the counter rises.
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
        // Posted after every press, including the one that exits, and delayed four seconds; the
        // other screens use a UiTask with two seconds.
        RegistrationFinishTask resetTask = new RegistrationFinishTask(this, 0);
        handler.postDelayed(resetTask, 4000);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Compares before clearing, so a newer registration screen that has already replaced
        // instance keeps its reference.
        if (instance == this) {
            instance = null;
        }
        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(networkReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
