package com.galnotra.sdk.base.observer;

/**
 * Commands that the SDK sends through {@link Observables}, with their parameters.
 */
public interface ObserverCmd {
    /** Activity lifecycle: (Activity) for create, start, resume, pause, stop and destroy. */
    int ACTIVITY_CREATE = 1;
    int ACTIVITY_START = 2;
    int ACTIVITY_RESUME = 3;
    int ACTIVITY_PAUSE = 4;
    int ACTIVITY_STOP = 5;
    int ACTIVITY_DESTROY = 6;
    /** (Activity, Intent) */
    int ACTIVITY_NEW_INTENT = 7;
    /** (Activity, int requestCode, int resultCode, Intent data) */
    int ACTIVITY_RESULT = 8;
    /** The SDK server's answer to a pay sign: (Map params, Bundle, true, JSONObject data) or (..., false, Integer errCode) */
    int PAY_SIGN = 301;
    /** The cashier closed: (Boolean success, Integer price, String itemId, Integer payType) */
    int PAY_FINISH = 302;
    /** The user's points after a purchase: (Integer points) */
    int POINTS_CHANGED = 303;
    /** A paid purchase not yet consumed: (String productId, String purchaseToken, Integer price) */
    int UNHANDLED_PURCHASE = 304;
    /** A login's result: (true, 0, User) or (false, int errCode, String errMsg); errCode -20 is a cancel. */
    int LOGIN = 100;
    /** A phone bind's result: (true, 0, String phone) or (false, int errCode, String errMsg). */
    int BIND_PHONE = 101;
    /** (true, 0, String JSON {login_type, name} of the current user, empty when nobody is logged in) */
    int THIRD_PART_USER_INFO = 102;
    /** (String content) a web page's command to the game */
    int JS_COMMAND_TO_GAME = 160;
    /** WeChat's answer to a pay: (PayResp); 200 is its answer to the rest (WechatCallbackObserver) */
    int WECHAT_PAY_RESP = 201;
    /** (LaunchFrom, Bundle): a third-party app brought the app up */
    int LAUNCH_FROM_THIRD_PARTY = 210;
    /** Device and data calls: ("success", JSON) or ("fail", code, message). */
    int MOBILE_SCORE = 180;
    int CUSTOM_DATA_SAVED = 181;
    int CUSTOM_DATA_LOADED = 182;
    int LAB_PARAMS = 183;
}
