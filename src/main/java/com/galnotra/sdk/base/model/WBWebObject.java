/*
 * Holds a web-page share as five strings that are set only through the constructors and read
 * through getters, since there are no setters. The object moves across a Parcel as those five
 * strings in constructor order. writeToParcel and the Parcel constructor must agree on that order.
 */
package com.galnotra.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web page to share on Weibo: title, description, a local thumbnail image, its link and the
 * default text.
 */
public class WBWebObject implements Parcelable {

    private String title;
    private String description;
    private String describeImagePath;
    private String actionUrl;
    private String defaultText;

    public WBWebObject() {
    }

    /**
     * Any argument may be null; Parcel.writeString and readString carry a null through as null.
     */
    public WBWebObject(String title, String description, String describeImagePath, String actionUrl, String defaultText) {
        this.title = title;
        this.description = description;
        this.describeImagePath = describeImagePath;
        this.actionUrl = actionUrl;
        this.defaultText = defaultText;
    }

    protected WBWebObject(Parcel in) {
        // Java evaluates arguments left to right, so the five reads fill title, description,
        // describeImagePath, actionUrl and defaultText in the order writeToParcel wrote them.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDescribeImagePath() {
        return describeImagePath;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getDefaultText() {
        return defaultText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(describeImagePath);
        dest.writeString(actionUrl);
        dest.writeString(defaultText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild the object, or an array of them, from a Parcel, for example out of an
     * Intent extra.
     */
    public static final Creator<WBWebObject> CREATOR = new Creator<WBWebObject>() {
        @Override
        public WBWebObject createFromParcel(Parcel in) {
            return new WBWebObject(in);
        }

        @Override
        public WBWebObject[] newArray(int size) {
            return new WBWebObject[size];
        }
    };
}
