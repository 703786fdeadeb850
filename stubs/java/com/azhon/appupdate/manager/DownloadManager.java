// Stand-in for the azhon AppUpdate library's DownloadManager (not served): downloads apkUrl into externalCacheDir/apkName
// on a background thread (resume by Range, MD5 skip, cancel) and reports each event to the listener on the main thread.
package com.azhon.appupdate.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.azhon.appupdate.config.Constant;
import com.azhon.appupdate.listener.OnDownloadListenerAdapter;
import com.azhon.appupdate.util.ApkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class DownloadManager {
    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;

    private DownloadManager(Builder builder) {
        this.builder = builder;
    }

    public void download() {
        Context context = builder.activity.getApplicationContext();
        Constant.AUTHORITIES = context.getPackageName() + ".fileProvider";
        File apk = new File(builder.activity.getExternalCacheDir(), builder.apkName);
        new Thread(() -> run(context, apk), "apk-download").start();
    }

    public void cancel() {
        canceled = true;
    }

    private void run(Context context, File apk) {
        OnDownloadListenerAdapter l = builder.listener;
        handler.post(l::start);
        try {
            if (!builder.apkMD5.isEmpty() && apk.exists() && builder.apkMD5.equalsIgnoreCase(md5(apk))) {
                finish(context, apk);
                return;
            }
            long done = builder.supportBreakDownload && apk.exists() ? apk.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(builder.apkUrl).openConnection();
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416) { // nothing left past what is on disk
                finish(context, apk);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            int max = (int) (done + conn.getContentLengthLong());
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk, done > 0)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    int progress = (int) done;
                    handler.post(() -> l.downloading(max, progress));
                    if (canceled) {
                        handler.post(l::cancel);
                        return;
                    }
                }
            }
            finish(context, apk);
        } catch (Throwable e) {
            handler.post(() -> l.error(e));
        }
    }

    private void finish(Context context, File apk) {
        handler.post(() -> {
            builder.listener.done(apk);
            if (builder.jumpInstallPage) {
                ApkUtil.installApk(context, Constant.AUTHORITIES, apk);
            }
        });
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static class Builder {
        private final Activity activity;
        private String apkUrl = "";
        private String apkName = "";
        private String apkMD5 = "";
        private boolean supportBreakDownload;
        private boolean jumpInstallPage = true;
        private OnDownloadListenerAdapter listener = new OnDownloadListenerAdapter() {
        };

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder apkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
            return this;
        }

        public Builder apkName(String apkName) {
            this.apkName = apkName;
            return this;
        }

        public Builder apkMD5(String apkMD5) {
            this.apkMD5 = apkMD5;
            return this;
        }

        public Builder supportBreakDownload(boolean supportBreakDownload) {
            this.supportBreakDownload = supportBreakDownload;
            return this;
        }

        // This stand-in shows no toast and no notification of its own.
        public Builder showBgdToast(boolean showBgdToast) {
            return this;
        }

        public Builder jumpInstallPage(boolean jumpInstallPage) {
            this.jumpInstallPage = jumpInstallPage;
            return this;
        }

        /**
         * The value is ignored here, whereas in the library it sets the small icon of the download
         * notification.
         */
        public Builder smallIcon(int smallIcon) {
            return this;
        }

        public Builder onDownloadListener(OnDownloadListenerAdapter listener) {
            this.listener = listener;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
