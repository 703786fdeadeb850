/*
 * Drives patch loading as a process-wide singleton. The list comes either from patch_list.json in
 * the patch dir through loadLocalPatch or from RemotePatchFetcher through loadRemotePatches, and
 * both go through executePatches. That method makes each file's MD5 match its listed hash,
 * downloading when needed, adds native-library folders to the library path at once and hands the
 * code patches to one PatchExecutor run. init must run first, because every file path is built
 * from patchDir. RescueManager counts local loads that start without finishing, and a successful
 * remote load rewrites the list and signals other processes through a content URI.
 */
package jaldalix.common.host;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bytedance.frankie.FrankieListener;
import com.meituan.robust.PatchExecutor;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the patch list in the patch dir, downloads the patches it names, hands code patches to
 * Robust and puts native-library patches first in the library path; tells the Frankie listeners.
 */
public class PatchManager {
    private static final String TAG = "Frankie";
    private static final String LIST_FILE = "patch_list.json";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile PatchManager sInstance;

    private final Context context;
    /**
     * Copy-on-write lets notifyListeners iterate while other threads add or remove listeners.
     */
    private final List<FrankieListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Replaced as a whole and never changed in place; it stays empty until a local load finishes
     * or a remote load succeeds.
     */
    private volatile List<PatchInfo> patches = Collections.emptyList();
    /**
     * Set only when a local load's callback runs, whether or not that load succeeded.
     */
    private volatile boolean hotFixReady;
    private File patchDir;

