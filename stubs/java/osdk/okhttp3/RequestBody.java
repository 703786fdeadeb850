// OkHttp 3 API under the relocated package the code imports, delegating to the served OkHttp (okhttp3).
package osdk.okhttp3;

public class RequestBody {
    final okhttp3.RequestBody body;

    RequestBody(okhttp3.RequestBody body) {
        this.body = body;
    }
}
