package com.bytedance.frankie;

import jaldalix.common.host.PatchInfo;

import java.util.List;

/** Told when a patch list (local or remote) has been loaded, and whether its patches ran. */
public interface FrankieListener {
    void onPatchesLoaded(boolean remote, List<PatchInfo> patches, boolean success);
}
