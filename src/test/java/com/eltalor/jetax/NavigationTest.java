/*
 * Robolectric tests that check how the main and secondary screens react to connectivity changes,
 * which screen each nav button starts, and how repeated back presses close the main screen.
 * network() swaps the shadow ConnectivityManager's active network, broadcasts CONNECTIVITY_ACTION
 * and idles the main looper, so any registered receiver has run before the next assertion. Screens
 * are started and their loaded URL read through StartTest.start and StartTest.url. Panels and
 * players are reached by public field name, so the tests depend on those fields staying public.
 */
package com.eltalor.jetax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** As MainScreenTest, and lets MediaPlayer.create prepare the app's raw cues. */
    @Before
    public void setUp() {
        // The provider answers every data source with an empty MediaInfo, so no raw resource has
        // to be registered one by one; without one, the shadow player rejects a data source it has
        // no info for.
        MainScreenTest.prepare();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Makes the shadow network connected or disconnected and broadcasts the change. */
    void network(boolean connected) {
        // Arguments are state, type, subtype, isAvailable and isConnected: the network is always
        // reported available, and only the state and the last flag follow connected.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the posted broadcast delivery, so receivers have updated the panel, cue and
        // page before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the expected source as an android.resource URI from the package and the raw id, and
     * also requires the player to be playing, so a cue that was only prepared fails.
     */
    static void assertCue(int raw, MediaPlayer player) {
        assertEquals(DataSource.toDataSource("android.resource://com.eltalor.jetax/" + raw), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    /**
     * getField finds only public fields, inherited ones included; a missing or non-public name
     * throws NoSuchFieldException and fails the test.
     */
    static Object field(Object owner, String name) throws Exception {
        return owner.getClass().getField(name).get(owner);
    }

    @Test
    public void mainOfflinePanelCueAndReloadFollowConnectivity() throws Exception {
        // Going offline before the screen is created means it must start without loading any page,
        // which the assertNull checks.
        network(false);
        MainActivity main = MainScreenTest.main();
        assertNull(StartTest.url(main));
        // Reconnecting must hide the panel, play the return cue and load the service selection
        // page; going offline again must show the panel and play the lost cue.
        network(true);
        assertEquals(View.GONE, main.offlineLayout.getVisibility());
        assertCue(R.raw.internet_returned, main.mediaPlayer);
        assertTrue(StartTest.url(main).endsWith("/aplikace/android/service_selection.php"));
        network(false);
        assertEquals(View.VISIBLE, main.offlineLayout.getVisibility());
        assertCue(R.raw.internet_lost, main.mediaPlayer);
    }

    @Test
    public void screensOfflinePanelCueAndReloadFollowConnectivity() throws Exception {
        // The main screen uses the internet_returned and internet_lost cues, while these screens
        // use audio_connected and audio_not_connected.
        String[] layout = {"offlineLayout", "mediaPlayer"};
        // Each row holds the screen class, the page its URL must end with, and the names of its
        // public panel and player fields; EmailsentActivity names them offlineView and player.
        Object[][] screens = {{SluzbyActivity.class, "/aplikace/android/our-services.php", layout},
                {OchranaActivity.class, "/aplikace/android/ochranaosobnihudaju.php", layout},
                {UcetActivity.class, "/aplikace/android/login-to-profile.php", layout},
                {EmailsentActivity.class, "/aplikace/android/e-mail-sent.php", new String[] {"offlineView", "player"}}};
        for (Object[] screen : screens) {
            // Each pass goes offline first so every screen starts with no page loaded, whatever
            // the previous row left behind.
            network(false);
            Activity activity = StartTest.start(new Intent(app, (Class<?>) screen[0]));
            String name = activity.getClass().getSimpleName();
            String[] fields = (String[]) screen[2];
            // The screen's simple name is passed as the assertion message so a failure shows which
            // row broke.
            assertNull(name, StartTest.url(activity));
            network(true);
            assertEquals(name, View.GONE, ((View) field(activity, fields[0])).getVisibility());
            assertCue(R.raw.audio_connected, (MediaPlayer) field(activity, fields[1]));
            assertTrue(name, StartTest.url(activity).endsWith((String) screen[1]));
            network(false);
            assertEquals(name, View.VISIBLE, ((View) field(activity, fields[0])).getVisibility());
            assertCue(R.raw.audio_not_connected, (MediaPlayer) field(activity, fields[1]));
        }
    }

    @Test
    public void navButtonsOpenMainSluzbyAktivitaUcet() throws Exception {
        // Each screen lists its own four button ids; assertNav matches them by position to the
        // Main, Sluzby, Aktivita and Ucet targets.
        assertNav(MainScreenTest.main(), R.id.order, R.id.account, R.id.mail, R.id.more);
        assertNav(StartTest.start(new Intent(app, SluzbyActivity.class)),
                R.id.clock_nav, R.id.search_nav, R.id.star_navig, R.id.exit_navig);
        assertNav(StartTest.start(new Intent(app, OchranaActivity.class)), R.id.order, R.id.account, R.id.mail, R.id.more);
        assertNav(StartTest.start(new Intent(app, AktivitaActivity.class)), R.id.order, R.id.account, R.id.mail, R.id.more);
        assertNav(StartTest.start(new Intent(app, UcetActivity.class)),
                R.id.reservationsNavBtn, R.id.findNearbyNavBtn, R.id.socialNetworkNavBtn, R.id.profileNavBtn);
    }

    /**
     * Button i must start targets[i], so at most four ids can be checked. getNextStartedActivity
     * removes the intent it returns, so each click is checked against only its own start. A click
     * that starts nothing yields null, and the getComponent call then throws.
     */
    static void assertNav(Activity screen, int... buttons) {
        Class<?>[] targets = {MainActivity.class, SluzbyActivity.class, AktivitaActivity.class, UcetActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(screen.getClass().getSimpleName() + " button " + i, targets[i].getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void threeBackPressesWithinTwoSecondsCloseApp() throws Exception {
        MainActivity main = MainScreenTest.main();
        // The two presses before the two-second idle each show a toast but do not close the
        // screen.
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        // idleFor moves the main looper's clock forward two seconds and runs every task due by
        // then, so the earlier presses fall out of the time window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the window, the third and fourth presses leave the screen open, and the fifth
        // finishes it with the toast count at four.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(3, ShadowToast.shownToastCount());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertEquals(4, ShadowToast.shownToastCount());
        assertTrue(main.isFinishing());
    }
}
