// The host's relocated OkHttp: a thin hand-on to the served okhttp3 (com.squareup.okhttp3:okhttp).
package osdk.okhttp3;

import java.io.IOException;
import java.io.InputStream;

public class ResponseBody {
    private final okhttp3.ResponseBody delegate;

    ResponseBody(okhttp3.ResponseBody delegate) {
        this.delegate = delegate;
    }

    public String string() throws IOException { return delegate.string(); }
    public InputStream byteStream() { return delegate.byteStream(); }
}
