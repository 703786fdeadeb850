/*
 * Mutable holder for one share. Only the type is fixed at construction. Every other field starts
 * null and is filled in through its setter before the object goes to ParkShareManager.
 */
package com.galnotra.sdk.gamekit.share;

import java.util.ArrayList;

/**
 * One share: its type, local file(s), title, summary, link and thumbnail (null: the app's icon).
 */
public class ParkShareParam {

    private final ParkShareType mType;
    /**
     * For WeChat PHOTO and PHOTO_AND_TEXT shares, a null or empty path changes the action code
     * that is chosen.
     */
    private String mLocalFilePath;
    private String mSummary;
    private String mShareTitle;
    private String mTargetUrl;
    private String mThumbPath;
    /**
     * For QQ shares a non-null list takes the place of localFilePath, even when the list is empty.
     */
    private ArrayList<String> mPhotoPathList;

    public ParkShareParam(ParkShareType type) {
        mType = type;
    }

    public ParkShareType getType() {
        return mType;
    }

    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        mLocalFilePath = localFilePath;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public String getShareTitle() {
        return mShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        mShareTitle = shareTitle;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setThumbPath(String thumbPath) {
        mThumbPath = thumbPath;
    }

    public ArrayList<String> getPhotoPathList() {
        return mPhotoPathList;
    }

    public void setPhotoPathList(ArrayList<String> photoPathList) {
        mPhotoPathList = photoPathList;
    }
}
