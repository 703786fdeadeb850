// OkHttp 3 API under the relocated package the code imports, delegating to the served OkHttp (okhttp3).
package osdk.okhttp3;

import java.util.concurrent.TimeUnit;

public class OkHttpClient {
    final okhttp3.OkHttpClient client;

    public OkHttpClient() {
        this(new okhttp3.OkHttpClient());
    }

    OkHttpClient(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public Builder newBuilder() {
        return new Builder(client.newBuilder());
    }

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }

    public static class Builder {
        private final okhttp3.OkHttpClient.Builder builder;

        /**
         * Package-private in this stub, so a builder comes only from newBuilder(); OkHttp also has
         * a public no-argument OkHttpClient.Builder constructor that starts from default settings.
         */
        Builder(okhttp3.OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        public Builder retryOnConnectionFailure(boolean retry) {
            builder.retryOnConnectionFailure(retry);
            return this;
        }

        public Builder followRedirects(boolean follow) {
            builder.followRedirects(follow);
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(builder.build());
        }
    }
}
