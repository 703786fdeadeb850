/*
 * Adapts the game's platform calls to the LilithSDK (UI-less domestic variant), push, reporting,
 * forum, update, file-upload and share libraries. Most methods forward their arguments straight to
 * a library call. Results come back asynchronously through listener callbacks, which pass them to
 * the native side with IJavaInterface.nativeMsgCallback or JavaInterface.nativeMsgCallback under a
 * fixed integer message code per feature, often as a JSON string. initApp must run first: it
 * initializes the SDK, sets locale and orientation, marks the build as mainland through IPlatform,
 * and registers the minor-protection callback that the other flows rely on.
 */
package com.solravik.igame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.solravik.igame.platform.Platform;
import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.base.pupauth.PupAuthNotifyCallback;
import com.galnotra.sdk.base.strategy.minipro.MiniProReq;
import com.galnotra.sdk.base.strategy.minipro.MiniProgramCallback;
import com.galnotra.sdk.common.callback.DeviceCheckCallback;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.gamekit.devicescore.DeviceScoreManager;
import com.galnotra.sdk.gamekit.fau.FauKitServiceFactory;
import com.galnotra.sdk.gamekit.fau.FauResultCallback;
import com.galnotra.sdk.gamekit.miniprogram.MiniProgramManager;
import com.galnotra.sdk.logalihelper.AliLogApplication;
import com.galnotra.sdk.logalihelper.contant.LogType;
import com.galnotra.sdk.payment.iap.IapServiceFactory;
import com.galnotra.sdk.report.LLHReport;
import com.galnotra.sdk.report.dap.DAPEvent;
import com.galnotra.sdk.report.dap.DAPPurchaseEvent;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;
import com.galnotra.update.LLHUpdate;
import com.galnotra.update.LLHUpdateCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.ISDKInterface;
import sdk.SDKHelper;

import sh.lilith.lilithforum.ForumLoginParam;
import sh.lilith.lilithforum.LLFCallback;
import sh.lilith.lilithforum.LilithForum;
import sh.lilith.lilithforum.OrientationMode;

public class SDKInterface extends ISDKInterface {

  /**
   * Log tag shared by most log lines in this class; a few lines log under their own literal tags
   * instead.
   */
  private static String TAG = "[igame]";

  /**
   * Variant class passed to most LilithSDK.getInstance calls so that they resolve to the UI-less
   * domestic implementation; some calls use the no-argument getInstance instead.
   */
  public static final Class<LilithUILessDomestic> SDK_CLASS = LilithUILessDomestic.class;

  @Override
  public void initApp(Application application) {
    // Device-info collection authorization is switched off before any SDK initializes; initJPush
    // later switches it back on just before push starts, so initApp must precede initJPush.
    JCollectionAuth.setAuth(application.getApplicationContext(), false);

    LilithSDK.getInstance(SDK_CLASS).init(application);
    // 使用简中语言初始化SDK
    LilithSDK.getInstance(SDK_CLASS).setLocale(new Locale("zh", "CN"));
    // Orientation code 0 is used in tablet mode and 1 otherwise; showSDKWebview picks the browser
    // orientation with the same rule.
    setSDKOrientation(Platform.getInstance().isTabletMode(application) ? 0 : 1);

    Log.i(TAG, Platform.getInstance().mPackageName);
    Platform.getInstance().getParameters();
    // Static flag read elsewhere through IPlatform; it is set unconditionally because this class
    // always targets the mainland SDK build.
    IPlatform.mMainland = true;
    //开启防止未成年人深夜上网
    PupAuthManager.INSTANCE.registerPupAuthCallback(new PupAuthNotifyCallback() {
      @Override
      public void onReadyShow(String enterGameType) {
        // The flag is raised even when nobody is logged in, so the protection screen can still be
        // handled after login; the activity opens at once only when a current user exists.
        IPlatform.launchPupAuth = true;
        if (LilithSDK.getInstance().queryCurrentUser() != null) {
          PupAuthManager.INSTANCE.startPupAuthActivity(Platform.getInstance().getActivity());
        }
        Log.d(TAG, "onReadyShow: "+enterGameType);
      }
    });

  }

