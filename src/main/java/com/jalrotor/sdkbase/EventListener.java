/*
 * Declares the callbacks through which the SDKs report back. Every callback except
 * onGameLaunchStatus carries an int, named param or luaCallback, which AppActivity's
 * implementation uses as the Lua function that receives the answer. The result callbacks also
 * carry the sdkType that answered and an errCode.
 */
package com.jalrotor.sdkbase;

import org.json.JSONArray;
import org.json.JSONObject;

// What the SDKs report back to SDKManager, and SDKManager to the game.
public interface EventListener {
  void onLogin(
      int sdkType, int errCode, String id, String name, String token,
      String icon, String email, JSONObject data, int param
  );

  void onLogout(int sdkType, int errCode, JSONObject data, int param);

  void onPurchase(
      int sdkType, int errCode, String productId, String orderId, String payload,
      String token, JSONObject data, int param
  );

  /**
   * This callback can fire several times for one param. PurchaseTest sees one call per held
   * PURCHASED order, then a final call with errCode 7.
   */
  void onUndeliveredOrder(
      int sdkType, int errCode, String productId, String orderId, String payload,
      String token, JSONObject data, int param
  );

  void onQuerySkuDetails(int sdkType, int errCode, JSONArray data, int param);

  void onGetNotificationSound(String path, int luaCallback);

  void onGameLaunchStatus(boolean launchFromBackground);

  void onGetStorageStats(long cacheBytes, long dataBytes, long appBytes, int param);

  void onCheckNotificationPermission(boolean isEnabled, int param);

  void onRequestNotificationPermission(boolean isEnabled, int param);

  void onAdEvent(int sdkType, int eventCode, JSONObject data, int param);

  void onCreateShortCut(boolean isSuccessfull, int param);
}
