/*
 * Moves the three super-group strings across a Parcel so the object can travel in an Intent or
 * Bundle. A Parcel stores no field names, so writeToParcel and the Parcel constructor must keep
 * the same order: sgName, secName, sgExtParam. CREATOR is what Android uses to rebuild the object
 * from that Parcel.
 */
package com.galnotra.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Weibo super group ("超话") to share into: its name, section name and extra parameter.
 */
public class WBSuperGroupObject implements Parcelable {

    public String sgName;
    public String secName;
    public String sgExtParam;

    public WBSuperGroupObject() {
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them; a new field has to go at the
     * same position in both methods.
     */
    protected WBSuperGroupObject(Parcel in) {
        sgName = in.readString();
        secName = in.readString();
        sgExtParam = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sgName);
        dest.writeString(secName);
        dest.writeString(sgExtParam);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WBSuperGroupObject> CREATOR = new Creator<WBSuperGroupObject>() {
        @Override
        public WBSuperGroupObject createFromParcel(Parcel in) {
            return new WBSuperGroupObject(in);
        }

        @Override
        public WBSuperGroupObject[] newArray(int size) {
            return new WBSuperGroupObject[size];
        }
    };
}
