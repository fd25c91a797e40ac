package com.jalrotor.sdkbase;

import android.content.Intent;

// What SDKManager calls on every SDK it builds.
public interface ICommon {
  void initSDK();

  boolean isSupportSDKType(int sdkType);

  int sdkType();

  void onPause();

  void onResume();

  void onDestroy();

  void onNewIntent(Intent intent);

  void onActivityResult(int requestCode, int resultCode, Intent data);
}
