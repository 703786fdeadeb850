/*
 * A callback that receives whether a load succeeded, with a message.
 */
package com.bytedance.frankie;

public interface FrankieLoadListener {
    void onLoadResult(boolean ok, String msg);
}
