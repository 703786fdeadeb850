/*
 * Supplies the default behaviour for every region-specific SDK feature, to be overridden by the
 * subclass that LilithSDK loads by name. Share and certification calls report "not supported": a
 * warning is logged and any callback gets onResult(false, ERR_NOT_SUPPORTED, null). Hooks such as
 * reportStart and initWeibo do nothing, the install checks answer false, and getDapInfo returns an
 * empty map. Most shorter share overloads pass null for the missing path or callback to the
 * fullest overload of the same name, so a subclass that overrides the fullest one covers them.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;

import com.galnotra.sdk.base.model.EnvInfo;
import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.util.ChannelUtil;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The region-specific half of the SDK; LilithSDK creates the region's subclass. What a region
 * doesn't offer answers "not supported" here ({@link #ERR_NOT_SUPPORTED}, or nothing opens).
 */
public class LilithSDKProxy {
    private static final String TAG = "LilithSDKProxy";
    /** the answer to a share this region has no channel for */
    public static final int ERR_NOT_SUPPORTED = -1;

    /**
     * The shared answer for unsupported features. The log line names the feature, and a null
     * callback means only the log is written. When the callback is the game-facing
     * com.galnotra.sdk.SDKRemoteCallback, its default onResult passes the same values on to
     * onCallback.
     */
    private static void notSupported(String what, SDKRemoteCallback callback) {
        LLog.w(TAG, what + " is not supported");
        if (callback != null) {
            callback.onResult(false, ERR_NOT_SUPPORTED, null);
        }
    }

    public void reportStart(Activity activity) {
    }

    public void startProtocolView(Activity activity) {
        // Calls without a callback, such as this one, only log the warning.
        notSupported("startProtocolView", null);
    }

    public void startProtocolViewV2Ok(Activity activity) {
    }

    /**
     * Both protocol-view hooks are empty, so LilithSDK.startProtocolViewV2Confirm shows nothing
     * unless a subclass overrides it.
     */
    public void startProtocolViewV2Confirm(Activity activity) {
    }

    public void showPersonalInfo(Activity activity, EnvInfo envInfo) {
        notSupported("showPersonalInfo", null);
    }

    public void showThirdShareInfo(Activity activity) {
        notSupported("showThirdShareInfo", null);
    }

    /**
     * Both install checks answer false, so callers treat the apps as absent by default.
     */
    public boolean isWechatInstalled() {
        return false;
    }

    public boolean isQQInstalled() {
        return false;
    }

    public void wechatSharePhoto(Activity activity, int shareScene) {
        // Passes null for both the path and the callback into the four-argument form.
        wechatSharePhoto(activity, shareScene, null, null);
    }

    public void wechatSharePhoto(Activity activity, int shareScene, String picPath) {
        wechatSharePhoto(activity, shareScene, picPath, null);
    }

    public void wechatSharePhoto(Activity activity, int shareScene, SDKRemoteCallback callback) {
        wechatSharePhoto(activity, shareScene, null, callback);
    }

    public void wechatSharePhoto(Activity activity, int shareScene, String picPath, SDKRemoteCallback callback) {
        // The fullest wechatSharePhoto overload; all three shorter forms end up here.
        notSupported("wechatSharePhoto", callback);
    }

    public void wechatShareText(Activity activity, String title, String summary, String content, int shareScene) {
        wechatShareText(activity, title, summary, content, shareScene, null);
    }

    public void wechatShareText(Activity activity, String title, String summary, String content, int shareScene, SDKRemoteCallback callback) {
        notSupported("wechatShareText", callback);
    }

    public void wechatShareVideo(Activity activity, String title, String summary, String videoPath, int shareScene) {
        wechatShareVideo(activity, title, summary, videoPath, shareScene, null);
    }

    public void wechatShareVideo(Activity activity, String title, String summary, String videoPath, int shareScene, SDKRemoteCallback callback) {
        notSupported("wechatShareVideo", callback);
    }

    public void wechatShareUrl(Activity activity, String title, String summary, String targetUrl, int shareScene) {
        wechatShareUrl(activity, title, summary, targetUrl, shareScene, null);
    }

    public void wechatShareUrl(Activity activity, String title, String summary, String targetUrl, int shareScene, String thumbUrl) {
        // Forwards to the seven-argument form with a null callback, keeping thumbUrl.
        wechatShareUrl(activity, title, summary, targetUrl, shareScene, null, thumbUrl);
    }

