/*
 * Domestic variant of the SDK proxy, which routes agreement screens, browser pages, share
 * requests, QQ group joins, identity checks and channel lookups to the SDK's helpers. Most WeChat
 * and QQ share calls build a ParkShareParam of a fixed ParkShareType and hand it to
 * ParkShareManager, and the shorter overloads delegate to the longest one, passing null for the
 * arguments they lack. Weibo shares and qqShareApp work differently: they register the optional
 * callback with RemoteCallbackManager, pack the payload into a Bundle and start
 * ActionHandleActivity with an action type, an action id and the callback key. The only instance
 * state is a soft reference to the activity last passed to reportStart.
 */
package com.galnotra.sdk.domestic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.CommonResultCallback;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKProxy;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.base.model.EnvInfo;
import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.base.report.OaidService;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.base.share.RemoteCallbackManager;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.ChannelUtil;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.compliance.useragreement.ProtocolUI;
import com.galnotra.sdk.gamekit.share.ParkShareManager;
import com.galnotra.sdk.gamekit.share.ParkShareParam;
import com.galnotra.sdk.gamekit.share.ParkShareType;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Map;

public class LilithSDKDomesticProxy extends LilithSDKProxy{

    /**
     * Holds the last non-null activity from reportStart without keeping it alive on its own;
     * getActivity reads it back and yields null if it was never set or has been cleared.
     */
    private SoftReference<Activity> mActivityRef;

    @Override
    public void startProtocolView(Activity activity) {
        // A null activity is dropped here, and otherwise the same user-triggered agreement screen
        // as the V2 entry points is shown.
        if (null == activity) {
            return;
        }
        startProtocolViewV2(activity);
    }

    @Override
    public void startProtocolViewV2Ok(Activity activity) {

    }

    /**
     * startProtocolView and startProtocolViewV2Confirm both end here, so they show the same
     * ProtocolUI agreement screen and ignore a null activity.
     */
    public void startProtocolViewV2(Activity activity) {
        if (null == activity) {
            return;
        }
        ProtocolUI.INSTANCE.showProtocolByUser(activity);
    }

    @Override
    public void startProtocolViewV2Confirm(Activity activity) {
        startProtocolViewV2(activity);
    }

    @Override
    public void showPersonalInfo(Activity activity, EnvInfo envInfo) {
        String personalInfoUrl = SDKRuntime.getInstance().getConfigParmsInfo().getPersonalInfoUrl();
        // The URL comes from the runtime config; a null activity or an empty URL only logs an
        // error, and no page opens.
        if (activity != null && !TextUtils.isEmpty(personalInfoUrl)) {
            LilithSDK.getInstance().startBrowserActivity(activity, personalInfoUrl, "");
        } else {
            LLog.e("showPersonalInfo", "showPersonalInfo is null");
        }
    }

    @Override
    public void showThirdShareInfo(Activity activity) {
        if (activity != null) {
            // The third-party sharing URL from the runtime config opens in the SDK browser with an
            // empty title.
            String thirdShareInfoUrl = SDKRuntime.getInstance().getConfigParmsInfo().getThirdShareInfoUrl();
            LilithSDK.getInstance().startBrowserActivity(activity, thirdShareInfoUrl, "");
        } else {
            LLog.e("showPersonalInfo", "showThirdShareInfo is null");
        }
    }

    @Override
    public boolean isWechatInstalled() {
        Context context = SDKRuntime.getInstance().getApplicationContext();
        // The check is by package name against the application context, so it needs no activity.
        return AppUtils.isPackageInstalled(context, "com.tencent.mm");
    }

    @Override
    public boolean isQQInstalled() {
        Context context = SDKRuntime.getInstance().getApplicationContext();
        return AppUtils.isPackageInstalled(context, "com.tencent.mobileqq");
    }


    @Override
    public void wechatSharePhoto(Activity activity, int shareScene) {
        // Delegates to the four-argument overload with no image path and no callback.
        wechatSharePhoto(activity, shareScene, null, null);

    }

    @Override
    public void wechatSharePhoto(Activity activity, int shareScene, String picPath) {
        wechatSharePhoto(activity, shareScene, picPath, null);
    }

    @Override
    public void wechatShareText(Activity activity, String title, String summary, String content, int shareScene) {
        // Delegates with a null callback to the six-argument overload, which builds the TEXT
        // share.
        wechatShareText(activity, title, summary, content, shareScene, null);
    }


    @Override
    public void wechatShareVideo(Activity activity, String title, String summary, String videoPath, int shareScene) {
        // Delegates with a null callback to the six-argument video overload.
        wechatShareVideo(activity, title, summary, videoPath, shareScene, null);
    }

