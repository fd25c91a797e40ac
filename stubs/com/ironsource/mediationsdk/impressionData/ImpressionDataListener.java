// Stand-in for ironSource LevelPlay's ImpressionDataListener: hears each shown ad's impression.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
