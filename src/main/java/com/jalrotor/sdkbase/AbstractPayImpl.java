package com.jalrotor.sdkbase;

import android.app.Activity;

// Base of a pay SDK: it keeps the activity and the listener it answers to.
public abstract class AbstractPayImpl implements ICommon, IPay {
  protected final Activity activity;
  protected final EventListener listener;

  public AbstractPayImpl(Activity activity, EventListener listener) {
    this.activity = activity;
    this.listener = listener;
  }
}