    @Override
    public void wechatShareUrl(Activity activity, String title, String summary, String targetUrl, int shareScene) {
        wechatShareUrl(activity, title, summary, targetUrl, shareScene, null);

    }

    @Override
    public void wechatShareUrl(Activity activity, String title, String summary, String targetUrl, int shareScene, String thumbUrl) {
        // Places a null callback between the scene and the thumbnail to reach the seven-argument
        // overload.
        wechatShareUrl(activity, title, summary, targetUrl, shareScene, null, thumbUrl);


    }

    @Override
    public void wechatSharePhoto(Activity activity, int shareScene, SDKRemoteCallback callback) {
        wechatSharePhoto(activity, shareScene, null, callback);

    }

    @Override
    public void wechatSharePhoto(Activity activity, int shareScene, String picPath, SDKRemoteCallback callback) {
        ParkShareParam parkShareParam = new ParkShareParam(ParkShareType.PHOTO);
        parkShareParam.setLocalFilePath(picPath);

        // Scene 1 routes to shareToWechat and scene 2 to shareToWechatTimeline; any other value
        // builds the parameter but shares nothing, and this code never invokes the callback for
        // it.
        if (shareScene == 1) {
            ParkShareManager.INSTANCE.shareToWechat(activity, parkShareParam, callback);

        } else if (shareScene == 2) {
            ParkShareManager.INSTANCE.shareToWechatTimeline(activity, parkShareParam, callback);
        }

    }

    @Override
    public void wechatShareText(Activity activity, String title, String summary, String content, int shareScene, SDKRemoteCallback callback) {
        ParkShareParam parkShareParam = new ParkShareParam(ParkShareType.TEXT);
        // The content argument is what becomes the summary of the TEXT share.
        parkShareParam.setSummary(content);

        if (shareScene == 1) {
            ParkShareManager.INSTANCE.shareToWechat(activity, parkShareParam, callback);
        } else if (shareScene == 2) {
            ParkShareManager.INSTANCE.shareToWechatTimeline(activity, parkShareParam, callback);
        }

    }

    @Override
    public void wechatShareVideo(Activity activity, String title, String summary, String videoPath, int shareScene, SDKRemoteCallback callback) {
        // A VIDEO share carries the title, the summary and the local video path, then follows the
        // same scene rule as the photo share.
        ParkShareParam parkShareParam = new ParkShareParam(ParkShareType.VIDEO);
        parkShareParam.setShareTitle(title);
        parkShareParam.setSummary(summary);
        parkShareParam.setLocalFilePath(videoPath);

        if (shareScene == 1) {
            ParkShareManager.INSTANCE.shareToWechat(activity, parkShareParam, callback);
        } else if (shareScene == 2) {
            ParkShareManager.INSTANCE.shareToWechatTimeline(activity, parkShareParam, callback);
        }

    }

    @Override
    public void wechatShareUrl(Activity activity, String title, String summary, String targetUrl, int shareScene, SDKRemoteCallback callback, String thumbUrl) {
        // A LINK share with title, summary and target URL; only the seven-argument path can supply
        // a thumbnail.
        ParkShareParam parkShareParam = new ParkShareParam(ParkShareType.LINK);
        parkShareParam.setShareTitle(title);
        parkShareParam.setSummary(summary);
        parkShareParam.setTargetUrl(targetUrl);

        // The thumbnail is set only when non-empty, so both null and "" leave it unset by this
        // code.
        if (!TextUtils.isEmpty(thumbUrl)) {
            parkShareParam.setThumbPath(thumbUrl);
        }

        if (shareScene == 1) {
            ParkShareManager.INSTANCE.shareToWechat(activity, parkShareParam, callback);
        } else if (shareScene == 2) {
            ParkShareManager.INSTANCE.shareToWechatTimeline(activity, parkShareParam, callback);
        }
    }

    @Override
    public void qqShareQZONE(Activity activity, String title, String imageUrl, String summary, ArrayList<String> photoPathList, SDKRemoteCallback callback) {
        // Builds a PHOTO share with title, summary and the list of photo paths, and sends it to
        // QZone through the same share manager.
        ParkShareParam parkShareParam = new ParkShareParam(ParkShareType.PHOTO);
        parkShareParam.setShareTitle(title);
        parkShareParam.setSummary(summary);
        parkShareParam.setPhotoPathList(photoPathList);
        ParkShareManager.INSTANCE.shareToQZone(activity, parkShareParam, callback);

    }


