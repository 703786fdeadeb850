// OkHttp 3 API under the relocated package the code imports, delegating to the served OkHttp (okhttp3).
package osdk.okhttp3;

public class Response {
    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public ResponseBody body() {
        return response.body() == null ? null : new ResponseBody(response.body());
    }

    public Headers headers() {
        return new Headers(response.headers());
    }

    public int code() {
        return response.code();
    }

    public String message() {
        return response.message();
    }

    public void close() {
        response.close();
    }
}
