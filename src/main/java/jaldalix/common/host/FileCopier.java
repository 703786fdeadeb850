/*
 * Streams an InputStream into a file in 4 KB blocks, creating missing parent folders first. It
 * closes the output file itself but leaves the input stream open for the caller.
 */
package jaldalix.common.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCopier {
    public static void copy(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
    }
}
