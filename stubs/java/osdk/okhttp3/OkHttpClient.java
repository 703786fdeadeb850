// The host's relocated OkHttp: a thin hand-on to the served okhttp3 (com.squareup.okhttp3:okhttp).
package osdk.okhttp3;

import java.util.concurrent.TimeUnit;

public class OkHttpClient {
    final okhttp3.OkHttpClient delegate;

    public OkHttpClient() {
        this(new okhttp3.OkHttpClient());
    }

    OkHttpClient(okhttp3.OkHttpClient delegate) {
        this.delegate = delegate;
    }

    public Builder newBuilder() {
        return new Builder(delegate.newBuilder());
    }

    public Call newCall(Request request) {
        return new Call(delegate.newCall(request.delegate));
    }

    public static class Builder {
        private final okhttp3.OkHttpClient.Builder delegate;

        Builder(okhttp3.OkHttpClient.Builder delegate) {
            this.delegate = delegate;
        }

        public Builder retryOnConnectionFailure(boolean retry) { delegate.retryOnConnectionFailure(retry); return this; }
        public Builder followRedirects(boolean follow) { delegate.followRedirects(follow); return this; }
        public Builder connectTimeout(long timeout, TimeUnit unit) { delegate.connectTimeout(timeout, unit); return this; }
        public Builder readTimeout(long timeout, TimeUnit unit) { delegate.readTimeout(timeout, unit); return this; }
        public Builder writeTimeout(long timeout, TimeUnit unit) { delegate.writeTimeout(timeout, unit); return this; }
        public OkHttpClient build() { return new OkHttpClient(delegate.build()); }
    }
}