    private PatchManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls ignore theirs.
     */
    public static PatchManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PatchManager.class) {
                if (sInstance == null) {
                    sInstance = new PatchManager(context);
                }
            }
        }
        return sInstance;
    }

    public void addFrankieListener(FrankieListener listener) {
        // Null and duplicate listeners are ignored, so each listener is told once per load.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeFrankieListener(FrankieListener listener) {
        listeners.remove(listener);
    }

    public boolean init(String dir) {
        patchDir = new File(dir);
        // True when the folder exists or could be created; a plain file at that path gives false.
        return patchDir.isDirectory() || patchDir.mkdirs();
    }

    /** Runs the patches of the stored list. */
    public void loadLocalPatch() {
        final List<PatchInfo> local = readList();
        // The counter goes up before any patch runs and is reset only in the callback, so a
        // process that dies mid-load leaves it raised for RescueManager.checkRescue.
        RescueManager.getInstance(context).onPatchLoadStarted();
        executePatches(local, isSuccess -> {
            RescueManager.getInstance(context).onPatchLoadFinished();
            // The local list is published even when isSuccess is false.
            patches = local;
            hotFixReady = true;
            notifyListeners(false, local, isSuccess);
        });
    }

    /** Fetches the list from the server, stores it, runs its patches and tells sub-processes. */
    public void loadRemotePatches() {
        new RemotePatchFetcher(new RemotePatchFetcher.Callback() {
            @Override
            public void onPatchesFetched(final List<PatchInfo> list) {
                executePatches(list, isSuccess -> {
                    // Only a fully successful run is stored and announced; on failure the stored
                    // list and the in-memory one stay as they were, though files downloaded during
                    // the run remain on disk.
                    if (isSuccess) {
                        writeList(list);
                        patches = list;
                        notifySubProcesses();
                    }
                    notifyListeners(true, list, isSuccess);
                });
            }

            @Override
            public void onFetchRemoteFailed() {
                // A null list tells listeners that no list was fetched.
                notifyListeners(true, null, false);
            }

            @Override
            public void onFetchError(String errorTip) {
                // Goes only to the monitors; fail also calls onFetchRemoteFailed, which reaches
                // the listeners.
                PatchMonitorHolder.report("frankie_fetch_error", null);
            }
        }).start();
    }

    public void executePatches(List<PatchInfo> list, PatchExecutor.PatchExecuteListener listener) {
        boolean ok = true;
        List<File> codePatches = new ArrayList<>();
        for (PatchInfo info : list) {
            // Each patch lives at patchDir/id/name, for example id p1 and name libx.so give
            // patchDir/p1/libx.so.
            File file = new File(new File(patchDir, info.id), info.name);
            try {
                // md5 gives an empty string for a missing file, so a missing or changed file is
                // downloaded, while an existing file whose digest matches is reused.
                if (!info.hash.equals(md5(file))) {
                    new PatchDownloader().downloadFile(info.hash, info.type, info.urls, file.getPath());
                }
                // The second check makes a bad download fail this patch only; the loop goes on
                // with the rest.
                if (!info.hash.equals(md5(file))) {
                    throw new IllegalStateException("hash mismatch of " + info.id);
                }
                // Native-library patches have their folder added to the path now; every other
                // type, unknown ones included, joins the code list.
                if (info.type == PatchInfo.TYPE_SO) {
                    SoLibraryHooker.installNativeLibraryPath(context.getClassLoader(), file.getParentFile());
                    reportIfLoaded(info);
                } else {
                    codePatches.add(file);
                }
            } catch (Exception e) {
                // A failing patch is logged and reported, then marks the whole run unsuccessful.
                Log.e(TAG, "patch " + info.id + " failed", e);
                EventReporter.reportException("PatchManager.executePatches", e);
                ok = false;
            }
        }
        final boolean allReady = ok;
        // The executor runs even with an empty list or earlier failures; the listener gets true
        // only if every patch was ready and execution succeeded, so one library hash mismatch with
        // good code patches still gives false.
        new PatchExecutor(context, codePatches, isSuccess -> listener.onPatchExecute(allReady && isSuccess)).run();
    }

    public boolean isHotFixReady() {
        return hotFixReady;
    }

    /**
     * Built from the current list; an entry whose toJson throws is left out.
     */
    public JSONArray getPatchInfos() {
        JSONArray array = new JSONArray();
        for (PatchInfo info : patches) {
            try {
                array.put(info.toJson());
            } catch (Exception ignored) {
            }
        }
        return array;
    }

    /**
     * Called by RescueManager.rescue; it empties the stored and in-memory lists but deletes no
     * patch files.
     */
    void clearPatches() {
        writeList(Collections.emptyList());
        patches = Collections.emptyList();
    }

    /** A library already loaded keeps its old code until the next start. */
    private void reportIfLoaded(PatchInfo info) {
        // A null result is treated as no loaded libraries.
        SoDetector.getLoadedSo(loadedSo -> {
            for (String so : loadedSo == null ? new String[0] : loadedSo) {
                // A match means this patch's name equals the name taken from a loaded library's
                // path.
                if (info.name.equals(SoDetector.extractSoName(so))) {
                    EventReporter.reportError("PatchManager.so", info.name + " already loaded, patched at next start");
                }
            }
        });
    }

    private void notifyListeners(boolean remote, List<PatchInfo> list, boolean success) {
        for (FrankieListener listener : listeners) {
            listener.onPatchesLoaded(remote, list, success);
        }
    }

    private void notifySubProcesses() {
        try {
            context.getContentResolver().notifyChange(Uri.parse("content://" + context.getPackageName() + ".frankie"), null);
        } catch (Throwable e) {
            Log.e(TAG, "notify sub processes failed", e);
        }
    }

    private List<PatchInfo> readList() {
        File file = new File(patchDir, LIST_FILE);
        // A missing list file and any read or parse error both give an empty list.
        if (!file.exists()) {
            return Collections.emptyList();
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length and filled by repeated reads, since one
            // read may return fewer bytes.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            return PatchInfo.listFromJson(new JSONArray(new String(bytes, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Log.e(TAG, "read patch list failed", e);
            return Collections.emptyList();
        }
    }

    private void writeList(List<PatchInfo> list) {
        try {
            JSONArray array = new JSONArray();
            for (PatchInfo info : list) {
                array.put(info.toJson());
            }
            // A write failure is only logged, so the stored list can lag behind the in-memory one.
            FileCopier.copy(new java.io.ByteArrayInputStream(array.toString().getBytes(StandardCharsets.UTF_8)),
                    new File(patchDir, LIST_FILE));
        } catch (Exception e) {
            Log.e(TAG, "write patch list failed", e);
        }
    }

    /**
     * Returns the file's MD5 as lowercase hex, or an empty string when the path is not a regular
     * file.
     */
    private static String md5(File file) throws Exception {
        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                digest.update(buf, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two hex digits, for example 0x0A becomes 0a, so the result always
            // has 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
