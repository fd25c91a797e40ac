/*
 * Pay calls an SDK may override. Each default does nothing, so it sends no answer either.
 */
package com.jalrotor.sdkbase;

import org.json.JSONObject;

public interface IPay {
  default void purchase(String itemId, String developerPayload, JSONObject data) {}

  default void querySkuDetails(String skuList) {}

  default void consumePurchase(String orderId) {}

  default void checkUnDeliveredOrders() {}
}
