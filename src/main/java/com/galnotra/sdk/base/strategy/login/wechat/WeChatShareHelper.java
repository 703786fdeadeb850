package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy.ActionListener;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoFileObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

/**
 * Sends shares to WeChat. Bundle keys: share_title, share_text, share_file_path, share_url,
 * share_thumb_path, action_target (1 chat, 2 timeline). WeChat's answer comes back through
 * {@link WechatCallbackObserver}; only a share that can't be sent is answered here.
 */
class WeChatShareHelper {

    private static final String TAG = "WeChatShareHelper";
    /** the request code {@link WeChatLoginStrategy} waits for after the image picker */
    static final int REQUEST_PICK_IMAGE = 2001;
    private static final int THUMB_SIZE = 150;

    private final SDKContext mContext;
    private final IWXAPI mApi;
    private final ActivityProvider mActivityProvider;
    private int mScene = SendMessageToWX.Req.WXSceneSession;

    /** the strategy's current activity */
    interface ActivityProvider {
        Activity get();
    }

    WeChatShareHelper(SDKContext context, IWXAPI api, ActivityProvider activityProvider) {
        mContext = context;
        mApi = api;
        mActivityProvider = activityProvider;
    }

    /**
     * 10 image file (or the picker when there is none), 11 web page, 12 text, 13 video file,
     * 17 image picked from the gallery.
     */
    void share(int action, Bundle param, ActionListener listener) {
        mScene = param.getInt("action_target", 1) == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        String filePath = param.getString("share_file_path");
        WXMediaMessage message = new WXMediaMessage();
        message.title = param.getString("share_title");
        message.description = param.getString("share_text");
        switch (action) {
            case 10:
                if (!TextUtils.isEmpty(filePath)) {
                    shareBitmapToWechat(BitmapFactory.decodeFile(filePath), listener);
                    return;
                }
                // no file given: pick one
            case 17:
                BitmapUtils.startImagePicker(mActivityProvider.get(), REQUEST_PICK_IMAGE);
                return;
            case 11:
                message.mediaObject = new WXWebpageObject(param.getString("share_url"));
                message.setThumbImage(thumb(param.getString("share_thumb_path")));
                break;
            case 12:
                message.mediaObject = new WXTextObject(param.getString("share_text"));
                break;
            case 13:
                message.mediaObject = new WXVideoFileObject(filePath);
                message.setThumbImage(thumb(null));
                break;
            default:
                message = null;
                break;
        }
        send(message, listener);
    }

    /**
     * A null bitmap (nothing picked or not decodable) answers -20, as a cancel.
     */
    void shareBitmapToWechat(Bitmap bitmap, ActionListener listener) {
        if (bitmap == null) {
            if (listener != null) {
                listener.onResult(false, -20, null);
            }
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        send(message, listener);
    }

    private void send(WXMediaMessage message, ActionListener listener) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = mScene;
        if ((message == null || !mApi.sendReq(req)) && listener != null) {
            LLog.w(TAG, "share not sent");
            listener.onResult(false, -1, null);
        }
    }

    /**
     * The thumbnail from the file, or the app's icon when there is none.
     */
    private Bitmap thumb(String path) {
        Bitmap bitmap = path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            Drawable icon = mContext.getApplication().getApplicationInfo().loadIcon(mContext.getApplication().getPackageManager());
            bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, THUMB_SIZE, THUMB_SIZE);
            icon.draw(new Canvas(bitmap));
        }
        return Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
    }
}
