/*
 * Reports whether the network is available through the receiver's static check, and gives false if
 * that check throws anything.
 */
package jaldalix.common.host;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.utils.NetworkChangeReceiver;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        try {
            return NetworkChangeReceiver.isNetworkAvailable(context);
        } catch (Throwable e) {
            return false;
        }
    }
}
