package com.jalrotor.sdkbase;

import android.app.Activity;

// Base of an SDK doing account and pay at once. It is an AbstractAccountImpl, as
// SDKManager.initSDK casts whatever findAccountSDK returns to that class.
public abstract class AbstractAccountPayImpl extends AbstractAccountImpl implements IPay {

  public AbstractAccountPayImpl(Activity activity, EventListener listener) {
    super(activity, listener);
  }
}
