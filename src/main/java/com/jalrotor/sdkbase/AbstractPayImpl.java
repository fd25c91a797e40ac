package com.jalrotor.sdkbase;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

// Base of a pay SDK: what a subclass does not override does nothing.
public abstract class AbstractPayImpl implements ICommon, IPay {
  protected final Activity activity;
  protected final EventListener listener;

  public AbstractPayImpl(Activity activity, EventListener listener) {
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
  public void purchase(String itemId, String developerPayload, JSONObject data) {}

  @Override
  public void querySkuDetails(String skuList) {}

  @Override
  public void consumePurchase(String orderId) {}

  @Override
  public void checkUnDeliveredOrders() {}
}