    @Override
    public void qqShareApp(Activity activity, String title, String targetUrl, String imageUrl, String summary, int textLength, SDKRemoteCallback callback) {
        // Unlike the other QQ shares, this one goes through ActionHandleActivity rather than
        // ParkShareManager, so the activity must be non-null and the callback travels as a
        // registered key.
        if (activity == null) {
            LLog.e("qqShareApp", "activity is null");
            return;
        }
        String callbackKey = null;
        if (callback != null) {
            // A registration failure is only printed: the share still starts, but no callback key
            // is put into the intent.
            try {
                callbackKey = RemoteCallbackManager.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        // The QQ login type and the fixed id 14 are the extras that identify this request to
        // ActionHandleActivity.
        intent.putExtra("action_type", LoginType.TYPE_QQ_LOGIN);
        intent.putExtra("action_id", 14);
        Bundle bundle = new Bundle();
        // Only the title is optional and omitted when empty; the other bundle fields are put even
        // when null.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }
        bundle.putString("share_desc", targetUrl);
        bundle.putString("share_file_path", imageUrl);
        bundle.putString("back_appname", summary);
        bundle.putInt("request_ext", textLength);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void qqShareDefault(Activity activity, String targetUrl, String title, String summary, String imageUrl, String appName, int textLength, SDKRemoteCallback callback) {

        ParkShareParam parkShareParam = new ParkShareParam(ParkShareType.PHOTO_AND_TEXT);
        parkShareParam.setShareTitle(title);
        parkShareParam.setSummary(summary);
        parkShareParam.setTargetUrl(targetUrl);
        // The image argument is set as the local file path of a PHOTO_AND_TEXT share, which goes
        // to QQ.
        parkShareParam.setLocalFilePath(imageUrl);
        ParkShareManager.INSTANCE.shareToQQ(activity, parkShareParam, callback);

    }

    @Override
    public void qqSharePhoto(Activity activity, String imagePath, String targetUrl, int textLength, SDKRemoteCallback callback) {

        ParkShareParam parkShareParam = new ParkShareParam(ParkShareType.PHOTO);
        // Only the image path goes into this PHOTO share, which is sent to QQ, not QZone.
        parkShareParam.setLocalFilePath(imagePath);
        ParkShareManager.INSTANCE.shareToQQ(activity, parkShareParam, callback);

    }

    @Override
    public void weiboShareDefault(Activity activity, String imageUrl, String targetUrl, String title, WBWebObject webObject, WBSuperGroupObject superGroupObject, ArrayList<String> list, SDKRemoteCallback callback) {
        // Each Weibo entry point maps to its own fixed action id (here 9) and fills only the
        // weiboShare slots it needs, leaving the rest null.
        weiboShare(activity, 9, imageUrl, targetUrl, title, webObject, superGroupObject, list, callback);
    }

    @Override
    public void weiboShareText(Activity activity, String text, SDKRemoteCallback callback) {
        weiboShare(activity, 12, text, null, null, null, null, null, callback);

    }

    @Override
    public void weiboSharePhoto(Activity activity, String path, SDKRemoteCallback callback) {
        // For example, path "/sdcard/a.png" becomes action id 10 with a bundle holding only
        // share_file_path, because every other slot is null.
        weiboShare(activity, 10, null, path, null, null, null, null, callback);
    }

    @Override
    public void weiboShareVideo(Activity activity, String path, SDKRemoteCallback callback) {
        weiboShare(activity, 13, null, null, path, null, null, null, callback);

    }

    @Override
    public void weiboShareUrl(Activity activity, WBWebObject webObject, SDKRemoteCallback callback) {
        weiboShare(activity, 11, null, null, null, webObject, null, null, callback);

    }

    @Override
    public void weiboShareMultiImage(Activity activity, ArrayList<String> paths, SDKRemoteCallback callback) {
        weiboShare(activity, 16, null, null, null, null, null, paths, callback);

    }

    @Override
    public void weiboSharePhoto(Activity activity, SDKRemoteCallback callback) {
        weiboShare(activity, 17, null, null, null, null, null, null, callback);

    }

    @Override
    public void weiboShareSuperGroup(Activity activity, WBSuperGroupObject superGroupObject, SDKRemoteCallback callback) {
        weiboShare(activity, 18, null, null, null, null, superGroupObject, null, callback);

    }

    /**
     * Common path for all Weibo shares. It returns silently on a null activity, logs each
     * argument, and registers the optional callback to get a key. It then starts
     * ActionHandleActivity with the Weibo login type, the given action id, and a bundle holding
     * only the non-empty arguments.
     */
    private void weiboShare(Activity activity, int actionId, final String content, String path, String videoUrl, WBWebObject webObject, WBSuperGroupObject superGroupObject, ArrayList<String> multiImageList, SDKRemoteCallback callback) {
        if (null == activity) {
            return;
        }

        LLog.d("actionId = " + actionId);
        LLog.d("text = " + content);
        LLog.d("imagePath = " + path);
        LLog.d("videoPath = " + videoUrl);
        LLog.d("webObject = " + webObject);
        LLog.d("multiImageList = " + multiImageList);
        LLog.d("superGroupObject = " + superGroupObject);

        String callbackKey = null;
        if (callback != null) {
            try {
                // As in qqShareApp, a failed registration is printed and the share proceeds
                // without a callback key.
                callbackKey = RemoteCallbackManager.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        intent.putExtra("action_id", actionId);
        intent.putExtra("action_type", LoginType.TYPE_WEIBO_LOGIN);
        Bundle bundle = new Bundle();
        // Empty strings are treated like null, so an empty text, path or video URL never reaches
        // the bundle.
        if (!TextUtils.isEmpty(content)) {
            bundle.putString("share_text", content);
        }

        if (!TextUtils.isEmpty(path)) {
            bundle.putString("share_file_path", path);
        }

        if (!TextUtils.isEmpty(videoUrl)) {
            bundle.putString("share_video_url", videoUrl);
        }

        //webObject可以为空，表示不分享
        if (null != webObject) {
            bundle.putParcelable("share_web_object", webObject);
        }

        //多图分享
        if (null != multiImageList && !multiImageList.isEmpty()) {
            bundle.putStringArrayList("share_multi_image_path", multiImageList);
        }

        //超级粉丝群超话
        if (null != superGroupObject) {
            bundle.putParcelable("share_super_group", superGroupObject);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void initWeibo(Activity activity) {
        // Starts ActionHandleActivity with only the Weibo login type, carrying no action id,
        // bundle or callback key.
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_type", LoginType.TYPE_WEIBO_LOGIN);
        activity.startActivity(intent);
    }

    @Override
    public void startIdCertification(Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            // The implicit identify action is restricted to the host app's own package and started
            // with FLAG_ACTIVITY_NEW_TASK; any launch failure, such as no matching activity, is
            // logged rather than thrown.
            Intent intent = new Intent("com.galnotra.sdk.action.identify");
            intent.setPackage(activity.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            LLog.e("startIdCertification", "start identify error", e);
        }

    }

    @Override
    public void reportStart(Activity activity) {

        // A null activity keeps the previous reference instead of clearing it.
        if (activity != null) {
            mActivityRef = new SoftReference<>(activity);
        }
    }

    private Activity getActivity() {
        if (mActivityRef == null) {
            return null;
        }
        return mActivityRef.get();
    }

    @Override
    public boolean joinQQGroup(Activity activity, String groupKey) {
        // A null activity or an empty key returns false before any intent is built.
        if (activity == null || TextUtils.isEmpty(groupKey)) {
            LLog.d("LilithSDKDomesticProxy", "key is null");
            return false;
        }

        try {
            Intent intent = new Intent();
            // The group key is appended as is to a fixed deep-link URI, and no component is set,
            // so the system picks the app that handles the scheme.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D"
                    + groupKey));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // When no app handles the scheme, startActivity throws; the result is false plus a
            // long toast saying mobile QQ is missing or its version is unsupported.
            e.printStackTrace();
            CommonToast.makeCommonText(activity, "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
            return false;
        }

    }

    @Override
    public void initOAid(Context context, CommonResultCallback resultCallback) {
        // OaidService is looked up from ServiceManager; if none is registered the call does
        // nothing, and resultCallback is not invoked here.
        OaidService oaidService = ServiceManager.getInstance().get(OaidService.class);
        if (oaidService != null) {
            oaidService.initOaid(context, resultCallback);
        }
    }

    @Override
    public Map<String, String> getDapInfo(Context context) {
        // ChannelUtil reads the map, which is logged and then returned unchanged.
        Map<String, String> dapInfo = ChannelUtil.getDapInfo(context);
        LLog.d("vasDolly", "getDapInfo: " + dapInfo);
        return dapInfo;
    }

    @Override
    public String getForceUpdateUrl(String defaultUrl) {
        // Delegates entirely to ChannelUtil, passing along the caller's default URL.
        return ChannelUtil.getForceUpdateUrl(defaultUrl);
    }

}
