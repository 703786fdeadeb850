/*
 * Finds which native libraries are loaded in the process, using a helper native library that reads
 * either the loader's list or the process memory maps. getLoadedSo is the entry point: it loads
 * the helper, initialises it, and hands the list to the callback while holding the helper's dl
 * mutex. When initialisation fails it falls back to tryAdaptEmulator, which on an armeabi-v7a
 * emulator loads a separate emulator build of the helper on a new thread. Failure paths pass null
 * to the callback, and the result may arrive synchronously or from another thread.
 */
package jaldalix.common.host;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.frankie.Frankie;
import com.bytedance.frankie.emulator.EmulatorCheckCallback;
import com.bytedance.frankie.emulator.EmulatorChecker;
import com.bytedance.frankie.ttgame.SoHotfixEmulatorUtils;
import com.bytedance.frankie.ttgame.SoHotfixUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 真机 so 和模拟器 so 不同，需要分别加载来获取开启的 so list
 */
public class SoDetector {
    /**
     * Set only after the helper library loads. It is guarded by the class lock in loadUtilSo, so
     * later calls return at once.
     */
    private static boolean soLoaded = false;

    /**
     * Loads the helper library at most once. A failure is logged and reported but not cached, so
     * the next call tries again.
     */
    private static synchronized boolean loadUtilSo() {
        if (soLoaded) {
            return true;
        }

        try {
            System.loadLibrary("frankie_sh_util");
            soLoaded = true;
        } catch (Throwable e) {
            Log.e("Frankie", "SoDetector loadUtilSo failed", e);
            EventReporter.reportException("SoDetector.loadUtilSo", e);
        }

        return soLoaded;
    }

