/*
 * Sends one POST per call with HttpURLConnection, copying each header, writing the body and
 * reading the reply as UTF-8 text; a reply outside the 2xx range becomes an IOException.
 */
package jaldalix.optional.applog;

import com.bytedance.applog.network.INetworkClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * AppLog's HTTP client: posts a body and returns the answer's text.
 */
public class AppLogNetworkClient implements INetworkClient {
    @Override
    public String post(String url, byte[] body, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Both timeouts are ten seconds, in milliseconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A null headers map throws here, before anything is sent.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Integer division keeps only the status class, so 204 gives 2 and passes while 301
            // gives 3 and fails.
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Stops when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }
}
