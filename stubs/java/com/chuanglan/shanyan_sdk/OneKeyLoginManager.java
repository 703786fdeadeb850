// Stand-in for the carrier one-key login SDK (not served): init, number pre-fetch and one-key login answered from the app id and this device's SIM number.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.CheckBox;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.PricacyOnClickListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanOneKeyActivity;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private Context context;
    private String appId;
    /** The number read from the SIM by the pre-fetch. */
    private String number;
    public ShanYanUIConfig portraitConfig = new ShanYanUIConfig.Builder().build();
    public ShanYanUIConfig landscapeConfig = portraitConfig;
    public boolean finishOnLogin;
    public OpenLoginAuthListener openListener;
    public OneKeyLoginListener loginListener;
    public PricacyOnClickListener privacyListener;
    public ActionListener actionListener;
    public LoginActivityStatusListener statusListener;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        q0.debug = debug;
    }

    /** 1022 with an app id and a network to reach the carrier, else 1023. */
    public void init(Context context, String appId, InitListener listener) {
        this.context = context.getApplicationContext();
        boolean online = this.context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() != null;
        this.appId = TextUtils.isEmpty(appId) || !online ? null : appId;
        number = null;
        q0.a("OneKeyLoginManager", "init", appId, online);
        listener.getInitStatus(this.appId != null ? 1022 : 1023, result(this.appId != null ? "init success" : online ? "appId is empty" : "no network"));
    }

    /** The SIM is read at once, so the pre-fetch never waits for this timeout. */
    public void setTimeOutForPreLogin(int seconds) {
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        String error = prefetch();
        listener.getPhoneInfoStatus(error == null ? 1022 : 1023, result(error == null ? "prefetch success" : error));
    }

    /** Reads this device's number from its SIM; returns why it could not, or null. */
    private String prefetch() {
        if (appId == null) {
            return "not initialized";
        }
        try {
            TelephonyManager tm = context.getSystemService(TelephonyManager.class);
            if (tm.getSimState() != TelephonyManager.SIM_STATE_READY || TextUtils.isEmpty(tm.getLine1Number())) {
                return "no SIM number";
            }
            number = tm.getLine1Number();
            return null;
        } catch (SecurityException e) {
            return "no permission to read the number";
        }
    }

    /** Opens the auth page; it answers 1000 once shown, the login listener gets the token, 1011 when closed. */
    public void openLoginAuth(boolean finish, OpenLoginAuthListener open, OneKeyLoginListener login) {
        String error = number != null ? null : prefetch();
        if (error != null) {
            open.getOpenLoginAuthStatus(1023, result(error));
            return;
        }
        finishOnLogin = finish;
        openListener = open;
        loginListener = login;
        context.startActivity(new Intent(context, ShanYanOneKeyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void finishAuthActivity() {
        Activity activity = ShanYanOneKeyActivity.current();
        if (activity != null) {
            activity.finish();
        }
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    public void setPrivacyOnClickListener(PricacyOnClickListener listener) {
        privacyListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setLoginActivityStatusListener(LoginActivityStatusListener listener) {
        statusListener = listener;
    }

    public CheckBox getPrivacyCheckBox() {
        ShanYanOneKeyActivity activity = ShanYanOneKeyActivity.current();
        return activity == null ? null : activity.checkBox;
    }

    public String maskedNumber() {
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /** The carrier's token for this app and number: "appId:number" in base64, which the app's server exchanges. */
    public String carrierToken() {
        return Base64.encodeToString((appId + ":" + number).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String result(String desc) {
        try {
            return new JSONObject().put("innerDesc", desc).toString();
        } catch (JSONException e) {
            return desc;
        }
    }
}
