// Stand-in for the azhon AppUpdate library's Constant (not served): the FileProvider authority, set by DownloadManager.download().
package com.azhon.appupdate.config;

public class Constant {
    public static String AUTHORITIES;
}
