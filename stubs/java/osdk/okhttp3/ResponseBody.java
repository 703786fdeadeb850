// OkHttp 3 API under the relocated package the code imports, delegating to the served OkHttp (okhttp3).
package osdk.okhttp3;

import java.io.IOException;
import java.io.InputStream;

public class ResponseBody {
    private final okhttp3.ResponseBody body;

    ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public String string() throws IOException {
        return body.string();
    }

    public InputStream byteStream() {
        return body.byteStream();
    }
}
