// OkHttp 3 API under the relocated package the code imports, delegating to the served OkHttp (okhttp3).
package osdk.okhttp3;

import java.io.IOException;

public class Call {
    private final okhttp3.Call call;

    Call(okhttp3.Call call) {
        this.call = call;
    }

    public Response execute() throws IOException {
        return new Response(call.execute());
    }
}
