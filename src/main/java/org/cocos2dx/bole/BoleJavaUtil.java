/*
 * Gathers device, network, storage, CPU, battery and memory facts, mostly as strings, and forwards
 * notification, messaging, attribution, analytics and consent calls to helper classes and to the
 * Adjust and Firebase SDKs, all through static methods. Nearly every method fetches the current
 * activity from Cocos2dxHelper.getActivity() at call time instead of keeping a reference, so
 * results depend on an activity being attached. Work that touches the window or consent dialogs is
 * posted with runOnUiThread and returns before it runs. Shared state is limited to two things: the
 * advertising-ID cache with its in-flight flag, filled by a background thread, and the config map
 * parsed once from an asset.
 */
package org.cocos2dx.bole;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.cocos2dx.bole.notification.BoleNotification;
import org.cocos2dx.bole.notification.BootReceiver;
import org.cocos2dx.fcm.FireBaseManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.MemoryMonitor;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BoleJavaUtil {
	
    /**
     * Log tag for this class. getDeviceInfo has a parameter with the same name, which is why it
     * writes BoleJavaUtil.tag explicitly.
     */
    static String tag = "bole";
	/**
	 * Cached advertising ID, empty until the worker started by getAdvertisingId succeeds. It is
	 * volatile because that worker writes it while other threads read it.
	 */
	static volatile String mAdId = "";
	/**
	 * True while a lookup thread is running, so repeated polls do not start more threads; the
	 * worker clears it when it finishes, whether or not it succeeded.
	 */
	static volatile Boolean mIsRequireADID = false;
	
	/**
	 * Returns the address WifiManager reports for the current connection. The empty string with a
	 * warning is used when there is no activity or no WifiManager.
	 */
	public static String getMacID() {
		String macID = "";
		Activity activity = Cocos2dxHelper.getActivity();
		
		if(activity != null){
			WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			if(wifiMgr != null){
				WifiInfo info = wifiMgr.getConnectionInfo();
				macID = info.getMacAddress();
				return macID;
			}
		}
		
		Log.w(tag, "Failed to get mac id");
		return macID;
	}

	// 获取msdkreferrer
	public static String getReferrer(){
		String referrer = "";
		Activity activity = Cocos2dxHelper.getActivity();
		
		if(activity != null){
			// Reads the value that ReferrerReceiver stored in its private preferences file under
			// its key. The null default tells a missing key apart from a stored value, and both a
			// missing key and a missing activity end in "" plus a warning.
			SharedPreferences sharedPreferences = activity.getSharedPreferences(ReferrerReceiver.preferences, Context.MODE_PRIVATE);
			String referrerDefaultValue = null;
			referrer = sharedPreferences.getString(ReferrerReceiver.sharedKey, referrerDefaultValue);
			
			if(referrer != null){
				return referrer;
			}
		}
		
		Log.w(tag, "Failed to get referrer");
		return "";
	}
	
	// 设置是否保持屏幕常亮
	public static void keepScreenOn(final boolean bKeepOn){
		final Activity activity = Cocos2dxHelper.getActivity();
		if(activity != null){
			// Window flag changes have to happen on the UI thread, so the change is posted and
			// this method returns before it is applied; with no activity nothing is posted.
			activity.runOnUiThread(new Runnable() {
                public void run() {
                	if(bKeepOn) {
                		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                	}
                	else {
                		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                	}
                }
            });
		}
		Log.w(tag, "Failed to get referrer");
	}

	// 获取IMEI
	public static String getIMEI() {
		String imeiString = "";
		Activity activity = Cocos2dxHelper.getActivity();
		
		if(activity != null){
			// Returns whatever TelephonyManager.getDeviceId gives; the empty-string fallback with
			// a warning is used when there is no activity.
			TelephonyManager phoneMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			imeiString = phoneMgr.getDeviceId();
			return imeiString;
		}
		Log.w(tag, "Failed to get imei");
		return imeiString;
	}

	// 获取设备id
	public static String getDeviceId() {
		String deviceId = "";
		Activity activity = Cocos2dxHelper.getActivity();
		
		if(activity != null){
			// ANDROID_ID from the secure settings table; with no activity the empty string is
			// returned and a warning logged.
			deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			return deviceId;
		}

		Log.w(tag, "Failed to get deviceId");
		return deviceId;
	}
	
	/**
	 * 添加本地通知推送
	 */
	public static String addNotification(String title, String message, int second) {
		return BoleNotification.addNotification(title, message, second);
	}
	
	/**
	 * 向google注册消息推送
	 */
	public static String registerGoogle() {
		return FireBaseManager.register();
	}
	
	public static void removeGoogleRegistrationId() {
		FireBaseManager.removeRegistrationId();
	}
	
	public static void subscribeToTopic(String topic) {
		FireBaseManager.subscribeToTopic(topic);
	}
	
	public static void unsubscribeFromTopic(String topic){
		FireBaseManager.unsubscribeFromTopic(topic);
	}
	
	/**
	 * 获取res id
	 */
	public static int getResId(String name, String type) {
		Activity activity = Cocos2dxHelper.getActivity();
		// getIdentifier looks the name up in this app's own package, e.g. ("app_name", "string"),
		// and returns 0 when no such resource exists.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}
	
	/**
	 * 添加快捷方式
	 */
	public static void addShortCut() {
		Activity activity = Cocos2dxHelper.getActivity();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// The isAppInstalled flag in the default preferences makes this a one-time action: once it
		// is set, later calls do nothing.
		Boolean alreadyInstalled = sharedPreferences.getBoolean("isAppInstalled", false);
		
		if(!alreadyInstalled) {
			Intent installShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
			// duplicate=false asks the launcher not to add a second icon if one already exists.
			installShortCutIntent.putExtra("duplicate", false); // 是否重复 
			installShortCutIntent.putExtra("android.intent.extra.shortcut.NAME", activity.getString(getResId("app_name", "string"))); // 名称 
			Parcelable icon = Intent.ShortcutIconResource.fromContext(activity.getApplicationContext(), getResId("icon", "drawable"));
			installShortCutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", icon);  
			// Tapping the shortcut launches this same activity class.
			Intent it = new Intent(activity.getApplicationContext(), activity.getClass()); //自定义 
			
			installShortCutIntent.putExtra("android.intent.extra.shortcut.INTENT", it);  
			activity.sendBroadcast(installShortCutIntent); // 发送广播  
			
			// The flag is stored after the broadcast is sent, whether or not a launcher acted on
			// it; commit writes synchronously, so the flag is on disk before the method returns.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isAppInstalled", true);
			editor.commit();
		}
	}
	
	/**
	 * 设置开机通知
	 */
	public static String setBootNotification(String title, String message, int second) {
		return BootReceiver.setBootNotification(title, message, second);
	}
	
	/**
	 * 清空所有通知
	 */
	public static String clearAllNotifications() {
		BoleNotification.clearNotifications();
		
		// The result is always "success"; nothing reports whether any notification existed.
		return "success";
	}
	
	/**
	 * 获取手机所属国家
	 */
	public static String getCountry() {
		String country = "";
		Resources resources = Cocos2dxHelper.getActivity().getResources();
		Configuration configuration = resources.getConfiguration();
        // Region code of the configured locale, e.g. "US" for en_US; a locale without a region
        // gives the empty string.
        Locale locale = configuration.locale;
        country = locale.getCountry();
        
        return country;
	}
	
	public static String getPhoneNumber() {
		String phone_number = "";
        try{
            // Any exception, such as one from a missing phone-state permission, is swallowed and
            // the empty string is returned.
            phone_number = ((TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return phone_number;
        }catch (Exception e){
        }
        return phone_number;
	}
	
	public static String getDeviceInfo(int tag){
		// tag picks the field: 0 gives BRAND and MODEL joined by a space, 1 the package name, 2
		// the application label, 3 the versionName, and any other value the empty string.
		PackageManager packageManager = Cocos2dxHelper.getActivity().getPackageManager();
		ApplicationInfo appInfo = null;
		PackageInfo info = null;
		try {
			appInfo = packageManager.getApplicationInfo(Cocos2dxHelper.getActivity().getApplicationInfo().packageName, 0);
			info = packageManager.getPackageInfo(Cocos2dxHelper.getActivity().getApplicationInfo().packageName,0);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup is only logged; appInfo then stays null, which is why case 2 falls
			// back to "Unknown".
			Log.w(BoleJavaUtil.tag, e.toString());
		}
		switch (tag) {
		case 0:
			return android.os.Build.BRAND + " " + android.os.Build.MODEL;
		case 1:
			return info.packageName;
		case 2:
			String applicationName = appInfo != null ? (String)packageManager.getApplicationLabel(appInfo):"Unknown";
			return applicationName;
		case 3:
			return info.versionName;
		}
		return "";
	}
	
	public static String getSysVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Non-blocking. Once an ID has been fetched it is returned from the cache; otherwise "" is
	 * returned and, unless a lookup is already running, one is started on a new thread. Callers
	 * have to poll: the first call gives "", and a call made after the worker succeeds gives the
	 * ID.
	 */
	public static String getAdvertisingId(){
		if (mAdId != null && (!mAdId.equals(""))) {
			return mAdId;
		}
		
		if (mIsRequireADID) {
			Log.i(tag, "getAdvertisingId is requiring");
			return "";
		}
		
		mIsRequireADID = true;
		Runnable runnable = new Runnable() {
			public void run() {
				// Up to 10 attempts back to back, with no wait between them. The loop stops at the
				// first non-null result, and an exception from an attempt is only logged. The Play
				// services lookup blocks, which is why it runs off the calling thread.
				for (int i = 0; i < 10; i++) {
					AdvertisingIdClient.Info adInfo = null;
					try {
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxHelper.getActivity());
					}catch (IOException e){
						Log.i(tag, "getAdvertisingId IOException");
					} catch (Exception e){
					    Log.i(tag, "getAdvertisingId Exception");
					}
					
					if (adInfo != null) {
						Log.i(tag, "getAdvertisingId success");
						mAdId = adInfo.getId();
						break;
					}
				}
				
				// Cleared after a success and after ten failures alike, so a later poll can start
				// a fresh lookup while mAdId is still empty.
				mIsRequireADID = false;
			}
		};
		
		new Thread(runnable).start();
		return "";
	}
	
	public static String getCurrentTimeZone() { 
		// Short standard-time name of the default zone; because the daylight flag is false,
		// America/Los_Angeles gives "PST" even during summer time.
		TimeZone tz = TimeZone.getDefault(); 
		return tz.getDisplayName(false, TimeZone.SHORT); 
	}
	
	
	/**
	 * Walks every interface and address in enumeration order and returns the first non-loopback
	 * address that passes the filter below. It returns "" when none does or when any exception
	 * occurs.
	 */
	public static String getIPAddress(){
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ipAddress = inetAddress.getHostAddress().toString();
						if (ipAddress.indexOf("0.0.") >= 0 || ipAddress.indexOf("192.168.") >= 0) {
							continue;
						}
						
						// A colon marks IPv6. IPv4 text is returned as it is, and IPv6 text is
						// uppercased with its scope suffix removed, e.g. "fe80::1%wlan0" becomes
						// "FE80::1".
						boolean isIPv4 = ipAddress.indexOf(':')<0;
						if (isIPv4) {
							return ipAddress;
						}

						if (!isIPv4) {
							// 去掉IPv6地址中的网卡后缀(%xxx)
							int index = ipAddress.indexOf('%');
							return index < 0 ? ipAddress.toUpperCase() : ipAddress.substring(0, index).toUpperCase();
						}
					}
				}
			}
		} catch (Exception ex) { }
		return "";
	}
	
	//将图片保存到媒体库方便用户查看
	public static String savePicToMediaStore(byte[] data, String title, String description) {
		Activity activity = Cocos2dxHelper.getActivity();
		// The bytes must be an encoded image that BitmapFactory can decode. insertImage returns
		// the new item's content URI as a string, or null if it could not be stored, and that URI
		// string is what deletePicFromMediaStore takes.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
    	String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(),bitmap,title,description);
    	return url;
	}
	
	public static void deletePicFromMediaStore(String uri){
		Activity activity = Cocos2dxHelper.getActivity();
		// Deletes the row the content URI names, with no where clause applied.
		activity.getContentResolver().delete(Uri.parse(uri), null, null); 
	}

	
	//get config
	@SuppressWarnings("unchecked")
	static private HashMap<String,Object> config = null;
	/**
	 * Parses assets/src/config.plist once into a flat map and caches it in config. The map is
	 * assigned before parsing starts, so every later call returns that same map, even one left
	 * partly filled by a parse error.
	 */
	static public HashMap<String,Object> getConfig(Context context){
		if(config != null){
			return config;
		}
		config = new HashMap<>();
		XmlPullParserFactory factory;
		String configXml = "";
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getApplicationContext().getResources().getAssets().open("src/config.plist")));
			String thisLine = "";

			while ((thisLine = reader.readLine()) != null) {
				// Lines are trimmed and joined with no separator, so whitespace between tags
				// disappears; e.g. "<key>a</key>" followed by "  <string>b</string>" becomes
				// "<key>a</key><string>b</string>". This leaves text events only inside elements.
				thisLine = thisLine.replaceAll("[\n\r]", "").trim();
				configXml += thisLine;
			}
			reader.close();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(configXml));
			try {
				xmlPullParser.next();//第一次调用next为了跳过xml头文件中的格式如：<?xml version="1.0" encoding="utf-8"?>
				String tag = null;
				String key = null;
				int eventType = xmlPullParser.getEventType();
				// The loop remembers the name of the latest start tag and the latest key. Dict
				// nesting is not tracked, so every key lands in the same flat map, and only string
				// and integer text is stored, so elements such as true or real add nothing.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG){
						tag = xmlPullParser.getName();
						if ("array".equalsIgnoreCase(tag)){
							// An array start puts an empty list under the current key so that the
							// values that follow append to it; e.g.
							// <key>langs</key><array><string>en</string><string>fr</string></array>
							// yields langs → [en, fr].
							config.put(key,new ArrayList<String>());
						}
					}else if(eventType == XmlPullParser.TEXT){
						if("key".equalsIgnoreCase(tag)){
							String k = xmlPullParser.getText().trim();
							// Blank key text leaves the previous key in place.
							if(k != null && !k.isEmpty() && k.length() > 0){
								key = k;
							}
						}else if("string".equalsIgnoreCase(tag)){
							String v = xmlPullParser.getText().trim();
							// A value joins the list when the current key holds one; otherwise it
							// replaces whatever the key held.
							if(config.containsKey(key) && config.get(key) instanceof ArrayList ){
								((ArrayList<String>)config.get(key)).add(v);
							}else
							{
								config.put(key,v);
							}
						}else if("integer".equalsIgnoreCase(tag)){
							// Integer text that is not a number throws NumberFormatException,
							// which jumps to the outer catch and ends parsing with the entries
							// read so far.
							Integer v = new Integer(xmlPullParser.getText().trim());
							if(config.containsKey(key) && config.get(key) instanceof ArrayList ){
								((ArrayList<Integer>)config.get(key)).add(v);
							}else
							{
								config.put(key,v);
							}
						}
					}
					eventType = xmlPullParser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
				// This catch also handles a missing asset, in which case the cached map stays
				// empty. The parse loop's local tag is out of scope here, so this logs with the
				// class tag.
				Log.i(tag, "failed to parse:"+e.toString());
		}
		return config;
	}

	//crash test
	public static String crashTest() {
		// Always throws, so the declared String result is never produced.
		throw new RuntimeException("This is a crash"); // Force a crash
	}

	public static void adjustTrackEvent(String jsonParamsString){
		Log.i("AdjustAPI", "adjustTrackEvent: " + jsonParamsString);
		try {
			// The JSON must hold "event", whose value is passed to AdjustEvent. Every other key
			// becomes a callback parameter, with getString turning numbers into text; e.g.
			// {"event":"abc","level":5} adds level="5". A missing event key or malformed JSON is
			// printed and nothing is tracked.
			JSONObject jsonObject = new JSONObject(jsonParamsString);
			String eventName = jsonObject.getString("event");
			AdjustEvent event = new AdjustEvent(eventName);
			
			Iterator<String> keys = jsonObject.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				if (key.equals("event")) {
					continue;
				}
				String value = jsonObject.getString(key);
				event.addCallbackParameter(key, value);
			}
			
			Adjust.trackEvent(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void adjustTrackRevenue(String eventName, String jsonParamsString, String orderId) {
		Log.i("AdjustAPI", "adjustTrackRevenue: " + eventName + ", data = " + jsonParamsString);
		// Unlike in adjustTrackEvent, the event is created before parsing and tracked after the
		// catch, so a JSON error still sends it, carrying whatever was set before the failure.
		AdjustEvent event = new AdjustEvent(eventName);
		try {
	        JSONObject eventParams = new JSONObject(jsonParamsString);
	        
			// revenue and currency are required. For example,
			// {"revenue":0.99,"currency":"USD","order_id":"A1","sku":"gold"} sets 0.99 USD, order
			// ID A1 and the callback parameter sku=gold.
			double value = eventParams.getDouble("revenue");
			String currency = eventParams.getString("currency");
			event.setRevenue(value, currency);
			
			Iterator<String> keys = eventParams.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				// These keys are either the event name or were consumed above, so they are not
				// repeated as callback parameters.
				if (key.equals("event") || key.equals("revenue") || key.equals("currency")) {
					continue;
				}
				
				if (key.equals("order_id")) {
					String orderIdString = eventParams.getString(key);
					event.setOrderId(orderIdString);
					continue;
				}
				
				String valueStr = eventParams.getString(key);
				event.addCallbackParameter(key, valueStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Adjust.trackEvent(event);
	}

	//Tictok api
	public static void tictokTrackEvent(String eventName) {
		// Both Tictok methods only write a log line; no event is sent.
		Log.i("TictokAPI", "tictokTrackEvent: " + eventName);
	}
	public static void tictokTrackRevenue(String eventName, String jsonParamsString) {
		Log.i("TictokAPI", "tictokTrackRevenue: " + jsonParamsString);
	}

	public static void adjustTrackAdRevenue(String jsonStr) {
		Log.i("AdjustAPI", "adjustTrackAdRevenue: " + jsonStr);
		try {
			JSONObject obj = new JSONObject(jsonStr);
			// Revenue is required and always recorded in USD under a fixed source name; network,
			// unit and placement default to "" when absent. Missing revenue or bad JSON means
			// nothing is tracked.
			AdjustAdRevenue param = new AdjustAdRevenue("ironsource_sdk");
			param.setRevenue(obj.getDouble("revenue"), "USD");
			param.setAdRevenueNetwork(obj.optString("adnetwork", ""));
			param.setAdRevenueUnit(obj.optString("adunit", ""));
			param.setAdRevenuePlacement(obj.optString("placement", ""));

			Adjust.trackAdRevenue(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String adjustGetAttribution() {
		Log.i("AdjustAPI", "adjustGetAttribution log 1");
		// Returns the current attribution as JSON text holding network, campaign, adgroup and
		// creative, or null when the SDK has none yet.
		AdjustAttribution adjustAttribution = Adjust.getAttribution();
		if(null != adjustAttribution)
		{
			JSONObject obj = new JSONObject();
			// Each field gets its own try so that one failure does not drop the others. Putting a
			// null value into an org.json object leaves the key out, so fields the SDK left null
			// are absent, and an attribution with all four fields null also yields null.
			try {
				obj.put("network", adjustAttribution.network);
			} catch (Exception e) {
				Log.i("adjustGetAttribution", "exception attribution.network)");
				e.printStackTrace();
			}
			try {
				obj.put("campaign", adjustAttribution.campaign);
			} catch (Exception e) {
				Log.i("adjustGetAttribution", "exception attribution.campaign");
				e.printStackTrace();
			}
			try {
				obj.put("adgroup", adjustAttribution.adgroup);
			} catch (Exception e) {
				Log.i("adjustGetAttribution", "exception attribution.network)");
				e.printStackTrace();
			}
			try {
				obj.put("creative", adjustAttribution.creative);
			} catch (Exception e) {
				Log.i("adjustGetAttribution", "exception attribution.campaign");
				e.printStackTrace();
			}
			if (obj.length() == 0) {
				return null;
			} else {
				Log.i("dev Adjust","dev getAttribution:" + obj.toString());
				return obj.toString();
			}
		}
		return null;
	}

	public static void adjustTrackThirdPartySharing(String jsonStr) {
		try {
			Log.d(BoleJavaUtil.tag, String.format("adjustTrackThirdPartySharing jsonStr=%s",jsonStr));
			JSONObject obj = new JSONObject(jsonStr);
			// eea, ad_personalization and ad_user_data must all be present. Each is passed
			// unchanged as a granular option under the google_dma partner, with a null enabled
			// flag. Any missing key aborts before anything is sent.
			String eea = obj.getString("eea");
			String ad_personalization = obj.getString("ad_personalization");
			String ad_user_data = obj.getString("ad_user_data");
			AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
			adjustThirdPartySharing.addGranularOption("google_dma", "eea", eea);
			adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", ad_personalization);
			adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", ad_user_data);
			Adjust.trackThirdPartySharing(adjustThirdPartySharing);
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	//firebase
	public static void firebaseLogEvent(String eventName, String jsonParamsString){
		FireBaseManager.logEvent(eventName, jsonParamsString);
	}

	public static void firebaseFetchRemoteConfig(){
		// The no-argument form passes null as the defaults JSON.
		FireBaseManager.fetchRemoteConfig(null);
	}

	public static void firebaseFetchRemoteConfig(String jsonDefaults){
		FireBaseManager.fetchRemoteConfig(jsonDefaults);
	}

	public static String firebaseGetRCValueStringForKey(String key){
		return FireBaseManager.getRCValueStringForKey(key);
	}

	public static double firebaseGetRCValueNumberForKey(String key){
		return FireBaseManager.getRCValueNumberForKey(key);
	}

	public static void firebaseSetConsent(boolean ANALYTICS_STORAGE,boolean AD_STORAGE,boolean AD_USER_DATA,boolean AD_PERSONALIZATION){
		Log.d(BoleJavaUtil.tag,String.format("firebaseSetConsent flag1=%b,flag2=%b,flag3=%b,flag4=%b",ANALYTICS_STORAGE,AD_STORAGE,AD_USER_DATA,AD_PERSONALIZATION));
		Map<String,Boolean> consents = new HashMap<>();
		consents.put("ANALYTICS_STORAGE",ANALYTICS_STORAGE);
		consents.put("AD_STORAGE",AD_STORAGE);
		consents.put("AD_USER_DATA",AD_USER_DATA);
		consents.put("AD_PERSONALIZATION",AD_PERSONALIZATION);
		FireBaseManager.setConsent(consents);
	}

	//系统信息
	//可用磁盘存储空间
	public static int getFreeStorage(){
		// Space on the data partition that the app can use, in decimal megabytes. For example,
		// 4096-byte blocks × 2,500,000 available blocks = 10,240,000,000 bytes, which gives 10240.
		// The product is taken in long before the cast to int.
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		long availableBlocks = statFs.getAvailableBlocks();

		int availableSpace = (int)(availableBlocks * blockSize / 1000 / 1000);
		return availableSpace;
	}

	public static int getTotalStorage(){
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		long count = statFs.getBlockCount();
		// Same units as getFreeStorage, using the total block count instead of the available one.
		int totalSpace = (int)(count * blockSize / 1000 / 1000);
		return totalSpace;
	}
	//内存
	public static int getMemoryTotal(){
		Activity activity = Cocos2dxHelper.getActivity();
		// -1 signals that there is no activity; otherwise the result is total RAM in decimal
		// megabytes, e.g. 3,900,000,000 bytes gives 3900.
		if (activity == null){
			return -1;
		}
		ActivityManager am = ((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		int totalMem = (int)(mi.totalMem / 1000 / 1000);
		return totalMem;
	}

	public static int getMemoryAvailable(){
		Activity activity = Cocos2dxHelper.getActivity();
		if (activity == null){
			return -1;
		}
		ActivityManager am = ((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Available RAM as the system reports it, with the same units and the same -1 case as
		// getMemoryTotal.
		int availMem = (int)(mi.availMem  / 1000 / 1000);
		return availMem;
	}

	// CPU 相关
	public static String getCPUName() {
		String result="N/A";
		// Returns the text after the first colon of the first line containing "Hardware",
		// untrimmed, so "Hardware\t: X" gives " X". The result stays "N/A" when no such line
		// exists or the file cannot be read.
		try (FileReader fr = new FileReader("proc/cpuinfo")) {
			BufferedReader localBufferedReader = new BufferedReader(fr);
			String text = localBufferedReader.readLine();
			while(text!=null){
				if(text.contains("Hardware")) {
					String[] array = text.split(":");
					result = array[1];
					return result;
				}
				text = localBufferedReader.readLine();
			}
			return result;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
	public static int getCPUCoreCount(){
		return Runtime.getRuntime().availableProcessors();
	}
	
	public static String getCurCPUFreq() {
		String result = "";
		// One value per core, with the core count taken from availableProcessors, read from sysfs
		// in kHz as the kernel reports it and joined with ", ". For example, four cores give
		// "1800000, 1800000, 2400000, 2400000"; a core whose file cannot be read contributes
		// "N/A".
		int coreCount = getCPUCoreCount();
		for(int index=0; index<coreCount; ++index) {
			try {
				String cpuFreqTitle = "/sys/devices/system/cpu/cpu" + String.valueOf(index) + "/cpufreq/scaling_cur_freq";
				FileReader fr = new FileReader(cpuFreqTitle);
				BufferedReader localBufferedReader = new BufferedReader(fr);
				String curFreq = localBufferedReader.readLine();
				localBufferedReader.close();
				curFreq = curFreq.trim();
				result += curFreq;

				if(index < coreCount-1)
					result += ", ";
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result += "N/A";
			} catch (IOException e) {
				e.printStackTrace();
				result += "N/A";
			}
		}

		return result;
	}
	
	public static String getMaxCPUFreq() {
		String result = "";
		int coreCount = getCPUCoreCount();
		ProcessBuilder cmd;
		for(int index=0; index<coreCount; ++index) {
			try {
				// Each core's maximum is read by running cat on its sysfs file and collecting the
				// output in 24-byte chunks.
				String[] args={"/system/bin/cat","/sys/devices/system/cpu/cpu"+String.valueOf(index)+"/cpufreq/cpuinfo_max_freq"};
				cmd=new ProcessBuilder(args);

				Process process=cmd.start();
				InputStream in=process.getInputStream();
				byte[] re=new byte[24];
				String Result="";
				while(in.read(re)!=-1){
					Result=Result+new String(re);
				}
				in.close();
				// trim strips the newline and the zero bytes left in the unused part of the
				// buffer, so "2400000\n" followed by 16 zero bytes becomes "2400000".
				result += Result.trim();
				
				if(index < coreCount-1)
					result += ", ";
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result += "N/A";
			} catch (IOException e) {
				e.printStackTrace();
				result += "N/A";
			}
		}
		
		return result;
	}
	
	public static String getMinCPUFreq() {
		String result = "";
		int coreCount = getCPUCoreCount();
		ProcessBuilder cmd;
		for(int index=0; index<coreCount; ++index) {
			try {
				// Works like getMaxCPUFreq, reading cpuinfo_min_freq instead.
				String[] args={"/system/bin/cat","/sys/devices/system/cpu/cpu"+String.valueOf(index)+"/cpufreq/cpuinfo_min_freq"};
				cmd=new ProcessBuilder(args);

				Process process=cmd.start();
				InputStream in=process.getInputStream();
				byte[] re=new byte[24];
				String Result="";
				while(in.read(re)!=-1){
					Result=Result+new String(re);
				}
				in.close();
				result += Result.trim();
				
				if(index < coreCount-1)
					result += ", ";
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result += "N/A";
			} catch (IOException e) {
				e.printStackTrace();
				result += "N/A";
			}
		}
		
		return result;
	}
	
	public static String getCPUTemInfo() {
		String result = "N/A";
		try {
			// Raw, unscaled value of thermal zone 1; "N/A" when the file is missing or unreadable.
			FileReader fr = new FileReader("/sys/class/thermal/thermal_zone1/temp");
			BufferedReader localBufferedReader = new BufferedReader(fr);
			String curTemp = localBufferedReader.readLine();
			localBufferedReader.close();
			curTemp = curTemp.trim();
			result = curTemp;
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			result = "N/A";
		} catch (IOException e) {
			e.printStackTrace();
			result = "N/A";
		}
		return result;
	}
	
	public static String getCPUGovernor() {
		String result = "";
		int coreCount = getCPUCoreCount();
		for(int index=0; index<coreCount; ++index) {
			try {
				// Per-core scaling governor names joined with ", ", built the same way as
				// getCurCPUFreq.
				String cpuFreqTitle = "/sys/devices/system/cpu/cpu" + String.valueOf(index) + "/cpufreq/scaling_governor";
				FileReader fr = new FileReader(cpuFreqTitle);
				BufferedReader localBufferedReader = new BufferedReader(fr);
				String curFreq = localBufferedReader.readLine();
				localBufferedReader.close();
				curFreq = curFreq.trim();
				result += curFreq;

				if(index < coreCount-1)
					result += ", ";
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result += "N/A";
			} catch (IOException e) {
				e.printStackTrace();
				result += "N/A";
			}
		}
		
		return result;
	}
	
	/**
	 * 电池 status 电池当前的状态
     * BatteryManager.BATTERY_STATUS_UNKNOWN: 未知的状态
	 * BatteryManager.BATTERY_STATUS_CHARGING: 充电状态
	 * BatteryManager.BATTERY_STATUS_DISCHARGING: 放电状态
     * BatteryManager.BATTERY_STATUS_NOT_CHARGING 未充电状态 
     * BatteryManager.BATTERY_STATUS_FULL 充满状态
     * 
     * plug 充电的方式
     * BatteryManager.BATTERY_PLUGGED_AC: 通过插头来充电
     * BatteryManager.BATTERY_PLUGGED_USB: 通过USB口来充电
     * 
     * health 电池的健康度
     * BatteryManager.BATTERY_HEALTH_UNKNOWN: 未知状态
     * BatteryManager.BATTERY_HEALTH_GOOD: 好
     * BatteryManager.BATTERY_HEALTH_OVERHEAT: 过热
     * BatteryManager.BATTERY_HEALTH_DEAD: 损坏
     * BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: 过电压
     * BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: 未知错误
     * 
	 * @return 电池信息
	 */
	public static String getBatteryInfo() {
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
		// Passing a null receiver registers nothing and just returns the sticky battery broadcast,
		// so the values are a one-time snapshot.
		Intent batteryInfoIntent = Cocos2dxHelper.getActivity().registerReceiver(null, intentFilter);
		
		// -1 (or false for present) marks an extra the broadcast did not carry. The output looks
		// like "status:2, plug:1, health:2, present:true, level:85, scale:100, temp:310,
		// tech:Li-ion". The charge fraction is level/scale, here 85%, and temp is in tenths of a
		// degree Celsius.
		int status = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		int plugged = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		int health = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
		boolean present = batteryInfoIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
		int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int temperature = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
		String technology = batteryInfoIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		
		String str = "";
		str += "status:" + String.valueOf(status) + ", ";
		str += "plug:" + String.valueOf(plugged) + ", ";
		str += "health:" + String.valueOf(health) + ", ";
		str += "present:" + String.valueOf(present) + ", ";
		str += "level:" + String.valueOf(level) + ", ";
		str += "scale:" + String.valueOf(scale) + ", ";
		str += "temp:" + String.valueOf(temperature) + ", ";
		str += "tech:" + technology;

		return str;
	}

	// 电池容量
    public static String getBatteryCapacity() {
		String batteryCapacity = "0.0";
		double value = 0;
		
		try {
		    // PowerProfile is a hidden framework class, so it is reached by reflection. Any
		    // failure, including the class being unavailable, leaves "0.0"; a capacity of 4000
		    // comes back as "4000.0".
		    Object mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile")
		            .getConstructor(Context.class).newInstance(Cocos2dxHelper.getActivity());
		    value = (Double) Class.forName("com.android.internal.os.PowerProfile")
		            .getMethod("getBatteryCapacity").invoke(mPowerProfile_);
			batteryCapacity = String.valueOf(value);
		    
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		return batteryCapacity;
	}

	// 屏幕刷新率
	public static String getScreenRefreshRate(){
    	// The display rate is rounded to a whole number, e.g. 59.94 Hz gives "60".
    	int refreshRate = Math.round(Cocos2dxHelper.getActivity().getWindowManager().getDefaultDisplay().getRefreshRate());
    	String refreshRateStr = String.valueOf(refreshRate);
    	return refreshRateStr;
	}

	
	public static int startAndroidDetectCPUThread() {
		Activity activity = Cocos2dxHelper.getActivity();
        // The detector is started on the UI thread, and 1 is returned at once, before it runs.
        activity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
			    ((Cocos2dxActivity)Cocos2dxHelper.getActivity()).startDetectCPUThread();
	                    }
	                });
		
		return 1;
	}
	
	/**
	 * Runs on the caller's thread: the activity's ANR monitor is stopped first, then the helper's
	 * watch. The method returns 1 every time.
	 */
	public static int stopWatchANR() {
		((Cocos2dxActivity)Cocos2dxHelper.getActivity()).stopANRMonitor();
		Cocos2dxHelper.stopWatchANR();
		
		return 1;
	}
	
	public static int printRasterMessage() {
		((Cocos2dxActivity)Cocos2dxHelper.getActivity()).printRasterMessage();
		
		return 1;
	}

	public static void showToast(String message)
	{
		Cocos2dxHelper.showToast(message);
	}

	public static void setGLRunnableCountPerFrame(int count)
	{
		Cocos2dxHelper.setGLRunnableCountPerFrame(count);
	}
	
	public static String getCPUABI()
	{
		String cpuAbi = Build.CPU_ABI;
		// API 21 and later take the first entry of SUPPORTED_ABIS, which is the most preferred
		// one, e.g. "arm64-v8a"; older releases fall back to CPU_ABI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cpuAbi = Build.SUPPORTED_ABIS[0];
		}
		return cpuAbi;
	}


	public static void confirmGoogleCMP(){
		// Both consent flows are posted to the UI thread and return before the flow starts, while
		// the two query methods below run on the caller's thread.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				((Cocos2dxActivity)Cocos2dxHelper.getActivity()).googleCMPStart();
			}
		});
	}

	public static void googleCMPOptionsCall(){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				((Cocos2dxActivity)Cocos2dxHelper.getActivity()).googleCMPOptions();
			}
		});
	}

	public static boolean googleCMPIsPrivacyOptionsRequired(){
		return ((Cocos2dxActivity)Cocos2dxHelper.getActivity()).isGoogleCMPPrivacyOptionsRequired();
	}

	public static boolean googleCMPCanRequestAds(){
		return ((Cocos2dxActivity)Cocos2dxHelper.getActivity()).googleCMPCanRequestAds();
	}

	public static int getLaunchPath(){
		return  ((Cocos2dxActivity)Cocos2dxHelper.getActivity()).getLaunchPath();
	}
	/**
	 * The body is empty, so the argument is ignored.
	 */
	public static void CrashLog(String crash)
	{
	}

	public static String getJVMMemory() {
		// These MemoryMonitor wrappers return its results as text via toString. The exception is
		// getIntFDCount, which returns as an int the same descriptor count that getFDCount returns
		// as a string.
		return MemoryMonitor.statisticsJVMMemory().toString();
	}

	public static String getNativeMemory() {
		return MemoryMonitor.statisticsNativeMemory().toString();
	}

	public static String getProcessMemory() {
		return MemoryMonitor.statisticsProcessMemory().toString();
	}

	public static String getSystemMemory() {
		return MemoryMonitor.statisticsSystemMemory().toString();
	}

	public static String getFDCount() {
		return String.valueOf(MemoryMonitor.listFd());
	}
	public static int getIntFDCount() {
		return MemoryMonitor.listFd();
	}

	public static String getAPPSummaryMemory() {
		return MemoryMonitor.statisticsAPPSummaryMemory().toString();
	}

	public static String getSDStorage() {	
		return MemoryMonitor.statisticsSDStorage().toString();
	}

	public static String getDeviceMemory() {
		return MemoryMonitor.statisticsDeviceMemory().toString();
	}

	public static String getDeviceMemoryDetail(){
		return MemoryMonitor.statisticsDeviceMemoryDetail();

	}
	public static String readCrashOrANRString(){
		return MemoryMonitor.readCrashOrANRData();
	}
	public static void clearCrashOrANRString(){
		MemoryMonitor.clearCrashOrANRData();
	}
	public static void collectCrashMemoryInfo(int maxCount,String param){
		// maxCount and param are passed through unchanged; readCrashMemoryInfo and
		// clearCrashMemoryInfo read back and clear what MemoryMonitor holds.
		MemoryMonitor.collectMemoryInfo(maxCount,param);
	}

	public static String readCrashMemoryInfo(){
		return MemoryMonitor.readMemoryInfo();
	}

	public static void clearCrashMemoryInfo(){
		MemoryMonitor.clearMemoryInfo();
	}
}