  @Override
  public void setSDKOrientation(int orientation) {
    LilithSDK.getInstance(SDK_CLASS).setOrientation(orientation);
  }

  @Override
  public void login(Activity activity) {
    LilithSDK.getInstance(SDK_CLASS).startLogin(activity);
  }

  @Override
  public void logout() {
    LilithSDK.getInstance().logout();
    IJavaInterface.nativeMsgCallback(37, "success");
  }

  @Override
  public boolean getSdkDebugSwitch() {
    return LilithSDK.getInstance(SDK_CLASS).isDebugMode();
  }

  @Override
  public void showLogin(Activity activity) {
    LilithSDK.getInstance(SDK_CLASS).showSwitchAccount(activity);
  }

  @Override
  public void switchOrLink(Activity activity) {
    LilithSDK.getInstance(SDK_CLASS).switchOrLinkAccount(activity);
  }

  @Override
  public void link(Activity activity) {
    LilithSDK.getInstance(SDK_CLASS).startBindPhone(activity);
  }

  @Override
  public void pay(Activity activity, String orderType, String orderInfo) {
    // Defaults used when the extra data is missing or malformed: value 0 and empty name and
    // description are then still passed to startPay.
    String str_payName = "";
    String str_payDesc = "";
    int intPayValue = 0;

      // Payment details come from the shared helper bundle rather than from orderType, which this
      // method does not read. They arrive as a JSON string under the key "extra".
      Bundle extraData = SDKHelper.getExtraData();
    // Any failure (absent bundle, bad JSON, missing key) is caught and only printed. Fields parsed
    // before the failure keep their values; for example, if only "payName" is missing, the value
    // and description are kept and the name stays empty.
    try {
      String str_payValue = "";
      str_payValue =extraData.getString("extra", "");
      JSONObject object = new JSONObject(str_payValue);
      intPayValue = object.getInt("payValue");
      str_payDesc = object.getString("payDesc");
      str_payName = object.getString("payName");
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.d("SDKInterface", "pay: with type startPay  payValue:" + intPayValue
          + " payName:" + str_payName + " payDesc:" + str_payDesc);
    LilithSDK.getInstance(SDK_CLASS).startPay(activity, intPayValue, str_payName, str_payDesc,
                                              orderInfo);
  }

  @Override
  public void refreshUnHandledPurchase() {
    LilithSDK.getInstance().refreshUnHandledPurchase();
  }

  @Override
  public void querySku(String[] productIds) {
  }

  @Override
  public void onConsumeGoods(String[] productIds, String[] purchasesTokens) {
    // Consumption is skipped entirely if either array is null; lengths are not compared here.
    if (productIds != null && purchasesTokens != null) {
      LilithSDK.getInstance(SDK_CLASS).consumeGoods(productIds, purchasesTokens);
    }
  }

  @Override
  public void onApplicationTerminate() {
    LilithSDK.getInstance(SDK_CLASS).unInit();
  }

  @Override
  public void getDeviceSocInfo() {
    // Asks for the device score asynchronously; the result reaches native code only through the
    // callback below, under message code 33.
    DeviceScoreManager.INSTANCE.getDeviceScoreAsync(true, new SimpleResultCallback<JSONObject,
            Unit>() {
      @Override
      public void onSuccess(JSONObject deviceScore) {
        // On success the whole score object is sent as its JSON text.
        String data = deviceScore.toString();
        IJavaInterface.nativeMsgCallback(33, data);
        Log.d(TAG, "[QM]DeviceScore getDeviceSocInfo success, data:" + data);
      }

      @Override
      public void onError(int code, String msg, Unit unit) {
        // On error the data field is empty and the error code and message travel as separate
        // string arguments.
        IJavaInterface.nativeMsgCallback(33,
                "", Integer.toString(code), msg);
        Log.d(TAG,
                "[QM]DeviceScore getDeviceSocInfo error, data: errCode:" + Integer.toString(code) + " errMsg:" + msg);
      }
    });
  }

  @Override
  public void getMobileScoreByDefineCachedTime(int cachedDays){
    LilithSDK.getInstance(SDK_CLASS).getMobileScoreByDefineCachedTime(cachedDays);
  }

  @Override
  public void startProtocolViewV2Confirm(Activity activity){
    LilithSDK.getInstance(SDK_CLASS).startProtocolViewV2Confirm(activity);
  }

  /**
   * Turns a flat key/value parameter array into a map through ReportUtil and sends it as a custom
   * event named eventName. subModule is not used, and the result is always true, whether or not
   * sending succeeds.
   */
  @Override
  public boolean report(String eventName, String subModule, String... params) {
    Map<String, String> parameterMap = ReportUtil.createParameterMapFromArray(params);
    DAPEvent customEvent = new DAPEvent(eventName);
    customEvent.setParams(parameterMap);
    LLHReport.INSTANCE.sendDAPEvent(customEvent);
    return true;
  }

  /**
   * Builds a purchase event from productId, price and currency with the same flat-array
   * parameters. The two event-name arguments are not used. Always returns true.
   */
  @Override
  public boolean reportWithRevenue(String validEventName, String inValidEventName,
                                   String productId, String currency, double price,
                                   String... params) {
    Map<String, String> parameterMap = ReportUtil.createParameterMapFromArray(params);
    DAPPurchaseEvent customEvent = new DAPPurchaseEvent(productId, price, currency);
    customEvent.setParams(parameterMap);
    LLHReport.INSTANCE.sendDAPEvent(customEvent);
    return true;
  }

  @Override
  public boolean reportJsonToLilithImmediate(String eventName, String jstring) {
    LilithSDK.getInstance().reportJsonToLilithImmediate(eventName, jstring);
    return true;
  }

  @Override
  public void setLilithSDKInfo(Bundle op) {
    // Forwards to the private builder below, which parses the bundle into a RoleInfo.
    setLilithSDKInfoFormal(op);
  }

  /**
   * Always returns -1; scores are delivered asynchronously through getDeviceSocInfo and
   * getMobileScoreByDefineCachedTime instead.
   */
  @Override
  public int getDeviceScore() {
    return -1;
  }

  @Override
  public void GetSLSTagParams(Context context) {
    // Copies the tag parameter map into a flat JSON object. The status is "success" only when at
    // least one entry exists; an empty map yields "fail" with "{}".
    Map<String, String> param = LLHReport.INSTANCE.getSLSTagParam(context);
    try {
      JSONObject jsonObject = new JSONObject();
      for (Map.Entry<String, String> entry : param.entrySet()) {
        jsonObject.put(entry.getKey(), entry.getValue());
      }

      // Message code 63 carries the status first and the JSON text second. A JSONException skips
      // the callback completely.
      IJavaInterface.nativeMsgCallback(63,
          param.size() > 0 ? "success" : "fail", jsonObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void GetSLSCommonParams() {
    // Same copy-and-report pattern as GetSLSTagParams, for the common parameters, under message
    // code 64.
    Map<String, String> param = LLHReport.INSTANCE.getSLSCommonParam();

    try {
      JSONObject jsonObject = new JSONObject();
      for (Map.Entry<String, String> entry : param.entrySet()) {
        jsonObject.put(entry.getKey(), entry.getValue());
      }

      IJavaInterface.nativeMsgCallback(64,
          param.size() > 0 ? "success" : "fail", jsonObject.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void SendClientLog(String eventName, HashMap<String, String> keyValue) {
    LLHReport.INSTANCE.sendClientLog(eventName, keyValue);
  }

  /**
   * 设置LilithSDK 所需的游戏数据
   */

  private void setLilithSDKInfoFormal(Bundle op) {
    Log.d(TAG, "setLilithSDKInfo");
    // Every missing key defaults to the string "0", so numeric fields parse to zero when the game
    // omits them.
    String roleId = op.getString("roleId", "0");
    String roleName = op.getString("roleName", "0");
    String serverId = op.getString("serverId", "0");
    String serverName = op.getString("serverName", "0");
    String guildId = op.getString("guildId", "0");
    String guildName = op.getString("guildName", "0");
    String level = op.getString("level", "0");
    String vipLevel = op.getString("vipLevel", "0");
    String balance = op.getString("balance", "0");
    String createRoleTime = op.getString("createRoleTime", "0");
    String eventType = op.getString("eventType", "0");
    RoleInfo roleInfo = new RoleInfo();
    roleInfo.setRoleId(roleId);
    roleInfo.setRoleName(roleName);
    // These parses are not guarded. A non-numeric value, such as a serverId of "s1", throws
    // NumberFormatException out of this method, and no role info is reported.
    roleInfo.setServerId(Long.parseLong(serverId));
    roleInfo.setServerName(serverName);
    roleInfo.setGuidId(Long.parseLong(guildId));
    roleInfo.setGuidName(guildName);
    roleInfo.setLevel(Integer.parseInt(level));
    roleInfo.setVipLevel(Integer.parseInt(vipLevel));
    roleInfo.setBalance(Integer.parseInt(balance));
    roleInfo.setCreateRoleTime(Long.parseLong(createRoleTime));
    // Event type is sent as an int together with the role; it is reported against the activity
    // currently held by Platform.
    int eventTypeValue = Integer.parseInt(eventType);
    Activity activity = Platform.getInstance().getActivity();
    LilithSDK.getInstance(SDK_CLASS).reportRoleInfo(activity, eventTypeValue, roleInfo);
  }

  @Override
  public void queryThirdPartUserInfo() {
    LilithSDK.getInstance(SDK_CLASS).queryThirdPartUserInfo();
  }

  @Override
  public String queryCurrentUserInfo() {
    // Returns a JSON object holding only the fields that are set; with no logged-in user the
    // result is "{}".
    JSONObject jobj = new JSONObject();

    User user = LilithSDK.getInstance().queryCurrentUser();
    if (user == null) {
      return jobj.toString();
    }
    try {
      UserInfo userInfo = user.userInfo;
      // NEW_REG is added only for newly registered accounts, with the string value "true" rather
      // than a boolean.
      if (userInfo.isNewReg()) {
        jobj.put("NEW_REG", "true");
      }
      String phoneNumber = userInfo.getBindPhone();
      // Empty phone, email or id strings are left out, so callers must treat a missing key as not
      // bound.
      if (!"".equals(phoneNumber)) {
        jobj.put("SDK_BIND_PHONE_NUM", phoneNumber);
      }
      String bindEmail = userInfo.getBindEmail();
      if (!"".equals(bindEmail)) {
        jobj.put("SDK_BIND_EMAIL", bindEmail);
      }
      // The id comes from a separate SDK query, not from userInfo.
      String sdk_uuid = LilithSDK.getInstance().queryLilithId();
      if (!"".equals(sdk_uuid)) {
        jobj.put("LILITH_ID", sdk_uuid);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jobj.toString();
  }

  @Override
  public void setCustomerServiceDebug(boolean isDebug) {
    LilithSDK.getInstance(SDK_CLASS).setCustomerServiceDebug(isDebug);
  }

  @Override
  public void setUpCustomerService(String httpsUrl, String urlParams) {
    LilithSDK.getInstance(SDK_CLASS).setUpCustomerService(httpsUrl, urlParams, new CustomerServiceInterface.CustomerServiceListener() {
              @Override
              public void onReceiveNotification(int type) {
                Log.e("setUpCustomerService", "=== onReceiveNotification === " + type);
                // Notification type 1 is forwarded as "1" and type 2 as "0" under message code 4;
                // any other type is only logged.
                switch (type) {
                  case 1:
                    JavaInterface.nativeMsgCallback(4,
                            Integer.toString(1));
                    break;
                  case 2:
                    JavaInterface.nativeMsgCallback(4,
                            Integer.toString(0));
                    break;
                }
              }
            }
    );
  }

  @Override
  public void showCustomerServicePage(String jsonAppInfo) {
    JSONObject jobjAppInfo = new JSONObject();
    try {
      jobjAppInfo.put("key", "value");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The caller's JSON string is passed on unchanged.
    LilithSDK.getInstance(SDK_CLASS).showCustomerServicePage(jsonAppInfo);
  }

  @Override
  public String getAppId() {
    String appId = LilithSDK.getInstance(SDK_CLASS).getAppId();
    Log.d(TAG, "getAppId:" + appId);
    return appId;
  }

  @Override
  public void setLocale(String language) {
    Log.d(TAG, "setLocale: " + language);
    String str_language = "";
    String str_country = "";
    // Splits a tag such as "zh_CN" into language "zh" and country "CN". "en" gives language "en"
    // with an empty country, and parts after the second, as in "zh_Hans_CN", are ignored.
    String[] temp = language.split("_");
    for (int i = 0; i < temp.length; ++i) {
      if (i == 0) {
        str_language = temp[i];
      } else if (i == 1) {
        str_country = temp[i];
      }
    }

    LilithSDK.getInstance(SDK_CLASS).setLocale(new Locale(str_language, str_country));
  }

  @Override
  public void ExportApplicationInfo(Context context) {
    // Gathers device and app identifiers from both the SDK export object and DeviceUtils into one
    // JSON object.
    ExportApplicationInfo exportApplicationInfo =
        LilithSDK.getInstance().getExportApplicationInfo();
    JSONObject jObj = new JSONObject();
    try {
      jObj.put("device_id", DeviceUtils.getDeviceId(context));
      jObj.put("android_id", exportApplicationInfo.getAndroidId());
      jObj.put("google_aid", exportApplicationInfo.getGoogleAid());
      jObj.put("os_system", exportApplicationInfo.getOs());
      jObj.put("os_version", exportApplicationInfo.getOsVersion());
      jObj.put("device_model", exportApplicationInfo.getDeviceModel());
      jObj.put("is_emu", DeviceUtils.isEmulator());
      jObj.put("is_harmony_os", DeviceUtils.isHarmonyOS());
      jObj.put("app_id", exportApplicationInfo.getAppID());
      jObj.put("package_name", exportApplicationInfo.getPackageName());
      jObj.put("game_id", exportApplicationInfo.getGameID());
      jObj.put("channel_id", exportApplicationInfo.getChannel());
      jObj.put("sdk_version", AppUtils.getSDKVersionName(context));
      // Sent under message code 38 only after every field was put; a JSONException drops the whole
      // report.
      JavaInterface.nativeMsgCallback(38, jObj.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void loadCustomData() {
    LilithSDK.getInstance(SDK_CLASS).loadCustomData();
  }

  @Override
  public void saveCustomData(Map<String, String> map) {
    LilithSDK.getInstance(SDK_CLASS).saveCustomData(map);
  }

  @Override
  public boolean is32bitDevice() {
    // Returns true only when the reported ABI string is exactly "x86".
    if (DeviceUtils.getDeviceAbi().equals("x86")) {
      return true;
    }

    return false;
  }

  @Override
  public void reportOnCreate(Activity activity) {
    LilithSDK.getInstance(SDK_CLASS).reportOnCreate(activity);
  }

  @Override
  public void getLabParams(String url, String method, String params) {
    LilithSDK.getInstance(SDK_CLASS).getLABParams(url, method, params);
  }

  @Override
  public void uploadFile(String path, long thumbOverlayOpacity) {
    // Progress updates are ignored; only the final result is reported under message code 52.
    FauKitServiceFactory.getInstance().uploadFile(path, thumbOverlayOpacity, new FauResultCallback() {
      @Override
      public void onResult(boolean success, int errCode, String errMsg) {
        // On success the callback's message string is passed along after "success". On failure the
        // message is only logged and native code receives "fail" alone.
        if (success) {
          IJavaInterface.nativeMsgCallback(52, "success", errMsg);
        } else {
          Log.e(TAG, errMsg);
          IJavaInterface.nativeMsgCallback(52, "fail");
        }
      }

      @Override
      public void onProgress(float v) {

      }
    });
  }

  @Override
  public void forumLogin(String userId, String userName, String token, String roleId,
                         long serverId, String roleName,
                         String serverName, boolean hideShare) {
    // serverName is accepted but not part of the login parameters.
    ForumLoginParam loginParam = new ForumLoginParam(userId, userName, token, roleId,
        serverId, roleName, hideShare);
    LilithForum.INSTANCE.login(loginParam);
  }

  @Override
  public void forumShow(String areaId, String subject, boolean hideShare) {
    // Picks the show overload by which arguments are present: no area opens the default view, an
    // area alone opens that area, and an area with a subject opens the subject. All three use a
    // rotatable orientation; hideShare is not read here.
    if (areaId == null) {
      LilithForum.show(OrientationMode.ROTATABLE);
    } else if (subject == null) {
      LilithForum.show(areaId, OrientationMode.ROTATABLE);
    } else {
      LilithForum.show(areaId, subject, OrientationMode.ROTATABLE);
    }
  }

  @Override
  public void forumHide() {
    LilithForum.hide();
  }

  @Override
  public void forumSetCallback() {
    LilithForum.setCallback(new LLFCallback() {
      @Override
      public void callback(int type, String data) {
        // Only callback types 1 and 2 reach native code, as "1" or "2" under message code 53;
        // other types and the data string are dropped.
        switch (type) {
          case 2:
            JavaInterface.nativeMsgCallback(53, "2");
            break;
          case 1:
            JavaInterface.nativeMsgCallback(53, "1");
            break;
        }
      }
    });
  }

  @Override
  public void beginAppUpdate(String apkName) {
    // Installs the APK named apkName through the update library on the current activity; it is
    // meant to follow a finished downloadApp.
    LLHUpdate.INSTANCE.install(Platform.getInstance().getActivity(), apkName);
  }

  @Override
  public void downloadApp(String forceKey, boolean autoInstall, boolean supportBreakDownload,
                          String apkMd5, String apkName) {

    // forceKey is resolved to a download URL through the SDK; the APK is downloaded only when that
    // URL is non-empty.
    String forceUrl = LilithSDK.getInstance(SDK_CLASS).getForceUpdateUrl(forceKey);
    if (forceUrl != null && !forceUrl.isEmpty()){
      Activity activity = Platform.getInstance().getActivity();

      // Every download state is reported under message code 60 as a JSON object whose "event"
      // field names the state.
      LLHUpdate.INSTANCE.download(activity, forceUrl, autoInstall, supportBreakDownload, apkName, apkMd5, new LLHUpdateCallback() {
        @Override
        public void start() {
          try {
            JSONObject json = new JSONObject();
            json.put("event", "start");
            JavaInterface.nativeMsgCallback(60, json.toString());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void downloading(int max, int progress) {
          try {
            JSONObject json = new JSONObject();
            json.put("event", "downloading");
            json.put("max", max);
            json.put("progress", progress);
            JavaInterface.nativeMsgCallback(60, json.toString());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void done(File apk) {
          try {
            JSONObject json = new JSONObject();
            json.put("event", "done");
            // The absolute path of the finished APK is sent so that native code can pass its name
            // to beginAppUpdate.
            json.put("path", apk.getAbsolutePath());
            JavaInterface.nativeMsgCallback(60, json.toString());
          } catch (Exception e) {
            e.printStackTrace();
          }

        }

        @Override
        public void cancel() {
          try {
            JSONObject json = new JSONObject();
            json.put("event", "cancel");
            JavaInterface.nativeMsgCallback(60, json.toString());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void error(Throwable throwable) {
          try {
            JSONObject json = new JSONObject();
            json.put("event", "error");
            json.put("msg", throwable.getMessage());
            JavaInterface.nativeMsgCallback(60, json.toString());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    }else{
      // With no URL, an "url_error" event is sent instead of starting a download, so native code
      // still gets one terminal event.
      Log.e(TAG, "forceUrl is null or empty");
      try {
        JSONObject json = new JSONObject();
        json.put("event", "url_error");
        JavaInterface.nativeMsgCallback(60, json.toString());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void cancelAppUpdate() {
    // Cancels the update library's current download; the cancel event is then expected through the
    // download callback.
    LLHUpdate.INSTANCE.cancel();
  }

  @Override
  public void showSDKWebview(String url) {
    Activity activity = Platform.getInstance().getActivity();
    // Uses the same tablet-to-orientation rule as initApp, here through the no-argument tablet
    // check.
    int orientationType = Platform.getInstance().isTabletMode() ? 0 : 1;
    LilithSDK.getInstance(SDK_CLASS).
            startFullScreenBrowserActivity(activity, url, orientationType);

    Log.d(TAG,
        "showBrowser: " + isMIUI() + " " + Build.VERSION.SDK_INT
            + " " + url);

  }

  /**
   * Grants device-info collection that initApp had switched off, then starts push; the grant must
   * come before init.
   */
  @Override
  protected void initJPush(Context applicationContext) {
      // 授权采集设备信息
      JCollectionAuth.setAuth(applicationContext, true);
      // 初始化 JPush
      JPushInterface.init(applicationContext);
  }

  @Override
  public void startWeChatMiniProgram(String userName, String path, String type, String channelInfo) {
    MiniProReq miniProReq = new MiniProReq(userName, path, type, channelInfo);
    // The callback only logs; the error code and extra data are not sent back to native code.
    MiniProgramManager.INSTANCE.startMiniProgram(miniProReq, new MiniProgramCallback() {
      @Override
      public void onResult(int errCode, String extraData) {
        Log.d(TAG, "start wechat mini program" );
      }
    });
  }

  @Override
  public boolean isOfficialPackage(){
    byte[] signatureDigest = Platform.getInstance().getAppSignatureDigest();
    byte[] officialSignatureDigest = Platform.getInstance().getOfficialSignatureDigest();
    if(signatureDigest == null || officialSignatureDigest == null){
      return true;
    }
    else{
      return Arrays.equals(signatureDigest, officialSignatureDigest);
    }
  }

  @Override
  public void shareMedia(String channel, String paramsJson)  {
    try {
      // "url" (image path) and "title" are required for every channel; a missing key or bad JSON
      // throws JSONException, which is caught, and no callback is sent.
      JSONObject jsonObject = new JSONObject(paramsJson);
      String imgPath = jsonObject.getString("url");
      String text = jsonObject.getString("title");

      Activity activity = Platform.getInstance().getActivity();
      File file = new File(imgPath);
      // A missing image file ends the call silently: it is printed to stdout, and native code gets
      // no message code 27 result.
      if (!file.exists()) {
        System.out.println(imgPath + "not exist!");
        return;
      }

      String path =  file.getAbsolutePath();
      // channel must be non-null. "system" and "wechat" report the absolute path under code 27
      // right after starting the share. The other channels report from their callbacks, and an
      // unknown channel sends nothing.
      if (channel.equals("system")) {
        LilithSDK.getInstance().share(activity, 10, text, file.getAbsolutePath());
        JavaInterface.nativeMsgCallback(27, path);
      } else if (channel.equals("wechat")) {
        // "wechat_type" is read only for this channel and is required here.
        int wechatType = jsonObject.getInt("wechat_type");
        LilithSDK.getInstance().wechatSharePhoto(activity, wechatType, file.getAbsolutePath());
        JavaInterface.nativeMsgCallback(27, path);
      } else if (channel.equals("qq")) {
        LilithSDK.getInstance().qqSharePhoto(activity, file.getAbsolutePath(), "剑与远征：启程", 2, new SDKRemoteCallback() {
          @Override
          public void onCallback(boolean success, int errCode, Bundle bundle) {
            // Callback channels send a string such as " true 0", built from the success flag and
            // the error code, with a leading space.
            String s = " " + success+" "+errCode;
            Log.e(TAG, "onCallback: " + s);
            JavaInterface.nativeMsgCallback(27, s);

          }
        });
      } else if (channel.equals("instagram")) {
        // "bg_url" is read only for this channel; the background file is not checked for
        // existence.
        String bg_url = jsonObject.getString("bg_url");
        File bg_file = new File(bg_url);

        LilithSDK.getInstance().instagramShareToStories(activity,file.getAbsolutePath(), bg_file.getAbsolutePath(), new SDKRemoteCallback() {
          @Override
          public void onCallback(boolean success, int errCode, Bundle bundle) {
            String s = " " + success+" "+errCode;
            Log.e(TAG, "onCallback: " + s);
            JavaInterface.nativeMsgCallback(27, s);
          }
        });

      } else if (channel.equals("facebook")) {
        LilithSDK.getInstance().facebookSharePhoto(activity, text, file.getAbsolutePath(), new SDKRemoteCallback() {
          @Override
          public void onCallback(boolean success, int errCode, Bundle bundle) {
            String s = " " + success+" "+errCode;
            Log.e(TAG, "onCallback: " + s);
            JavaInterface.nativeMsgCallback(27, s);
          }
        });
      } else if (channel.equals("twitter")) {
        LilithSDK.getInstance().twitterSharePhoto(activity, text, file.getAbsolutePath(), new SDKRemoteCallback() {
          @Override
          public void onCallback(boolean success, int errCode, Bundle bundle) {
            String s = " " + success+" "+errCode;
            Log.e(TAG, "onCallback: " + s);
            JavaInterface.nativeMsgCallback(27, s);
          }
        });
      } else if (channel.equals("discord")) {
        LilithSDK.getInstance().discordShare(activity, 10, text, file.getAbsolutePath(), new SDKRemoteCallback() {
          @Override
          public void onCallback(boolean success, int errCode, Bundle bundle) {
            String s = " " + success+" "+errCode;
            Log.e(TAG, "onCallback: " + s);
            JavaInterface.nativeMsgCallback(27, s);
          }
        });
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Always false; no lookup is made.
   */
  @Override
  public boolean isWhiteUser() {
    return false;
  }

  @Override
  public void enableAliLogReport(boolean isEnable) {
    // Both the SDK debug log type and the game debug log type are switched together by the one
    // flag.
    AliLogApplication.getInstance().enableLogReport(LogType.LOGGER_SDK_DEBUG, isEnable);
    AliLogApplication.getInstance().enableLogReport(LogType.LOGGER_GAME_DEBUG, isEnable);
  }

  @Override
  public void checkEmulator(Context context) {
    // The check score arrives asynchronously and is sent as a decimal string under message code
    // 45.
    DeviceUtils.deviceCheck(context, new DeviceCheckCallback() {
      @Override
      public void checkScore(int score) {
        IJavaInterface.nativeMsgCallback(45, String.valueOf(score));
      }
    });
  }

  @Override
  public void getStoreCountryCode() {
    IapServiceFactory.getInstance().getStoreCountryCode(new SimpleResultCallback<String, String>() {
      @Override
      public void onSuccess(String countryCode) {
        // Native code always gets exactly one message code 66 reply: the country code, or an empty
        // string when it is null, empty, or the lookup fails.
        if (countryCode == null || countryCode.isEmpty()) {
          IJavaInterface.nativeMsgCallback(66, "");
        } else {
          IJavaInterface.nativeMsgCallback(66, countryCode);
        }
      }

      @Override
      public void onError(int code, String msg, String extra) {
        IJavaInterface.nativeMsgCallback(66, "");
      }
    });
  }
}
