/*
 * Front-end singleton that initializes the hot-patch system, loads patches from local storage or
 * from a remote source, and reports results to listeners. It forwards most of its work to a shared
 * PatchManager, which exists only after init, so listeners added earlier are held in a cache and
 * handed over during init. Remote loading runs only in the main process and is throttled by a
 * static request interval. It also reschedules itself through a main-looper handler that calls
 * back into handleMsg. Other processes only load local patches, and only while the sub-process
 * switch is on; they also register a content observer.
 */
package com.bytedance.frankie;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bytedance.frankie.emulator.EmulatorChecker;
import com.bytedance.ttgame.tob.gradle.compliance.ProcessUtils;
import com.meituan.robust.PatchExecutor;

import jaldalix.common.host.FrankieHandler;
import jaldalix.common.host.NetworkUtils;
import jaldalix.common.host.PatchDirUtils;
import jaldalix.common.host.PatchInfo;
import jaldalix.common.host.PatchManager;
import jaldalix.common.host.PatchMonitor;
import jaldalix.common.host.PatchMonitorHolder;
import jaldalix.common.host.ProcessNames;
import jaldalix.common.host.RemotePatchFetcher;
import jaldalix.common.host.RescueManager;
import jaldalix.common.host.FrankieConfigs;
import jaldalix.common.host.SpUtils;
import jaldalix.common.host.SubProcessObserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

public class Frankie implements FrankieHandler.Callback {

    private static final String TAG = "Frankie";

    /**
     * Message code for the self-rescheduled remote load; handleMsg maps it back to
     * loadRemotePatch.
     */
    private static final int MESSAGE_DELAY_EXECUTE_LOADPATCH = 100;

    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, the minimum gap between remote requests.
     */
    private static final long DEAFAULT_REQUEST_INTERVAL = 2 * 60 * 60 * 1000;  //default two hours

    /**
     * Static, so one value governs throttling and rescheduling for the singleton;
     * setRequestInterval replaces it.
     */
    private static long sRequestInterval = DEAFAULT_REQUEST_INTERVAL;

    public Application mContext;

    /**
     * Starts at 0, so the first loadRemotePatch call passes the throttle check. Volatile because
     * the handler thread and other callers both read it.
     */
    private volatile long mLastRequestTime;

    private PatchManager mPatchManager;

    private IFrankieConfig mConfig;

    /**
     * Set only after every init step succeeds; every loading entry point checks it before touching
     * mConfig.
     */
    private volatile boolean mInited = false;

    private Set<SdkVersionMapProvider> mSdkVersionMapProviderSet =
            new CopyOnWriteArraySet<SdkVersionMapProvider>();

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile Frankie sInstance;

    private boolean mSubProcessSwitch = true;

    public static Frankie getInstance() {
        if (sInstance == null) {
            synchronized (Frankie.class) {
                if (sInstance == null) {
                    sInstance = new Frankie();
                }
            }
        }
        return sInstance;
    }

    /**
     * Holds listeners added before init created mPatchManager; init drains it into the manager and
     * clears it.
     */
    private final List<FrankieListener> mListenerCache = new CopyOnWriteArrayList<FrankieListener>();

    /**
     * Bound to the main looper, so delayed loads and posted listener callbacks run on the main
     * thread.
     */
    public FrankieHandler mHandler = new FrankieHandler(Looper.getMainLooper(), this);

    private EmulatorChecker mEmulatorChecker;

    private Frankie() {

    }

    /**
     * Called on the main thread by mHandler. Codes other than the delayed-load code are ignored.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MESSAGE_DELAY_EXECUTE_LOADPATCH:
                loadRemotePatch();
                break;
            default:
        }
    }

    public boolean isInited() {
        return mInited;
    }

    /**
     * Synchronized, so concurrent callers cannot both pass the mInited check. A second call
     * returns false without changing anything. A null config or application throws
     * IllegalArgumentException instead of returning false. mPatchManager is assigned and cached
     * listeners are moved before the storage and PatchManager checks. After a failed init,
     * addFrankieListener therefore forwards straight to the manager, while mInited stays false.
     */
    public synchronized boolean init(IFrankieConfig config, FrankieListener listener) {
        if (mInited) {
            Log.w(TAG, "Frankie init abort, already inited");
            return false;
        }
        checkParameters(config);
        this.mConfig = config;
        mContext = mConfig.getApplication();
        Log.d(TAG, "Frankie init, processName:" + ProcessNames.getProcessName());

        mPatchManager = PatchManager.getInstance(mContext);
        if (listener != null) {
            mPatchManager.addFrankieListener(listener);
        }
        if (mListenerCache.size() > 0) {
            for (FrankieListener frankieListener : mListenerCache) {
                mPatchManager.addFrankieListener(frankieListener);
            }
            mListenerCache.clear();
        }
        // Init fails early if shared preferences cannot be obtained, before any patch directory is
        // prepared.
        boolean spAvailable = SpUtils.tryToGetSp(mContext);
        if (!spAvailable) {
            Log.e(TAG, "Frankie init abort, tryToGetSp failed");
            return false;
        }
        String patchDir = getDefaultPatchDir(mContext, mConfig.getPatchDirName());
        if (!mPatchManager.init(patchDir)) {
            Log.e(TAG, "Frankie init abort, PatchManager init failed");
            return false;
        }
        mInited = true;
        return true;
    }

