/*
 * The game's entry point, which forwards each call either to the SDK's singletons or to a region
 * proxy, and reports most results to observers rather than as return values. init must run first:
 * it loads SDKConfig, loads the domestic LilithSDKProxy subclass by name if it is present, and
 * starts SDKContext. initSDKConfig then stores the configuration and the game activity that later
 * UI calls open from. Login, pay and data calls go to LoginManager, TppServiceFactory and
 * HttpsEngine, and their answers come back as ObserverCmd notifications carrying "success" or
 * "fail" with codes and messages. The orientation set here is shared by the browser and
 * customer-service pages.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import androidx.activity.ComponentActivity;

import com.galnotra.sdk.account.base.manager.LoginManager;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.ConfigParams;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.customerservice.CustomerServiceManager;
import com.galnotra.sdk.base.lifecycle.AppLifecycle;
import com.galnotra.sdk.base.log.LogReporterFactory;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.ObserverCmd;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.web.BrowserStarter;
import com.galnotra.sdk.base.web.FullScreenWebActivity;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.domestic.activity.PayActivity;
import com.galnotra.sdk.payment.PayResultReceiver;
import com.galnotra.sdk.payment.tpp.TppServiceFactory;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.gamekit.devicescore.DeviceScoreManager;
import com.galnotra.sdk.gamekit.share.ParkShareManager;
import com.galnotra.sdk.report.LLHReport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

/**
 * The SDK's facade: every call of the game goes through its one instance, which hands the
 * region's calls to the domestic proxy.
 */
public class LilithSDK {
    private static final String TAG = "LilithSDK";
    private static final String PROXY_CLASS = "com.galnotra.sdk.domestic.LilithSDKDomesticProxy";
    private static final String REQUEST_INIT = "/api/park/sdk/init";
    private static final String REQUEST_SAVE_CUSTOM_DATA = "/api/park/sdk/custom_data/save";
    private static final String REQUEST_LOAD_CUSTOM_DATA = "/api/park/sdk/custom_data/load";
    /**
     * Created lazily by either getInstance. Whichever runs first fixes the class, and later calls
     * of getInstance(Class) get that first instance cast to the requested type.
     */
    private static LilithSDK sInstance;

    /**
     * Starts as the base proxy, which answers "not supported". Proxy calls made before init, or
     * when the domestic proxy class is absent, therefore still return.
     */
    private LilithSDKProxy mProxy = new LilithSDKProxy();
    private boolean mShowCustomDialog;
    /**
     * Orientation for the browser and customer-service pages; it stays 0 until setOrientation is
     * called.
     */
    private int mOrientation;

