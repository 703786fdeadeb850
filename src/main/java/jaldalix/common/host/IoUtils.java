/*
 * Closes a Closeable quietly, skipping null and swallowing anything close() throws.
 */
package jaldalix.common.host;

import java.io.Closeable;

public class IoUtils {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
