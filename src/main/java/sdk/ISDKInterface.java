/*
 * Declares the SDK operations a concrete implementation must supply, as abstract methods. Only two
 * methods have a body: init3partySDK, which reaches the protected initJPush, and isMIUI, which
 * reads the device manufacturer.
 */
package sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK calls that the game makes; SDKInterface is the domestic implementation.
 */
public abstract class ISDKInterface {
    public abstract void initApp(Application application);
    public abstract void setSDKOrientation(int orientation);
    public abstract void login(Activity activity);
    public abstract void logout();
    public abstract boolean getSdkDebugSwitch();
    public abstract void showLogin(Activity activity);
    public abstract void switchOrLink(Activity activity);
    public abstract void link(Activity activity);
    public abstract void pay(Activity activity, String orderType, String orderInfo);
    public abstract void refreshUnHandledPurchase();
    public abstract void querySku(String[] productIds);
    public abstract void onConsumeGoods(String[] productIds, String[] purchasesTokens);
    public abstract void onApplicationTerminate();
    public abstract void getDeviceSocInfo();
    public abstract void getMobileScoreByDefineCachedTime(int cachedDays);
    public abstract void startProtocolViewV2Confirm(Activity activity);
    public abstract boolean report(String eventName, String subModule, String... params);
    public abstract boolean reportWithRevenue(String validEventName, String inValidEventName,
            String productId, String currency, double price, String... params);
    public abstract boolean reportJsonToLilithImmediate(String eventName, String jstring);
    public abstract void setLilithSDKInfo(Bundle op);
    public abstract int getDeviceScore();
    public abstract void GetSLSTagParams(Context context);
    public abstract void GetSLSCommonParams();
    public abstract void SendClientLog(String eventName, HashMap<String, String> keyValue);
    public abstract void queryThirdPartUserInfo();
    public abstract String queryCurrentUserInfo();
    public abstract void setCustomerServiceDebug(boolean isDebug);
    public abstract void setUpCustomerService(String httpsUrl, String urlParams);
    public abstract void showCustomerServicePage(String jsonAppInfo);
    public abstract String getAppId();
    public abstract void setLocale(String language);
    public abstract void ExportApplicationInfo(Context context);
    public abstract void loadCustomData();
    public abstract void saveCustomData(Map<String, String> map);
    public abstract boolean is32bitDevice();
    public abstract void reportOnCreate(Activity activity);
    public abstract void getLabParams(String url, String method, String params);
    public abstract void uploadFile(String path, long thumbOverlayOpacity);
    public abstract void forumLogin(String userId, String userName, String token, String roleId,
            long serverId, String roleName, String serverName, boolean hideShare);
    public abstract void forumShow(String areaId, String subject, boolean hideShare);
    public abstract void forumHide();
    public abstract void forumSetCallback();
    public abstract void beginAppUpdate(String apkName);
    public abstract void downloadApp(String forceKey, boolean autoInstall, boolean supportBreakDownload,
            String apkMd5, String apkName);
    public abstract void cancelAppUpdate();
    public abstract void showSDKWebview(String url);
    /**
     * Protected, so outside subclasses it is reached through init3partySDK.
     */
    protected abstract void initJPush(Context applicationContext);
    public abstract void startWeChatMiniProgram(String userName, String path, String type, String channelInfo);
    public abstract boolean isOfficialPackage();
    public abstract void shareMedia(String channel, String paramsJson);
    public abstract boolean isWhiteUser();
    public abstract void enableAliLogReport(boolean isEnable);
    public abstract void checkEmulator(Context context);
    public abstract void getStoreCountryCode();

    /**
     * Starts the third-party SDKs that collect device data; Platform calls it once they may.
     */
    public void init3partySDK(Context applicationContext) {
        // Delegates to the subclass's initJPush with the context it was given.
        initJPush(applicationContext);
    }

    public boolean isMIUI() {
        // Compares Build.MANUFACTURER with a fixed manufacturer name, ignoring case, so upper-case
        // or lower-case spellings both match.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