    public static synchronized LilithSDK getInstance() {
        if (sInstance == null) {
            sInstance = new LilithSDK();
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends LilithSDK> T getInstance(Class<T> clazz) {
        if (sInstance == null) {
            try {
                sInstance = clazz.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return (T) sInstance;
    }

    public void init(Application application) {
        // Runs before everything else here, because later methods of this class read SDKConfig's
        // params and context.
        SDKConfig.init(application);
        try {
            // The region proxy is found by class name. If it cannot be loaded or built, the
            // warning is logged and the base proxy stays.
            mProxy = (LilithSDKProxy) Class.forName(PROXY_CLASS).newInstance();
        } catch (ReflectiveOperationException e) {
            LLog.w(TAG, "no proxy " + PROXY_CLASS, e);
        }
        PayResultReceiver.register(application);
        // Installed as the shared instance before start is called on it; initSDKConfig and
        // showCustomerServicePage read its UI state later.
        SDKContext.setInstance(new SDKContext(application));
        SDKContext.getInstance().start();
    }

    public void unInit() {
        Observables.getInternal().deleteObserver(sdk.Observer.mObserver);
    }

    /**
     * Fetches the SDK's configuration from its server; the callback answers on the UI thread.
     */
    public void initSDKConfig(Activity activity, LLHConfiguration configuration, ParkInitCallback callback) {
        // The configuration and the game activity are stored before the request is sent. The
        // activity is the one that showCustomerServicePage later opens pages from.
        SDKConfig.setConfiguration(configuration);
        SDKContext.getInstance().getUiState().setGameActivity(activity);
        Map<String, String> params = new HashMap<>();
        params.put("app_id", SDKConfig.getConfigParams().getAppId());
        params.put("game_id", SDKConfig.getConfigParams().getGameId());
        params.put("env_id", String.valueOf(configuration.getEnvId()));
        HttpsEngine.getInstance().postHttpsRequest(REQUEST_INIT, params, response -> {
            // The body is parsed only when the HTTP call succeeded. Example: an HTTP success whose
            // JSON reports error code 1001 and message "bad app" gives initFail("1001 bad app").
            // An HTTP failure gives initFail with the raw response message.
            JsonResponse json = response.isSuccess() ? JsonResponse.parseData(REQUEST_INIT, response.getResponseMsg()) : null;
            if (json != null && json.isSuccess()) {
                callback.initSuccess();
            } else {
                callback.initFail(json != null ? json.getErrCode() + " " + json.getErrMsg() : response.getResponseMsg());
            }
        });
    }

    public void setShowCustomDialog(boolean showCustomDialog) {
        mShowCustomDialog = showCustomDialog;
    }

    public void addSDKObserver(BaseObserver observer) {
        Observables.getInternal().addObserver(observer);
        AppLifecycle.tellHeldLaunch(observer);
    }

    /**
     * Each lifecycle callback from the game activity becomes an ObserverCmd notification with the
     * activity, plus the intent, or the request and result codes, where the callback has them.
     */
    public void reportOnCreate(Activity activity) {
        Observables.getInternal().notifyCmd(ObserverCmd.ACTIVITY_CREATE, activity);
    }

    public void reportOnNewIntent(Activity activity, Intent intent) {
        Observables.getInternal().notifyCmd(ObserverCmd.ACTIVITY_NEW_INTENT, activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Observables.getInternal().notifyCmd(ObserverCmd.ACTIVITY_RESULT, activity, requestCode, resultCode, data);
    }

    public void reportStart(Activity activity) {
        // Only the start callback also reaches the proxy, and it does so before observers hear
        // ACTIVITY_START. The base proxy does nothing here.
        mProxy.reportStart(activity);
        Observables.getInternal().notifyCmd(ObserverCmd.ACTIVITY_START, activity);
    }

    public void reportStop(Activity activity) {
        Observables.getInternal().notifyCmd(ObserverCmd.ACTIVITY_STOP, activity);
    }

    public void reportPause(Activity activity) {
        Observables.getInternal().notifyCmd(ObserverCmd.ACTIVITY_PAUSE, activity);
    }

    public void reportResume(Activity activity) {
        Observables.getInternal().notifyCmd(ObserverCmd.ACTIVITY_RESUME, activity);
    }

    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        // Key-up events are only logged; no observer is told.
        LLog.d(TAG, "key up " + keyCode);
    }

    public void setLocale(Locale locale) {
        SDKConfig.setLocale(locale);
    }

    /**
     * Stored for startBrowserActivity and showCustomerServicePage. startFullScreenBrowserActivity
     * takes its own orientation instead.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public boolean isDebugMode() {
        return SDKConfig.isDebug;
    }

    public String getAppId() {
        return SDKConfig.getConfigParams().getAppId();
    }

    public ExportApplicationInfo getExportApplicationInfo() {
        Context context = SDKConfig.getContext();
        ConfigParams params = SDKConfig.getConfigParams();
        // The domestic package has no Google services, so no advertising id.
        return new ExportApplicationInfo(DeviceUtils.getAndroidId(context), "", "android", Build.VERSION.RELEASE,
                Build.MODEL, params.getAppId(), context.getPackageName(), params.getGameId(), params.getChannelId());
    }

    /**
     * Reads the device's OAID for the SDK's logs; the callback gets it, "" when there is none.
     */
    public void initOAid(Context context, CommonResultCallback callback) {
        // Handled wholly by the proxy. The base proxy answers at once with onResult(false,
        // ERR_NOT_SUPPORTED, null).
        mProxy.initOAid(context, callback);
    }

    public String getForceUpdateUrl(String defaultUrl) {
        // The proxy decides. The base proxy passes defaultUrl on to ChannelUtil.getForceUpdateUrl.
        return mProxy.getForceUpdateUrl(defaultUrl);
    }

    public void setCustomerServiceDebug(boolean isDebug) {
        CustomerServiceManager.setDebug(isDebug);
    }

    // Account

    public void startLogin(Activity activity) {
        // LoginManager either logs the last saved account in or opens its login page; the result
        // arrives as ObserverCmd.LOGIN.
        LoginManager.INSTANCE.startLogin(activity);
    }

    public void logout() {
        LoginManager.INSTANCE.logout();
    }

    public void showSwitchAccount(Activity activity) {
        // The false flag hides the bind-phone entry that switchOrLinkAccount can add to the same
        // account list.
        LoginManager.INSTANCE.showSwitchAccount(activity, false);
    }

    public void switchOrLinkAccount(Activity activity) {
        LoginManager.INSTANCE.showSwitchAccount(activity, true);
    }

    public void startBindPhone(Activity activity) {
        LoginManager.INSTANCE.startBindPhone(activity);
    }

    public void startBindAccount(Activity activity) {
        // Opens the same dialog as switchOrLinkAccount, which offers the bind-phone entry when the
        // current user has no phone.
        switchOrLinkAccount(activity);
    }

    public void startScanLogin(Activity activity) {
        // The activity must be a ComponentActivity, because the scan registers an activity-result
        // launcher on it; any other Activity fails this cast with ClassCastException.
        LoginManager.INSTANCE.startScanLogin((ComponentActivity) activity);
    }

    public User queryCurrentUser() {
        return UserManager.getInstance().getCurrentUser();
    }

    public String queryLilithId() {
        User user = queryCurrentUser();
        // Gives an empty string when nobody is logged in; customDataParams sends this value as
        // app_uid.
        return user == null ? "" : user.userInfo.getLilithId();
    }

    public void queryThirdPartUserInfo() {
        LoginManager.INSTANCE.queryThirdPartUserInfo();
    }

    // Pay

    /**
     * Opens the domestic cashier; its result comes back as the SDK's result broadcast.
     */
    public void startPay(Activity activity, int payValue, String payName, String payDesc, String orderInfo) {
        // orderInfo travels under the extra key "context"; the other three values go under names
        // matching their parameters.
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("pay_value", payValue);
        intent.putExtra("pay_name", payName);
        intent.putExtra("pay_desc", payDesc);
        intent.putExtra("context", orderInfo);
        activity.startActivity(intent);
    }

    /**
     * Hands each paid purchase whose goods are not consumed yet to the observers.
     */
    public void refreshUnHandledPurchase() {
        TppServiceFactory.getInstance().queryUnHandledPurchasesAsync(result -> {
            // Failures are dropped silently: observers hear nothing unless the query succeeds.
            if (!(result instanceof CallResult.Success)) {
                return;
            }
            JSONArray orders = ((CallResult.Success<JSONArray>) result).getData();
            for (int i = 0; i < orders.length(); i++) {
                // Sends one UNHANDLED_PURCHASE notification per order, with product id, order
                // number and price; missing fields become "" or 0 through the opt getters.
                // Example: an array of two orders gives two notifications.
                JSONObject order = orders.optJSONObject(i);
                Observables.getInternal().notifyCmd(ObserverCmd.UNHANDLED_PURCHASE, order.optString("product_id"),
                        order.optString("order_no"), order.optInt("price"));
            }
        });
    }

    public void consumeGoods(String[] productIds, String[] purchaseTokens) {
        // Only logs whether consumption succeeded; observers are not told.
        TppServiceFactory.getInstance().consumeGoodsAsync(productIds, purchaseTokens,
                result -> LLog.d(TAG, "consumeGoods " + (result instanceof CallResult.Success)));
    }

    // Reports and data

    public void reportJsonToLilithImmediate(String eventName, String json) {
        LogReporterFactory.getInstance().uploadLogWithCustomContent(eventName, "", json, 0, true);
    }

    public void reportRoleInfo(Activity activity, int eventType, RoleInfo roleInfo) {
        LLHReport.INSTANCE.reportRoleInfo(eventType, roleInfo);
    }

    /**
     * The device's score, rated at most cachedDays ago: ObserverCmd.MOBILE_SCORE.
     */
    public void getMobileScoreByDefineCachedTime(int cachedDays) {
        // Observers get MOBILE_SCORE with ("success", the score's JSON text) or ("fail", the code
        // as text, the message), so the number of arguments also shows the outcome.
        DeviceScoreManager.INSTANCE.getDeviceScoreAsync(cachedDays, new SimpleResultCallback<JSONObject, Unit>() {
            @Override
            public void onSuccess(JSONObject score) {
                Observables.getInternal().notifyCmd(ObserverCmd.MOBILE_SCORE, "success", score.toString());
            }

            @Override
            public void onError(int code, String msg, Unit extra) {
                Observables.getInternal().notifyCmd(ObserverCmd.MOBILE_SCORE, "fail", String.valueOf(code), msg);
            }
        });
    }

    /**
     * Asks the A/B test service at url (params as a form, sent by method) for the game's
     * experiment parameters: ObserverCmd.LAB_PARAMS with the service's answer.
     */
    public void getLABParams(String url, String method, String params) {
        // requestSync blocks, so it runs on the short-task executor. The LAB_PARAMS notification
        // is therefore sent from that worker thread, not from the UI thread.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
            HttpsEngine.Response response = HttpsEngine.getInstance().requestSync(url, method, params);
            if (response.isSuccess()) {
                Observables.getInternal().notifyCmd(ObserverCmd.LAB_PARAMS, "success", response.getResponseMsg());
            } else {
                Observables.getInternal().notifyCmd(ObserverCmd.LAB_PARAMS, "fail",
                        String.valueOf(response.getCode()), response.getResponseMsg());
            }
        });
    }

    /**
     * The game's data kept on the SDK server for this device and user: ObserverCmd.CUSTOM_DATA_LOADED.
     */
    public void loadCustomData() {
        // Sends the same app, device and user fields as saveCustomData; notifyResponse turns the
        // answer into success or failure arguments.
        HttpsEngine.getInstance().postHttpsRequest(REQUEST_LOAD_CUSTOM_DATA, customDataParams(),
                response -> notifyResponse(ObserverCmd.CUSTOM_DATA_LOADED, REQUEST_LOAD_CUSTOM_DATA, response));
    }

    /**
     * Keeps the game's data on the SDK server in place of what was kept: ObserverCmd.CUSTOM_DATA_SAVED.
     */
    public void saveCustomData(Map<String, String> map) {
        Map<String, String> params = customDataParams();
        // The whole map is sent as one JSON text under "data". For example, {level=3} becomes
        // data={"level":"3"}.
        params.put("data", new JSONObject(map).toString());
        HttpsEngine.getInstance().postHttpsRequest(REQUEST_SAVE_CUSTOM_DATA, params,
                response -> notifyResponse(ObserverCmd.CUSTOM_DATA_SAVED, REQUEST_SAVE_CUSTOM_DATA, response));
    }

    /**
     * Builds a fresh mutable map on each call, so saveCustomData can add "data" without affecting
     * another request. app_uid holds the Lilith id, which is "" when logged out.
     */
    private Map<String, String> customDataParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", SDKConfig.getConfigParams().getAppId());
        params.put("device_id", DeviceUtils.getDeviceId(SDKConfig.getContext()));
        params.put("app_uid", queryLilithId());
        return params;
    }

    /**
     * Tells the observers cmd with "success" and the answer's data, or "fail", the code and the message.
     */
    private static void notifyResponse(int cmd, String path, HttpsEngine.Response response) {
        // The body is parsed only after HTTP success. The failure code is the server's error code,
        // or the HTTP response code when nothing was parsed; the message follows the same choice.
        JsonResponse json = response.isSuccess() ? JsonResponse.parseData(path, response.getResponseMsg()) : null;
        if (json != null && json.isSuccess()) {
            // getData goes through String.valueOf, so an answer without data reaches observers as
            // "null".
            Observables.getInternal().notifyCmd(cmd, "success", String.valueOf(json.getData()));
        } else {
            Observables.getInternal().notifyCmd(cmd, "fail", String.valueOf(json != null ? json.getErrCode() : response.getCode()),
                    json != null ? json.getErrMsg() : response.getResponseMsg());
        }
    }

    // UI

    public void startProtocolViewV2Confirm(Activity activity) {
        mProxy.startProtocolViewV2Confirm(activity);
    }

    /**
     * Opens the SDK's web view without header in the orientation given (an ActivityInfo.SCREEN_ORIENTATION_*).
     */
    public void startFullScreenBrowserActivity(Activity activity, String url, int orientation) {
        // The header is hidden and the orientation comes from the caller. Without an activity, the
        // page is started from SDKConfig's context.
        WebViewParams params = new WebViewParams(url);
        params.setOrientation(orientation);
        params.setShowHeader(false);
        BrowserStarter.startWebView(activity != null ? activity : SDKConfig.getContext(), params);
    }

    public void startBrowserActivity(Activity activity, String url, String title) {
        // Unlike the full-screen variant, this keeps the header for the title and uses the
        // orientation stored by setOrientation.
        WebViewParams params = new WebViewParams(url);
        params.setOrientation(mOrientation);
        params.setTitle(title);
        BrowserStarter.startWebView(activity != null ? activity : SDKConfig.getContext(), params);
    }

    public void closeSDKUI() {
        // Finishes every FullScreenWebActivity at once, through the static finishAll.
        FullScreenWebActivity.finishAll();
    }

    public void setUpCustomerService(String httpsUrl, String urlParams, CustomerServiceInterface.CustomerServiceListener listener) {
        CustomerServiceManager.setUp(httpsUrl, urlParams, listener);
    }

    public void showCustomerServicePage(String jsonAppInfo) {
        // pageUrl may give null, and then nothing opens. Otherwise the page opens from the game
        // activity stored by initSDKConfig (or from SDKConfig's context when that is null), in the
        // stored orientation.
        String url = CustomerServiceManager.pageUrl(jsonAppInfo);
        if (url != null) {
            startFullScreenBrowserActivity(SDKContext.getInstance().getUiState().getGameActivity(), url, mOrientation);
        }
    }

    // Share

    /** The system's share sheet: 10 image, 12 text, 13 video */
    public void share(Activity activity, int type, String text, String path) {
        ParkShareManager.INSTANCE.shareToSystem(activity, type, text, path);
    }

    public void wechatSharePhoto(Activity activity, int scene, String path) {
        // The share calls below go straight to the proxy. The base proxy reports ERR_NOT_SUPPORTED
        // through the callback, or only logs when there is none; this three-argument form has no
        // callback.
        mProxy.wechatSharePhoto(activity, scene, path);
    }

    public void qqSharePhoto(Activity activity, String path, String targetUrl, int flag, SDKRemoteCallback callback) {
        // The game-facing SDKRemoteCallback extends the base callback type the proxy takes, so
        // answers reach the game's onCallback.
        mProxy.qqSharePhoto(activity, path, targetUrl, flag, callback);
    }

    public void instagramShareToStories(Activity activity, String imagePath, String backgroundPath, SDKRemoteCallback callback) {
        mProxy.instagramShareToStories(activity, imagePath, backgroundPath, callback);
    }

    public void facebookSharePhoto(Activity activity, String text, String path, SDKRemoteCallback callback) {
        mProxy.facebookSharePhoto(activity, text, path, callback);
    }

    public void twitterSharePhoto(Activity activity, String text, String path, SDKRemoteCallback callback) {
        mProxy.twitterSharePhoto(activity, text, path, callback);
    }

    public void discordShare(Activity activity, int type, String text, String path, SDKRemoteCallback callback) {
        mProxy.discordShare(activity, type, text, path, callback);
    }
}
