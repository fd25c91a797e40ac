// Stand-in for cocos2d-x plugin-x's InterfaceAds: the ads plugin interface the project's plugins implement.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAds {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void showAds(Hashtable<String, String> info, int pos);

    void hideAds(Hashtable<String, String> info);

    void queryPoints();

    void spendPoints(int points);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
