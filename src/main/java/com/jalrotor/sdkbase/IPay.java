package com.jalrotor.sdkbase;

import org.json.JSONObject;

public interface IPay {
  void purchase(String itemId, String developerPayload, JSONObject data);

  void querySkuDetails(String skuList);

  void consumePurchase(String orderId);

  void checkUnDeliveredOrders();
}
