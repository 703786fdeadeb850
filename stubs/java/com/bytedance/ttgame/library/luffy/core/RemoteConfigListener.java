// Stand-in for ByteDance's Luffy config library (not served): the members LuffyConfigImpl overrides.
package com.bytedance.ttgame.library.luffy.core;

public interface RemoteConfigListener {
    void onConfigUpdate(String key, String value);
}
