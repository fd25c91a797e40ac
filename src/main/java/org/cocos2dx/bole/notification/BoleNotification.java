/*
 * Builds and posts local Android notifications in several forms: plain text, one big picture, two
 * pictures in custom RemoteViews, and a custom layout driven by manifest meta-data. It also
 * schedules and cancels notifications delivered later by alarm. The overloads that take URLs
 * download bitmaps on the caller's thread through getBitmapfromUrl, then fall back to fewer
 * pictures whenever a download yields null. The overloads that take Bitmaps post their build work
 * to the main looper. addNotification and clearNotifications share a set of alarm request codes
 * kept in SharedPreferences, so alarms set earlier can be cancelled later.
 */
package org.cocos2dx.bole.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.jalrotor.sdkbase.SDKManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.grandegames.slots.dafu.casino.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.BoleApplication;

/**
 * All members are static and the class keeps no instance state; the only state that persists
 * between calls is the request-code set in SharedPreferences.
 */
public class BoleNotification{

    /**
     * Passed to every notify() in this class, so posting again replaces the notification already
     * shown instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Same string as Context.NOTIFICATION_SERVICE, so getSystemService returns the
     * NotificationManager with either constant.
     */
    public static final String NOTIFICATION_SERVICE = "notification";
    /**
     * showNotification looks for this marker in a title, ignoring case, to force the big-picture
     * style; the title is then cut at its first '#' by getRealContent.
     */
    public static final String IMGTAG = "#IMG";
    /**
     * Preferences file and key under which addNotification stores its alarm request codes as
     * decimal strings, which clearNotifications parses back and cancels.
     */
    private static final String ALARM_PREFERENCES = "BoleNotification";
    private static final String ALARM_REQUEST_CODES = "alarmRequestCodes";
    private static final String TAG = "NotificationTest";

    static String tag = "BoleNotification";

