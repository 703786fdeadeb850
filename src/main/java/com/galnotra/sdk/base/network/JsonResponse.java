/*
 * Wraps one raw HTTPS response body and parses it by one of two JSON layouts, chosen from the
 * request path. parseData builds the instance with the raw text, then parseV2 or parseV1 fills
 * data, result, errCode and errMsg in place. Callers read the outcome through the getters and
 * isSuccess. When parsing fails, the parse method catches the exception, sets errCode to 10021001
 * and leaves errMsg null.
 */
package com.galnotra.sdk.base.network;

import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于两套https接口返回数据的解析
 *
 */
public class JsonResponse {

    private static final String TAG = "JsonResponse";

    /**
     * 错误码
     */
    private int errCode;
    /**
     * 错误信息
     */
    private String errMsg;
    /**
     * 请求https之后，返回的数据
     */
    private String jsonResponse;

    /**
     * 服务器返回的数据
     */
    private JSONObject data;

    /**
     * 第二套协议，服务器返回的result
     */
    private JSONObject result;

    //返回的https errcode 标识
    private interface HttpsConstants {
        /**
         * Keys of the first layout: a top-level "error" object that holds "code" and "message".
         */
        String ATTR_RESPONSE_ERR = "error";
        String ATTR_RESPONSE_ERR_CODE = "code";
        String ATTR_RESPONSE_ERR_MSG = "message";
        /**
         * Keys of the second layout: a "result" object with "code" and "msg", next to a "data"
         * object.
         */
        String ATTR_RESPONSE_V2_RESULT = "result";
        String ATTR_RESPONSE_V2_MESSAGE = "msg";
        String ATTR_RESPONSE_V2_CODE = "code";
        String ATTR_RESPONSE_V2_DATA = "data";
    }

    /**
     * 解析返回的结果
     *
     * @param reqId    请求类型，用于区分第一套还是第二套
     * @param response 请求返回的数据包
     */
    public static final JsonResponse parseData(String reqId, String response) {
        // A null body yields null rather than an error object, so callers must null-check the
        // return value.
        if (null != response) {
            JsonResponse jsonResponse = new JsonResponse(response);
            // Paths that contain either fragment use the second layout; any other path, such as
            // "/api/login", falls to the first.
            if (reqId.contains("/v2/api/") || reqId.contains("/api/park/sdk/")) {
                jsonResponse = parseV2(jsonResponse);
                LLog.d(TAG, "parseData v2 = " + reqId + ", response = " + response);
            } else {
                jsonResponse = parseV1(jsonResponse);
                LLog.d(TAG, "parseData v1 = " + reqId + ", response = " + response);
            }
            return jsonResponse;
        }
        return null;
    }

    /**
     * 解析第一套协议
     *
     * @param jsonResponse 第一套协议jsonResponse
     */
    private static JsonResponse parseV1(JsonResponse jsonResponse) {
        try {
            jsonResponse.data = new JSONObject(jsonResponse.jsonResponse);
            // With no "error" key the response is a success, and the whole root object is kept as
            // data.
            if (!jsonResponse.data.has(HttpsConstants.ATTR_RESPONSE_ERR)) {
                jsonResponse.errCode = 0;
                jsonResponse.errMsg = null;
                return jsonResponse;
            }
            // Once "error" is present the response counts as failed with -1, even if the nested
            // object has no code.
            jsonResponse.errCode = -1;
            jsonResponse.errMsg = null;
            JSONObject jo = jsonResponse.data.getJSONObject(HttpsConstants.ATTR_RESPONSE_ERR);
            if (jo == null || !jo.has(HttpsConstants.ATTR_RESPONSE_ERR_CODE)) {
                return jsonResponse;
            }
            // getString throws if "message" is missing, which lands in the catch and replaces the
            // code just read with 10021001.
            jsonResponse.errCode = jo.getInt(HttpsConstants.ATTR_RESPONSE_ERR_CODE);
            jsonResponse.errMsg = jo.getString(HttpsConstants.ATTR_RESPONSE_ERR_MSG);
        } catch (JSONException e) {
            jsonResponse.errCode = 10021001;
            jsonResponse.errMsg = null;
            LLog.re(TAG, "parse v1 error " + e);
        }
        return jsonResponse;
    }

    /**
     * 解析第二套协议
     *
     * @param jsonResponse 第二套协议jsonResponse
     */
    private static JsonResponse parseV2(JsonResponse jsonResponse) {
        // parseData only calls this with a non-null body, so this guard just returns its input
        // unchanged.
        if (jsonResponse == null || jsonResponse.jsonResponse == null) {
            return jsonResponse;
        }

        try {
            JSONObject root = new JSONObject(jsonResponse.jsonResponse);
            // result is required, because getJSONObject throws when it is absent; data is optional
            // and may stay null.
            jsonResponse.result = root.getJSONObject(HttpsConstants.ATTR_RESPONSE_V2_RESULT);
            jsonResponse.data = root.optJSONObject(HttpsConstants.ATTR_RESPONSE_V2_DATA);
            // Code 0 means success; a missing code throws here, so the has check below is reached
            // only when the key exists.
            if (jsonResponse.result.getInt(HttpsConstants.ATTR_RESPONSE_V2_CODE) == 0) {
                jsonResponse.errCode = 0;
                jsonResponse.errMsg = null;
                return jsonResponse;
            }
            if (jsonResponse.result.has(HttpsConstants.ATTR_RESPONSE_V2_CODE)) {
                jsonResponse.errCode = jsonResponse.result.getInt(HttpsConstants.ATTR_RESPONSE_V2_CODE);
            }
            // A non-zero code without "msg" leaves errMsg null; isSuccess still returns false
            // because errCode is non-zero.
            if (jsonResponse.result.has(HttpsConstants.ATTR_RESPONSE_V2_MESSAGE)) {
                jsonResponse.errMsg = jsonResponse.result.getString(HttpsConstants.ATTR_RESPONSE_V2_MESSAGE);
            }
        } catch (Exception e) {
            // This catch takes any Exception, not just JSONException as in parseV1, and maps it to
            // 10021001.
            jsonResponse.errCode = 10021001;
            jsonResponse.errMsg = null;
            LLog.re(TAG, "parse v2 error " + e);
        }

        return jsonResponse;
    }

    private JsonResponse(String response) {
        jsonResponse = response;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getResult() {
        return result;
    }

    /**
     * Success needs both errCode 0 and a null errMsg.
     */
    public boolean isSuccess() {
        return errMsg == null && errCode == 0;
    }

    @Override
    public String toString() {
        return "JsonResponse{" +
                "errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                ", jsonResponse='" + jsonResponse + '\'' +
                ", data=" + data +
                ", result=" + result +
                '}';
    }
}
