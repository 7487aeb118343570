/*
 * Handles SMS Retriever broadcasts. On a successful retrieval it takes the first standalone
 * four-digit number from the message and passes it on in three ways: a UiTask carrying the code is
 * posted onto the WebView of the live RegistrationActivity, if there is one, the code is
 * rebroadcast inside the app for SmsActivity's receiver, and a system notification shows it.
 * Timeouts, unknown status codes, a missing status or message, and a message without a four-digit
 * number are only logged. The two static helpers run channel first, because on API 26+ a
 * notification sent to a channel that doesn't exist is not shown.
 */
package com.eltalor.jetax;

import app.handlers.UiTask;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Four digits with a word boundary on each side: "Kód 1234 platí" yields "1234", while "12345"
     * and "a1234" yield nothing, because a letter or digit touches the run.
     */
    public static final Pattern FOUR_DIGIT_PATTERN = Pattern.compile("\\b\\d{4}\\b");

    @Override
    public final void onReceive(Context context, Intent intent) {

        Log.d("SmsBroadcastReceiver", "onReceive: Received intent with action " + intent.getAction());

        // Any other action is only logged and ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Log.d("SmsBroadcastReceiver", "onReceive: Action matches SMS_RETRIEVED_ACTION");

            Status smsRetrieverStatus = intent.getParcelableExtra(SmsRetriever.EXTRA_STATUS);

            // Without the status extra nothing can be decided, so only a log line is written.
            if (smsRetrieverStatus != null) {
                int statusCode = smsRetrieverStatus.getStatusCode();

                switch (statusCode) {
                    case CommonStatusCodes.SUCCESS:
                        String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                        if (message != null) {
                            Log.d("SmsBroadcastReceiver", "Received SMS.");

                            // Extract the 4-digit code using regex
                            Matcher matcher = FOUR_DIGIT_PATTERN.matcher(message);
                            // Only the first match is used: "1234 nebo 5678" yields "1234".
                            String verificationCode = matcher.find() ? matcher.group(0) : null;

                            if (verificationCode != null) {
                                // Notify the RegistrationActivity about the verification code

                                // Get the instance of RegistrationActivity
                                RegistrationActivity registrationActivity = RegistrationActivity.instance;
                                // instance is null when no registration screen is alive; the
                                // rebroadcast and the notification below still happen.
                                if (registrationActivity != null) {
                                    // Obtain the View from RegistrationActivity
                                    View webView = registrationActivity.webView;

                                    // webView stays null until RegistrationActivity.onCreate
                                    // assigns it. post queues the task on the view's UI thread
                                    // with the code as its data.
                                    if (webView != null) {
                                        // Use the View's post method to run the code on the UI thread
                                        webView.post(new UiTask(20, verificationCode));
                                    }
                                }

                                // This action is the one SmsActivity registers for; setPackage
                                // limits delivery to receivers in this app.
                                Intent smsIntent = new Intent("SmsMessage.intent.MAIN");
                                smsIntent.setPackage(context.getPackageName());
                                // The receiving side reads the code under the key "sms_message".
                                smsIntent.putExtra("sms_message", verificationCode);  // Add simple extra
                                context.sendBroadcast(smsIntent); // Broadcast the intent
                                // Show notification
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    // On API 33+ the notification is shown only with
                                    // POST_NOTIFICATIONS granted. Below 33 that permission isn't
                                    // requested at runtime, so the else branch posts the
                                    // notification directly.
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                        createNotificationChannel(context); // Ensure the channel is created
                                        showVerificationNotification(context, verificationCode);
                                    } else {
                                        // Handle the case where permission is not granted
                                        Log.w("SmsBroadcastReceiver", "Notification permission not granted.");
                                    }
                                } else {
                                    createNotificationChannel(context); // Ensure the channel is created
                                    showVerificationNotification(context, verificationCode);
                                }
                            } else {
                                Log.e("SmsBroadcastReceiver", "Failed to extract verification code from SMS.");
                            }
                        } else {
                            Log.d("SmsBroadcastReceiver", "No message received");
                        }
                        break;

                    // Retrieval ended without a matching SMS; no code is delivered anywhere.
                    case CommonStatusCodes.TIMEOUT:
                        Log.e("SmsBroadcastReceiver", "SMS Retriever timed out.");
                        break;

                    default:
                        // Any status other than SUCCESS or TIMEOUT is logged with its number and
                        // otherwise ignored.
                        Log.d("SmsBroadcastReceiver", "Received unknown status code: " + statusCode);
                        break;
                }
            } else {
                Log.d("SmsBroadcastReceiver", "Status is null in onReceive");
            }
            
        } else {
            Log.d("SmsBroadcastReceiver", "Intent action does not match SMS_RETRIEVED_ACTION");
        }
    }




    /**
     * Uses the channel id that createNotificationChannel registers, so that method must run first
     * on API 26+. The fixed notification id 1 makes a newer code replace the previous notification
     * instead of stacking. A SecurityException from a missing permission is caught and only
     * logged.
     */
    public static void showVerificationNotification(Context context, String verificationCode) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SMS_RECEIVER_CHANNEL");
            builder.setSmallIcon(R.drawable.ic_notification);  // Small icon for the status bar
            builder.setContentTitle("Nový SMS kód");
            builder.setContentText("Váš ověřovací kód je: " + verificationCode);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);


            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(1, builder.build());
        } catch (SecurityException e) {
            // Handle permission issues
            Log.e("SmsBroadcastReceiver", "Notification permission denied.", e);
        }
    }

    /**
     * Only on API 26+, where channels exist; earlier versions need none. Creating a channel whose
     * id already exists adds no second channel, so calling this before every notification is
     * harmless.
     */
    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("SMS_RECEIVER_CHANNEL", "SMS kódy", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Ověřovací kódy z SMS");

            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
