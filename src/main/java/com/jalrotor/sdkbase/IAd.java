package com.jalrotor.sdkbase;

import org.json.JSONObject;

public interface IAd {
  void addCustomProperties(JSONObject customProperties);

  void addCustomSegments(JSONObject customSegments);

  void loadRewardedVideo();

  void loadInterstitialVideo();

  boolean showRewardedVideo(String placementName);

  boolean isRewardedVideoReady();

  boolean isInterstitialVideoReady();

  boolean showInterstitial(String placementName);
}
