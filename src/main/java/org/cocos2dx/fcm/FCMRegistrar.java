/*
 * Keeps the push token in memory in a lazily created singleton and mirrors it into the activity's
 * private preferences under registration_id. Saving and loading need the activity passed to init,
 * so a token set earlier stays only in memory until init writes it. When no token was set, init
 * reads the saved one instead. removeRegistrationId blanks the saved copy but leaves the in-memory
 * token, which getToken keeps returning.
 */
package org.cocos2dx.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.cocos2dx.lua.AppActivity;

public class FCMRegistrar {

    static String TAG = "FCMRegistrar";
    public static FCMRegistrar _instance ;
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private String _regid = "";
    Context context;
    Activity activity;

    public static FCMRegistrar getInstance(){
        // Created on first call; every caller then shares the same token and activity.
        if(null==_instance) {
            _instance = new FCMRegistrar();
        }

        return _instance;
    }

    /**
     * This must run before tokens can be saved, because preferences come from the activity set
     * here. A token that arrived before it is saved now; otherwise it loads the saved token, or ""
     * if there is none.
     */
    public void init(Activity act)
    {
        activity = act;
        context = activity.getApplicationContext();

        if (_regid.isEmpty())
            _regid = getRegistrationId(activity);
        else
            storeRegistrationId(_regid);
    }

    public String getToken()
    {
        return _regid;
    }

    /**
     * Before init has run no preferences are available, so the token is kept only in memory until
     * init saves it.
     */
    public void setToken(String regid)
    {
        storeRegistrationId(regid);
        _regid = regid;
    }

    /**
     * Logs and returns without saving when init has not yet supplied an activity.
     */
    private void storeRegistrationId(String str) {
        Log.d(TAG,"storeRegistrationId :" + str);
        SharedPreferences prefs = getGcmPreferences(context);
        if(prefs==null)
        {
            Log.i(TAG,"SharedPreferences is null");
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, str);
        // commit writes synchronously on the calling thread, so the value is on disk when this
        // returns.
        editor.commit();
    }

    public void removeRegistrationId() {
        // Before init the context is null and this call does nothing.
        if(context!=null) {
            SharedPreferences prefs = getGcmPreferences(context);
            if(prefs==null)
            {
                Log.i(TAG,"SharedPreferences is null");
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            // Writing the empty value rather than removing the key makes getRegistrationId report
            // that no registration was found.
            editor.putString(PROPERTY_REG_ID, "");
            editor.commit();
        }
    }

    private String getRegistrationId(Context context) {
        SharedPreferences prefs = getGcmPreferences(context);
        if(prefs==null)
        {
            Log.i(TAG,"SharedPreferences is null");
            return "";
        }
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        Log.i(TAG, "Registration " + registrationId);
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number from the manifest; a missing package
            // surfaces as an unchecked RuntimeException.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGcmPreferences(Context context) {
        // The context argument is ignored: preferences come from the activity field, are named
        // after AppActivity's simple class name, and are null before init.
        if(activity!=null) {
            return activity.getSharedPreferences(AppActivity.class.getSimpleName(),
                    Context.MODE_PRIVATE);
        }else
            Log.i(TAG,"getGcmPreferences() but  is null");

        return null;
    }

}
