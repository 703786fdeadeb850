// The host's relocated OkHttp: a thin hand-on to the served okhttp3 (com.squareup.okhttp3:okhttp).
package osdk.okhttp3;

public class Headers {
    private final okhttp3.Headers delegate;

    Headers(okhttp3.Headers delegate) {
        this.delegate = delegate;
    }

    public String get(String name) { return delegate.get(name); }
}
