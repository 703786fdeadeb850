/*
 * Supplies FileDownloader with one shared client, built once with a 10-second connect timeout and
 * a 30-second read timeout, for every download.
 */
package jaldalix.common.host;

import java.util.concurrent.TimeUnit;

import osdk.okhttp3.OkHttpClient;

/** Downloads patch files with the host's client. */
public class PatchDownloader extends FileDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    @Override
    protected OkHttpClient getHttpClient() {
        return CLIENT;
    }
}