    public void setPatchMonitor(long appId, PatchMonitor monitor) {
        PatchMonitorHolder.setMonitor(appId, monitor);
    }

    /**
     * The main process loads local patches unconditionally. Other processes register the content
     * observer first, then load, and skip both when disableSubProcess has been called.
     */
    public synchronized void loadLocalPatch() {
        if (!mInited) {
            Log.e(TAG, "loadLocalPatch, not inited");
            return;
        }
        if (mConfig == null) {
            Log.e(TAG, "loadLocalPatch, mConfig is null");
            return;
        }

        if (mPatchManager == null) {
            Log.e(TAG, "loadLocalPatch, mPatchManager is null");
            return;
        }

        Log.d(TAG, "loadLocalPatch");
        if (mConfig.isMainProcess()) {
            mPatchManager.loadLocalPatch();
        } else if (mSubProcessSwitch) {
            registerObserverForSubProcess(mContext);
            mPatchManager.loadLocalPatch();
        }
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return versionName;
    }

    /**
     * Also changes the delay of the next self-scheduled load, because that delay is computed from
     * this field when it is sent.
     */
    public void setRequestInterval(long interval) {
        sRequestInterval = interval;
    }

    /**
     * Before init there is no PatchManager, so the listener is cached until init forwards it.
     */
    public void addFrankieListener(FrankieListener listener) {
        if (mPatchManager != null) {
            mPatchManager.addFrankieListener(listener);
        } else {
            mListenerCache.add(listener);
        }
    }

    /**
     * Removes from both the manager and the cache, so a listener is dropped wherever it currently
     * sits.
     */
    public void removeFrankieListener(FrankieListener listener) {
        if (mPatchManager != null) {
            mPatchManager.removeFrankieListener(listener);
        }
        mListenerCache.remove(listener);
    }

