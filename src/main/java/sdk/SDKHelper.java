package sdk;

import android.os.Bundle;

/**
 * Extra data that the game sets for its next SDK call, such as the "extra" JSON of a payment.
 */
public class SDKHelper {
    private static Bundle sExtraData = new Bundle();

    public static Bundle getExtraData() {
        return sExtraData;
    }

    public static void setExtraData(Bundle extraData) {
        sExtraData = extraData;
    }
}
