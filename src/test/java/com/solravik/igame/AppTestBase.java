package com.solravik.igame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import igame.Game;
import sdkserver.SdkServer;

/**
 * Starts the app as Android does: the Application from the manifest, then the launcher activity,
 * which opens the game activity; the SDK server's stand-in answers on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<IGameActivity> game;

    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @Before
    public void clearGame() {
        Game.messages.clear();
    }

    /** Launches the app with the given launch extras and waits for the SDK's init. */
    protected IGameActivity launch(Intent launchIntent) {
        IPlatform.mSdkInited = false;
        Intent start = shadowOf(Robolectric.buildActivity(SplashActivity.class, launchIntent).setup().get())
                .getNextStartedActivity();
        game = Robolectric.buildActivity(IGameActivity.class, start).setup();
        waitFor(() -> IPlatform.mSdkInited);
        return game.get();
    }

    protected IGameActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
