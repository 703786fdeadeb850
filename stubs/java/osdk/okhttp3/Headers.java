// OkHttp 3 API under the relocated package the code imports, delegating to the served OkHttp (okhttp3).
package osdk.okhttp3;

public class Headers {
    private final okhttp3.Headers headers;

    Headers(okhttp3.Headers headers) {
        this.headers = headers;
    }

    public String get(String name) {
        return headers.get(name);
    }
}
