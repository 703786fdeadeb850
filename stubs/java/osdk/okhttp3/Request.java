// The host's relocated OkHttp: a thin hand-on to the served okhttp3 (com.squareup.okhttp3:okhttp).
package osdk.okhttp3;

public class Request {
    final okhttp3.Request delegate;

    Request(okhttp3.Request delegate) {
        this.delegate = delegate;
    }

    public static class Builder {
        private final okhttp3.Request.Builder delegate = new okhttp3.Request.Builder();

        public Builder url(String url) { delegate.url(url); return this; }
        public Builder post(RequestBody body) { delegate.post(body.delegate); return this; }
        public Request build() { return new Request(delegate.build()); }
    }
}
