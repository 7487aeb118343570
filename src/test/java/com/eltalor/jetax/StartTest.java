/*
 * Runs the launcher flow from the splash screen to the terms screen, and provides static helpers
 * that the other test classes use to start screens and read their WebView. start builds an
 * activity from an Intent's explicit component, runs it through the full setup lifecycle and
 * prints the screen name with any loaded URL. url finds the first WebView under the decor view and
 * returns the shadow's last loaded URL. find searches the view tree depth-first.
 */
package com.eltalor.jetax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as Android does, from the manifest's MAIN/LAUNCHER intent, lets the splash time
 * pass and prints each screen it reaches with the URL its WebView loaded. README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsSplashThenTerms() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = start(intent);
        assertEquals(SplashScreenActivity.class, splash.getClass());
        // Moving the clock five seconds forward lets the splash screen's delayed start fire.
        // Robolectric only records that start, so the test launches the recorded Intent itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Activity terms = start(shadowOf(splash).getNextStartedActivity());
        assertEquals(TermsAndConditionsActivity.class, terms.getClass());
        assertEquals("https://service.example/aplikace/android/termsandconditionsactivity.php", url(terms));
    }

    /**
     * The Intent must name its component explicitly; an implicit one has no component, and
     * getComponent().getClassName() then throws. setup() runs create, start, post-create, resume
     * and makes the screen visible.
     */
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen: " + type.getSimpleName() + (url(activity) == null ? "" : ", WebView loaded " + url(activity)));
        return activity;
    }

    /**
     * Returns null when the screen has no WebView or its WebView has loaded nothing yet.
     */
    static String url(Activity activity) {
        WebView webView = find(activity.getWindow().getDecorView());
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Depth-first and in child order, returning the first WebView found; an outer WebView is
     * returned before anything nested inside it is searched.
     */
    static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