    /**
     * Runs only in an initialized main process. Calls within sRequestInterval of the last accepted
     * request return without scheduling anything.
     */
    public void loadRemotePatch() {
        if (!mInited || !mConfig.isMainProcess()) {
            Log.d(TAG, "loadRemotePatch abort, mInited:" + mInited);
            return;
        }
        long startTime = System.currentTimeMillis();
        // With the default interval, a call 7,200,000 ms or less after the last request is
        // rejected, because the comparison is <=.
        if (startTime - mLastRequestTime <= sRequestInterval) {
            Log.e(TAG, "loadRemotePatch abort, time interval less than DEAFAULT_REQUEST_INTERVAL");
            return;
        }
        Log.d(TAG, "loadRemotePatch start");
        // Recorded before the network check, so an offline attempt still counts against the
        // interval.
        mLastRequestTime = startTime;
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            PatchManager.getInstance(mContext).loadRemotePatches();
        }
        Message message = mHandler.obtainMessage(MESSAGE_DELAY_EXECUTE_LOADPATCH);
        // Reschedules even when the network was unavailable. The extra 10,000 ms makes the delay
        // 7,210,000 ms by default. When the message fires, the elapsed time then exceeds the
        // interval and passes the strict throttle check.
        mHandler.sendMessageDelayed(message, sRequestInterval + 10 * 1000);
    }

    /**
     * 强制去拉远端补丁, 不做频率限制
     */
    public void forceLoadRemote(final FrankieLoadListener loadListener) {
        // Each early failure calls the listener synchronously on the caller's thread with a reason
        // string. Fetch and execution results are instead posted to the main thread.
        if (!mInited) {
            Log.e(TAG, "forceLoadRemote abort, not inited");
            if (loadListener != null) {
                loadListener.onLoadResult(false, "not inited");
            }
            return;
        }
        if (!mConfig.isMainProcess()) {
            Log.w(TAG, "forceLoadRemote abort, not in main process");
            if (loadListener != null) {
                loadListener.onLoadResult(false, "not in main process");
            }
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            Log.e(TAG, "forceLoadRemote abort, network unavailable");
            if (loadListener != null) {
                loadListener.onLoadResult(false, "network unavailable");
            }
            return;
        }
        Log.d(TAG, "forceLoadRemote start");
        // Bypasses the interval and does not update mLastRequestTime, so it leaves the periodic
        // schedule unchanged.
        new RemotePatchFetcher(new RemotePatchFetcher.Callback() {
            @Override
            public void onPatchesFetched(List<PatchInfo> list) {
                PatchManager.getInstance(mContext).executePatches(list, new PatchExecutor.PatchExecuteListener() {
                    @Override
                    public void onPatchExecute(final boolean isSuccess) {
                        Log.d(TAG, "forceLoadRemote onPatchExecute:" + isSuccess);
                        if (loadListener != null) {
                            mHandler.post(new Runnable() {
                                @Override public void run() {
                                    loadListener.onLoadResult(isSuccess, null);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFetchRemoteFailed() {
                Log.d(TAG, "forceLoadRemote fail, onFetchRemoteFailed");
                if (loadListener != null) {
                    mHandler.post(new Runnable() {
                        @Override public void run() {
                            loadListener.onLoadResult(false, "fetch remote failed");
                        }
                    });
                }
            }

            @Override
            public void onFetchError(String errorTip) {

            }
        }).start();
    }

    public static String getDefaultPatchDir(Application context) {
        return PatchDirUtils.getDefaultPatchDir(context);
    }

    public static String getDefaultPatchDir(Application context, String patchDirName) {
        return PatchDirUtils.getPatchDir(context, patchDirName);
    }

    public IFrankieConfig getFrankieConfig() {
        return mConfig;
    }

    public Application getApplication() {
        return mContext;
    }

    /**
     * Throws rather than returning false, so a missing config or application surfaces immediately
     * to the caller of init.
     */
    private void checkParameters(IFrankieConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("IFrankieConfig can not be null!");
        }
        if (config.getApplication() == null) {
            throw new IllegalArgumentException("IFrankieConfig.getApplication() can not be null!");
        }
    }


    public void disableSubProcess() {
        mSubProcessSwitch = false;
        Log.d(TAG, "disableSubProcess:" + mSubProcessSwitch);
    }

    public void enableSubProcess() {
        mSubProcessSwitch = true;
        Log.d(TAG, "enableSubProcess:" + mSubProcessSwitch);
    }

    /**
     * Reports ready when no PatchManager exists yet, that is, before init.
     */
    public boolean isHotFixReady() {
        if (mPatchManager != null) {
            return mPatchManager.isHotFixReady();
        }
        return true;
    }

    /**
     * Does nothing before init. The rescue check runs before the rescue itself. Any Throwable from
     * either is logged and swallowed so the caller keeps running.
     */
    public void rescueIfNeed() {
        if (!mInited) {
            return;
        }
        try {
            RescueManager.getInstance(mContext).checkRescue();
            RescueManager.getInstance(mContext).rescue();
        } catch (Throwable e) {
            Log.e(TAG, "rescueIfNeed", e);
        }
    }

    private void registerObserverForSubProcess(Context context) {
        try {
            if (!mConfig.isMainProcess()) {
                String packageName = context.getPackageName();
                Uri uri = Uri.parse("content://" + packageName + ".frankie");
                context.getContentResolver().registerContentObserver(uri, true, new SubProcessObserver(null));
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "registerObserverForSubProcess failed, current process name: " + ProcessUtils.getCurProcessName(
                    context));
        }
    }

    /**
     * Writes a static field, so it affects any fetch that reads FrankieConfigs afterwards, not
     * just this instance.
     */
    public void setConfigUrl(String configUrl) {
        FrankieConfigs.configUrl = configUrl;
    }

    /**
     * Returns an empty array before init rather than null.
     */
    public JSONArray getPatchInfos() {
        if (mPatchManager != null) {
            return mPatchManager.getPatchInfos();
        } else {
            return new JSONArray();
        }
    }

    public void setEmulatorChecker(EmulatorChecker emulatorChecker) {
        mEmulatorChecker = emulatorChecker;
    }

    public EmulatorChecker getEmulatorChecker() {
        return mEmulatorChecker;
    }

    public PatchManager getPatchManager() {
        return mPatchManager;
    }

    /**
     * Null providers are ignored. Because the backing set is copy-on-write, adding while
     * getSdkVersionMap iterates does not disturb that iteration.
     */
    public void addSdkVersionMapProvider(SdkVersionMapProvider provider) {
        if (provider == null) {
            return;
        }
        try {
            mSdkVersionMapProviderSet.add(provider);
        } catch (Throwable e) {
            Log.e(TAG, "addSdkVersionMapProvider", e);
        }
    }

    public void removeSdkVersionMapProvider(SdkVersionMapProvider provider) {
        if (provider == null) {
            return;
        }
        try {
            mSdkVersionMapProviderSet.remove(provider);
        } catch (Throwable e) {
            Log.e(TAG, "removeSdkVersionMapProvider", e);
        }
    }

    /**
     * Merges every provider's map in the set's insertion order, so later providers overwrite
     * earlier keys. For example, A = {"x":"1"} followed by B = {"x":"2"} gives x = "2". A provider
     * that throws or returns null is skipped, and the rest still contribute.
     */
    public Map<String, String> getSdkVersionMap() {
        if (mSdkVersionMapProviderSet == null) {
            return null;
        }
        Map<String, String> sdkVersionMap = new HashMap<>();
        try {
            for (SdkVersionMapProvider provider : mSdkVersionMapProviderSet) {
                if (provider == null) {
                    continue;
                }
                try {
                    Map<String, String> map = provider.getSdkVersionMap();
                    if (map != null) {
                        sdkVersionMap.putAll(map);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "getSdkVersionMap", e);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "getSdkVersionMap", e);
        }
        return sdkVersionMap;
    }
}
