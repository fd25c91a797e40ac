// Stand-in for ironSource LevelPlay's InitializationListener: hears that init completed.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
