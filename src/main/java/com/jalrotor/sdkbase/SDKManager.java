/*
 * Acts as the single static bridge between a Lua game layer, a set of pluggable account, payment
 * and ad SDKs, and assorted Android services. init builds the SDK objects by reflection from
 * string-array resources. It also wraps the caller's EventListener, so each reply reaches the Lua
 * callback id stored when the request was made, after which that id is cleared. Requests use the
 * first SDK that claims the given sdkType and mostly run on the UI thread, while lifecycle calls
 * go to every SDK. The same static state backs scheduled and image notifications, deep-link
 * parameters, vibration patterns and deferred launcher-icon switching, so init must run before any
 * method that touches activity.
 */
package com.jalrotor.sdkbase;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {

  /**
   * Set only by init; nearly every method dereferences it, so init must come first.
   */
  private static Activity activity;

  /**
   * Filled once by initSDKs in resource order; lookups and lifecycle forwarding walk the lists in
   * that same order.
   */
  private static ArrayList<AbstractAccountPayImpl> accountPaySDKs;
  private static ArrayList<AbstractPayImpl> paySDKs;
  private static ArrayList<AbstractAccountImpl> accountSDKs;
  private static ArrayList<AbstractAdImpl> adSDKs;
  /**
   * The wrapper built in init; it is also the listener handed to every SDK constructor, so SDK
   * replies pass through its callback bookkeeping.
   */
  private static EventListener thisListener;

  /**
   * Pending Lua callback ids; -1 means no request is waiting, and the wrapper drops any reply that
   * arrives while its id is -1.
   */
  private static int loginLuaCallback = -1;
  private static int logoutLuaCallback = -1;
  private static int purchaseLuaCallback = -1;
  private static int querySkuDetailsLuaCallback = -1;
  private static int checkUndeliveredOrdersLuaCallback = -1;
  private static int getStorageStatsLuaCallback = -1;
  private static int checkNotificationLuaCallback = -1;
  private static int requestNotificationLuaCallback = -1;
  private static int createShortCutLuaCallback = -1;
  private static int adEventLuaCallback = -1;

  /**
   * Extras read from the launching or latest intent by initPresentationInfo and reported by
   * getPresentInfo.
   */
  private static String presentationId;
  private static int localIdentifier;
  private static int coinPresentationCount;
  private static double dollarPresentationCount;

  private static SoundPool mSoundPool;
  /**
   * Created with no looper argument, so it posts to the looper of the thread that first loads this
   * class; vibration steps run there.
   */
  private static Handler handler = new Handler();
  /**
   * Runnables of the current vibration pattern, kept so a new pattern can cancel the steps still
   * queued.
   */
  private static ArrayList<VibrateRunnable> vibrateRunnables = new ArrayList<>();

  // used to parse Uri
  private static HashMap<String, String> parameters = new HashMap<>();

  /**
   * Number of started activities, raised by lifeCycleOnStarted and lowered by lifeCycleOnStopped;
   * a pending icon change runs when it returns to zero.
   */
  private static int refCount = 0;
  /**
   * Icon switch queued by setIconIndex; while it is non-null, getIconIndex reports targetIconId
   * instead of reading component state.
   */
  private static Runnable changeIconTask = null;
  private static int targetIconId = 0;

  private final static String TAG = "SDKManager";
  /**
   * Passed to requestPermissions and matched in onRequestPermissionsResult, so only the
   * notification request is answered there.
   */
  private final static int REQUEST_PERMISSION_CODE = 35632;

  /**
   * Must be called once with the host activity before any other method; the four ids name
   * string-array resources whose items are fully qualified SDK class names.
   */
  public static void init(
      Activity _activity, int accountPayResId, int paySDKResId, int accountResId, int adResId,
      final EventListener _listener
  ) {
    activity = _activity;
    // Reads presentation extras from the launching intent; onNewIntent repeats this for later
    // intents.
    initPresentationInfo(activity.getIntent());
    // delete and recreate the default notification channel
    createNotificationChannel(activity, "Default", "");

    // Each override swaps the SDK-supplied param for the stored Lua callback id and then resets
    // that id to -1, so one request gets one reply and later duplicates are dropped.
    thisListener = new EventListener() {
      @Override
      public void onLogin(
          int sdkType, int errCode, String id, String name, String token,
          String icon, String email, JSONObject data, int param
      ) {
        if (loginLuaCallback != -1) {
          _listener.onLogin(sdkType, errCode, id, name, token, icon, email, data, loginLuaCallback);
          loginLuaCallback = -1;
        }
      }

      @Override
      public void onLogout(int sdkType, int errCode, JSONObject data, int param) {
        if (logoutLuaCallback != -1) {
          _listener.onLogout(sdkType, errCode, data, logoutLuaCallback);
          logoutLuaCallback = -1;
        }
      }

      @Override
      public void onPurchase(
          int sdkType, int errCode, String productId, String orderId, String payload,
          String token, JSONObject data, int param
      ) {
        if (purchaseLuaCallback != -1) {
          _listener.onPurchase(sdkType, errCode, productId, orderId, payload, token, data, purchaseLuaCallback);
          purchaseLuaCallback = -1;
        }
      }

      @Override
      public void onUndeliveredOrder(
          int sdkType, int errCode, String productId, String orderId, String payload,
          String token, JSONObject data, int param
      ) {
        if (checkUndeliveredOrdersLuaCallback != -1) {
          _listener.onUndeliveredOrder(sdkType, errCode, productId, orderId, payload, token, data, checkUndeliveredOrdersLuaCallback);
          // A zero code keeps the callback alive so several undelivered orders can be reported one
          // by one; the first non-zero code ends the check.
          if (errCode != 0) {
            checkUndeliveredOrdersLuaCallback = -1;
          }
        }
      }

      @Override
      public void onQuerySkuDetails(int sdkType, int errCode, JSONArray data, int param) {
        if (querySkuDetailsLuaCallback != -1) {
          _listener.onQuerySkuDetails(sdkType, errCode, data, querySkuDetailsLuaCallback);
          querySkuDetailsLuaCallback = -1;
        }
      }

      @Override
      public void onGetNotificationSound(String path, int luaCallback) {
        // Passes through unchanged; here the callback id travels with the call instead of coming
        // from a stored field.
        _listener.onGetNotificationSound(path, luaCallback);
      }

      @Override
      public void onGameLaunchStatus(boolean launchFromBackground) {
        _listener.onGameLaunchStatus(launchFromBackground);
      }

      @Override
      public void onGetStorageStats(long cacheBytes, long dataBytes, long appBytes, int param) {
        if (getStorageStatsLuaCallback != -1) {
          _listener.onGetStorageStats(cacheBytes, dataBytes, appBytes, getStorageStatsLuaCallback);
          getStorageStatsLuaCallback = -1;
        }
      }

      @Override
      public void onCheckNotificationPermission(boolean isEnabled, int param) {
        if (checkNotificationLuaCallback != -1) {
          _listener.onCheckNotificationPermission(isEnabled, checkNotificationLuaCallback);
          checkNotificationLuaCallback = -1;
        }
      }

      @Override
      public void onRequestNotificationPermission(boolean isEnabled, int param) {
        if (requestNotificationLuaCallback != -1) {
          _listener.onRequestNotificationPermission(isEnabled, requestNotificationLuaCallback);
          requestNotificationLuaCallback = -1;
        }
      }

      @Override
      public void onAdEvent(int sdkType, int eventCode, JSONObject data, int param) {
        // Unlike the other handlers this id is never reset, so one registration from
        // setAdEventCallback receives every ad event.
        if (adEventLuaCallback != -1) {
          _listener.onAdEvent(sdkType, eventCode, data, adEventLuaCallback);
        }
      }

      @Override
      public void onCreateShortCut(boolean isSuccessfull, int param) {
        if (createShortCutLuaCallback != -1) {
          _listener.onCreateShortCut(isSuccessfull, createShortCutLuaCallback);
          createShortCutLuaCallback = -1;
        }
      }

    };

    // The lists must exist before initSDKs appends to them.
    accountPaySDKs = new ArrayList<>();
    paySDKs = new ArrayList<>();
    accountSDKs = new ArrayList<>();
    adSDKs = new ArrayList<>();

    // Runs last because constructSDK hands thisListener to each SDK constructor, so the wrapper
    // has to be built first.
    initSDKs(accountPayResId, paySDKResId, accountResId, adResId);
  }

  public static boolean isAndroidPC() {
    PackageManager pm = activity.getPackageManager();
    return pm.hasSystemFeature("org.chromium.arc");
  }

  /**
   * Scans running processes for one at foreground importance whose package list holds this app's
   * package; a null process list counts as background. The notification builders use this to skip
   * posting while the app is visible.
   */
  public static boolean isInForeground(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
    if (processInfos == null) {
      return false;
    }
    Iterator<ActivityManager.RunningAppProcessInfo> it = processInfos.iterator();
    ActivityManager.RunningAppProcessInfo processInfo;

    while (it.hasNext()) {
      processInfo = it.next();
      if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        for (String activeProcess : processInfo.pkgList) {
          Log.d(TAG, "activeProcess = " + activeProcess);
          if (activeProcess.equals(context.getPackageName())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Looks only at the top running task: true when this package owns either its top or its base
   * activity, false for a null or empty list or a null task.
   */
  public static boolean isInForeground2(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
    if (taskInfoList == null) {
      return false;
    }
    if (taskInfoList.isEmpty()) {
      return false;
    }
    ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(0);
    if (taskInfo == null) {
      return false;
    }
    boolean topActivity =  context.getPackageName().equals(taskInfo.topActivity.getPackageName());
    boolean baseActivity =  context.getPackageName().equals(taskInfo.baseActivity.getPackageName());
    return topActivity | baseActivity;
  }

  /**
   * Each class must have a public constructor taking (Activity, EventListener) and must implement
   * ICommon; any listed reflection failure prints the stack trace and returns null, so the caller
   * skips that name.
   */
  private static ICommon constructSDK(String className) {
    ICommon sdk = null;
    try {
      Class<?> cls = Class.forName(className);
      Constructor<?> ctor = cls.getConstructor(Activity.class, EventListener.class);
      sdk = (ICommon) ctor.newInstance(activity, thisListener);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return sdk;
  }

  /**
   * For each resource array, every class that constructs is appended in array order; names that
   * fail to load are skipped without any error reaching the caller.
   */
  private static void initSDKs(int accountPayResId, int paySDKResId, int accountResId, int adResId) {
    String[] names;
    int i;

    names = activity.getResources().getStringArray(accountPayResId);
    if (accountPaySDKs != null) {
      for (i = 0; i < names.length; ++i) {
        ICommon sdk = constructSDK(names[i]);
        if (sdk != null) {
          accountPaySDKs.add((AbstractAccountPayImpl) sdk);
        }
      }
    }

    names = activity.getResources().getStringArray(paySDKResId);
    if (names != null) {
      for (i = 0; i < names.length; ++i) {
        ICommon sdk = constructSDK(names[i]);
        if (sdk != null) {
          paySDKs.add((AbstractPayImpl) sdk);
        }
      }
    }

    names = activity.getResources().getStringArray(accountResId);
    if (names != null) {
      for (i = 0; i < names.length; ++i) {
        ICommon sdk = constructSDK(names[i]);
        if (sdk != null) {
          accountSDKs.add((AbstractAccountImpl) sdk);
        }
      }
    }

    names = activity.getResources().getStringArray(adResId);
    if (names != null) {
      for (i = 0; i < names.length; ++i) {
        ICommon sdk = constructSDK(names[i]);
        if (sdk != null) {
          adSDKs.add((AbstractAdImpl) sdk);
        }
      }
    }
  }

  /**
   * Combined account-and-pay SDKs are searched before account-only ones; the first whose
   * isSupportSDKType accepts the type wins, and null means none does.
   */
  public static IAccount findAccountSDK(int sdkType) {
    int i;
    for (i = 0; i < accountPaySDKs.size(); ++i) {
      AbstractAccountPayImpl e = accountPaySDKs.get(i);
      if (e.isSupportSDKType(sdkType)) {
        return e;
      }
    }

    for (i = 0; i < accountSDKs.size(); ++i) {
      AbstractAccountImpl e = accountSDKs.get(i);
      if (e.isSupportSDKType(sdkType)) {
        return e;
      }
    }
    return null;
  }

  /**
   * Same order as findAccountSDK: combined SDKs first, then pay-only ones, with null when nothing
   * matches.
   */
  public static IPay findPaySDK(int sdkType) {
    int i;
    for (i = 0; i < accountPaySDKs.size(); ++i) {
      AbstractAccountPayImpl e = accountPaySDKs.get(i);
      if (e.isSupportSDKType(sdkType)) {
        return e;
      }
    }

    for (i = 0; i < paySDKs.size(); ++i) {
      AbstractPayImpl e = paySDKs.get(i);
      if (e.isSupportSDKType(sdkType)) {
        return e;
      }
    }
    return null;
  }

  /**
   * First ad SDK accepting the type, or null.
   */
  public static IAd findAdSDK(int sdkType) {
    for (int i = 0; i < adSDKs.size(); ++i) {
      AbstractAdImpl e = adSDKs.get(i);
      if (e.isSupportSDKType(sdkType)) {
        return e;
      }
    }
    return null;
  }

  /**
   * Stored once; see onAdEvent in init for why it stays set.
   */
  public static void setAdEventCallback(int luaCallback) {
    adEventLuaCallback = luaCallback;
  }

  // ---------------------------------------------------------------------------
  // Common Related Function
  // ---------------------------------------------------------------------------

  public static void initSDK(final int sdkType) {
    // On the UI thread it initialises only the first SDK found, trying the account lookup, then
    // pay, then ad; a type none of them supports does nothing.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AbstractAccountImpl acctSDK = (AbstractAccountImpl) findAccountSDK(sdkType);
        if (acctSDK != null) {
          acctSDK.initSDK();
          return;
        }

        AbstractPayImpl paySDK = (AbstractPayImpl) findPaySDK(sdkType);
        if (paySDK != null) {
          paySDK.initSDK();
          return;
        }

        AbstractAdImpl adSdk = (AbstractAdImpl) findAdSDK(sdkType);
        if (adSdk != null) {
          adSdk.initSDK();
        }
      }
    });
  }

  /**
   * Parses _info on the UI thread, so malformed JSON becomes a RuntimeException thrown there
   * rather than to the caller; with no ad SDK for the type nothing happens.
   */
  public static void addCustomProperties(final int sdkType, final String _info) {
    final IAd sdk = findAdSDK(sdkType);
    if (sdk != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            JSONObject j = new JSONObject(_info);
            sdk.addCustomProperties(j);
          } catch (JSONException e) {
            throw new RuntimeException(e);
          }
        }
      });
    }
  }

  /**
   * Same flow as addCustomProperties, forwarding the parsed object as segments.
   */
  public static void addCustomSegments(final int sdkType, final String _info) {
    final IAd sdk = findAdSDK(sdkType);
    if (sdk != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            JSONObject j = new JSONObject(_info);
            sdk.addCustomSegments(j);
          } catch (JSONException e) {
            throw new RuntimeException(e);
          }
        }
      });
    }
  }

  // ---------------------------------------------------------------------------
  // Login Related Function
  // ---------------------------------------------------------------------------

  public static void login(final int sdkType, int luaCallback) {
    // The id is stored before the lookup so the immediate failure reply below can reach it.
    loginLuaCallback = luaCallback;
    final IAccount sdk = findAccountSDK(sdkType);
    if (sdk != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sdk.login(sdkType);
        }
      });
    } else {
      // Error code 2 reports that no SDK supports sdkType; the reply is delivered at once on the
      // calling thread.
      thisListener.onLogin(sdkType, 2, "", "", "", "", "", null, 0);
    }
  }

  /**
   * Same pattern as login: the id is stored first, and code 2 is replied immediately when no
   * account SDK matches.
   */
  public static void logout(final int sdkType, int luaCallback) {
    logoutLuaCallback = luaCallback;
    final IAccount sdk = findAccountSDK(sdkType);
    if (sdk != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sdk.logout(sdkType);
        }
      });
    } else {
      thisListener.onLogout(sdkType, 2, null, 0);
    }
  }

  public static boolean isSupportAccountSDK(int sdkType) {
    return findAccountSDK(sdkType) != null;
  }

  // ---------------------------------------------------------------------------
  // Pay Related Function
  // ---------------------------------------------------------------------------

  public static boolean isSupportPaySDK(int sdkType) {
    return findPaySDK(sdkType) != null;
  }

  // ---------------------------------------------------------------------------
  // Ad Related Function
  // ---------------------------------------------------------------------------
  public static boolean isSupportAdSDK(int sdkType) {
    return findAdSDK(sdkType) != null;
  }

  /**
   * Does nothing when no ad SDK supports the type.
   */
  public static void loadRewardedVideo(int sdkType) {
    final IAd sdk = findAdSDK(sdkType);
    if (sdk != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sdk.loadRewardedVideo();
        }
      });
    }
  }

  public static void loadInterstitialVideo(int sdkType) {
    final IAd sdk = findAdSDK(sdkType);
    if (sdk != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sdk.loadInterstitialVideo();
        }
      });
    }
  }

  /**
   * Returns only whether an SDK was found; the show itself happens later on the UI thread, so true
   * does not mean an ad appeared.
   */
  public static boolean showRewardedVideo(int sdkType, final String placementName) {
    final IAd sdk = findAdSDK(sdkType);
    if (sdk != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sdk.showRewardedVideo(placementName);
        }
      });
    }
    return sdk != null;
  }

  /**
   * Asked directly on the caller's thread; false when no SDK matches.
   */
  public static boolean isRewardedVideoReady(int sdkType) {
    IAd ad = findAdSDK(sdkType);
    if (ad != null) {
      return ad.isRewardedVideoReady();
    }
    return false;
  }

  public static boolean isInterstitialVideoReady(int sdkType) {
    IAd ad = findAdSDK(sdkType);
    if (ad != null) {
      return ad.isInterstitialVideoReady();
    }
    return false;
  }

  public static boolean showInterstitial(int sdkType, final String placementName) {
    final IAd sdk = findAdSDK(sdkType);
    if (sdk != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sdk.showInterstitial(placementName);
        }
      });
    }
    return sdk != null;
  }
  // ---------------------------------------------------------------------------
  // System Related Function
  // ---------------------------------------------------------------------------
  public static void systemShare(final String title, final String msg, final String image_url)
  {
    // Builds a plain-text send intent. For example, msg "Join me" with url U gives "Join me\nU",
    // while an empty or null msg sends just the url.
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        if (TextUtils.isEmpty(msg))
        {
          shareIntent.putExtra(Intent.EXTRA_TEXT, image_url);
        }
        else
        {
          shareIntent.putExtra(Intent.EXTRA_TEXT, msg + "\n" + image_url);
        }
        shareIntent.setType("text/plain");

        //每次都显示分享列表
        activity.startActivity(Intent.createChooser(shareIntent, null));
      }
    });
  }

  /**
   * Wraps the file in a content URI from the app's FileProvider under a fixed authority string,
   * which must match the provider the app declares. It grants read access so the chosen app can
   * open the URI, and it runs on the calling thread.
   */
  public static void systemShareImage(String imagePath, String title, String msg)
  {
    File mediaStorageDir = new File(imagePath);
    Uri bmpUri = FileProvider.getUriForFile(activity, "JackpotWorld", mediaStorageDir);
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
    shareIntent.setType("image/png");
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    activity.startActivity(Intent.createChooser(shareIntent, title));
  }

  // ---------------------------------------------------------------------------
  // Account & Pay Related Function
  // ---------------------------------------------------------------------------
  public static void purchase(
      int sdkType, final String itemId, final String payload, String jsonData, int luaCallback
  ) {
    // Only one purchase may be in flight: while a callback id is stored, new requests are logged
    // and dropped without any reply. The id is cleared when the pay listener reports back.
    if (purchaseLuaCallback != -1) {
      Log.e(TAG, "already in purchase flow, sdkType = " + sdkType + ", itemId = "
        + itemId + ", payload = " + payload + ", jsonData = " + jsonData);
      return;
    }
    purchaseLuaCallback = luaCallback;
    final IPay sdk = findPaySDK(sdkType);
    if (sdk != null) {
      JSONObject jsonObject = null;
      // Empty or unparsable jsonData leaves the extra data null; a parse error is only printed.
      if (!TextUtils.isEmpty(jsonData)) {
        try {
          jsonObject = new JSONObject(jsonData);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      final JSONObject finalJsonObject = jsonObject;
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sdk.purchase(itemId, payload, finalJsonObject);
        }
      });
    } else {
      // Code 2 for an unsupported type; passing through the wrapper also clears
      // purchaseLuaCallback, which lets a later purchase start.
      thisListener.onPurchase(sdkType, 2, "", "", "", "", null, 0);
    }
  }

  public static void querySkuDetails(int sdkType, final String itemIds, int luaCallback) {
    // Unlike most requests this calls the SDK directly on the caller's thread, and itemIds is
    // handed over as a single string.
    querySkuDetailsLuaCallback = luaCallback;
    final IPay sdk = findPaySDK(sdkType);
    if (sdk != null) {
      sdk.querySkuDetails(itemIds);
    } else {
      // Replies with error 2 and null data when no pay SDK matches.
      thisListener.onQuerySkuDetails(sdkType, 2, null, luaCallback);
      querySkuDetailsLuaCallback = -1;
    }
  }

  /**
   * No callback is taken; nothing happens when no pay SDK matches.
   */
  public static void consumePurchase(int sdkType, final String orderId) {
    final IPay sdk = findPaySDK(sdkType);
    if (sdk != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sdk.consumePurchase(orderId);
        }
      });
    }
  }

  public static void checkUnDeliveredOrders(int sdkType, int luaCallback) {
    // With no matching pay SDK no reply is sent, and the stored id stays set until a later check
    // replaces it.
    checkUndeliveredOrdersLuaCallback = luaCallback;
    final IPay sdk = findPaySDK(sdkType);
    if (sdk != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sdk.checkUnDeliveredOrders();
        }
      });
    }
  }

  /**
   * Sets the crash reporter's user id from "uid", or "unknow" when that key is absent. Every key
   * is then copied as extra data through getString, which turns non-string values into text. If
   * parsing fails, jsonBody stays null and the ad SDKs receive null.
   */
  public static void updatePlayerData(String jsonString) {
    JSONObject jsonBody = null;
    try {
      jsonBody = new JSONObject(jsonString);
      CrashReport.setUserId(jsonBody.optString("uid", "unknow"));
      Iterator<String> keys = jsonBody.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        String jsonValue = jsonBody.getString(key);
        CrashReport.setSdkExtraData(activity, key, jsonValue);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Every ad SDK gets the same object, even when the loop above stopped partway on an exception.
    for (int i = 0; i < adSDKs.size(); ++i) {
      AbstractAdImpl e = adSDKs.get(i);
      e.uploadPlayerData(jsonBody);
    }
  }

  public static void setBuglyUserSceneTag(int tag) {
    CrashReport.setUserSceneTag(activity, tag);
  }

  public static void setBuglyUserData(String key, String jsonValue) {
    CrashReport.putUserData(activity, key, jsonValue);
  }
  // ---------------------------------------------------------------------------
  // Life Cycle Related Function
  // ---------------------------------------------------------------------------

  public static void onPause() {
    // Forwarded to every SDK in the fixed list order of combined, pay, account, then ad; the other
    // lifecycle methods use the same order.
    int i;
    for (i = 0; i < accountPaySDKs.size(); ++i) {
      accountPaySDKs.get(i).onPause();
    }

    for (i = 0; i < paySDKs.size(); ++i) {
      paySDKs.get(i).onPause();
    }

    for (i = 0; i < accountSDKs.size(); ++i) {
      accountSDKs.get(i).onPause();
    }

    for (i = 0; i < adSDKs.size(); ++i) {
      adSDKs.get(i).onPause();
    }
  }

  public static void onResume() {
    int i;
    for (i = 0; i < accountPaySDKs.size(); ++i) {
      accountPaySDKs.get(i).onResume();
    }

    for (i = 0; i < paySDKs.size(); ++i) {
      paySDKs.get(i).onResume();
    }

    for (i = 0; i < accountSDKs.size(); ++i) {
      accountSDKs.get(i).onResume();
    }

    for (i = 0; i < adSDKs.size(); ++i) {
      adSDKs.get(i).onResume();
    }
  }

  public static void onDestroy() {
    int i;
    for (i = 0; i < accountPaySDKs.size(); ++i) {
      accountPaySDKs.get(i).onDestroy();
    }

    for (i = 0; i < paySDKs.size(); ++i) {
      paySDKs.get(i).onDestroy();
    }

    for (i = 0; i < accountSDKs.size(); ++i) {
      accountSDKs.get(i).onDestroy();
    }

    for (i = 0; i < adSDKs.size(); ++i) {
      adSDKs.get(i).onDestroy();
    }
  }

  public static void onNewIntent(Intent intent) {
    // Refreshes the presentation extras before the SDKs see the new intent.
    initPresentationInfo(intent);
    int i;
    for (i = 0; i < accountPaySDKs.size(); ++i) {
      accountPaySDKs.get(i).onNewIntent(intent);
    }

    for (i = 0; i < paySDKs.size(); ++i) {
      paySDKs.get(i).onNewIntent(intent);
    }

    for (i = 0; i < accountSDKs.size(); ++i) {
      accountSDKs.get(i).onNewIntent(intent);
    }

    for (i = 0; i < adSDKs.size(); ++i) {
      adSDKs.get(i).onNewIntent(intent);
    }
  }

  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    int i;
    for (i = 0; i < accountPaySDKs.size(); ++i) {
      accountPaySDKs.get(i).onActivityResult(requestCode, resultCode, data);
    }

    for (i = 0; i < paySDKs.size(); ++i) {
      paySDKs.get(i).onActivityResult(requestCode, resultCode, data);
    }

    for (i = 0; i < accountSDKs.size(); ++i) {
      accountSDKs.get(i).onActivityResult(requestCode, resultCode, data);
    }

    for (i = 0; i < adSDKs.size(); ++i) {
      adSDKs.get(i).onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * A null intent keeps the previous values; missing extras reset them to a null id, identifier -1
   * and zero amounts.
   */
  private static void initPresentationInfo(Intent intent) {
    if (intent != null) {
      presentationId = intent.getStringExtra("id");
      localIdentifier = intent.getIntExtra("identifier", -1);
      coinPresentationCount = intent.getIntExtra("coins", 0);
      dollarPresentationCount = intent.getDoubleExtra("dollar", 0);
    }
  }

  public static void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults
  ) {
    // Other request codes are ignored here. An empty grant array, as in an interrupted request,
    // counts as denied, and only the first result is read because one permission is requested.
    if (requestCode == REQUEST_PERMISSION_CODE) {
      if (grantResults.length > 0) {
        thisListener.onRequestNotificationPermission(grantResults[0] == PackageManager.PERMISSION_GRANTED,
            requestNotificationLuaCallback);
      } else {
        thisListener.onRequestNotificationPermission(false, requestNotificationLuaCallback);
      }
    }
  }

  /**
   * The coin and dollar amounts are handed out once: after being copied into the JSON they reset
   * to zero, while id and identifier stay. A null presentationId leaves out the "id" key, because
   * JSONObject.put with a null value removes the mapping.
   */
  public static String getPresentInfo() {
    JSONObject presentInfo = new JSONObject();
    try {
      presentInfo.put("id", presentationId);
      presentInfo.put("identifier", localIdentifier);
      presentInfo.put("coins", coinPresentationCount);
      presentInfo.put("dollar", dollarPresentationCount);

      // clear record
      coinPresentationCount = 0;
      dollarPresentationCount = 0;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return presentInfo.toString();
  }

  /**
   * Stores host, path and each query parameter in one shared map; entries from earlier links stay
   * until they are overwritten or read. For a repeated query key, getQueryParameter gives the
   * first value, and a query key named host or path replaces those entries because it is stored
   * after them.
   */
  public static void processDeeplinkData(Uri uri) {
    if (uri == null) {
      return;
    }

    parameters.put("host", uri.getHost());
    parameters.put("path", uri.getPath());

    Log.d(TAG, "processDeeplinkData host=" + parameters.get("host"));
    Log.d(TAG, "processDeeplinkData path=" + parameters.get("path"));

    Set<String> params = uri.getQueryParameterNames();
    for (String key : params) {
      String value = uri.getQueryParameter(key);
      Log.d(TAG, "processDeeplinkData key=" + key + ", value=" + value);
      parameters.put(key, value);
    }
  }

  /**
   * Reads consume the entry: the key is removed, so a second call returns "" just as for a key
   * that was never set.
   */
  public static String getQueryParameterByKey(String key) {
    if (parameters.containsKey(key)) {
      String value = parameters.get(key);
      parameters.remove(key);
      return value;
    }
    return "";
  }

  /**
   * Runs on the UI thread, and the clip label is always "text".
   */
  public static void copyTextToClipboard(final String text) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
      }
    });
  }

  /**
   * True only when getApplicationInfo finds packageName; a missing package is logged and gives
   * false.
   */
  public static boolean isAppInstalled(final String packageName, final String deeplinkScheme) {
    boolean found = false;
    try {
      ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageName, 0);
      found = true;
      Log.d(TAG, "isAppInstalled log 1");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      found = false;
      Log.d(TAG, "isAppInstalled log 2 ");
    }
    return found;
  }

  public static void openAppSettingPage() {
    Intent intent;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      //8.0及以上
      intent = new Intent();
      intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
      intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);
    } else {
      //8.0以下
      intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
    }
    final Intent finalIntent = intent;
    // Started on the UI thread, and any exception from a device without the target screen is only
    // printed.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          activity.startActivity(finalIntent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Answers immediately; the 0 param is replaced in the wrapper by the id stored here.
   */
  public static void checkNotificationPermission(int luaCallback) {
    checkNotificationLuaCallback = luaCallback;
    boolean isOpen = NotificationManagerCompat.from(activity.getApplicationContext()).areNotificationsEnabled();
    thisListener.onCheckNotificationPermission(isOpen, 0);
  }

  public static void requestNotificationPermission(int luaCallback) {
    requestNotificationLuaCallback = luaCallback;
    // From Android 13 posting notifications is a runtime permission. If it is denied, the system
    // dialog is shown and the answer arrives later in onRequestPermissionsResult; if it is already
    // granted, success is reported at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
        ActivityCompat.requestPermissions(
            activity,
            new String[]{Manifest.permission.POST_NOTIFICATIONS},
            REQUEST_PERMISSION_CODE
        );
      } else {
        thisListener.onRequestNotificationPermission(true, requestNotificationLuaCallback);
      }
    } else {
      // Older versions have no runtime permission, so the current enabled state is reported
      // instead.
      boolean isOpen = NotificationManagerCompat.from(activity.getApplicationContext()).areNotificationsEnabled();
      thisListener.onRequestNotificationPermission(isOpen, requestNotificationLuaCallback);
    }
  }

  /**
   * Asks the launcher to pin one shortcut with a fixed id that opens url with ACTION_VIEW and uses
   * a drawable looked up by name. The broadcast to shortcutReceiver is sent by the system only
   * when pinning succeeds, and launchers without pin support get false at once.
   */
  public static void createShotCut(String url, String text, int luaCallback) {
    createShortCutLuaCallback = luaCallback;
    if (ShortcutManagerCompat.isRequestPinShortcutSupported(activity.getApplicationContext())) {
      int iconId = activity.getApplicationContext().getResources().getIdentifier(
          "voyage_icon", "drawable", activity.getApplicationContext().getPackageName());

      ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(activity.getApplicationContext(), "shortcutId")
          .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))
          .setIcon(IconCompat.createWithResource(activity.getApplicationContext(), iconId))
          .setShortLabel(text).build();

      Intent shortcutCallbackIntent = new Intent(activity.getApplicationContext(), shortcutReceiver.class);
      // FLAG_IMMUTABLE exists only from API 23, hence the version check.
      PendingIntent callbackPendingIntent = PendingIntent.getBroadcast(
          activity.getApplicationContext(),
          0,
          shortcutCallbackIntent,
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
              ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
      );

      ShortcutManagerCompat.requestPinShortcut(
          activity.getApplicationContext(),
          shortcutInfo,
          callbackPendingIntent.getIntentSender()
      );
    } else {
      thisListener.onCreateShortCut(false, luaCallback);
    }
  }

  /**
   * On the UI thread it recreates the channel whose id is channelName with the sound file at path
   * and can play a preview. It then saves channelName so later notifications are built on that
   * channel.
   */
  public static void setNotificationSound(final String channelName, final String path, final boolean isPlay) {
    Log.d(TAG, "setNotificationSound channelName=" + channelName + ", soundPath=" + path);
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        createNotificationChannel(activity, channelName, path);
        if (isPlay) {
          Uri notification;
          // The "Default" channel previews the system notification sound; any other name plays the
          // file at path directly.
          if (channelName.equals("Default")) {
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
          } else {
            notification = Uri.fromFile(new File(path));
          }

          Ringtone r = RingtoneManager.getRingtone(activity, notification);
          // Ringtone.setVolume exists only from API 28.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            r.setVolume(1);
          }
          r.play();
        }

        // save channel name to sharePreference
        SharedPreferences preferences = activity.getSharedPreferences("NotificationSound", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CHANNEL_NAME", channelName);
        // commit writes synchronously, so the name is on disk before getNotificationSoundConfig
        // can next read it.
        editor.commit();
      }
    });
  }

  /**
   * Returns the channel id that notifications should use: the saved name, or "Default" when
   * nothing was saved or context is null.
   */
  public static String getNotificationSoundConfig(Context context) {
    String channelName = "Default";
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences("NotificationSound", Context.MODE_PRIVATE);
      channelName = preferences.getString("CHANNEL_NAME", "Default");
    }
    Log.d(TAG, "getNotificationSoundConfig sound=" + channelName);
    return channelName;
  }

  /**
   * Reads the saved name on the UI thread and replies with the caller's own callback id.
   */
  public static void getNotificationSound(final int luaCallback) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String channelName = getNotificationSoundConfig(activity);
        thisListener.onGetNotificationSound(channelName, luaCallback);
      }
    });
  }

  /**
   * Maps each package's visible label to its package name. Packages with a null versionName are
   * skipped, and apps that share a label keep only the last one seen. Any failure returns whatever
   * was collected up to that point.
   */
  public static String getInstalledApps() {
    JSONObject installedAppsObject = new JSONObject();
    try {
      PackageManager packageManager = activity.getPackageManager();
      List<PackageInfo> packages = packageManager.getInstalledPackages(0);
      for (int i = 0; i < packages.size(); i++) {
        PackageInfo packageInfo = packages.get(i);
        if (packageInfo.versionName != null) {
          final String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
          final String scheme = packageInfo.packageName;
          installedAppsObject.put(appName, scheme);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return installedAppsObject.toString();
  }

  /**
   * Queries this app's cache, data and code sizes on each volume whose id parses as a UUID, with a
   * null id meaning the primary volume, and reports once per volume. The wrapper clears the
   * callback after the first report, so only the first volume's result reaches Lua. Before Android
   * 8.0 all three values are -1.
   */
  public static void getStorageStats(int luaCallback) {
    getStorageStatsLuaCallback = luaCallback;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      StorageStatsManager storageStatsManager = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
      StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
      List<StorageVolume> volumes = storageManager.getStorageVolumes();

      for (StorageVolume volume : volumes) {
        // 通过 UUID 确定存储设备，如果 UUID 为空，则为默认内部存储（主存储器）
        String uuidStr = volume.getUuid();
        // A portable volume (SD card, USB) has a short id such as "1234-ABCD" and holds no app data.
        UUID uuid;
        try {
          uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
        } catch (IllegalArgumentException e) {
          continue;
        }

        String packageName = activity.getPackageName();
        int uid = getUid(activity, packageName);
        try {
          StorageStats storageStats = storageStatsManager.queryStatsForUid(uuid, uid);
          long cacheBytes = storageStats.getCacheBytes();
          long dataBytes = storageStats.getDataBytes();
          long appBytes = storageStats.getAppBytes();
          thisListener.onGetStorageStats(cacheBytes, dataBytes, appBytes, 0);
        } catch (IOException e) {
          e.printStackTrace();
          thisListener.onGetStorageStats(-1, -1, -1, 0);
        }
      }
    } else {
      thisListener.onGetStorageStats(-1, -1, -1, 0);
    }
  }

  /**
   * Returns the app's Linux uid, or -1 when the package is not found.
   */
  public static int getUid(Context context, String packageName) {
    try {
      PackageManager packageManager = context.getPackageManager();
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      return applicationInfo.uid;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return -1;
  }

  /**
   * Only queues the switch: index selects which of the two launcher components ends up enabled,
   * and the change runs once every started activity has stopped. For example, index 1 enables the
   * alias and disables the main entry when the task runs. Returns false before Android 7.0 or for
   * an index of 2 or more, and a second call replaces any pending task.
   */
  public static boolean setIconIndex(final int index) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      return false;
    }
    final String[] configs = {"org.cocos2dx.lua.AppActivity", "org.cocos2dx.lua.AppActivityAlias"};
    final String[] splashActivities = {"org.cocos2dx.lua.SplashActivity", "org.cocos2dx.lua.SplashActivityAlias"};
    if (index >= configs.length) {
      return false;
    }

    changeIconTask = new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "changeIconTask");
        // handle AppActivity
        PackageManager pm = activity.getPackageManager();
        for (int i = 0; i < configs.length; i++) {
          // DONT_KILL_APP keeps the process alive while the component state changes.
          pm.setComponentEnabledSetting(new ComponentName(activity, configs[i]),
              (index == i ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED),
              PackageManager.DONT_KILL_APP);
        }
      }
    };

    // save target id
    targetIconId = index;

    return true;
  }

  /**
   * While a switch is pending, the queued index is reported. Otherwise the first component that is
   * enabled or left at its manifest default wins: both at default gives 0, main disabled and alias
   * enabled gives 1. When both are disabled the result is 0.
   */
  public static int getIconIndex() {
    if (changeIconTask != null) {
      // icon will be changed soon, return the target value
      return targetIconId;
    }

    final String[] configs = {"org.cocos2dx.lua.AppActivity", "org.cocos2dx.lua.AppActivityAlias"};

    PackageManager pm = activity.getPackageManager();

    for (int i = 0; i < 2; i++) {
      String className = configs[i];
      int enabledState = pm.getComponentEnabledSetting(new ComponentName(activity, className));
      if (enabledState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
          || enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
        return i;
      }
    }
    return 0;
  }

  public static void lifeCycleOnStarted() {
    ++refCount;
  }

  /**
   * Once the count reaches zero, any pending icon task is posted to the UI thread and then
   * cleared.
   */
  public static void lifeCycleOnStopped() {
    --refCount;
    if (refCount == 0) {
      if (changeIconTask != null) {
        activity.runOnUiThread(changeIconTask);
        changeIconTask = null;
        // reset target id
        targetIconId = 0;
      }
    }
  }

  /**
   * Decodes the UTF-8 title and content bytes, then schedules the notification as the String
   * overload does.
   */
  public static void notify(int id, byte[] _title, byte[] _content, int delayInSeconds) {
    try {
      String title = new String(_title, "UTF-8");
      String content = new String(_content, "UTF-8");
      notify(id, title, content, delayInSeconds);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  /**
   * Packs id, title and content as extras for NotificationAlarmReceiver; the id also keys the
   * alarm, so scheduling the same id again replaces the earlier alarm.
   */
  public static void notify(int id, String title, String content, int delayInSeconds) {
    Intent notifyIntent = new Intent(activity.getApplicationContext(), NotificationAlarmReceiver.class);
    notifyIntent.putExtra("id", id);
    notifyIntent.putExtra("title", title);
    notifyIntent.putExtra("content", content);
    notify(id, notifyIntent, delayInSeconds);
  }

  public static void notifyWithImage(
      int id, byte[] _title, byte[] _content, String preview_image_url,
      String image_url, int delayInSeconds
  ) {
    try {
      String title = new String(_title, "UTF-8");
      String content = new String(_content, "UTF-8");
      notifyWithImage(id, title, content, preview_image_url, image_url, delayInSeconds);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  public static void notifyWithImage(
      int id, String title, String content,
      String preview_image_url, String image_url, int delayInSeconds
  ) {
    Intent notifyIntent = new Intent(activity.getApplicationContext(), NotificationAlarmReceiver.class);
    notifyIntent.putExtra("id", id);
    notifyIntent.putExtra("title", title);
    notifyIntent.putExtra("content", content);
    notifyIntent.putExtra("preview_image_url", preview_image_url);
    notifyIntent.putExtra("image_url", image_url);
    notify(id, notifyIntent, delayInSeconds);
  }

  /**
   * Schedules a broadcast to NotificationAlarmReceiver delayInSeconds from now; for example, 60
   * gives now + 60000 ms. The PendingIntent uses id as its request code with FLAG_UPDATE_CURRENT,
   * so a later call with the same id updates the pending one instead of adding a second. Failures
   * are only logged.
   */
  private static void notify(final int id, final Intent notifyIntent, final int delayInSeconds) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
          notifyIntent.setClass(activity.getApplicationContext(), NotificationAlarmReceiver.class);
          PendingIntent pendingIntent;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(activity, id, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          } else {
            pendingIntent = PendingIntent.getBroadcast(activity, id, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
          }
          // From API 23 an alarm-clock entry timed in wall-clock milliseconds is used; older
          // versions use a wakeup alarm on the elapsed-realtime clock.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 1000L * delayInSeconds, pendingIntent);
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
          } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayInSeconds * 1000L,
                pendingIntent);
          }
        } catch (Exception e) {
          Log.e(TAG, "notify failed, error = " + e.getLocalizedMessage());
        }
      }
    });
  }

  /**
   * Deletes and then recreates the channel, because an app cannot change a channel's sound once it
   * exists; the id and the visible name are both channelId. An empty path keeps the system default
   * sound, and otherwise the file is exposed through the FileProvider authority so the system can
   * play it. Does nothing before Android 8.0.
   */
  private static void createNotificationChannel(Context context, String channelId, String path) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManagerCompat NM = NotificationManagerCompat.from(activity);
      NM.deleteNotificationChannel(channelId);

      NotificationChannel channel = new NotificationChannel(channelId,
          channelId,
          NotificationManager.IMPORTANCE_HIGH);
      channel.enableLights(true);
      channel.setLightColor(Color.RED); // 设置指示灯颜色
      channel.setShowBadge(true); // 设置是否应在设置中显示角标
      channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
      channel.setDescription(channelId);
      channel.setVibrationPattern(new long[]{100, 200, 300, 100, 200, 300});
      channel.setBypassDnd(true);
      if (!path.isEmpty()) {
        Uri soundUri = FileProvider.getUriForFile(context, "JackpotWorld", new File(path));
        final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
        channel.setSound(soundUri, audioAttributes);
      }

      NM.createNotificationChannel(channel);
    }
  }

  public static int showCustomNotificationWithOnlyText(
      int id, Context context, String title, String content, Intent notifyIntent
  ) {
    // Posts nothing while the app is in the foreground and returns 0 in every case. The channel is
    // the one saved by setNotificationSound, the small icon is the drawable named
    // notification_icon, and a null notifyIntent leaves the notification without a tap action.
    if (isInForeground(context)) {
      return 0;
    }
    Log.d(TAG, "UJH_ADD_LOG 1");

    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    PendingIntent pendingIntent = null;
    if (notifyIntent != null) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        pendingIntent = PendingIntent.getActivity(context, 0,
            notifyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      } else {
        pendingIntent = PendingIntent.getActivity(context, 0,
            notifyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
      }
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNotificationSoundConfig(context));
    Log.d(TAG, "UJH_ADD_LOG 2");
    builder.setSmallIcon(context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName()))
        .setAutoCancel(true)
        .setWhen(System.currentTimeMillis())
        .setContentTitle(title)
        .setContentText(content)
        .setPriority(NotificationCompat.PRIORITY_HIGH);

    if (pendingIntent != null) {
      builder.setContentIntent(pendingIntent);
    }

    Notification notification = builder.build();
    manager.notify(id, notification);
    Log.d(TAG, "UJH_ADD_LOG 3");
    return 0;
  }

  /**
   * Downloads on a worker thread, once when both URLs match, and builds the notification from that
   * thread. Failed downloads are dropped from the list, so if only the preview fails, the full
   * image moves to slot 0 and is used as the preview. Returns 0 before anything is shown.
   */
  public static int showCustomNotificationWithTwoImages(
      final int id, final Context context, final String title, final String content,
      final String preview_image_url, final String image_url, final Intent notifyIntent
  ) {
    downloadBitmapsAsync(
        context, (preview_image_url.equals(image_url) ? new String[]{preview_image_url} : new String[]{preview_image_url, image_url}),
        new DownloadListener() {
          @Override
          public void onFinished(List<Bitmap> bmps) {
            Bitmap previewBitmap = null;
            if (bmps.size() > 0) {
              previewBitmap = bmps.get(0);
            }
            Bitmap imageBitmap = null;
            if (bmps.size() > 1) {
              imageBitmap = bmps.get(1);
            }

            if (preview_image_url.equals(image_url)) {
              // 预览图与原图相同，避免多设置一次。
              imageBitmap = previewBitmap;
            }

            showCustomNotificationWithTwoImages(
                id, context, title, content, previewBitmap, imageBitmap, notifyIntent
            );
          }
        }
    );
    return 0;
  }

  /**
   * Needs both bitmaps for the two-picture layout, whose collapsed and expanded views differ only
   * in the picture. With one bitmap it falls back to the single-image builder, and with none to
   * text only.
   */
  public static int showCustomNotificationWithTwoImages(
      int id, Context context, String title, String content,
      Bitmap previewImage, Bitmap image, Intent notifyIntent
  ) {
    if (isInForeground(context)) {
      return 0;
    }

    if (previewImage != null && image != null) {
      PendingIntent pendingIntent = null;
      if (notifyIntent != null) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
          pendingIntent = PendingIntent.getActivity(context, 0,
              notifyIntent,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
          pendingIntent = PendingIntent.getActivity(context, 0,
              notifyIntent,
              PendingIntent.FLAG_UPDATE_CURRENT);
        }
      }

      int iconId = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
      RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.two_pics_notification);
      notificationLayout.setImageViewBitmap(R.id.preview, previewImage);
      notificationLayout.setImageViewResource(R.id.notification_icon, iconId);
      RemoteViews extFullViews = new RemoteViews(context.getPackageName(), R.layout.two_pics_notification);
      extFullViews.setImageViewBitmap(R.id.preview, image);
      extFullViews.setImageViewResource(R.id.notification_icon, iconId);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNotificationSoundConfig(context));
      builder.setSmallIcon(iconId)
          .setAutoCancel(true)
          .setContentIntent(pendingIntent)
          .setCustomContentView(notificationLayout)
          .setCustomBigContentView(extFullViews)
          .setContentIntent(pendingIntent)
          .setContentTitle(title)
          .setContentText(content)
          .setPriority(NotificationCompat.PRIORITY_HIGH);

      Notification notification = builder.build();
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.notify(id, notification);
    } else {
      // downgrade
      if (previewImage != null) {
        showCustomNotificationWithOneImage(
            id, context, title, content, previewImage, notifyIntent
        );
      } else if (image != null) {
        showCustomNotificationWithOneImage(
            id, context, title, content, image, notifyIntent
        );
      } else {
        showCustomNotificationWithOnlyText(id, context, title, content, notifyIntent);
      }
    }
    return 0;
  }

  /**
   * _pattern is a JSON array of alternating vibrate and pause durations in ms, and any steps still
   * queued from an earlier pattern are cancelled first. Each vibrate step is posted at the running
   * total of all earlier durations. For example, [100,50,200] is padded to [100,50,200,0] and
   * yields a 100 ms buzz at 0 and a 200 ms buzz at 150 ms. A parse or element error stops
   * scheduling, but steps already posted still run.
   */
  public static void vibrateWithPattern(String _pattern) {
    for (int i = 0; i < vibrateRunnables.size(); ++i) {
      vibrateRunnables.get(i).cancel();
    }
    vibrateRunnables.clear();

    JSONArray pattern = null;
    try {
      pattern = new JSONArray(_pattern);
      if ((pattern.length() % 2) == 1) {
        // pad to an even length so every duration has a pause
        pattern.put(0L);
      }

      long t = 0;
      for (int i = 0; i < pattern.length(); ) {
        VibrateRunnable r = new VibrateRunnable(pattern.getLong(i));
        vibrateRunnables.add(r);
        handler.postDelayed(r, t);

        t += pattern.getLong(i);
        t += pattern.getLong(i + 1);
        i += 2;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Always targets the AppActivity class found by name, and the intent is null when that class is
   * missing. Downloads on a worker thread and falls back to text only when no bitmap comes back.
   */
  public static int showCustomNotificationWithOneImage(
      final int id, final Context context, final String title, final String content, String image_url
  ) {
    Intent intent = null;
    try {
      Class<?> cls = Class.forName("org.cocos2dx.lua.AppActivity");
      intent = new Intent(context, cls);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    final Intent finalIntent = intent;
    downloadBitmapsAsync(context, new String[]{image_url}, new DownloadListener() {
      @Override
      public void onFinished(List<Bitmap> bmps) {
        Bitmap imageBitmap = null;
        if (bmps.size() > 0) {
          imageBitmap = bmps.get(0);
        }
        if (imageBitmap != null) {
          showCustomNotificationWithOneImage(id, context, title, content, imageBitmap, finalIntent);
        } else {
          // downgrade
          showCustomNotificationWithOnlyText(id, context, title, content, finalIntent);
        }
      }
    });
    return 0;
  }

  /**
   * Uses the notification_icon drawable as both small and large icon, shows the picture in
   * big-picture style and sets raw resource n2 as the sound; a null image falls back to text only.
   */
  public static int showCustomNotificationWithOneImage(
      int id, Context context, String title, String content, Bitmap image, Intent notifyIntent
  ) {
    if (isInForeground(context)) {
      return 0;
    }

    int iconId = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
    PendingIntent pendingIntent;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      pendingIntent = PendingIntent.getActivity(context, 0,
          notifyIntent,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } else {
      pendingIntent = PendingIntent.getActivity(context, 0,
          notifyIntent,
          PendingIntent.FLAG_UPDATE_CURRENT);
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNotificationSoundConfig(context));
    builder.setSmallIcon(iconId)
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .setSound(Uri.parse
            ("android.resource://" + context.getPackageName() + "/raw/n2"))
        .setContentTitle(title)
        .setContentText(content)
        .setPriority(NotificationCompat.PRIORITY_HIGH);

    if (image != null) {
      builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))
          .setStyle(new NotificationCompat.BigPictureStyle()
              .bigPicture(image)
              .bigLargeIcon(null));
    } else {
      return showCustomNotificationWithOnlyText(id, context, title, content, notifyIntent);
    }

    Notification notification = builder.build();
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.notify(id, notification);
    return 0;
  }

  /**
   * One vibrate step. cancel only sets a flag, so a cancelled step stays queued but does nothing
   * when it runs; zero or negative durations, such as padding, are skipped.
   */
  private static class VibrateRunnable implements Runnable {
    private long duration;
    private boolean canceled = false;

    public VibrateRunnable(long t) {
      duration = t;
    }

    @Override
    public void run() {
      if (canceled) {
        return;
      }

      Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
      if (vibrator != null && duration > 0) {
        try {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
          } else {
            vibrator.vibrate(duration);
          }
        } catch (NullPointerException e) {
          e.printStackTrace();
        }
      }
    }

    public void cancel() {
      canceled = true;
    }
  }

  /**
   * Receives only the bitmaps that loaded, in request order, on the download thread.
   */
  private interface DownloadListener {
    void onFinished(List<Bitmap> bmps);
  }

  /**
   * Loads each source one after another on a new thread, then calls listener once from that
   * thread, even if every load failed.
   */
  public static void downloadBitmapsAsync(final Context context,
                                          final String[] _urls,
                                          final DownloadListener listener) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        List<Bitmap> bmps = new ArrayList<Bitmap>();
        for (int i = 0; i < _urls.length; ++i) {
          Bitmap bmp = downloadOrReadBitmap(context, _urls[i]);
          if (bmp != null) {
            bmps.add(bmp);
          }
        }
        if (listener != null) listener.onFinished(bmps);
      }
    }).start();
  }

  public static void markApp() {}
  public static native void collectTest(String key, String value);
  public static native String getCollectedMsg();
  public static native void clearCollectedMsg();
  public static native void testNativeCrash();
  /**
   * Starts three endless threads: one collects a new key/value pair every 10 ms, one clears every
   * 50 ms, and one logs the collected text every 80 ms. Together they run the native collector
   * under concurrent use, and the threads never stop.
   */
  public static void CrashMsgCollectorUnitTest() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int i = 0;
        while (true) {
          try {
            Thread.sleep(10);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          collectTest("key" + i, "value" + i);
          i++;
        }
      }
    }).start();
    new Thread(new Runnable() {
      @Override
      public void run() {
        while (true) {
          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          clearCollectedMsg();
        }
      }
    }).start();
    new Thread(new Runnable() {
      @Override
      public void run() {
        while (true) {
          try {
            Thread.sleep(80);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          Log.d(TAG, getCollectedMsg());
        }
      }
    }).start();
  }

  public static void testJavaCrash() {
    // Always throws NullPointerException, since toString is called on a null reference.
    Log.d(TAG, ((JSONObject) null).toString());
  }

  /**
   * Chooses the source from the string's form: a leading "/" is a file path, a leading "http" is a
   * URL fetched over an HttpURLConnection instrumented by Firebase Performance, and anything else
   * is an asset path. Empty input or any failure gives null.
   */
  private static Bitmap downloadOrReadBitmap(Context context, String _url) {
    if (TextUtils.isEmpty(_url)) {
      return null;
    }

    if (_url.startsWith("/")) {
      // path from sdcard
      return BitmapFactory.decodeFile(_url);
    } else if (_url.startsWith("http")) {
      // begins with http, download it
      try {
        URL url = new URL(_url);
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        connection.setDoInput(true);
        connection.connect();
        try (InputStream input = connection.getInputStream()) {
          return BitmapFactory.decodeStream(input);
        } finally {
          // disconnect runs after the stream is closed, whether or not decoding succeeded.
          connection.disconnect();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // path from assets
      AssetManager assetManager = context.getAssets();
      try (InputStream input = assetManager.open(_url)) {
        return BitmapFactory.decodeStream(input);
      } catch (IOException e) {
        Log.e(TAG, "failed to read image from " + _url);
      }
    }
    return null;
  }

  /**
   * The null check lets this be called before init without failing; the event passes through
   * unchanged.
   */
  public static void onGameLaunchStatus(boolean launchFromBackground) {
    if (SDKManager.thisListener != null) {
      SDKManager.thisListener.onGameLaunchStatus(launchFromBackground);
    }
  }

  /**
   * The 0 param is ignored, because the wrapper substitutes the id stored by createShotCut and
   * then clears it.
   */
  public static void onSendShutCutCallback(boolean isSuccessfull) {
    if (SDKManager.thisListener != null) {
      SDKManager.thisListener.onCreateShortCut(isSuccessfull, 0);
    }
  }
}
