// Stand-in for the azhon AppUpdate library's download listener (not served): every event is a no-op until overridden.
package com.azhon.appupdate.listener;

import java.io.File;

public abstract class OnDownloadListenerAdapter {
    public void start() {
    }

    public void downloading(int max, int progress) {
    }

    public void done(File apk) {
    }

    public void cancel() {
    }

    public void error(Throwable e) {
    }
}
