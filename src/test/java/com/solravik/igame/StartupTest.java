package com.solravik.igame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.ObserverCmd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import igame.Game;
import sdkserver.SdkServer;

public class StartupTest extends AppTestBase {
    @Test
    public void startOpensTheGameAfterTheSplashAndInitsTheSdk() {
        IGameActivity activity = launch();
        assertTrue(IPlatform.mSdkInited);
        assertArrayEquals(new String[]{"success"}, Game.last(2));
        assertNotNull(SdkServer.last("/api/park/sdk/init"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void initFailureShowsTheRetryDialogAndTheRetrySucceeds() {
        // With the server down the first init cannot succeed. The static flag is cleared because a
        // launch in an earlier test of the same process can leave it true.
        SdkServer.stop();
        try {
            IPlatform.mSdkInited = false;
            game = org.robolectric.Robolectric.buildActivity(IGameActivity.class).setup();
            // The retry dialog appears asynchronously, so the test polls for it instead of
            // checking once.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertFalse(IPlatform.mSdkInited);
            // The server has to be running before the click, since the positive button starts the
            // next init attempt.
            SdkServer.start();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> IPlatform.mSdkInited);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void gmExtraOfTheLaunchIntentTellsTheGame() {
        launch(new Intent(Intent.ACTION_MAIN).putExtra("gm", "add_gold 100"));
        assertArrayEquals(new String[]{"add_gold 100"}, Game.last(65));
    }

    @Test
    public void activityLifecycleReachesTheSdk() {
        List<Integer> cmds = new ArrayList<>();
        BaseObserver observer = new BaseObserver() {
            @Override
            public void onUpdate(int cmd, Object[] params) {
                // Only updates whose first parameter is this activity count as its lifecycle
                // steps, and all others are ignored.
                if (params.length > 0 && params[0] instanceof IGameActivity) {
                    cmds.add(cmd);
                }
            }
        };
        LilithSDK.getInstance().addSDKObserver(observer);
        launch();
        game.pause().stop();
        // The observer is removed before asserting, so later tests cannot keep adding to this
        // list.
        com.galnotra.sdk.base.observer.Observables.getInternal().deleteObserver(observer);
        // launch() drives create, start and resume, and the controller's pause() and stop() add
        // the last two.
        assertEquals(List.of(ObserverCmd.ACTIVITY_CREATE, ObserverCmd.ACTIVITY_START, ObserverCmd.ACTIVITY_RESUME,
                ObserverCmd.ACTIVITY_PAUSE, ObserverCmd.ACTIVITY_STOP), cmds);
    }
}
