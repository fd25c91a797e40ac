/*
 * Turns Firebase data messages into local notifications, unless BoleApplication reports a visible
 * activity, and passes refreshed push tokens to the app's other services. onMessageReceived first
 * reports delivery to a server on a thread of its own. It then builds an AppActivity launch intent
 * from the payload and picks a BoleNotification layout from which image URLs are present.
 * onNewToken hands the token to the FCMRegistrar singleton, which keeps it and saves it once that
 * registrar has been initialised. It also subscribes to a topic and forwards the token to the
 * Facebook and Adjust SDKs.
 */
package org.cocos2dx.fcm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.cocos2dx.bole.notification.BoleNotification;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.BoleApplication;

public class BoleFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Base of the delivery report URL; notifyReceivedToServer appends the message id, the platform
     * and the pay type as path segments.
     */
    private static final String serverNotifyUrl = "http://notify.example:8081/notification/v1.0/delivery";
    public static final String TAG = "FCMService";
    Bitmap bitmap;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG,"onMessageReceived log 1");
        // When BoleApplication reports a visible activity the message is dropped entirely: no
        // delivery report is sent and no notification is shown.
        if (BoleApplication.isActivityVisible()) {
            Log.d(TAG,"onMessageReceived log 3");
            return;
        }

        Log.d(TAG,"onMessageReceived log 4");
        Map<String, String> payloadMap = remoteMessage.getData();
        for (Map.Entry<String, String> entry : payloadMap.entrySet()) {
            Log.d(TAG,"data key = " + entry.getKey() + ", value = " + entry.getValue());
        }
        String id = payloadMap.get("id");
        String payType = payloadMap.get("pay_type");

        // The report thread starts before any notification work, so it still goes out if building
        // or showing the notification fails.
        notifyReceivedToServer(id, payType);

        String title = payloadMap.get("title");
        String text = payloadMap.get("body");
        String imageURL1 = payloadMap.get("img1");
        String imageURL2 = payloadMap.get("img2");


        String coins = payloadMap.get("coins");
        String dollar = payloadMap.get("dollar");

        Intent intent = new Intent(this, AppActivity.class);
        // Each extra is added only when its value is non-empty and, for coins and dollar, a number,
        // so the activity must treat a missing id, coins or dollar as absent.
        intent.putExtra("jwLaunch", 4);
        if (!TextUtils.isEmpty(id))
            intent.putExtra("id", id);
        try {
            if (!TextUtils.isEmpty(coins))
                intent.putExtra("coins", Integer.valueOf(coins));
        } catch (NumberFormatException e) {
            Log.w(TAG, "coins is not an int: " + coins);
        }
        try {
            if (!TextUtils.isEmpty(dollar))
                intent.putExtra("dollar", Double.valueOf(dollar));
        } catch (NumberFormatException e) {
            Log.w(TAG, "dollar is not a number: " + dollar);
        }
        // NEW_TASK is needed because the activity is started from a service context; SINGLE_TOP
        // makes a running AppActivity at the top of its task receive the intent instead of being
        // created again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Empty or missing image URLs count as absent, so the layout follows from which of img1
        // and img2 are set; for example, only img2 set gives the one-picture layout showing img2.
        if (TextUtils.isEmpty(imageURL1) && TextUtils.isEmpty(imageURL2)) {
            BoleNotification.showCustomNotificationWithOnlyText(this, title, text, intent);
        } else if (!TextUtils.isEmpty(imageURL1) && TextUtils.isEmpty(imageURL2)) {
            BoleNotification.showCustomNotificationWithOnePicture(this, title, text, imageURL1, intent);
        } else if (TextUtils.isEmpty(imageURL1) && !TextUtils.isEmpty(imageURL2)) {
            BoleNotification.showCustomNotificationWithOnePicture(this, title, text, imageURL2, intent);
        } else {
            BoleNotification.showCustomNotificationWithTwoPictures(this, title, text, imageURL1, imageURL2, intent);
        }
    }


    @Override
    public void onNewToken(String token) {
        // Any exception aborts the remaining steps, so a failure while storing the token also
        // skips the topic subscription and both SDK registrations.
        try {
            String refreshedToken = token;
            Log.i(TAG, "Refreshed token: " + refreshedToken);

            // Before FCMRegistrar.init has run this only keeps the token in memory, and init saves
            // it later.
            FCMRegistrar.getInstance().setToken(refreshedToken);

            FirebaseMessaging.getInstance().subscribeToTopic("bole");
            AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);
            Adjust.setPushToken(refreshedToken, this);
        } catch (Exception ex) {
            Log.e("test", "Failed to complete token refresh", ex);
        }
    }



    // Reports the delivery of a push message to the server on a background thread.
    private void notifyReceivedToServer(final String id, final String payType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    // With id 42 and pay type 1 this gives the base URL followed by /42/android/1.
                    String urlStr = String.format("%s/%s/%s/%s", serverNotifyUrl, id, "android", payType);
                    URL url = new URL(urlStr);
                    // Wrapping the connection with Firebase Performance lets that SDK record the
                    // request's timing and result.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    int responseCode = urlConnection.getResponseCode();
                    // Only a 200 response is read, and only its first byte; other codes and any
                    // caught failure are just printed, with no retry.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = urlConnection.getInputStream();
                        in.read();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnecting in finally releases the connection both on success and after
                    // each caught error.
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }
        }).start();
    }
}
