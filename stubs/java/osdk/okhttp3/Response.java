// The host's relocated OkHttp: a thin hand-on to the served okhttp3 (com.squareup.okhttp3:okhttp).
package osdk.okhttp3;

public class Response {
    private final okhttp3.Response delegate;

    Response(okhttp3.Response delegate) {
        this.delegate = delegate;
    }

    public boolean isSuccessful() { return delegate.isSuccessful(); }
    public ResponseBody body() { return delegate.body() == null ? null : new ResponseBody(delegate.body()); }
    public Headers headers() { return new Headers(delegate.headers()); }
    public int code() { return delegate.code(); }
    public String message() { return delegate.message(); }
}
