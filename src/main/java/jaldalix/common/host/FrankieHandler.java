/*
 * Runs every message the given looper delivers through the callback's handleMsg on that looper's
 * thread. With a null callback, messages are dropped.
 */
package jaldalix.common.host;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hands Frankie's delayed messages to its callback. */
public class FrankieHandler extends Handler {
    public interface Callback {
        void handleMsg(Message msg);
    }

    private final Callback callback;

    public FrankieHandler(Looper looper, Callback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMsg(msg);
        }
    }
}