    public void wechatShareUrl(Activity activity, String title, String summary, String targetUrl, int shareScene, SDKRemoteCallback callback, String thumbUrl) {
        notSupported("wechatShareUrl", callback);
    }

    public void qqShareQZONE(Activity activity, String title, String imageUrl, String summary, ArrayList<String> photoPathList, SDKRemoteCallback callback) {
        notSupported("qqShareQZONE", callback);
    }

    public void qqShareApp(Activity activity, String title, String targetUrl, String imageUrl, String summary, int textLength, SDKRemoteCallback callback) {
        notSupported("qqShareApp", callback);
    }

    public void qqShareDefault(Activity activity, String targetUrl, String title, String summary, String imageUrl, String appName, int textLength, SDKRemoteCallback callback) {
        notSupported("qqShareDefault", callback);
    }

    public void qqSharePhoto(Activity activity, String imagePath, String targetUrl, int textLength, SDKRemoteCallback callback) {
        notSupported("qqSharePhoto", callback);
    }

    public void weiboShareDefault(Activity activity, String imageUrl, String targetUrl, String title, WBWebObject webObject, WBSuperGroupObject superGroupObject, ArrayList<String> list, SDKRemoteCallback callback) {
        notSupported("weiboShareDefault", callback);
    }

    public void weiboShareText(Activity activity, String text, SDKRemoteCallback callback) {
        notSupported("weiboShareText", callback);
    }

    public void weiboSharePhoto(Activity activity, String path, SDKRemoteCallback callback) {
        notSupported("weiboSharePhoto", callback);
    }

    /**
     * Unlike the other overload families, this path-less weiboSharePhoto calls notSupported itself
     * instead of delegating, so a subclass must override it separately.
     */
    public void weiboSharePhoto(Activity activity, SDKRemoteCallback callback) {
        notSupported("weiboSharePhoto", callback);
    }

    public void weiboShareVideo(Activity activity, String path, SDKRemoteCallback callback) {
        notSupported("weiboShareVideo", callback);
    }

    public void weiboShareUrl(Activity activity, WBWebObject webObject, SDKRemoteCallback callback) {
        notSupported("weiboShareUrl", callback);
    }

    public void weiboShareMultiImage(Activity activity, ArrayList<String> paths, SDKRemoteCallback callback) {
        notSupported("weiboShareMultiImage", callback);
    }

    public void weiboShareSuperGroup(Activity activity, WBSuperGroupObject superGroupObject, SDKRemoteCallback callback) {
        notSupported("weiboShareSuperGroup", callback);
    }

    public void initWeibo(Activity activity) {
    }

    public void instagramShareToStories(Activity activity, String imagePath, String backgroundPath, SDKRemoteCallback callback) {
        notSupported("instagramShareToStories", callback);
    }

    public void facebookSharePhoto(Activity activity, String text, String path, SDKRemoteCallback callback) {
        notSupported("facebookSharePhoto", callback);
    }

    public void twitterSharePhoto(Activity activity, String text, String path, SDKRemoteCallback callback) {
        notSupported("twitterSharePhoto", callback);
    }

    public void discordShare(Activity activity, int type, String text, String path, SDKRemoteCallback callback) {
        notSupported("discordShare", callback);
    }

    public void startIdCertification(Activity activity) {
        notSupported("startIdCertification", null);
    }

    /**
     * Answers false without logging or opening anything.
     */
    public boolean joinQQGroup(Activity activity, String groupKey) {
        return false;
    }

    /**
     * Takes a CommonResultCallback rather than an SDKRemoteCallback, so notSupported cannot serve
     * here. It answers with the same failure code and a null message, and logs nothing.
     */
    public void initOAid(Context context, CommonResultCallback callback) {
        if (callback != null) {
            callback.onResult(false, ERR_NOT_SUPPORTED, null);
        }
    }

    public Map<String, String> getDapInfo(Context context) {
        // Returns a new empty mutable map on each call, so callers may add entries.
        return new HashMap<>();
    }

    public String getForceUpdateUrl(String defaultUrl) {
        // The base behaviour already asks ChannelUtil, and LilithSDK.getForceUpdateUrl reaches it
        // through the proxy.
        return ChannelUtil.getForceUpdateUrl(defaultUrl);
    }
}
