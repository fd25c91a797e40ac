/*
 * Reads the notification from the alarm's extras and chooses how to show it by which image URLs
 * are non-empty. None gives a text-only notification, one gives a single-image notification and
 * both give a two-image one. A missing id extra becomes 0.
 */
package com.jalrotor.sdkbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.cocos2dx.lua.AppActivity;

// The alarm SDKManager.notify / notifyWithImage schedule: shows the local notification it carries.
public class NotificationAlarmReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    int id = intent.getIntExtra("id", 0);
    String title = intent.getStringExtra("title");
    String content = intent.getStringExtra("content");
    String previewImageUrl = intent.getStringExtra("preview_image_url");
    String imageUrl = intent.getStringExtra("image_url");
    // The text-only and two-image calls open AppActivity through this intent.
    Intent notifyIntent = new Intent(context, AppActivity.class);

    // For example, an empty preview_image_url with image_url "x" skips this branch, fails
    // neither-empty in the next test, and passes "x" as the one image.
    if (TextUtils.isEmpty(previewImageUrl) && TextUtils.isEmpty(imageUrl)) {
      SDKManager.showCustomNotificationWithOnlyText(id, context, title, content, notifyIntent);
    } else if (TextUtils.isEmpty(previewImageUrl) || TextUtils.isEmpty(imageUrl)) {
      // this overload makes its own AppActivity intent
      SDKManager.showCustomNotificationWithOneImage(id, context, title, content,
          TextUtils.isEmpty(imageUrl) ? previewImageUrl : imageUrl);
    } else {
      SDKManager.showCustomNotificationWithTwoImages(id, context, title, content,
          previewImageUrl, imageUrl, notifyIntent);
    }
  }
}
