// Stand-in for androidx.core's NotificationCompat (an AAR, on no Maven class path): the builder and styles the
// project uses, building a real android.app.Notification through Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;

    public static class Builder {
        private static final String TAG = "NotificationCompat";

        private final Notification.Builder mBuilder;

        public Builder(Context context, String channelId) {
            // Needs Android 8.0 or later here, since it calls the framework constructor that takes
            // a channel id; androidx's builder also runs on older levels.
            mBuilder = new Notification.Builder(context, channelId);
        }

        public Builder(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setWhen(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setPriority(int priority) {
            mBuilder.setPriority(priority);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setSound(Uri sound) {
            mBuilder.setSound(sound);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        /**
         * A null style throws NullPointerException in this stub, unlike androidx, where setStyle
         * accepts null and clears the style.
         */
        public Builder setStyle(Style style) {
            mBuilder.setStyle(style.mFrameworkStyle);
            return this;
        }

        public Builder setColor(int argb) {
            mBuilder.setColor(argb);
            return this;
        }

        public Builder setContent(RemoteViews views) {
            mBuilder.setContent(views);
            return this;
        }

        public Builder setCustomContentView(RemoteViews views) {
            mBuilder.setCustomContentView(views);
            return this;
        }

        public Builder setCustomBigContentView(RemoteViews views) {
            mBuilder.setCustomBigContentView(views);
            return this;
        }

        /**
         * Logs each notification it builds, which androidx does not.
         */
        public Notification build() {
            Notification notification = mBuilder.build();
            Log.i(TAG, "build " + notification);
            return notification;
        }
    }

    public abstract static class Style {
        final Notification.Style mFrameworkStyle;

        Style(Notification.Style frameworkStyle) {
            mFrameworkStyle = frameworkStyle;
        }
    }

    public static class BigPictureStyle extends Style {
        public BigPictureStyle() {
            super(new Notification.BigPictureStyle());
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            ((Notification.BigPictureStyle) mFrameworkStyle).bigPicture(picture);
            return this;
        }

        public BigPictureStyle bigLargeIcon(Bitmap icon) {
            ((Notification.BigPictureStyle) mFrameworkStyle).bigLargeIcon(icon);
            return this;
        }
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() {
            super(new Notification.BigTextStyle());
        }

        public BigTextStyle bigText(CharSequence text) {
            ((Notification.BigTextStyle) mFrameworkStyle).bigText(text);
            return this;
        }
    }
}
