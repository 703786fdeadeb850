/*
 * Logs in and shares content through the Weibo SDK, as one concrete login strategy. The
 * constructor registers the SDK with the app key and redirect URL from the runtime config, and
 * hooks an activity lifecycle observer whose onActivityResult passes every result to handleResult.
 * Login runs doPreLogin, then the SDK authorize flow, then the auth listener, which fills
 * mLocalLoginInfo and reports through notifyPreLoginFinish. Sharing runs doAction, then
 * handleShareMessage and its add helpers, then shareMessage, and the outcome comes back through
 * handleResult to ShareCallback. The flag shouldCallback and the stored action listener carry
 * state from the start of a request to its asynchronous result.
 */
package com.galnotra.sdk.base.strategy.login.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.CommonSwitchManager;
import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.provider.LilithShareProvider;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WeiboLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "WeiBoLoginStrategy";
    /**
     * Holds the login parameters passed in by the caller, plus the uid and access token on
     * success, and is handed to notifyPreLoginFinish on every outcome; entries are merged with
     * putAll, so keys from an earlier call remain unless overwritten.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();
    /**
     * True only while a login authorization is pending, from just before authorize until one of
     * the auth listener callbacks or the catch block resets it; handleResult uses it to decide
     * whether an activity result belongs to the auth flow.
     */
    private boolean shouldCallback = false;

    /**
     * Stays null when the activity is null or the app key or redirect URL is empty, and every
     * entry point checks for that before touching the SDK.
     */
    private IWBAPI mWBAPI;

    protected WeiboLoginStrategy(final Activity activity, LoginType type, PreLoginListener preLoginListener) {
        super(activity, type, preLoginListener);
        LLog.d(TAG, "WeiboLoginStrategy init " + this);
        // Returning here skips both SDK setup and observer registration, so doPreLogin and
        // doAction later report failure because mWBAPI is null.
        if (activity == null) {
            return;
        }
        final boolean debug = CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_DEBUG);
        final String appKey = SDKRuntime.getInstance().getConfigParmsInfo().getWeiboAppKey();
        final String scope = "all";
        final String redirectUrl = SDKRuntime.getInstance().getConfigParmsInfo().getWeiboRedirectUrl();

        if (TextUtils.isEmpty(appKey) ||
                TextUtils.isEmpty(scope) ||
                TextUtils.isEmpty(redirectUrl)) {
            LLog.w(TAG, "appkey or scope or redirectUrl is empty");
            return;
        }

        final AuthInfo authInfo = new AuthInfo(activity, appKey, redirectUrl, scope);
        mWBAPI = WBAPIFactory.createWBAPI(activity);
        // The SDK must be registered with the auth info before authorize or shareMessage are
        // called on this instance.
        mWBAPI.registerApp(activity, authInfo);
        mWBAPI.setLoggerEnable(debug);

        LLog.d(TAG, "activity = " + activity.getClass().getName());
        // The observer is keyed by the activity's class name and forwards results for that
        // activity into handleResult; on destroy it unregisters itself so the runtime drops the
        // reference.
        mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                WeiboLoginStrategy.this.handleResult(requestCode, resultCode, data);
            }

            @Override
            protected void onDestroy() {
                super.onDestroy();
                SDKRuntime.getInstance().deleteObserver(WeiboLoginStrategy.this.mActivityLifeCycleObserver);
            }
        };
        SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
    }

    /**
     * Routes an activity result by request code: the image-picker code starts a photo share, and
     * any other code goes to the Weibo SDK, first as a possible auth result and then as a possible
     * share result.
     */
    private void handleResult(int requestCode, int resultCode, final Intent data) {
        LLog.d(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

        if (requestCode == REQUEST_WEIBO_SHARE_PHOTO) {
            // Decoding the picked image can be slow, so it runs on the short-task executor; the
            // bitmap is scaled to fit within MAX_SIZE by MAX_SIZE, for example an 800 by 800
            // bound.
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    shareBitmapToWeibo(BitmapUtils.handleImagePickResult(getActivity(), data, MAX_SIZE, MAX_SIZE));
                }
            });
        } else if (mWBAPI != null) {
            LLog.d(TAG, "handleResult: shouldCallback " + shouldCallback + ", " + this);
            // Only an auth request in flight should receive authorizeCallback; after login
            // finishes the flag is false and the result is treated purely as a share result.
            if (shouldCallback) {
                mWBAPI.authorizeCallback(getActivity(), requestCode, resultCode, data);
            }

            // Called for every non-picker result, with a fresh callback that reports to whichever
            // action listener was stored last.
            mWBAPI.doResultIntent(data, new ShareCallback());
        }
    }

    /**
     * Request code passed to the image picker in doAction and matched in handleResult.
     */
    private static final int REQUEST_WEIBO_SHARE_PHOTO = 2002;
    /**
     * Largest width and height, in pixels, used when decoding a picked image for sharing.
     */
    private static final int MAX_SIZE = 800;



    /**
     * Read from the action params with a default of 3 each time a share passes the install check.
     */
    private int mActionTarget;
    /**
     * Stored so that the asynchronous paths, ShareCallback and shareBitmapToWeibo, can report to
     * the listener of the most recent action.
     */
    private ActionListener mActionListener;
    @Override
    protected void doPreLogin(Map<String, String> params) {
        // A null map is allowed and simply adds nothing.
        if (null != params) {
            mLocalLoginInfo.putAll(params);
        }

        LLog.d(TAG, "weibo doPreLogin " + this);
        if (mWBAPI != null) {
            try {
                // Set before authorize so that an activity result arriving during the auth flow is
                // passed to authorizeCallback.
                shouldCallback = true;
                mWBAPI.authorize(getActivity(), new WbAuthListener() {
                    @Override
                    public void onComplete(final Oauth2AccessToken oauth2AccessToken) {
                        // Success needs both a non-empty uid and a non-empty access token; a token
                        // object missing either one is reported as failure with code 10025200.
                        if (oauth2AccessToken != null &&
                                !TextUtils.isEmpty(oauth2AccessToken.getUid()) &&
                                !TextUtils.isEmpty(oauth2AccessToken.getAccessToken())) {
                            LLog.d(TAG, "weibo login onComplete " + oauth2AccessToken.getScreenName() + ", uid = " + oauth2AccessToken.getUid());
                            // The uid becomes the player id and the access token the password in
                            // the map handed to the login callback, while the screen name goes
                            // into the extra info bundle.
                            mLocalLoginInfo.put("player_id", oauth2AccessToken.getUid());
                            mLocalLoginInfo.put("pass", oauth2AccessToken.getAccessToken());
                            mExtraInfo.putString("user_name", oauth2AccessToken.getScreenName());

                            notifyPreLoginFinish(true, 0, mLocalLoginInfo);
                            // Assigned after the success notification, so code run synchronously
                            // inside notifyPreLoginFinish still sees the previous strategy type.
                            mStrategyType = 1;
                        } else {
                            notifyPreLoginFinish(false, 10025200, mLocalLoginInfo);
                        }

                        shouldCallback = false;
                    }

                    @Override
                    public void onError(final UiError uiError) {
                        if (uiError != null) {
                            LLog.reportTraceLog(TAG, "weibo login onError " + uiError.errorCode + ", msg = " + uiError.errorMessage + ", detail = " + uiError.errorDetail);
                            LLog.reportThirdErrorLog("login_weibo", String.valueOf(uiError.errorCode), uiError.errorMessage + ", " + uiError.errorDetail);
                        }

                        // Falls back to 10025201 only when the SDK reports an error without an
                        // error object.
                        notifyPreLoginFinish(false, uiError != null ? uiError.errorCode : 10025201, mLocalLoginInfo);

                        shouldCallback = false;
                    }

                    @Override
                    public void onCancel() {
                        LLog.reportTraceLog(TAG, "onCancel");

                        // Cancellation uses -20, the same code the share paths use for a user
                        // cancel.
                        notifyPreLoginFinish(false, -20, mLocalLoginInfo);
                        shouldCallback = false;
                    }
                });
            } catch (Exception e) {
                LLog.w(TAG, "wb authorize fail", e);
                // A thrown exception from authorize reports 10025202 and clears the flag, because
                // no listener callback will arrive to clear it.
                notifyPreLoginFinish(false, 10025202, mLocalLoginInfo);
                shouldCallback = false;
            }
        } else {
            // Without an SDK instance no auth is attempted and 10025203 is reported straight away.
            notifyPreLoginFinish(false, 10025203, mLocalLoginInfo);
        }
    }

    @Override
    public void doAction(int action, Bundle params, ActionListener listener) {
        super.doAction(action, params, listener);
        LLog.d(TAG, "doAction");
        // Saved before any check so that later asynchronous results report to this call's
        // listener.
        mActionListener = listener;
        if (params == null || mWBAPI == null) {
            if (listener != null) {
                listener.onResult(false, -1, null);
            }

            return;
        }

        LLog.d(TAG, "params = " + params.toString());

        // When the Weibo app is missing, a centred toast names Weibo in both placeholders of the
        // message, and the action fails with -1 without building a message.
        if (!mWBAPI.isWBAppInstalled()) {
            Activity activity = getActivity();
            if (activity != null) {
                String msg = activity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed, activity.getString(R.string.lilith_sdk_domestic_weibo_login_name), activity.getString(R.string.lilith_sdk_domestic_weibo_login_name));

                CommonToast.makeCommonText(activity, msg, Toast.LENGTH_SHORT).showAtCenter();
            }

            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }

            return;
        }

        mActionTarget = params.getInt("action_target", 3);
        WeiboMultiMessage message = new WeiboMultiMessage();

        // Action 17 is asynchronous and ends in handleResult; the listed share actions build a
        // multi-message from the params; any other action code falls through to a -1 failure
        // below.
        switch (action) {
            case 17:
                // pick an image first, the share continues in handleResult
                BitmapUtils.startImagePicker(getActivity(), REQUEST_WEIBO_SHARE_PHOTO);
                return;

            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 18:

                try {
                    // shareMessage is only called when at least one content piece was attached;
                    // otherwise the listener gets -1 at once.
                    if (handleShareMessage(message, params)) {
                        mWBAPI.shareMessage(getActivity(), message, true);
                        LLog.d(TAG, "shareMessage start");
                    } else {
                        if (listener != null) {
                            listener.onResult(false, -1, null);
                        }
                    }
                } catch (Exception e) {
                    LLog.w(TAG, "wb share exception", e);
                    if (mActionListener != null) {
                        mActionListener.onResult(false, -1, null);
                    }
                }

                return;

            default:
                break;
        }

        if (listener != null) {
            listener.onResult(false, -1, null);
        }
    }

    private boolean handleShareMessage(WeiboMultiMessage message, Bundle bundle) {
        try {

            // Each helper is called even after an earlier one succeeds, because the boolean
            // compound assignment evaluates its right side every time; the result is true if any
            // helper attached something. For example, text plus a missing image file gives true
            // from addText and false from addImage, so the share goes ahead with text only.
            boolean added = addText(message, bundle);
            added |= addLink(message, bundle);
            added |= addImage(message, bundle);
            added |= addVideo(message, bundle);
            added |= addMultiImage(message, bundle);
            added |= addSuperGroupObject(message, bundle);
            return added;

        } catch (Exception e) {
            // Any exception from a helper makes the whole message count as empty, so doAction
            // reports failure instead of sharing.
            LLog.d(TAG, "handleShareMessage fail ", e);
        }

        return false;
    }

    private boolean addMultiImage(WeiboMultiMessage message, Bundle bundle) {
        // When the installed app cannot take multiple images, the list is ignored and nothing is
        // attached.
        if (mWBAPI.isWBAppSupportMultipleImage()) {
            ArrayList<String> list = bundle.getStringArrayList("share_multi_image_path");
            if (!atLeastOneFileExist(list)) {
                return false;
            }

            MultiImageObject imageObject = new MultiImageObject();
            ArrayList<Uri> uris = new ArrayList<>();
            // Every path in the list gets a Uri, not only the existing ones; for a list of one
            // existing and one missing file, the count check passes and both Uris are added. A
            // null entry makes the File constructor throw, which is logged and skipped.
            for (int i = 0; i < list.size(); i++) {
                try {
                    uris.add(Uri.fromFile(new File(list.get(i))));
                } catch (Exception e) {
                    LLog.w(TAG, "fail to parse image file " + list.get(i), e);
                }
            }
            imageObject.imageList = uris;
            message.multiImageObject = imageObject;
            return true;
        }

        LLog.d(TAG, "isWBAppSupportMultipleImage false");
        return false;
    }

    private boolean addImage(WeiboMultiMessage message, Bundle bundle) {
        if (bundle.containsKey("share_file_path")) {
            String filePath = bundle.getString("share_file_path");
            LLog.d(TAG, "filePath = " + filePath);

            String storageDirectory = Environment.getExternalStorageDirectory().getPath();
            LLog.d(TAG, "storageDirectory = " + storageDirectory);

            // The path must name an existing file that is not a directory; the image is then
            // decoded at full size with no scaling.
            if (!isFileExist(filePath)) {
                return false;
            }

            ImageObject imageObject = new ImageObject();
            imageObject.setImageData(BitmapFactory.decodeFile(filePath));
            message.imageObject = imageObject;

            LLog.d(TAG, "set image object");
            return true;
        }

        return false;
    }

    private boolean addLink(WeiboMultiMessage message, Bundle bundle) {
        if (bundle.containsKey("share_web_object")) {
            WBWebObject webObject = bundle.getParcelable("share_web_object");
            if (webObject == null) {
                return false;
            }

            LLog.d(TAG, "init WebpageObject");

            // A fresh random UUID is used as the identifier on every share, and title,
            // description, action URL and default text are copied from the parcelled web object.
            WebpageObject weiboWebPageObject = new WebpageObject();
            weiboWebPageObject.identify = UUID.randomUUID().toString();
            weiboWebPageObject.title = webObject.getTitle();
            weiboWebPageObject.description = webObject.getDescription();

            String describeImagePath = webObject.getDescribeImagePath();
            if (isFileExist(describeImagePath)) {
                LLog.d(TAG, "describeImagePath exist " + describeImagePath);
                Bitmap bmp = BitmapFactory.decodeFile(describeImagePath);
                ByteArrayOutputStream out = null;
                try {
                    out = new ByteArrayOutputStream();
                    // The thumbnail is JPEG at quality 85; if the file cannot be decoded, the null
                    // bitmap throws here, the catch logs it, and the page is still shared without
                    // a thumbnail.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    weiboWebPageObject.thumbData = out.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            weiboWebPageObject.actionUrl = webObject.getActionUrl();
            LLog.d(TAG, "actionUrl = " + weiboWebPageObject.actionUrl);
            weiboWebPageObject.defaultText = webObject.getDefaultText();
            message.mediaObject = weiboWebPageObject;
            // Returns true once the web object is present, whether or not a thumbnail was
            // attached.
            return true;
        }

        return false;
    }

    private boolean addVideo(WeiboMultiMessage message, Bundle bundle) {
        if (bundle.containsKey("share_video_url")) {
            String filePath = bundle.getString("share_video_url");
            // Despite the key name, the value is treated as a local file path and must point to an
            // existing file.
            if (!isFileExist(filePath)) {
                return false;
            }
            VideoSourceObject videoObject = new VideoSourceObject();
            LLog.d(TAG, "video path = " + filePath);
            // From API level 24 on a file Uri may not leave the app, so those levels get a provider
            // content Uri. Lower levels get a plain file Uri.
            if (Build.VERSION.SDK_INT >= 24) {
                // The content Uri's authority is the app's package name plus a fixed suffix, so it
                // only resolves if a provider with exactly that authority is declared.
                Uri uri = LilithShareProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".lilith_file_provider", new File(filePath));
                videoObject.videoPath = uri;
            } else {
                videoObject.videoPath = Uri.fromFile(new File(filePath));
            }
            message.videoSourceObject = videoObject;
            return true;
        }

        return false;
    }

    private boolean addText(WeiboMultiMessage message, Bundle bundle) {
        // The key alone decides success; a present key with a null value still attaches a text
        // object with null text.
        if (bundle.containsKey("share_text")) {
            TextObject textObject = new TextObject();
            textObject.text = bundle.getString("share_text");
            LLog.d(TAG, "text = " + textObject.text);
            message.textObject = textObject;
            return true;
        }

        return false;
    }

    private boolean addSuperGroupObject(WeiboMultiMessage message, Bundle bundle) {
        // A present key returns true even when the parcelable is null, in which case no super
        // group object is attached.
        if (bundle.containsKey("share_super_group")) {
            WBSuperGroupObject object = bundle.getParcelable("share_super_group");
            if (object != null) {
                SuperGroupObject superGroupObject = new SuperGroupObject();
                superGroupObject.sgName = object.sgName;
                superGroupObject.secName = object.secName;
                superGroupObject.sgExtParam = object.sgExtParam;
                message.superGroupObject = superGroupObject;
            }

            return true;
        }

        return false;
    }

    /**
     * Runs on the executor thread from handleResult; a null bitmap, such as when the picker was
     * cancelled or decoding failed, reports -20 instead of sharing.
     */
    private void shareBitmapToWeibo(Bitmap bitmap) {
        if (bitmap == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -20, null);
            }
            return;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        message.imageObject = imageObject;
        // The result comes back as an activity result and reaches the stored listener through
        // handleResult and ShareCallback.
        mWBAPI.shareMessage(getActivity(), message, true);
    }

    @Override
    protected void notifyPreLoginFinish(boolean result, int errorCode, Map<String, String> params) {
        // The lifecycle observer is removed before the base class is notified, for every login
        // outcome, success or failure.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(result, errorCode, params);
    }


    /**
     * Returns false for a null or empty path, a directory, or a path that does not exist.
     */
    private boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.isDirectory() || !file.exists()) {
            LLog.d(TAG, "file " + filePath + " not exists");
            return false;
        }

        return true;
    }

    /**
     * Returns false for a null or empty list and true as soon as the count of existing,
     * non-directory files is above zero.
     */
    private boolean atLeastOneFileExist(ArrayList<String> list) {
        if (list == null) {
            return false;
        }

        int count = 0;
        for (String path : list) {
            if (isFileExist(path)) {
                count++;
            }
        }


        return count != 0;
    }

    /**
     * Turns the SDK's share outcome into listener calls: success with 0, error with -1 after
     * reporting the SDK's code and messages, and cancel with -20.
     */
    private class ShareCallback implements WbShareCallback {

        @Override
        public void onComplete() {
            LLog.d(TAG, "share onComplete");
            if (mActionListener != null) {
                mActionListener.onResult(true, 0, null);
            }
        }

        @Override
        public void onError(UiError error) {
            if (error != null) {
                LLog.d(TAG, "share onError " + error.errorCode + ", msg = " + error.errorMessage + ", detail = " + error.errorDetail);
                LLog.reportThirdErrorLog("share_weibo", String.valueOf(error.errorCode), error.errorMessage + ", " + error.errorDetail);
            }

            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        }

        @Override
        public void onCancel() {
            LLog.d(TAG, "share onCancel");
            if (mActionListener != null) {
                mActionListener.onResult(false, -20, null);
            }
        }
    }
}
