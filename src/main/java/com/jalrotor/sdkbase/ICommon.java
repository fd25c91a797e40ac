package com.jalrotor.sdkbase;

import android.content.Intent;

// What SDKManager calls on every SDK it builds; what an SDK does not override does nothing.
public interface ICommon {
  default void initSDK() {}

  boolean isSupportSDKType(int sdkType);

  int sdkType();

  default void onPause() {}

  default void onResume() {}

  default void onDestroy() {}

  default void onNewIntent(Intent intent) {}

  default void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
