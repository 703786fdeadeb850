/*
 * Offers one shared instance that implements both event-handler interfaces without overriding any
 * of their methods.
 */
package jaldalix.optional.applog;

import com.bytedance.applog.event.IEventHandler;
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler;

/**
 * The handler AppLog's events pass through.
 */
public class AppLogEventHandler implements IEventHandler, IAppLogEventHandler {
    public static final AppLogEventHandler INSTANCE = new AppLogEventHandler();
}
