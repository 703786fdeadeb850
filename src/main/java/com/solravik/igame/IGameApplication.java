/*
 * Application entry point that loads the native igame library and initialises the platform layer.
 * Except on a first launch, it also starts the third-party SDKs, and onTerminate shuts down
 * LilithSDK.
 */
package com.solravik.igame;

import android.app.Application;

import com.solravik.igame.platform.Platform;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;

public class IGameApplication extends Application {
    //保存当前的SDKClass
    public static final Class<LilithUILessDomestic> SDK_CLASS = LilithUILessDomestic.class;

    @Override
    public void onCreate() {
        try {
            // Loaded before super.onCreate, so native code is available to everything that
            // follows.
            System.loadLibrary("igame");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        super.onCreate();
        Platform.getInstance().initApp(this);
        // On the first launch, the third-party SDKs are not initialised here.
        if(!Platform.getInstance().isFirstLaunch(this))
            Platform.getInstance().init3partySDK();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LilithSDK.getInstance(SDK_CLASS).unInit();
    }
}
