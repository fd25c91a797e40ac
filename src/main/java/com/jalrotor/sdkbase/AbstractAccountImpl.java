package com.jalrotor.sdkbase;

import android.app.Activity;

// Base of an account SDK: it keeps the activity and the listener it answers to.
public abstract class AbstractAccountImpl implements ICommon, IAccount {
  protected final Activity activity;
  protected final EventListener listener;

  public AbstractAccountImpl(Activity activity, EventListener listener) {
    this.activity = activity;
    this.listener = listener;
  }
}
