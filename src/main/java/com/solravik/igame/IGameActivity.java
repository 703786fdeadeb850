/*
 * Main game activity built on the download notification activity; it wires in LilithSDK and the
 * platform layer. onCreate sets up the helper, platform state and command-line tools, subscribes
 * the SDK observer, handles a gm extra and then starts SDK initialisation. If initialisation
 * fails, a blocking dialog offers to retry or to exit the process. Lifecycle, result, intent and
 * key-up events are each reported to the SDK. The network callback is registered on start and
 * resume and unregistered on pause and stop.
 */
package com.solravik.igame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.CommandLineUtil;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.LLHSDKEnvironment;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;

import sdk.Observer;

public class IGameActivity extends DownloadingNotificationActivity {


    //保存当前的SDKClass
    public static final Class<LilithUILessDomestic> SDK_CLASS = LilithUILessDomestic.class;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is handed to the parent class, so the parent's onDestroy can clean it up.
        IGameHelper helper = new IGameHelper();
        helper.init(this);
        setGameHelper(helper);
        Platform.getInstance().initActivity(this);
        Platform.getInstance().getAbsolutePath(this);
        // Static field, so the bundle stays available to platform code after this call; it is null
        // on a fresh start.
        Platform.savedInstanceState = savedInstanceState;
        Platform.getInstance().onFrontCreate();
        CommandLineUtil.getInstance().initActivity(this);
        LilithSDK.getInstance(SDK_CLASS).addSDKObserver(Observer.mObserver);
        // Handles the launch intent here; onNewIntent handles later ones.
        HandleGmCommand(getIntent());

        InitSdkConfig();
    }


    public void InitSdkConfig() {
        LLHConfiguration configuration = new LLHConfiguration();
        configuration.setEnvId(Platform.mFormalEnvID);
        configuration.setAreaCodeType(AreaCodeType.TYPE_DOMESTIC);
        configuration.setPublisherType(PublisherType.TYPE_LILITH);

        // Debug mode selects the staging environment; otherwise production is used.
        if(Platform.getInstance().isSdkDebugMode()){
            configuration.setLlHSDKEnvironment(LLHSDKEnvironment.STAGING);
        }else{
            configuration.setLlHSDKEnvironment(LLHSDKEnvironment.PRODUCTION);
        }

        Platform.getInstance().reportOnCreate(this);

        LilithSDK.getInstance().initSDKConfig(this, configuration, new ParkInitCallback() {
            @Override
            public void initSuccess() {
                // The static flag lets other code check whether initialisation finished; a failure
                // sets it back to false.
                IPlatform.mSdkInited = true;
                Platform.getInstance().notifySdkInitComplete();
                LilithSDK.getInstance().setShowCustomDialog(true);
            }

            @Override
            public void initFail(String error) {
                IPlatform.mSdkInited = false;
                showSdkInitFaildDialog();
            }
        });

    }

    public void showSdkInitFaildDialog(){
        // Posted to the UI thread because dialogs must be built there, whichever thread delivers
        // the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(IGameActivity.this);
                // Not cancelable, so the player has to choose either retry or exit.
                builder.setCancelable(false);
                builder.setTitle("游戏初始化错误");
                builder.setMessage("是否进行重试?");

                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry runs the whole configuration again, including reportOnCreate.
                        InitSdkConfig();
                    }
                });
                builder.create().show();
            }
        });
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LilithSDK.getInstance(SDK_CLASS).reportOnNewIntent(this, intent);
        HandleGmCommand(intent);
    }


    private void HandleGmCommand(Intent intent) {
        String gm = intent.getStringExtra("gm");
        // Only a non-empty gm extra is forwarded to native code, with message id 65.
        if(gm != null && !gm.isEmpty())
            IJavaInterface.nativeMsgCallback(65,gm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LilithSDK.getInstance(SDK_CLASS).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LilithSDK.getInstance(SDK_CLASS).reportStop(this);
        // Paired with registerNetworkCallback in onStart; onPause and onResume repeat the same
        // pair.
        Platform.getInstance().unregisterNetworkCallback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LilithSDK.getInstance(SDK_CLASS).reportStart(this);
        Platform.getInstance().registerNetworkCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LilithSDK.getInstance(SDK_CLASS).reportPause(this);
        Platform.getInstance().unregisterNetworkCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LilithSDK.getInstance(SDK_CLASS).reportResume(this);
        Platform.getInstance().registerNetworkCallback();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LilithSDK.getInstance(SDK_CLASS).reportKeyUpEvent(this, keyCode, event);
        // The SDK sees the key event first; then the Unity player's result is returned without
        // calling the superclass.
        return mUnityPlayer.injectEvent(event);
    }

}
