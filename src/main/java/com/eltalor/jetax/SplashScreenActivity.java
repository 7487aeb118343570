/*
 * Shows the logo on a black status bar, then after 5000 ms opens TermsAndConditionsActivity and
 * finishes itself, so Back cannot return to the splash.
 */
package com.eltalor.jetax;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Úvodní obrazovka aplikace.
 */
public class SplashScreenActivity extends AppCompatActivity {
  public static final int INITIAL_FLAG;

  static {
    INITIAL_FLAG = 0;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ImageView imageView;

    Window window;
    int apiLevel;
    int flags;

    window = getWindow();
    apiLevel = Build.VERSION.SDK_INT;
    flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
    // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set on the
    // window.
    window.addFlags(flags);
    window.setStatusBarColor(getResources()
            .getColor(android.R.color.black));
    if (apiLevel >= Build.VERSION_CODES.M) {
      int systemUiVisibility =
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      window.getDecorView()
              .setSystemUiVisibility(systemUiVisibility);
    }
    setContentView(R.layout.splashscreen);
    imageView = findViewById(R.id.logoImageView);
    imageView.setImageResource(R.drawable.eltalor);
    // The no-argument Handler uses the main thread's looper here, so the delayed start and finish
    // run on the UI thread.
    new Handler().postDelayed(() -> {
      Intent intent =
              new Intent
                    (SplashScreenActivity.this,
                            TermsAndConditionsActivity.class);
      startActivity(intent);
      finish();
    }, 5000);
  }
}
