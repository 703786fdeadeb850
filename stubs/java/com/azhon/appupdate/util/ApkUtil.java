// Stand-in for the azhon AppUpdate library's ApkUtil (not served): opens the package installer for an APK through the FileProvider.
package com.azhon.appupdate.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkUtil {
    public static void installApk(Context context, String authorities, File apk) {
        Uri uri = FileProvider.getUriForFile(context, authorities, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
