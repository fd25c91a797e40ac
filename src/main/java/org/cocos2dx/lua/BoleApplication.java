/*
 * Registers itself for every activity's lifecycle events. It then reads the config through
 * BoleJavaUtil.getConfig to start Bugly crash reporting with a CustomCrashHandler, and to start
 * Helpshift. Activity starts and stops are passed to SDKManager, while resumes and pauses set a
 * static visibility flag.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalrotor.sdkbase.SDKManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.cocos2dx.bole.BoleJavaUtil;
import org.cocos2dx.plugin.PluginHelpshift;

/**
 * The manifest's application: installs crash reporting and Helpshift with the keys of
 * assets/src/config.plist, and follows the activities for visibility and the pending icon change.
 */
public class BoleApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * This flag is static and is written on each resume and pause of any activity, so it reflects
     * the last of those events.
     */
    private static boolean activityVisible = false;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);

        HashMap<String, Object> config = BoleJavaUtil.getConfig(this);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setCrashHandleCallback(new CustomCrashHandler());
        // Debug mode is on only when bugly_debug is the Integer 1. A missing key, the string "1"
        // or a Long 1 all give false. A missing bugly_appid is passed as null.
        CrashReport.initCrashReport(this, (String) config.get("bugly_appid"),
                Integer.valueOf(1).equals(config.get("bugly_debug")), strategy);

        // Missing Helpshift keys are passed as null.
        PluginHelpshift.initHelpshift(this, (String) config.get("helpshift_apikey"),
                (String) config.get("helpshift_domain"), (String) config.get("helpshift_appid"));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SDKManager.lifeCycleOnStarted();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityVisible = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityVisible = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SDKManager.lifeCycleOnStopped();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
