/*
 * Uploads a file as Base64 text in a form posted to the SDK server. One shared instance runs each
 * upload on the short-task executor. The upload reads the whole file into memory, encodes it,
 * sends it synchronously with the file's name and the opacity value, and posts the outcome to the
 * UI handler. A read error ends the upload with ERR_FILE_UNREADABLE before any request is sent.
 */
package com.galnotra.sdk.gamekit.fau;

import android.util.Base64;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The file upload service: sends a local file to the SDK server, which answers with the file's URL.
 */
public class FauKitServiceFactory {
    private static final String REQUEST_UPLOAD = "/api/park/sdk/fau/upload";
    /**
     * Passed only for failures before the request, such as a missing file; server and transport
     * errors carry their own codes.
     */
    public static final int ERR_FILE_UNREADABLE = -2;
    private static final FauKitServiceFactory sInstance = new FauKitServiceFactory();

    public static FauKitServiceFactory getInstance() {
        return sInstance;
    }

    /**
     * Uploads the file in the background and answers on the UI thread: the file's URL on success,
     * else the error code and message.
     */
    public void uploadFile(String path, long thumbOverlayOpacity, FauResultCallback callback) {
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
            Map<String, String> params = new HashMap<>();
            // try-with-resources closes the stream on both success and failure.
            try (InputStream in = new FileInputStream(path)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the file, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // NO_WRAP keeps the Base64 text on one line. The file is held in memory twice, as
                // raw bytes and as text; a 3 MB file gives about 4 MB of Base64.
                params.put("content", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            } catch (Exception e) {
                // e.toString() passes the exception's class and message as errMsg.
                ThreadManager.getUIHandler().post(() -> callback.onResult(false, ERR_FILE_UNREADABLE, e.toString()));
                return;
            }
            params.put("file_name", new File(path).getName());
            params.put("thumb_overlay_opacity", String.valueOf(thumbOverlayOpacity));
            // This call blocks, which is why it runs on the executor's thread rather than the UI
            // thread.
            HttpsEngine.Response response = HttpsEngine.getInstance().postHttpsRequestSync(REQUEST_UPLOAD, params);
            JsonResponse json = response.isSuccess() ? JsonResponse.parseData(REQUEST_UPLOAD, response.getResponseMsg()) : null;
            ThreadManager.getUIHandler().post(() -> {
                if (json != null && json.isSuccess() && json.getData() != null) {
                    // Progress is reported only once, at 1, right before the success result; there
                    // are no intermediate updates.
                    callback.onProgress(1f);
                    // On success errCode is 0 and the errMsg argument carries the URL; optString
                    // gives an empty string when the answer has no url field.
                    callback.onResult(true, 0, json.getData().optString("url"));
                } else {
                    // The parsed server error is used first; otherwise the raw response's code and
                    // text are passed on.
                    callback.onResult(false, json != null ? json.getErrCode() : response.getCode(),
                            json != null ? json.getErrMsg() : response.getResponseMsg());
                }
            });
        });
    }
}
