package com.jalrotor.sdkbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The launcher's answer once the shortcut asked by SDKManager.createShotCut is pinned.
public class shortcutReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    SDKManager.onSendShutCutCallback(true);
  }
}
