package com.jalrotor.sdkbase;

import android.app.Activity;

import org.json.JSONObject;

// Base of an ad SDK: it keeps the activity and the listener it answers to.
public abstract class AbstractAdImpl implements ICommon, IAd {
  protected final Activity activity;
  protected final EventListener listener;

  public AbstractAdImpl(Activity activity, EventListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  // The player's data (uid and the rest) as SDKManager.updatePlayerData gets it.
  public void uploadPlayerData(JSONObject userInfo) {}
}
