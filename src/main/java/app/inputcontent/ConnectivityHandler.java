package app.inputcontent;

import android.content.ClipData;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

import com.eltalor.jetax.AktivitaActivity;
import com.eltalor.jetax.ChatActivity;
import com.eltalor.jetax.EmailsentActivity;
import com.eltalor.jetax.FacebookActivity;
import com.eltalor.jetax.ForgottenPasswordActivity;
import com.eltalor.jetax.OchranaActivity;
import com.eltalor.jetax.OrderActivity;
import com.eltalor.jetax.PodminkyActivity;
import com.eltalor.jetax.R;
import com.eltalor.jetax.RegistrationActivity;
import com.eltalor.jetax.RepeatorederActivity;
import com.eltalor.jetax.SluzbyActivity;
import com.eltalor.jetax.SmsActivity;
import com.eltalor.jetax.SocialnisitiActivity;
import com.eltalor.jetax.TermsAndConditionsActivity;
import com.eltalor.jetax.UcetActivity;

import app.content.ContentPayload;
import app.content.PayloadBuilder;
import app.content.PayloadBuilderImpl;
import app.content.ViewContentSupport;
import app.handlers.ConnectivityListener;
import app.handlers.WebPageClient;

import app.support.ContentRequest;

import app.platform.PlatformPayloadBuilder;

/**
 * Handles connectivity changes and app content.
 */
public final class ConnectivityHandler implements ConnectivityListener {
    /**
     * The object notified of connectivity changes. It is cast to the activity class chosen by
     * kind, and in handleCommitContent to View, so its runtime type must fit whichever method is
     * called.
     */
    public final Object owner;
    /**
     * Selects the owner's class. 2 through 15 each name one activity, and every other value,
     * including 0, 1, negatives and anything above 15, is treated as UcetActivity.
     */
    public final int kind;

    /**
     * @param kind Kind of target class.
     * @param owner The target class instance to be notified of connectivity changes.
     */
    public ConnectivityHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Every branch runs in the same order: toggle the offline layer, release the old player, then
     * create and start the cue for the new state. Only on reconnect is the page loaded again. A
     * kind that does not match the owner's class throws ClassCastException at the cast.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {

        // Kind 2 reloads through the activity's own loadPage rather than a fixed URL here.
        if (kind == 2) { AktivitaActivity aktivitaActivity = ((AktivitaActivity)owner);

            if (isConnected) {
                // The device has a live internet connection.
                Log.d("AktivitaActivity", "Internet connection available..");
                aktivitaActivity.offlineView.setVisibility(View.GONE); // Hide the offline layout.

                // The old player is released before its field is overwritten. Dropping the
                // reference without release would keep its native resources held, and a cue still
                // playing would overlap the new one.
                if (aktivitaActivity.player != null) {
                    aktivitaActivity.player.release(); // Release if it was already created.
                }
                // MediaPlayer.create returns null when the player cannot be prepared, so start is
                // guarded and a missing sound never stops the page from loading.
                aktivitaActivity.player = MediaPlayer.create(aktivitaActivity, R.raw.audio_connected); // Create the connected audio.
                if (aktivitaActivity.player != null) {
                    aktivitaActivity.player.start(); // Start the audio.
                }
                aktivitaActivity.loadPage();
            } else {
                // The device has no live internet connection.
                Log.d("AktivitaActivity", "No internet connection..");

                // Going offline only shows the layer. The WebView keeps whatever it had loaded,
                // and nothing is reloaded until the next connected call.
                aktivitaActivity.offlineView.setVisibility(View.VISIBLE); // Show the offline layout.

                if (aktivitaActivity.player != null) {
                    aktivitaActivity.player.release(); // Release if it was already created.
                }
                aktivitaActivity.player = MediaPlayer.create(aktivitaActivity, R.raw.audio_not_connected); // Create the not connected audio.
                if (aktivitaActivity.player != null) {
                    aktivitaActivity.player.start(); // Start the audio.
                }
            }

        }

