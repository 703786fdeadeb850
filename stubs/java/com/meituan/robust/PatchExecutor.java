// Stand-in for Meituan Robust in ByteDance's form (not served): called members only.
package com.meituan.robust;

import android.content.Context;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Applies code patch files; this stand-in checks each is a readable, non-empty file and records it. */
public class PatchExecutor {
    public interface PatchExecuteListener {
        void onPatchExecute(boolean isSuccess);
    }

    /** The names of the patch files applied in this process. */
    public static final List<String> applied = new CopyOnWriteArrayList<>();

    private final List<File> patches;
    private final PatchExecuteListener listener;

    public PatchExecutor(Context context, List<File> patches, PatchExecuteListener listener) {
        this.patches = patches;
        this.listener = listener;
    }

    public void run() {
        boolean ok = true;
        for (File patch : patches) {
            if (patch.isFile() && patch.canRead() && patch.length() > 0) {
                if (!applied.contains(patch.getName())) applied.add(patch.getName());
            } else {
                ok = false;
            }
        }
        listener.onPatchExecute(ok);
    }
}
