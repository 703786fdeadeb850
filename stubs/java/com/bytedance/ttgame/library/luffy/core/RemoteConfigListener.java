// Stand-in for the ttgame config library's remote-config listener (not served).
package com.bytedance.ttgame.library.luffy.core;

public interface RemoteConfigListener {
    void onConfigUpdate(String key, String value);
}