        else if (kind == 3) {
            // Chat is the only branch that installs a WebViewClient, and it does so on every
            // reconnect, replacing the client from any earlier call.
            ChatActivity chatActivity = ((ChatActivity)owner);

            if (isConnected) {
                // Device has a connection to the Internet.
                Log.d("ChatActivity", "Internet connection available.");
                chatActivity.offlineView.setVisibility(View.GONE);

                if (chatActivity.player != null) {
                    chatActivity.player.release(); // Release if player is already used.
                }
                // Create and start the connected audio.
                chatActivity.player = MediaPlayer.create(chatActivity, R.raw.audio_connected);
                if (chatActivity.player != null) {
                    chatActivity.player.start();
                }
                // Load the chat URL if connection is restored.
                chatActivity.webView.loadUrl("https://app.example/aplikace/android/chat.php");
                // Set the WebViewClient to handle page loading.
                chatActivity.webView.setWebViewClient(new WebPageClient(chatActivity, 1));
            } else {
                // No connection to the Internet.
                Log.d("ChatActivity", "No internet connection.");
                chatActivity.offlineView.setVisibility(View.VISIBLE); // Show the offline view.

                if (chatActivity.player != null) {
                    chatActivity.player.release(); // Release if player is already used.
                }
                // Create and start the not connected audio.
                chatActivity.player = MediaPlayer.create(chatActivity, R.raw.audio_not_connected);
                if (chatActivity.player != null) {
                    chatActivity.player.start();
                }
            }


        } else if (kind == 4) {
            EmailsentActivity emailsentActivity = ((EmailsentActivity)owner);
            if (isConnected) {
                // Device has a live connection to the Internet.
                Log.d("EmailsentActivity", "Internet connection available.");
                emailsentActivity.offlineView.setVisibility(View.GONE); // Hide the offline view.

                if (emailsentActivity.player != null) {
                    emailsentActivity.player.release();
                }
                emailsentActivity.player = MediaPlayer.create(emailsentActivity, R.raw.audio_connected); // Start the connected audio.
                if (emailsentActivity.player != null) {
                    emailsentActivity.player.start();
                }
                // Each reconnect loads the fixed URL anew, so any navigation the user made inside
                // the page is discarded.
                emailsentActivity.webView.loadUrl("https://app.example/aplikace/android/e-mail-sent.php"); // Load the specified URL.
            } else {
                // No live connection to the Internet.
                Log.d("EmailsentActivity", "No internet connection.");
                emailsentActivity.offlineView.setVisibility(View.VISIBLE);
                if (emailsentActivity.player != null) {
                    emailsentActivity.player.release();
                }
                emailsentActivity.player = MediaPlayer.create(emailsentActivity, R.raw.audio_not_connected); // Start the not connected audio.
                if (emailsentActivity.player != null) {
                    emailsentActivity.player.start();
                }
            }


        } else if (kind == 5) {
            FacebookActivity facebookActivity = ((FacebookActivity)owner);

            if (isConnected) {
                // Device has a live connection to the Internet.
                Log.d("FacebookActivity", "Internet connection available.");
                facebookActivity.offlineView.setVisibility(View.GONE); // Hide the offline view.

                if (facebookActivity.player != null) {
                    facebookActivity.player.release(); // Release previous audio if exists.
                }
                facebookActivity.player = MediaPlayer.create(facebookActivity, R.raw.audio_connected); // Start the connected audio.
                if (facebookActivity.player != null) {
                    facebookActivity.player.start();
                }
                facebookActivity.webView.loadUrl("https://app.example/aplikace/android/facebook.php"); // Load the specified URL.
            } else {
                // No live connection to the Internet.
                Log.d("FacebookActivity", "No internet connection.");
                facebookActivity.offlineView.setVisibility(View.VISIBLE); // Show the offline view.

                if (facebookActivity.player != null) {
                    facebookActivity.player.release(); // Release previous audio if exists.
                }
                facebookActivity.player = MediaPlayer.create(facebookActivity, R.raw.audio_not_connected); // Start the not connected audio.
                if (facebookActivity.player != null) {
                    facebookActivity.player.start();
                }
            }


        }

