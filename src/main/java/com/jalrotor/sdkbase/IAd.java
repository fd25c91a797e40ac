/*
 * Ad calls an SDK may override. By default the loads do nothing, and every show and ready check
 * returns false, so the caller sees "not ready" and "not shown".
 */
package com.jalrotor.sdkbase;

import org.json.JSONObject;

public interface IAd {
  default void addCustomProperties(JSONObject customProperties) {}

  default void addCustomSegments(JSONObject customSegments) {}

  default void loadRewardedVideo() {}

  default void loadInterstitialVideo() {}

  default boolean showRewardedVideo(String placementName) {
    return false;
  }

  default boolean isRewardedVideoReady() {
    return false;
  }

  default boolean isInterstitialVideoReady() {
    return false;
  }

  default boolean showInterstitial(String placementName) {
    return false;
  }
}
