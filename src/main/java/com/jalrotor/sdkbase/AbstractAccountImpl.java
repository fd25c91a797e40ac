package com.jalrotor.sdkbase;

import android.app.Activity;
import android.content.Intent;

// Base of an account SDK: what a subclass does not override does nothing.
public abstract class AbstractAccountImpl implements ICommon, IAccount {
  protected final Activity activity;
  protected final EventListener listener;

  public AbstractAccountImpl(Activity activity, EventListener listener) {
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
  public void login(int sdkType) {}

  @Override
  public void logout(int sdkType) {}

  @Override
  public boolean isLogin() {
    return false;
  }

  @Override
  public String getToken() {
    return "";
  }

  @Override
  public String getID() {
    return "";
  }

  @Override
  public String getName() {
    return "";
  }
}