        else if (kind == 6) { ForgottenPasswordActivity forgottenPasswordActivity = ((ForgottenPasswordActivity)owner);

            if (isConnected) {
                Log.d("ForgottenPasswordActivity", "Internet connection available.");
                forgottenPasswordActivity.offlineView.setVisibility(View.GONE); // Hide the offline screen
                if (forgottenPasswordActivity.player != null) { // If a previous player exists, release its resources
                    forgottenPasswordActivity.player.release();
                }
                // Create and start the connected sound
                forgottenPasswordActivity.player = MediaPlayer.create(forgottenPasswordActivity, R.raw.audio_connected);
                if (forgottenPasswordActivity.player != null) {
                    forgottenPasswordActivity.player.start();
                }
                // Load the forgotten password URL
                forgottenPasswordActivity.webView.loadUrl("https://app.example/aplikace/android/forgotten-password.php");
            } else {
                Log.d("ForgottenPasswordActivity", "No internet connection.");
                forgottenPasswordActivity.offlineView.setVisibility(View.VISIBLE); // Show the offline screen
                if (forgottenPasswordActivity.player != null) {
                    forgottenPasswordActivity.player.release();
                }
                // Create and start the not-connected sound
                forgottenPasswordActivity.player = MediaPlayer.create(forgottenPasswordActivity, R.raw.audio_not_connected);
                if (forgottenPasswordActivity.player != null) {
                    forgottenPasswordActivity.player.start();
                }
            }


        } else if (kind == 7) { OchranaActivity ochranaActivity = ((OchranaActivity)owner);

            if (isConnected) {
                // The device has an internet connection
                Log.d("OchranaActivity", "Internet connection available.");
                // From this branch on, the activities expose offlineLayout and mediaPlayer instead
                // of offlineView and player, so the field names must match each class.
                ochranaActivity.offlineLayout.setVisibility(View.GONE); // Hide the offline layout
                if (ochranaActivity.mediaPlayer != null) {
                    ochranaActivity.mediaPlayer.release(); // Release any existing media player
                }
                ochranaActivity.mediaPlayer = MediaPlayer.create(ochranaActivity, R.raw.audio_connected); // Create and start the connected audio
                if (ochranaActivity.mediaPlayer != null) {
                    ochranaActivity.mediaPlayer.start();
                }
                ochranaActivity.webView.loadUrl("https://app.example/aplikace/android/ochranaosobnihudaju.php"); // Load webpage
            } else {
                // The device has no internet connection
                Log.d("OchranaActivity", "No internet connection.");
                ochranaActivity.offlineLayout.setVisibility(View.VISIBLE); // Show the offline layout

                if (ochranaActivity.mediaPlayer != null) {
                    ochranaActivity.mediaPlayer.release(); // Release any existing media player
                }
                ochranaActivity.mediaPlayer = MediaPlayer.create(ochranaActivity, R.raw.audio_not_connected); // Create and start the not connected audio
                if (ochranaActivity.mediaPlayer != null) {
                    ochranaActivity.mediaPlayer.start();
                }
            }


        } else if (kind == 8) { OrderActivity orderActivity = ((OrderActivity)owner);

            if (isConnected) {
                Log.d("OrderActivity", "Internet connection available.");
                orderActivity.offlineLayout.setVisibility(View.GONE); // Hide the offline layout
                if (orderActivity.mediaPlayer != null) {
                    orderActivity.mediaPlayer.release(); // Release the previous MediaPlayer if exists
                }
                orderActivity.mediaPlayer = MediaPlayer.create(orderActivity, R.raw.audio_connected); // Play the connected audio
                if (orderActivity.mediaPlayer != null) {
                    orderActivity.mediaPlayer.start();
                }
                // Order, repeat-order and profile pages are loaded by the activity's own methods,
                // not by a URL here.
                orderActivity.loadOrderPage();
            } else {
                Log.d("OrderActivity", "No internet connection.");
                orderActivity.offlineLayout.setVisibility(View.VISIBLE); // Show the offline layout
                if (orderActivity.mediaPlayer != null) {
                    orderActivity.mediaPlayer.release(); // Release the previous MediaPlayer if exists
                }
                orderActivity.mediaPlayer = MediaPlayer.create(orderActivity, R.raw.audio_not_connected); // Play the not connected audio
                if (orderActivity.mediaPlayer != null) {
                    orderActivity.mediaPlayer.start();
                }
            }


        } else if (kind == 9) {
            PodminkyActivity podminkyActivity = ((PodminkyActivity)owner);

            if (isConnected) {
                Log.d("PodminkyActivity", "Internet connection available."); // Log connection status
                podminkyActivity.offlineLayout.setVisibility(View.GONE); // Hide offline layout

                if (podminkyActivity.mediaPlayer != null) {
                    podminkyActivity.mediaPlayer.release(); // Release any existing media player
                }

                podminkyActivity.mediaPlayer = MediaPlayer.create(podminkyActivity, R.raw.audio_connected); // Play connected audio
                if (podminkyActivity.mediaPlayer != null) {
                    podminkyActivity.mediaPlayer.start();
                }

                podminkyActivity.webView.loadUrl("https://app.example/aplikace/android/podminky.php"); // Load the URL
            } else {
                Log.d("PodminkyActivity", "No internet connection."); // Log no connection status
                podminkyActivity.offlineLayout.setVisibility(View.VISIBLE); // Show offline layout

                if (podminkyActivity.mediaPlayer != null) {
                    podminkyActivity.mediaPlayer.release(); // Release any existing media player
                }

                podminkyActivity.mediaPlayer = MediaPlayer.create(podminkyActivity, R.raw.audio_not_connected); // Play not connected audio
                if (podminkyActivity.mediaPlayer != null) {
                    podminkyActivity.mediaPlayer.start();
                }
            }


        } else if (kind == 10) { RegistrationActivity registrationActivity = ((RegistrationActivity)owner);

            if (isConnected) {
                // Device is connected to the internet
                Log.d("RegistrationActivity", "Internet connection available.");
                registrationActivity.offlineLayout.setVisibility(View.GONE); // Hide offline layout
                if (registrationActivity.mediaPlayer != null) {
                    registrationActivity.mediaPlayer.release(); // Release previous media player
                }
                registrationActivity.mediaPlayer = MediaPlayer.create(registrationActivity, R.raw.audio_connected); // Play 'connected' audio
                if (registrationActivity.mediaPlayer != null) {
                    registrationActivity.mediaPlayer.start();
                }
                // Load the registration page
                registrationActivity.webView.loadUrl("https://app.example/aplikace/android/registration.php");
            } else {
                // Device is not connected to the internet
                Log.d("RegistrationActivity", "No internet connection.");
                registrationActivity.offlineLayout.setVisibility(View.VISIBLE); // Show offline layout
                if (registrationActivity.mediaPlayer != null) {
                    registrationActivity.mediaPlayer.release(); // Release previous media player
                }
                registrationActivity.mediaPlayer = MediaPlayer.create(registrationActivity, R.raw.audio_not_connected); // Play 'not connected' audio
                if (registrationActivity.mediaPlayer != null) {
                    registrationActivity.mediaPlayer.start();
                }
            }


        } else if (kind == 11) { RepeatorederActivity repeatorederActivity = ((RepeatorederActivity)owner);

            if (isConnected) {
                // Device has a live connection to the Internet.
                Log.d("RepeatorederActivity", "Internet connection available.");

                repeatorederActivity.offlineLayout.setVisibility(View.GONE); // Hide the offline layout.

                if (repeatorederActivity.mediaPlayer != null) {
                    repeatorederActivity.mediaPlayer.release(); // Release any previously created media player.
                }
                repeatorederActivity.mediaPlayer = MediaPlayer.create(repeatorederActivity, R.raw.audio_connected); // Create and start the connected audio.
                if (repeatorederActivity.mediaPlayer != null) {
                    repeatorederActivity.mediaPlayer.start();
                }

                repeatorederActivity.loadRepeatOrderPage(); // Load the order page.
            } else {
                // No live connection to the Internet.
                Log.d("RepeatorederActivity", "No internet connection.");

                repeatorederActivity.offlineLayout.setVisibility(View.VISIBLE); // Show the offline layout.

                if (repeatorederActivity.mediaPlayer != null) {
                    repeatorederActivity.mediaPlayer.release(); // Release any previously created media player.
                }
                repeatorederActivity.mediaPlayer = MediaPlayer.create(repeatorederActivity, R.raw.audio_not_connected); // Create and start the not connected audio.
                if (repeatorederActivity.mediaPlayer != null) {
                    repeatorederActivity.mediaPlayer.start();
                }
            }


        } else if (kind == 12) { SluzbyActivity sluzbyActivity = ((SluzbyActivity)owner);

            if (isConnected) {
                Log.d("SluzbyActivity", "Internet connection available."); // Device is connected to the internet.
                sluzbyActivity.offlineLayout.setVisibility(View.GONE); // Hide the offline layout.
                if (sluzbyActivity.mediaPlayer != null) {
                    sluzbyActivity.mediaPlayer.release(); // Release any existing media player.
                }
                sluzbyActivity.mediaPlayer = MediaPlayer.create(sluzbyActivity, R.raw.audio_connected); // Create and start the 'connected' audio.
                if (sluzbyActivity.mediaPlayer != null) {
                    sluzbyActivity.mediaPlayer.start();
                }

                sluzbyActivity.webView.loadUrl("https://app.example/aplikace/android/our-services.php"); // Load the URL in the WebView.
            } else {
                Log.d("SluzbyActivity", "No internet connection."); // Device is not connected to the internet.
                sluzbyActivity.offlineLayout.setVisibility(View.VISIBLE); // Show the offline layout.
                if (sluzbyActivity.mediaPlayer != null) {
                    sluzbyActivity.mediaPlayer.release(); // Release any existing media player.
                }
                sluzbyActivity.mediaPlayer = MediaPlayer.create(sluzbyActivity, R.raw.audio_not_connected); // Create and start the 'not connected' audio.
                if (sluzbyActivity.mediaPlayer != null) {
                    sluzbyActivity.mediaPlayer.start();
                }
            }


        } else if (kind == 13) { SmsActivity smsActivity = ((SmsActivity)owner);

            if (isConnected) {
                Log.d("SmsActivity", "Internet connection available."); // Log message
                smsActivity.offlineLayout.setVisibility(View.GONE); // Hide offline layout
                if (smsActivity.mediaPlayer != null) { // Release previous media player if exists
                    smsActivity.mediaPlayer.release();
                }
                smsActivity.mediaPlayer = MediaPlayer.create(smsActivity, R.raw.audio_connected); // Create and start audio for connected state
                if (smsActivity.mediaPlayer != null) {
                    smsActivity.mediaPlayer.start();
                }

                smsActivity.webView.loadUrl("https://app.example/aplikace/android/sms-sent.php"); // Load URL
            } else {
                Log.d("SmsActivity", "No internet connection."); // Log message
                smsActivity.offlineLayout.setVisibility(View.VISIBLE); // Show offline layout
                if (smsActivity.mediaPlayer != null) { // Release previous media player if exists
                    smsActivity.mediaPlayer.release();
                }
                smsActivity.mediaPlayer = MediaPlayer.create(smsActivity, R.raw.audio_not_connected); // Create and start audio for disconnected state
                if (smsActivity.mediaPlayer != null) {
                    smsActivity.mediaPlayer.start();
                }
            }


        } else if (kind == 14) {
            SocialnisitiActivity socialnisitiActivity = ((SocialnisitiActivity)owner);

            if (isConnected) {
                // Device has a live connection to the Internet.
                Log.d("SocialnisitiActivity", "Internet connection available.");

                socialnisitiActivity.offlineLayout.setVisibility(View.GONE); // Hide the offline layout.

                // Create and start connected audio. Release previous if exists.
                if (socialnisitiActivity.mediaPlayer != null) {
                    socialnisitiActivity.mediaPlayer.release();
                }
                socialnisitiActivity.mediaPlayer = MediaPlayer.create(socialnisitiActivity, R.raw.audio_connected);
                if (socialnisitiActivity.mediaPlayer != null) {
                    socialnisitiActivity.mediaPlayer.start();
                }

                // Load the URL in the WebView.
                socialnisitiActivity.webView.loadUrl("https://app.example/aplikace/android/socialnisiti.php");
            } else {
                // No live connection to the Internet.
                Log.d("SocialnisitiActivity", "No internet connection.");

                socialnisitiActivity.offlineLayout.setVisibility(View.VISIBLE); // Show the offline layout.

                // Create and start not connected audio. Release previous if exists.
                if (socialnisitiActivity.mediaPlayer != null) {
                    socialnisitiActivity.mediaPlayer.release();
                }
                socialnisitiActivity.mediaPlayer = MediaPlayer.create(socialnisitiActivity, R.raw.audio_not_connected);
                if (socialnisitiActivity.mediaPlayer != null) {
                    socialnisitiActivity.mediaPlayer.start();
                }
            }


        } else if (kind == 15) { TermsAndConditionsActivity termsAndConditionsActivity = ((TermsAndConditionsActivity)owner);

            // On reconnect this branch reloads the current page instead of loading a URL, so it
            // depends on the activity having loaded a page before.
            if (isConnected) {
                // Device is connected to the internet.
                Log.d("TermsAndConditions", "Internet connection available.");
                termsAndConditionsActivity.offlineLayout.setVisibility(View.GONE); // Hide offline layout.
                if (termsAndConditionsActivity.mediaPlayer != null) {
                    termsAndConditionsActivity.mediaPlayer.release(); // Release previous media player.
                }
                termsAndConditionsActivity.mediaPlayer = MediaPlayer.create(termsAndConditionsActivity, R.raw.audio_connected); // Create new media player for 'connected'.
                if (termsAndConditionsActivity.mediaPlayer != null) {
                    termsAndConditionsActivity.mediaPlayer.start();
                }

                // Reload the WebView.
                termsAndConditionsActivity.webView.reload();

                // Device is not connected to the internet.
            } else {
                Log.d("TermsAndConditions", "No internet connection.");
                termsAndConditionsActivity.offlineLayout.setVisibility(View.VISIBLE); // Show offline layout.
                if (termsAndConditionsActivity.mediaPlayer != null) {
                    termsAndConditionsActivity.mediaPlayer.release(); // Release previous media player.
                }
                termsAndConditionsActivity.mediaPlayer = MediaPlayer.create(termsAndConditionsActivity, R.raw.audio_not_connected); // Create new media player for 'not connected'.
                if (termsAndConditionsActivity.mediaPlayer != null) {
                    termsAndConditionsActivity.mediaPlayer.start();
                }
            }


        } else { UcetActivity ucetActivity = ((UcetActivity)owner);

            if (isConnected) {
                // Device is connected to the internet.
                Log.d("UcetActivity", "Internet connection available.");
                ucetActivity.offlineLayout.setVisibility(View.GONE); // Hide offline layout.
                if (ucetActivity.mediaPlayer != null) {
                    ucetActivity.mediaPlayer.release(); // Release previous media player.
                }
                ucetActivity.mediaPlayer = MediaPlayer.create(ucetActivity, R.raw.audio_connected); // Create new media player for 'connected'.
                if (ucetActivity.mediaPlayer != null) {
                    ucetActivity.mediaPlayer.start();
                }
                ucetActivity.loadProfilePage(); // Load the profile page.
            } else {
                // Device is not connected to the internet.
                Log.d("UcetActivity", "No internet connection.");
                ucetActivity.offlineLayout.setVisibility(View.VISIBLE); // Show offline layout.
                if (ucetActivity.mediaPlayer != null) {
                    ucetActivity.mediaPlayer.release(); // Release previous media player.
                }
                ucetActivity.mediaPlayer = MediaPlayer.create(ucetActivity, R.raw.audio_not_connected); // Create new media player for 'not connected'.
                if (ucetActivity.mediaPlayer != null) {
                    ucetActivity.mediaPlayer.start();
                }
            }
        }
    }

    /**
     * Alerts the app of content inserted with the IME.
     * @param request Information about the content.
     * @param flags Flags provided when committing the content.
     * @param opts Options provided when sending the content.
     *
     * @return Returns whether the insertion was successful.
     */
    public boolean handleCommitContent(
        ContentRequest request, int flags, Bundle opts) {

        // Stays false when the permission request fails or the view leaves part of the content
        // unconsumed. request must be non-null and its source an InputContentSource, since every
        // step below dereferences and casts it.
        boolean supported = false;

        // Outside the permission branch the caller's opts pass through unchanged, possibly null.
        Bundle r = opts;
        // Bit 1 asks for read permission on the content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            // Permission is requested before anything is inserted. If it fails, the method returns
            // false at once and nothing reaches the view.
            try {
                ((InputContentSource) request.source)
                    .requestPermission();
            } catch (Exception e) {
                Log.w(
                    "InputConnectionCompat",
                    "Can't insert content from IME; requestPermission() failed",
                    e
                );
                return supported;
            }

            // The platform InputContentInfo itself goes into the extras so the receiver can reach
            // it, for example to release the granted permission later.
            Parcelable bundleToFill = (Parcelable)((
                InputContentSource) request.source).getContentInfo();

            // The caller's bundle is copied rather than written into, and a null opts gets a fresh
            // empty bundle. For example, opts holding one key yields r with that key plus the
            // content info key.
            if (opts == null) {
                r = new Bundle();
            } else {
                r = new Bundle(opts);
            }

            // The key string must stay exactly as written, since receivers look the info up by it.
            r.putParcelable(
                "androidx.core.view.extra.INPUT_CONTENT_INFO",
                bundleToFill
            );
        }

        // The single ClipData item carries only the content URI. The MIME types come from the
        // source's description.
        ClipData clip = new ClipData(
            ((InputContentSource) request.source).getDescription(),
            new ClipData.Item(((InputContentSource) request.source).getContentUri())
        );

        // Source 2 marks content coming from the input method.
        PayloadBuilder builder;
        // From API 31 the platform-backed builder is used. Below that, PayloadBuilderImpl's fields
        // are set directly to the same clip and source 2, so both paths must stay in step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder = new PlatformPayloadBuilder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD);
        } else {
            PayloadBuilderImpl builderImpl = new PayloadBuilderImpl();
            builder = builderImpl;
            builderImpl.clip = clip;
            builderImpl.source = ContentInfoCompat.SOURCE_INPUT_METHOD;
        }

        // The link URI may be null and is passed through as is.
        builder.setLinkUri(((InputContentSource) request.source).getLinkUri());
        // r is null when the permission branch did not run and opts was null.
        builder.setExtras(r);

        ContentPayload payload = builder.build();
        // Handled when the view leaves nothing of the content unconsumed.
        if (ViewContentSupport.receiveContent((View) owner, payload) == null) {
            supported = true;
        }
        return supported;
    }
}
