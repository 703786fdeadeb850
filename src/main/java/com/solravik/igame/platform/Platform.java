/*
 * Holds the one Platform instance linking the application, the current game activity and the SDK
 * bridge. It forwards what it learns to the native game through IJavaInterface.nativeMsgCallback.
 * initApp must run first, because it sets the application, package name and SDK bridge that most
 * other methods read. When the SDK finishes init, the first completion is recorded in private
 * preferences and also starts the data-collecting SDKs; every completion sends message 2. While
 * its callback is registered, network changes reach the game as message 3. Two methods give the
 * installed certificate's and the configured certificate's SHA-256 as bytes.
 */
package com.solravik.igame.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.util.Log;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.config.SDKConfig;
import com.solravik.igame.CrashReporter;
import com.solravik.igame.IJavaInterface;
import com.solravik.igame.IPlatform;
import com.solravik.igame.SDKInterface;

import java.security.MessageDigest;

import sdk.ICrashReporter;
import sdk.ISDKInterface;

/**
 * The game's platform layer: it creates the SDK bridge for the application, keeps the current game
 * activity and tells the game what the platform learns.
 */
public class Platform extends IPlatform {
    private static final String TAG = "Platform";
    private static final String PREFS = "igame_platform";
    private static final String KEY_LAUNCHED = "launched";
    /**
     * Created eagerly when the class loads, so getInstance never returns null, though its fields
     * stay empty until initApp.
     */
    private static final Platform sInstance = new Platform();

    public static Bundle savedInstanceState;
    public static int mFormalEnvID = 1;
    public String mPackageName;

    private Application mApplication;
    private Activity mActivity;
    private ISDKInterface mSdk;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    public static Platform getInstance() {
        return sInstance;
    }

    /**
     * Until this runs, mApplication and mSdk are null, and the methods that read them throw
     * NullPointerException.
     */
    public void initApp(Application application) {
        mApplication = application;
        mPackageName = application.getPackageName();
        mSdk = new SDKInterface();
        mSdk.initApp(application);
    }

    public ISDKInterface getSdk() {
        return mSdk;
    }

    /**
     * True until the SDK has once finished its init on this device.
     */
    public boolean isFirstLaunch(Context context) {
        // The key is written only by notifySdkInitComplete, so this stays true across restarts
        // until one SDK init has finished.
        return !prefs(context).getBoolean(KEY_LAUNCHED, false);
    }

    /**
     * Starts the SDKs that collect device data (push, crash reports): at start once the SDK's first
     * init on this device has completed, else when it completes.
     */
    public void init3partySDK() {
        Log.i(TAG, "init3partySDK");
        // Calls the SDK bridge with the application, then starts crash reporting with a fresh
        // CrashReporter each time this is called.
        mSdk.init3partySDK(mApplication);
        ICrashReporter.start(new CrashReporter());
    }

    public void initActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAbsolutePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public void onFrontCreate() {
        Log.i(TAG, "onFrontCreate");
    }

    public boolean isSdkDebugMode() {
        return LilithSDK.getInstance().isDebugMode();
    }

    public void reportOnCreate(Activity activity) {
        mSdk.reportOnCreate(activity);
    }

    public void notifySdkInitComplete() {
        // The flag is written before init3partySDK runs, so later completions skip this block.
        // Message 2 to the game is sent on every completion.
        if (isFirstLaunch(mApplication)) {
            prefs(mApplication).edit().putBoolean(KEY_LAUNCHED, true).apply();
            init3partySDK();
        }
        IJavaInterface.nativeMsgCallback(2, "success");
    }

    public void registerNetworkCallback() {
        // Registering twice is avoided, so each network change produces one message 3 rather than
        // duplicates.
        if (mNetworkCallback != null) {
            return;
        }
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                IJavaInterface.nativeMsgCallback(3, "1");
            }

            @Override
            public void onLost(Network network) {
                IJavaInterface.nativeMsgCallback(3, "0");
            }
        };
        // The callback follows the system's default network, sending "1" when one becomes
        // available and "0" when it is lost.
        connectivity().registerDefaultNetworkCallback(mNetworkCallback);
    }

    public void unregisterNetworkCallback() {
        if (mNetworkCallback == null) {
            return;
        }
        connectivity().unregisterNetworkCallback(mNetworkCallback);
        // Clearing the field lets registerNetworkCallback register anew later.
        mNetworkCallback = null;
    }

    public void onLayoutChange(Activity activity, int width, int height, boolean notMultiWindow) {
        Log.d(TAG, "onLayoutChange " + width + "x" + height + " fullWindow=" + notMultiWindow);
    }

    public String getAppversion() {
        try {
            // Reads this package's own versionName. A missing package answers "" instead of
            // throwing.
            return mApplication.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean isTabletMode(Context context) {
        // The mask keeps only the size class, and both large and xlarge count as tablets. For
        // example, NORMAL (2) gives false, while XLARGE (4) is at least LARGE (3) and gives true.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isTabletMode() {
        return isTabletMode(mApplication);
    }

    /**
     * The meta-data that the manifest gives the application.
     */
    public Bundle getParameters() {
        try {
            Bundle metaData = mApplication.getPackageManager()
                    .getApplicationInfo(mPackageName, PackageManager.GET_META_DATA).metaData;
            // An application without meta-data gets an empty Bundle, so callers need no null
            // check.
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /**
     * SHA-256 of the certificate this package is signed with, or null when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public byte[] getAppSignatureDigest() {
        try {
            PackageInfo info = mApplication.getPackageManager().getPackageInfo(mPackageName, PackageManager.GET_SIGNATURES);
            // Only the first signer certificate is digested, which gives 32 bytes.
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            // Any failure, such as a missing package or an unavailable algorithm, is caught below
            // and becomes null.
            return MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The official certificate's SHA-256 from the SDK's settings (officialSignature, hex), or null.
     */
    public byte[] getOfficialSignatureDigest() {
        String hex = SDKConfig.getConfigParams().getOfficialSignature();
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        // Two hex characters make one byte, so a 64-character string gives 32 bytes, the length
        // getAppSignatureDigest returns. For example, "0aFF" gives {0x0a, (byte) 0xFF}. With an
        // odd length the last character is dropped, and a non-hex pair throws
        // NumberFormatException to the caller.
        byte[] digest = new byte[hex.length() / 2];
        for (int i = 0; i < digest.length; i++) {
            digest[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return digest;
    }

    private ConnectivityManager connectivity() {
        // Uses the application context set by initApp, so it works whichever activity is current.
        return (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the launch flag readable only by this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
