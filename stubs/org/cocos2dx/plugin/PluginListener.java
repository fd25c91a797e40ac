// Stand-in for cocos2d-x plugin-x's PluginListener: activity events PluginWrapper hands to the plugins.
package org.cocos2dx.plugin;

import android.content.Intent;

public interface PluginListener {
    void onResume();

    void onPause();

    void onDestroy();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