    /**
     * On first use, copies the emulator build of the helper from the app assets into the cache
     * directory, then loads it by absolute path. An existing cached file is loaded without being
     * copied again. Returns false if the copy left no file or any step throws.
     */
    public static boolean loadUtilEmulatorSo() {
        try {
            File emulatorSoFile = new File(Frankie.getInstance().getApplication().getCacheDir(), "frankie_sh_util_emulator.so");
            if (!emulatorSoFile.exists()) {
                InputStream is = null;
                try {
                    is = Frankie.getInstance().getApplication().getAssets().open("libfrankie_sh_util_emulator.so");
                    FileCopier.copy(is, emulatorSoFile);
                } catch (Throwable e) {
                    Log.e("Frankie", "SoDetector loadUtilEmulatorSo failed", e);
                    EventReporter.reportException("SoDetector.loadUtilEmulatorSo", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Rechecked after the copy because a failed copy above is only logged.
            if (emulatorSoFile.exists()) {
                System.load(emulatorSoFile.getAbsolutePath());
                return true;
            } else {
                Log.e("Frankie", "SoDetector loadUtilEmulatorSo, emulatorSoFile not exists");
                EventReporter.reportError("SoDetector.loadUtilEmulatorSo", "emulatorSoFile not exists");
                return false;
            }
        } catch (Throwable e) {
            Log.e("Frankie", "SoDetector loadUtilEmulatorSo failed", e);
            EventReporter.reportException("SoDetector.loadUtilEmulatorSo", e);
        }
        return false;
    }

    /**
     * The callback gets null unless the host ABI is armeabi-v7a, an emulator checker is set, and
     * it reports an emulator. The native work then runs on a new thread, so the callback is called
     * from there.
     */
    public static void tryAdaptEmulator(final LoadedSoCallback callback) {
        if (callback == null) {
            return;
        }
        final String hostAbi = getHostAbi();
        if (hostAbi == null || !hostAbi.equals("armeabi-v7a")) {
            Log.e("Frankie", "SoDetector tryAdaptEmulator abort, hostAbi not armeabi-v7a but:" + hostAbi);
            callback.onResult(null);
            return;
        }

        final EmulatorChecker emulatorChecker = Frankie.getInstance().getEmulatorChecker();
        if (emulatorChecker == null) {
            Log.e("Frankie", "SoDetector tryAdaptEmulator abort, emulatorChecker is null");
            callback.onResult(null);
            return;
        }

        try {
            // The checker answers through onSuccess or onFailed. A throw from checkEmulator itself
            // is caught below and also yields null.
            emulatorChecker.checkEmulator(new EmulatorCheckCallback() {
                @Override
                public void onSuccess(boolean isEmulator, String brand) {
                    Log.d("Frankie", "SoDetector checkEmulator onSuccess, isEmulator:" + isEmulator + ", brand:" + brand);
                    if (!isEmulator) {
                        Log.e("Frankie", "SoDetector tryAdaptEmulator abort, checkEmulator false");
                        callback.onResult(null);
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Frankie", "SoDetector checkEmulator onSuccess, new Thread run");
                            if (!loadUtilEmulatorSo()) {
                                Log.e("Frankie", "SoDetector tryAdaptEmulator abort, loadUtilEmulatorSo failed");
                                callback.onResult(null);
                                return;
                            }

                            // Tracks whether the emulator mutex was taken, so the finally block
                            // unlocks only what this thread locked. This includes the case where
                            // initEmulator fails before locking.
                            boolean isLockEmulatorDlMutex = false;
                            try {
                                if (!SoHotfixEmulatorUtils.initEmulator()) {
                                    Log.e("Frankie", "SoHotfixEmulatorUtils initEmulator failed");
                                    callback.onResult(null);
                                    return;
                                }

                                SoHotfixEmulatorUtils.lockEmulatorDlMutex();
                                Log.d("Frankie", "SoHotfixEmulatorUtils.lockEmulatorDlMutex");
                                isLockEmulatorDlMutex = true;

                                // On this path only the memory-maps list is read, not the loader's
                                // list used on the non-emulator path.
                                String[] loadedSoFromMaps = SoHotfixUtils.getLoadedSoFromMaps();

                                Log.d("Frankie", "getLoadedSoFromMaps count:" + (loadedSoFromMaps == null ? null : loadedSoFromMaps.length));
                                callback.onResult(loadedSoFromMaps);
                            } catch (Throwable e) {
                                Log.e("Frankie", "SoDetector tryAdaptEmulator failed", e);
                                EventReporter.reportException("SoDetector.tryAdaptEmulator", e);
                                callback.onResult(null);
                            } finally {
                                if (isLockEmulatorDlMutex) {
                                    try {
                                        SoHotfixEmulatorUtils.unLockEmulatorDlMutex();
                                        Log.d("Frankie", "SoHotfixEmulatorUtils.unLockEmulatorDlMutex");
                                    } catch (Throwable e) {
                                        Log.e("Frankie", "SoDetector unLockEmulatorDlMutex failed", e);
                                    }
                                }
                            }
                        }
                    }).start();
                }

                @Override
                public void onFailed(int code, String message) {
                    Log.e("Frankie", "SoDetector tryAdaptEmulator abort, checkEmulator OnFailed, code:" + code + ", message:" + message);
                    callback.onResult(null);
                }
            });
        } catch (Throwable e) {
            Log.e("Frankie", "emulatorChecker.checkEmulator failed", e);
            EventReporter.reportException("emulatorChecker.checkEmulator", e);
            callback.onResult(null);
        }
    }

    /**
     * Hands the callback the names of loaded native libraries, or null on failure. If the helper
     * loads but its init fails, the work moves to tryAdaptEmulator and the callback may be called
     * later from another thread.
     */
    public static void getLoadedSo(LoadedSoCallback callback) {
        if (callback == null) {
            return;
        }
        boolean isLockDlMutex = false;
        if (!loadUtilSo()) {
            callback.onResult(null);
            return;
        }

        try {
            if (!SoHotfixUtils.init()) {
                Log.e("Frankie", "SoHotfixUtils init failed, try adapt emulator");
                tryAdaptEmulator(callback);
                return;
            }

            // The list is read while the mutex is held. The finally block releases it even when
            // dispatch throws.
            SoHotfixUtils.lockDlMutex();
            Log.d("Frankie", "SoHotfixUtils.lockDlMutex");
            isLockDlMutex = true;

            dispatchLoadedSo(callback);
        } catch (Throwable e) {
            Log.e("Frankie", "SoDetector getLoadedSo failed", e);
            EventReporter.reportException("SoDetector.getLoadedSo", e);
            callback.onResult(null);
        } finally {
            // isLockDlMutex stays false on the init-failure path, so nothing is unlocked around
            // the emulator fallback.
            if (isLockDlMutex) {
                try {
                    SoHotfixUtils.unLockDlMutex();
                    Log.d("Frankie", "SoHotfixUtils.unLockDlMutex");
                } catch (Throwable e) {
                    Log.e("Frankie", "SoDetector getLoadedSo unLockDlMutex failed", e);
                }
            }
        }
    }

    /**
     * Prefers the helper's loaded-library list and falls back to the maps list when that list
     * fails isLoadedSoValid. The maps result is passed on unchecked, even if null.
     */
    private static void dispatchLoadedSo(LoadedSoCallback callback) {
        String[] loadedSo = SoHotfixUtils.getLoadedSo();
        if (!isLoadedSoValid(loadedSo)) {
            Log.d("Frankie", "getLoadedSo invalid, try to load from maps");
            loadedSo = SoHotfixUtils.getLoadedSoFromMaps();
        }
        Log.d("Frankie", "SoDetector jniGetLoadedSo count:" + (loadedSo == null ? null : loadedSo.length));
        if (callback != null) {
            callback.onResult(loadedSo);
        }
    }

    /**
     * Accepts a list only if it names the helper library itself, which getLoadedSo has loaded
     * before asking. For example {"/system/lib/libc.so"} is rejected, while a list containing
     * ".../libfrankie_sh_util.so" is accepted; null entries are skipped.
     */
    public static boolean isLoadedSoValid(String[] loadedSo) {
        if (loadedSo == null) {
            Log.e("Frankie", "loadedSoValid=false, loadedSo is null");
            return false;
        }

        if (loadedSo.length <= 0) {
            Log.e("Frankie", "loadedSoValid=false, loadedSo is empty");
            return false;
        }

        for (String so : loadedSo) {
            if (so != null && so.contains("libfrankie_sh_util.so")) {
                return true;
            }
        }

        Log.e("Frankie", "loadedSoValid=false, not contains libfrankie_sh_util.so");
        return false;
    }

    /**
     * Returns the file name of a path ending in .so, or null. For example
     * "/data/app/lib/arm/libfoo.so" gives "libfoo.so", "libfoo.so" is returned as is, and
     * "libfoo.so.1" or an empty path gives null.
     */
    public static String extractSoName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!path.endsWith(".so")) {
            return null;
        }
        try {
            int sep = path.lastIndexOf("/");
            if (sep >= 0) {
                return path.substring(sep + 1);
            }
            return path;
        } catch (Throwable e) {
            Log.e("Frankie", "SoDetector extractSoName failed", e);
            EventReporter.reportException("SoDetector.extractSoName", e);
        }
        return null;
    }

    /**
     * Asks the helper library for the host ABI, returning null if the helper cannot load or the
     * call throws. tryAdaptEmulator compares the result to armeabi-v7a.
     */
    public static String getHostAbi() {
        if (!loadUtilSo()) {
            Log.e("Frankie", "SoDetector getHostAbi, loadUtilSo failed");
            return null;
        }

        try {
            String abi = SoHotfixUtils.getCurrentHostAbi();
            Log.i("Frankie", "SoDetector getHostAbi:" + abi);
            return abi;
        } catch (Throwable e) {
            Log.e("Frankie", "SoDetector getHostAbi", e);
            EventReporter.reportException("SoDetector.getHostAbi", e);
        }
        return null;
    }

    /**
     * Receives the loaded library names, or null when detection fails or is skipped.
     */
    public interface LoadedSoCallback {
        void onResult(String[] loadedSo);
    }
}
