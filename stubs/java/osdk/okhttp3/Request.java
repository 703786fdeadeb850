// OkHttp 3 API under the relocated package the code imports, delegating to the served OkHttp (okhttp3).
package osdk.okhttp3;

public class Request {
    final okhttp3.Request request;

    Request(okhttp3.Request request) {
        this.request = request;
    }

    public static class Builder {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder post(RequestBody body) {
            builder.post(body.body);
            return this;
        }

        public Request build() {
            return new Request(builder.build());
        }
    }
}
