package jaldalix.common.host;

import android.database.ContentObserver;
import android.os.Handler;

import com.bytedance.frankie.Frankie;

/** In a sub-process: reloads the local patches when the main process announces new ones. */
public class SubProcessObserver extends ContentObserver {
    public SubProcessObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        PatchManager.getInstance(Frankie.getInstance().getApplication()).loadLocalPatch();
    }
}
