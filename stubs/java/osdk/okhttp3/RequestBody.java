// The host's relocated OkHttp: a thin hand-on to the served okhttp3 (com.squareup.okhttp3:okhttp).
package osdk.okhttp3;

public class RequestBody {
    final okhttp3.RequestBody delegate;

    RequestBody(okhttp3.RequestBody delegate) {
        this.delegate = delegate;
    }
}
