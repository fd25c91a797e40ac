/*
 * Lua-facing wrapper around the consentmanager SDK. initCMPManager reads a JSON config, fills the
 * shared CmpConfig, creates the CmpManager kept in mCMPManager and opens the consent layer. When
 * the layer closes, it reports per-purpose consent to a Lua callback. getPurpose answers the same
 * question on demand, so it relies on initCMPManager having created the manager first. Results are
 * sent back as a JSON object mapping each purpose to true or false. They are delivered on the GL
 * thread only when the renderer's native side is ready, and the callback handle is released after
 * that one call.
 */
package org.cocos2dx.lua;

import android.util.Log;

import java.util.ArrayList;

import net.consentmanager.sdk.CmpManager;
import net.consentmanager.sdk.common.callbacks.OnCloseCallback;
import net.consentmanager.sdk.common.callbacks.OnOpenCallback;
import net.consentmanager.sdk.consentlayer.model.CmpConfig;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPHelper {
    static String tag = "CMPHelper";
    /**
     * Set only by initCMPManager; getPurpose and the close callback both read it.
     */
    private static CmpManager mCMPManager;

    /**
     * paramString must contain id, domain, appName, lang, timeout and a purposeList array. A
     * missing or wrongly typed key throws JSONException, which is printed, and then no manager is
     * created and no callback runs.
     */
    public static void initCMPManager(final String paramString, final int luaCallback) {
        try {
            JSONObject paramJSON = new JSONObject(paramString);

            String id = paramJSON.getString("id");
            String domain = paramJSON.getString("domain");
            String appName = paramJSON.getString("appName");
            String lang = paramJSON.getString("lang");
            Integer timeout = paramJSON.getInt("timeout");
            // The purpose names are kept so that the close callback below can ask about exactly
            // these purposes later.
            JSONArray purposeArr = paramJSON.getJSONArray("purposeList");
            ArrayList<String> purposeList = new ArrayList<>();
            for (int i = 0; i < purposeArr.length(); i++) {
                purposeList.add(purposeArr.getString(i));
            }
            Log.d(tag, "initCMPManager");
            // CmpConfig is a single shared instance, so each call overwrites the settings of any
            // earlier one.
            CmpConfig cmpConfig = CmpConfig.INSTANCE;
            cmpConfig.setId(id);
            cmpConfig.setDomain(domain);
            cmpConfig.setAppName(appName);
            cmpConfig.setLanguage(lang);
            cmpConfig.setTimeout(timeout);

            OnOpenCallback onOpenCb = new OnOpenCallback() {
                public void onConsentLayerOpened() {
                    Log.d(tag, "onConsentLayerOpened");
                }
            };

            // On close, every requested purpose is checked. For example, purposeList ["a","b"]
            // with consent only for "a" sends {"a":true,"b":false}. A duplicated name yields a
            // single key.
            OnCloseCallback onCloseCb = new OnCloseCallback() {
                public void onConsentLayerClosed() {
                    Log.d(tag, "onConsentLayerClosed");

                    try {
                        final JSONObject paramJSON = new JSONObject();
                        for (final String purpose : purposeList) {
                            if (mCMPManager.hasPurposeConsent(purpose)) {
                                Log.d(CMPHelper.tag, String.format("has purpose %s", purpose));
                                paramJSON.put(purpose, true);
                            } else {
                                Log.d(CMPHelper.tag, String.format("no purpose %s", purpose));
                                paramJSON.put(purpose, false);
                            }
                        }

                        // If the renderer is not yet initialized, the result is dropped, and the
                        // Lua callback is neither called nor released.
                        if (((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getGLSurfaceView().getCocos2dxRenderNativeInitCompleted()) {
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // -1 means the Lua side passed no callback, so nothing is
                                        // called or released.
                                        if (luaCallback != -1) {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                                    luaCallback,
                                                    paramJSON.toString());
                                            // Releasing after the call makes the handle
                                            // single-use; it must not be used again afterwards.
                                            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
                                        }
                                    } catch (Exception exception) {
                                        Log.e(CMPHelper.tag, exception.toString());
                                        exception.printStackTrace();
                                    }
                                }
                            });

                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // The manager is created and the consent layer opened with the current activity. The
            // answer arrives later through onCloseCb, not from this method.
            mCMPManager = CmpManager.createInstance(Cocos2dxHelper.getActivity(), cmpConfig, onOpenCb, onCloseCb);
            mCMPManager.openConsentLayer(Cocos2dxHelper.getActivity());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"purposeList":[...]} and answers immediately from mCMPManager, with no consent
     * layer shown. The reply has the same {purpose: boolean} shape as the close callback.
     */
    public static void getPurpose(final String paramString, final int luaCallback){
        try {
            
            Log.d(tag, String.format("getPurpose paramJson=%s", paramString));

            JSONObject paramJSON = new JSONObject(paramString);
            JSONArray purposeArr = paramJSON.getJSONArray("purposeList");
            ArrayList<String> purposeList = new ArrayList<>();
            for (int i = 0; i < purposeArr.length(); i++) {
                purposeList.add(purposeArr.getString(i));
            }

            final JSONObject result = new JSONObject();
            for (final String purpose : purposeList) {
                // Reads mCMPManager, which is null until initCMPManager has run; only
                // JSONException is caught here.
                if (mCMPManager.hasPurposeConsent(purpose)) {
                    Log.d(tag, String.format("has purpose %s", purpose));
                    result.put(purpose, true);
                } else {
                    Log.d(tag, String.format("no purpose %s", purpose));
                    result.put(purpose, false);
                }
            }

            // Delivery follows the same rules as the close callback: GL thread only, skipped when
            // the renderer is not ready, and the handle released after one use.
            if (((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getGLSurfaceView().getCocos2dxRenderNativeInitCompleted()) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (luaCallback != -1) {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                        luaCallback,
                                        result.toString());
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
                            }
                        } catch (Exception exception) {
                            Log.e(tag, exception.toString());
                            exception.printStackTrace();
                        }
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

  
}