    // 一般文字通知：顯示通知，其中有文字 (title與通知內文)。
    static public int showCustomNotificationWithOnlyText(final Context context, final String title, final String content, final Intent extraData) {
        // Building happens on the main looper, and the method returns 0 straight away, before
        // anything is posted, so the return value says nothing about success.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "UJH_ADD_LOG 1");
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(NOTIFICATION_SERVICE);
                // Request code 0 with FLAG_UPDATE_CURRENT means a later call with an equal intent
                // replaces the extras of the earlier PendingIntent; FLAG_IMMUTABLE is added only
                // from M, where it exists.
                int nFlag = 0;
                PendingIntent pendingIntent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    nFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    pendingIntent = PendingIntent.getActivity(context, 0, extraData, nFlag);
                } else {
                    nFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                    pendingIntent = PendingIntent.getActivity(context, 0, extraData, nFlag);
                }
                // Unlike the picture paths, this one does not call createNotificationChannel
                // before using the configured channel id.
                String channelId = SDKManager.getNotificationSoundConfig(context);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                Log.d(TAG, "UJH_ADD_LOG 2 title="+title+", content="+content);
                builder.setSmallIcon(R.drawable.notification_icon).setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis()).setContentTitle(title)
                        .setContentText(content).setPriority(Notification.PRIORITY_HIGH);
                notificationManager.notify(NOTIFICATION_ID, builder.build());
                Log.d(TAG, "UJH_ADD_LOG 3");
            }
        });

        return 0;
    }

    // 有一張圖片的通知：顯示通知，其中有文字 (title與通知內文)與一張圖片。
    static public int showCustomNotificationWithOnePicture(final Context context, final String title,
                                                           final String content, final String pictureUrl, Intent extraData)
    {
        // The download runs synchronously on the caller's thread; getBitmapfromUrl returns null on
        // any failure, and null selects the text-only fallback.
        Log.d(TAG, "UJH_ADD_LOG 4");
        Bitmap Pic = getBitmapfromUrl(pictureUrl);
        Log.d(TAG, "UJH_ADD_LOG 5");
        if (Pic != null) {
            Log.d(TAG, "UJH_ADD_LOG 6");
            showCustomNotificationWithOnePicture(context, title, content, Pic, extraData);
        } else {
            Log.d(TAG, "UJH_ADD_LOG 7");
            showCustomNotificationWithOnlyText(context, title, content, extraData);
        }
        return 0;
    }

    /**
     * Posts a notification that shows Pic when expanded, with the app icon as its large icon; a
     * null Pic hands off to the text-only variant from inside the posted task.
     */
    static public int showCustomNotificationWithOnePicture(final Context context, final String title,
            final String content, final Bitmap Pic, final Intent extraData)
    {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run() {
                Log.d(TAG, "UJH_ADD_LOG 8");

                // Ensures the configured channel exists on O and later before the builder below is
                // tied to it.
                createNotificationChannel(context);

                // 使用PendingIntent，当用户点击通知后启动新的Activity
                PendingIntent pendingIntent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(context, 0, extraData, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 0, extraData, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                String channelId = SDKManager.getNotificationSoundConfig(context);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                builder.setSmallIcon(R.drawable.notification_icon).setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setPriority(Notification.PRIORITY_HIGH);
                Log.d(TAG, "UJH_ADD_LOG 9");
                if (Pic != null) {
                    // bigLargeIcon(null) removes the large icon while the big picture is expanded,
                    // so the icon shows only in the collapsed view.
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.notification_icon);
                    builder.setLargeIcon(icon)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(Pic)
                                    .bigLargeIcon(null));
                }else{
                    // Reached only when Pic is null; this posts a second runnable, and the return
                    // stops this one before it calls notify.
                    showCustomNotificationWithOnlyText(context, title, content, extraData);
                    return;
                }
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(NOTIFICATION_SERVICE);

                notificationManager.notify(NOTIFICATION_ID, builder.build());

            }
         });


        return 0;
    }

    // 有兩張圖片的通知：顯示通知，其中有文字 (title與通知內文)與兩張圖片。
   static public int showCustomNotificationWithTwoPictures(final Context context, final String title,
            final String content, final String mediaUrl, final String overlayUrl, final Intent extraData) {
        Log.d(TAG, "UJH_ADD_LOG 15");
        Bitmap media = getBitmapfromUrl(mediaUrl);
        Log.d(TAG, "UJH_ADD_LOG 16");
        Bitmap overlay = getBitmapfromUrl(overlayUrl);
        Log.d(TAG, "UJH_ADD_LOG 17");
       // Each null picks a smaller layout: with both pictures, two custom views are used; with
       // only one, that one is shown as a big picture; with neither, only text. For example, if
       // the overlay download fails, the media picture goes to the one-picture path.
       if (media != null && overlay != null) {
           Log.d(TAG, "UJH_ADD_LOG 18");
           return showCustomNotificationWithTwoPictures(context, title, content, media, overlay, extraData);
       } else if (media != null && overlay == null) {
           Log.d(TAG, "UJH_ADD_LOG 19");
           return showCustomNotificationWithOnePicture(context, title, content, media, extraData);
       } else if (media == null && overlay != null) {
           Log.d(TAG, "UJH_ADD_LOG 20");
           return showCustomNotificationWithOnePicture(context, title, content, overlay, extraData);
       } else if (media == null && overlay == null) {
           Log.d(TAG, "UJH_ADD_LOG 21");
           return showCustomNotificationWithOnlyText(context, title, content, extraData);
       }
       // The four branches cover every combination of nulls, but the compiler cannot prove it, so
       // a final return is still required.
       return 0;
    }

    /**
     * Uses the same two-picture layout twice: the collapsed view shows mediaPic and the expanded
     * view shows overlayPic, each with the app icon.
     */
    static public int showCustomNotificationWithTwoPictures(final Context context, final String title,
            final String content, final Bitmap mediaPic, final Bitmap overlayPic, final Intent extraData)
    {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run() {

                Log.d(TAG, "UJH_ADD_LOG 22");
                createNotificationChannel(context);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                // 使用PendingIntent，当用户点击通知后启动新的Activity
                PendingIntent pendingIntent = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getActivity(context, 0, extraData,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, 0, extraData,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                Log.d(TAG, "UJH_ADD_LOG 23");
                String pkname = context.getPackageName();
                // Library resource ids are merged into the app's package, so the layout is
                // inflated by this app's package name.
                RemoteViews contentView = new RemoteViews(pkname, com.jalrotor.twittersdk.R.layout.two_pics_notification);
                contentView.setImageViewBitmap(com.jalrotor.twittersdk.R.id.preview, mediaPic);
                contentView.setImageViewResource(com.jalrotor.twittersdk.R.id.notification_icon, R.drawable.notification_icon);

                Log.d(TAG, "UJH_ADD_LOG 24");
                // A separate RemoteViews is needed because the collapsed and expanded views are
                // set as distinct objects; only the bitmap differs between them.
                String pkname2 = context.getPackageName();
                RemoteViews contentView2 = new RemoteViews(pkname2, com.jalrotor.twittersdk.R.layout.two_pics_notification);
                contentView2.setImageViewBitmap(com.jalrotor.twittersdk.R.id.preview, overlayPic);
                contentView2.setImageViewResource(com.jalrotor.twittersdk.R.id.notification_icon, R.drawable.notification_icon);

                Log.d(TAG, "UJH_ADD_LOG 25");
                String channelId = SDKManager.getNotificationSoundConfig(context);
                NotificationCompat.Builder b = new NotificationCompat.Builder(context, channelId);
                // The sound is this app's raw resource n2, addressed through an android.resource
                // URI built from the package name.
                b.setSmallIcon(R.drawable.notification_icon)
                        .setAutoCancel(true).setContentIntent(pendingIntent)
                        .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/n2"))
                        .setCustomContentView(contentView).setCustomBigContentView(contentView2)
                        .setContentIntent(pendingIntent).setContentTitle(title).setContentText(content)
                        .setPriority(Notification.PRIORITY_HIGH);

                Log.d(TAG, "UJH_ADD_LOG 26");
                notificationManager.notify(NOTIFICATION_ID, b.build());
                Log.d(TAG, "UJH_ADD_LOG 27");
            }
        });

        return 0;
    }

    /**
     * Shows a push notification. It returns "failed" without posting while the app's activity is
     * visible, and "success" otherwise, even when building threw, since that exception is only
     * printed. Null strings become "", so the later equals and toUpperCase calls cannot throw.
     */
    public static String showNotification(final Context context, String title,
        String message, String picture, Bundle extraData) {

        if (title == null) {
            title = "";
        }
        Log.i(tag, title);
        if (message == null) {
            message = "";
        }
        Log.i(tag, message);
        if (picture == null) {
            picture = "";
        }
        Log.i(tag, picture);

        if (BoleApplication.isActivityVisible()) {
            Log.i(tag, "front ignore notification");
            return "failed";
        }

        // Tapping opens AppActivity with the push bundle under the "push" extra; request code 0
        // and FLAG_UPDATE_CURRENT make the newest bundle replace the one in any earlier
        // PendingIntent for this intent.
        Intent e = new Intent(context, AppActivity.class).setAction(Intent.ACTION_VIEW)
                .putExtra("push", extraData);
        PendingIntent contentIntent = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(context, 0, e,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else
            contentIntent = PendingIntent.getActivity(context, 0, e, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            // The icon, color and fallback picture ids are read from manifest meta-data;
            // Bundle.getInt gives 0 for a missing key, and any exception here lands in the catch
            // below.
            ApplicationInfo ai = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            String defaultChannelId = ai.metaData
                    .getString("com.google.firebase.messaging.default_notification_channel_id");
            int defaultSmallIconid = ai.metaData
                    .getInt("com.google.firebase.messaging.default_notification_icon");
            int defaultColorId = ai.metaData
                    .getInt("com.google.firebase.messaging.default_notification_color");

            NotificationCompat.Builder notificationBuilder;
            // On O and later the builder uses a channel with the fixed id "channelId", which is
            // registered on every call; earlier versions use the builder without a channel.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "channelId";
                NotificationChannel channel = new NotificationChannel(channelId, "NOTIFICATION",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                channel.setDescription("NOTIFICATION");
                // Values alternate off and on durations in milliseconds, starting with a 100 ms
                // wait before the first 200 ms vibration.
                channel.setVibrationPattern(new long[] { 100, 200, 300, 100, 200, 300 });
                channel.setBypassDnd(true);
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.createNotificationChannel(channel);
                notificationBuilder = new NotificationCompat.Builder(context, channelId);
            } else {
                notificationBuilder = new NotificationCompat.Builder(context);
            }

            notificationBuilder.setContentTitle(title).setContentText(message).setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/n2"))
                    .setColor(defaultColorId).setContentIntent(contentIntent)
                    .setSmallIcon(defaultSmallIconid);

            // The picture style is chosen when the title contains #IMG in any case or a picture
            // URL is given. For example, title "Bonus#IMG" with no URL skips the download, uses
            // the meta-data default picture, and displays the title "Bonus".
            if (title.toUpperCase().contains(IMGTAG.toUpperCase()) || !picture.equals("")) {
                Bitmap img = null;
                if (!picture.equals(""))
                    img = getBitmapfromUrl(picture);
                if (img == null)
                {
                    int defaultBigPicId = ai.metaData.getInt("com.google.firebase.messaging.defaultbigpicureid");
                    img = BitmapFactory.decodeResource(context.getResources(), defaultBigPicId);
                }

                if (img == null)
                    Log.i(tag, "bitmap is null");
                else
                    Log.i(tag, "bitmap is OK");
                notificationBuilder.setContentTitle(getRealContent(title, true));
                notificationBuilder.setContentText(message);
                notificationBuilder.setLargeIcon(img)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(img));

            } else {
                // Without a picture, BigTextStyle lets a long message expand past one line.
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                        .bigText(message);
                notificationBuilder.setStyle(bigTextStyle);
            }
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return "success";
    }

    /**
     * Has the same visibility check, return values and tap intent as showNotification, but fills a
     * custom layout whose layout, view and drawable ids all come from manifest meta-data.
     */
    public static String showNotificationCustom(final Context context, String title,
            String message, String picture, Bundle extraData) {

        if (title == null) {
            title = "";
        }
        Log.i(tag, title);
        if (message == null) {
            message = "";
        }
        Log.i(tag, message);
        if (picture == null) {
            picture = "";
        }
        Log.i(tag, picture);

        if (BoleApplication.isActivityVisible()){
            Log.i(tag, "front ignore notification");
            return "failed";
        }

        Intent e = new Intent(context, AppActivity.class).setAction(Intent.ACTION_VIEW)
                .putExtra("push", extraData);
        PendingIntent contentIntent = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(context, 0, e,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else
            contentIntent = PendingIntent.getActivity(context, 0, e, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            ApplicationInfo ai = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            String defaultChannelId = ai.metaData
                    .getString("com.google.firebase.messaging.default_notification_channel_id");
            int defaultSmallIconid = ai.metaData
                    .getInt("com.google.firebase.messaging.notification_icon");
            int defaultColorId = ai.metaData
                    .getInt("com.google.firebase.messaging.default_notification_color");
            int defaultImgId = ai.metaData
                    .getInt("com.google.firebase.messaging.notification_background");

            // The builder is tied to the configured channel, which is created here first if it is
            // absent.
            createNotificationChannel(context);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                    SDKManager.getNotificationSoundConfig(context))
                    .setSmallIcon(defaultSmallIconid).setAutoCancel(true)
                    .setContentIntent(contentIntent);
            notificationBuilder.setWhen(System.currentTimeMillis());

            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/n2");
            notificationBuilder.setSound(soundUri);
            // From Jelly Bean on, the custom RemoteViews layout is used; below that, the standard
            // title and text template is used.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                Log.i(tag, "Show custom notification");

                int customNotificationId = ai.metaData
                        .getInt("com.google.firebase.messaging.custom_notification");

                int imageViewid = ai.metaData
                        .getInt("com.google.firebase.messaging.backgroundBg");
                int iconViewid = ai.metaData
                        .getInt("com.google.firebase.messaging.notificaionicon");
                int textView1id = ai.metaData.getInt("com.google.firebase.messaging.text1");
                int textView2id = ai.metaData.getInt("com.google.firebase.messaging.text2");
                int notificationIcon = ai.metaData
                        .getInt("com.google.firebase.messaging.notification_icon");

                RemoteViews contentView = new RemoteViews(context.getPackageName(),
                        customNotificationId);
                Log.i(tag, "defaultImgId is " + String.valueOf(defaultImgId));
                Log.i(tag, "imageViewid is " + String.valueOf(imageViewid));
                Log.i(tag, "iconViewid is " + String.valueOf(iconViewid));
                Log.i(tag, "ic_stat_ic_notification is " + String.valueOf(defaultSmallIconid));
                // The title and message go into the layout unchanged, so unlike showNotification,
                // a '#' marker in the title is not stripped here.
                contentView.setImageViewResource(imageViewid, defaultImgId);
                contentView.setImageViewResource(iconViewid, notificationIcon);
                contentView.setTextViewText(textView1id, title);
                contentView.setTextViewText(textView2id, message);
                boolean isDarkTheme = BoleNotification.isDarkNotificationTheme(context);
                Log.i(tag, "theme color is " + String.valueOf(isDarkTheme));
                // setContent sets only the collapsed view; no expanded view is given.
                notificationBuilder.setContent(contentView);
            } else {
                notificationBuilder.setContentTitle(title).setContentText(message).setSmallIcon(
                        defaultSmallIconid);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
            }
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return "success";
    }

    /**
     * Cancels every alarm that addNotification set, by the request codes it kept. Extras are
     * ignored when matching. Failures are logged and swallowed.
     */
    public static void clearNotifications() {
        Log.i("clearNotifications", "1");
        try {
            Activity activity = Cocos2dxHelper.getActivity();
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

            Intent notificationIntent = new Intent(activity, AlarmReceiver.class);

            SharedPreferences prefs = activity.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
            // Each stored string is parsed back into the int that addNotification used as a
            // request code. A non-numeric entry throws NumberFormatException, a RuntimeException,
            // which ends the loop before the set is removed.
            for (String code : prefs.getStringSet(ALARM_REQUEST_CODES, new HashSet<String>())) {
                PendingIntent broadcast = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    broadcast = PendingIntent.getBroadcast(activity, Integer.parseInt(code), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {

                    broadcast = PendingIntent.getBroadcast(activity, Integer.parseInt(code), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                alarmManager.cancel(broadcast);
            }
            // The set is removed only after every cancel has run, so a failure part way leaves the
            // codes in place for a later call.
            prefs.edit().remove(ALARM_REQUEST_CODES).commit();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking download and decode of imageUrl. A bad URL, a network error, or data BitmapFactory
     * cannot decode all yield null, and on the main thread the network call throws
     * NetworkOnMainThreadException, which also becomes null. The connection is wrapped for
     * Firebase Performance monitoring.
     */
    public static Bitmap getBitmapfromUrl(String imageUrl) {

        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream before the finally block disconnects the
            // connection.
            try (InputStream input = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                return bitmap;
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Splits at the first '#': bLeft true returns the text before it and false returns the text
     * after it. For example, "Win#IMG" gives "Win" or "IMG", and "a#b#c" gives "a" or "b#c". A
     * string without '#' comes back whole, and null or "" gives "".
     */
    public static String getRealContent(final String content, Boolean bLeft) {

        if (content == null || content.equals(""))
            return "";

        // #號不存在,表示沒有需要截斷
        if (content.indexOf("#") < 0)
            return content;

        int pos = content.indexOf("#");

        String realstr = "";
        if (bLeft) // 在#左邊的string
            realstr = content.substring(0, pos);
        else
            realstr = content.substring(pos + 1, content.length());

        return realstr;
    }

    /**
     * Schedules AlarmReceiver to fire after time seconds, with title and message as extras.
     * Returns "error" on any failure; otherwise it returns "success  " followed by the title,
     * message and time run together, for example "success  HiBye60".
     */
    public static String addNotification(final String title, final String message, int time) {
        Log.i("addNotification title", title);
        Log.i("addNotification content", message);
        Log.i("addNotification time", String.valueOf(time));
        try {
            Context mcontext = Cocos2dxHelper.getActivity().getApplicationContext();
            AlarmManager alarmManager = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);

            Intent notificationIntent = new Intent(mcontext, AlarmReceiver.class);
            notificationIntent.putExtra("message", message);
            notificationIntent.putExtra("title", title);
            // A random request code gives each alarm its own PendingIntent. With a fixed code,
            // FLAG_UPDATE_CURRENT would make a later call overwrite the title and message of an
            // earlier pending alarm. The codes are kept for clearNotifications.
            Random generator = new Random();
            // A random request code gives each alarm its own PendingIntent. With a fixed code,
            // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier pending alarm.
            int i = Math.abs(generator.nextInt());
            SharedPreferences prefs = mcontext.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
            // The stored set is copied before adding, because a set returned by getStringSet must
            // not be modified in place; commit writes it synchronously.
            Set<String> codes = new HashSet<>(prefs.getStringSet(ALARM_REQUEST_CODES, new HashSet<String>()));
            codes.add(String.valueOf(i));
            prefs.edit().putStringSet(ALARM_REQUEST_CODES, codes).commit();
            PendingIntent broadcast = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                broadcast = PendingIntent.getBroadcast(mcontext, i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                broadcast = PendingIntent.getBroadcast(mcontext, i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The 1000L makes this long arithmetic, so large delays do not overflow int: 3,000,000
            // s becomes 3,000,000,000 ms. ELAPSED_REALTIME counts from boot and does not wake the
            // device, and alarms do not survive a reboot.
            long laterTime = SystemClock.elapsedRealtime() + time * 1000L;
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, laterTime, broadcast);

        } catch (Exception e) {
            return "error";
        }
        return "success  " + title + message + String.valueOf(time);
    }

    /**
     * Returns true when the template's text color is far from black, meaning light text on a dark
     * background. For example, white text is sqrt(3·255²) ≈ 441.7 from black, which is at least
     * 180, so the method returns true.
     */
    public static boolean isDarkNotificationTheme(Context context) {
        return !isSimilarColor(Color.BLACK, getNotificationColor(context));
    }


    /**
     * Inflates the platform's standard layout for an empty notification and reads the text color
     * of its android.R.id.title view; without that view, it falls back to scanning every TextView.
     */
    public static int getNotificationColor(Context context) {
        Notification notification = new NotificationCompat.Builder(context).build();
        // From Android N the builder leaves contentView null; the platform template is made on demand.
        RemoteViews contentView = notification.contentView != null ? notification.contentView
                : Notification.Builder.recoverBuilder(context, notification).createContentView();
        int layoutId = contentView.getLayoutId();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);

        if (viewGroup.findViewById(android.R.id.title) != null) {
            TextView view = viewGroup.findViewById(android.R.id.title);
            int color = view.getCurrentTextColor();
            return color;
        }

        return findColor(viewGroup);
    }

    /**
     * Alpha is forced to 0xff so only RGB counts; the colors are similar when their Euclidean
     * distance is below 180. For example, black against gray (128,128,128) gives ≈221.7, not
     * similar, while black against (100,100,100) gives ≈173.2, similar.
     */
    private static boolean isSimilarColor(int color, int baseColor) {

        int simpleColor = color | 0xff000000;

        int baseColor2 = baseColor | 0xff000000;

        int diffRed = Color.red(simpleColor) - Color.red(baseColor2);
        int diffGreen = Color.green(simpleColor) - Color.green(baseColor2);
        int diffBlue = Color.blue(simpleColor) - Color.blue(baseColor2);
        double distance = Math.sqrt(
                diffRed * diffRed +
                        diffGreen * diffGreen +
                        diffBlue * diffBlue
        );


        return distance < 180;
    }

    /**
     * Breadth-first walk over nested ViewGroups. Every TextView whose color is not exactly
     * Color.WHITE overwrites the result, so the last one visited wins; with none, TRANSPARENT is
     * returned.
     */
    private static int findColor(ViewGroup viewGroupSource) {
        int color = Color.TRANSPARENT;
        LinkedList<ViewGroup> viewGroups = new LinkedList<ViewGroup>();
        viewGroups.add(viewGroupSource);
        while (viewGroups.size() > 0) {
            ViewGroup viewGroup1 = viewGroups.getFirst();
            for (int i = 0; i < viewGroup1.getChildCount(); i++) {

                if (viewGroup1.getChildAt(i) instanceof ViewGroup)
                    viewGroups.add((ViewGroup) viewGroup1.getChildAt(i));

                else if (viewGroup1.getChildAt(i) instanceof TextView) {
                    if (((TextView) viewGroup1.getChildAt(i)).getCurrentTextColor() != Color.WHITE) {
                        color = ((TextView) viewGroup1.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }

            // Removing the head after its children have been queued keeps the walk in first-in,
            // first-out order.
            viewGroups.remove(viewGroup1);
        }
        return color;
    }

    /**
     * On O and later, creates a high-importance channel whose id and name are both the configured
     * id, only when none exists yet, so an existing channel and its user settings stay untouched.
     * Earlier versions have no channels, and nothing happens.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = SDKManager.getNotificationSoundConfig(context);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                        NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }

}
