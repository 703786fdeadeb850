/*
 * Downloads one file by trying each URL of a URL-encoded JSON array in turn, using the HTTP client
 * a subclass supplies. A failed attempt advances an index kept on the instance and recurses for
 * the next URL. Success is reported once, and only the last failure is reported and rethrown.
 */
package jaldalix.common.host;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONArray;

import osdk.okhttp3.OkHttpClient;
import osdk.okhttp3.Request;
import osdk.okhttp3.Response;

public abstract class FileDownloader {
    /**
     * Position in urls of the URL being tried. Zero makes the next call parse a fresh list; any
     * other value reuses the stored one.
     */
    public int urlIndex = 0;
    private JSONArray urls;
    private String path;

    protected abstract OkHttpClient getHttpClient();

    /**
     * Downloads from the URL list (URL-encoded JSON array) to desPath, moving on to the next URL on failure.
     */
    public void downloadFile(String soHash, int type, String urlStr, String desPath) throws Exception {
        if (TextUtils.isEmpty(urlStr)) {
            return;
        }
        this.path = desPath;
        // Only the outermost call parses. For urls [a, b], if a fails the index becomes 1 and the
        // recursive call fetches b from the stored list.
        if (urlIndex == 0) {
            urls = new JSONArray(URLDecoder.decode(urlStr, "UTF-8"));
            if (urls.length() == 0) {
                return;
            }
        }
        Request request = new Request.Builder().url(urls.getString(urlIndex)).build();
        InputStream is = null;
        FileOutputStream fileOut = null;
        try {
            Response response = getHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new Exception("network error, code:" + response.code() + " " + response.message());
            }
            is = response.body().byteStream();
            File destFile = new File(desPath);
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            fileOut = new FileOutputStream(destFile);
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                fileOut.write(buf, 0, len);
            }
            fileOut.flush();

            EventReporter.reportDownload(true, soHash, type, null);
        } catch (Exception e) {
            // Advancing before the check picks the next URL. When no URL is left, the failure is
            // reported and rethrown.
            urlIndex++;
            if (urls.length() > urlIndex) {
                downloadFile(soHash, type, urls.getString(urlIndex), path);
            } else {
                EventReporter.reportDownload(false, soHash, type, Log.getStackTraceString(e));
                throw e;
            }
        } finally {
            // Every call, nested ones included, resets the index so the next download starts again
            // from the first URL.
            urlIndex = 0;
            IoUtils.close(fileOut);
            IoUtils.close(is);
        }
    }
}
