package com.bytedance.ttgame.tob;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.solravik.igame.AppTestBase;

import org.json.JSONObject;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import sdkserver.DouYinHandler;

/** Starts the app and the DouYin-channel host as the DouYin module loader does. */
public abstract class DouYinTestBase extends AppTestBase {
    protected Activity activity;

    @Before
    public void startHost() {
        DouYinHandler.reset();
        activity = launch();
        GBCommonSDK.onCreate(activity.getApplication());
        assertEquals("ok", initHost());
    }

    /** GBCommonSDK.init as the loader calls it after the agreement: "ok" or "failed code msg". */
    protected String initHost() {
        String[] result = {null};
        GBCommonSDK.init(activity, new InitCallback() {
            @Override public void onSuccess() { result[0] = "ok"; }
            @Override public void onFailed(int code, String msg) { result[0] = "failed " + code + " " + msg; }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** The events AppLog has sent so far with this name. */
    protected static List<JSONObject> sent(String event) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : DouYinHandler.events) {
            if (e.optString("event").equals(event)) list.add(e);
        }
        return list;
    }
}
