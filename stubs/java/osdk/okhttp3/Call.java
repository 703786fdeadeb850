// The host's relocated OkHttp: a thin hand-on to the served okhttp3 (com.squareup.okhttp3:okhttp).
package osdk.okhttp3;

import java.io.IOException;

public class Call {
    private final okhttp3.Call delegate;

    Call(okhttp3.Call delegate) {
        this.delegate = delegate;
    }

    public Response execute() throws IOException {
        return new Response(delegate.execute());
    }
}
