// Stand-in for ironSource LevelPlay's NetworkInitializationListener: hears how a custom network's init ended.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
    void onInitSuccess();

    void onInitFailed(int errorCode, String errorMessage);
}
