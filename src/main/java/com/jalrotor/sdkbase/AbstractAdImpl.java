package com.jalrotor.sdkbase;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

// Base of an ad SDK: what a subclass does not override does nothing.
public abstract class AbstractAdImpl implements ICommon, IAd {
  protected final Activity activity;
  protected final EventListener listener;

  public AbstractAdImpl(Activity activity, EventListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  @Override
  public void initSDK() {}

  @Override
  public void onPause() {}

  @Override
  public void onResume() {}

  @Override
  public void onDestroy() {}

  @Override
  public void onNewIntent(Intent intent) {}

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {}

  @Override
  public void addCustomProperties(JSONObject customProperties) {}

  @Override
  public void addCustomSegments(JSONObject customSegments) {}

  @Override
  public void loadRewardedVideo() {}

  @Override
  public void loadInterstitialVideo() {}

  @Override
  public boolean showRewardedVideo(String placementName) {
    return false;
  }

  @Override
  public boolean isRewardedVideoReady() {
    return false;
  }

  @Override
  public boolean isInterstitialVideoReady() {
    return false;
  }

  @Override
  public boolean showInterstitial(String placementName) {
    return false;
  }

  // The player's data (uid and the rest) as SDKManager.updatePlayerData gets it.
  public void uploadPlayerData(JSONObject userInfo) {}
}
