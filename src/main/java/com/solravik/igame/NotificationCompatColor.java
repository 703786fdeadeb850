/*
 * Reads, once per instance, the text colours of the platform's material notification title and
 * text styles from the context's theme. It then applies them to views in a RemoteViews layout.
 * Both setters return the instance, so title and text can be set in one chain.
 */
package com.solravik.igame;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.RemoteViews;

/**
 * Colours a custom notification's texts like the system's own notification title and text.
 */
public class NotificationCompatColor {
    private final int mTitleColor;
    private final int mTextColor;

    private NotificationCompatColor(Context context) {
        mTitleColor = textColor(context, android.R.style.TextAppearance_Material_Notification_Title);
        mTextColor = textColor(context, android.R.style.TextAppearance_Material_Notification);
    }

    public static NotificationCompatColor AutomationUse(Context context) {
        return new NotificationCompatColor(context);
    }

    private static int textColor(Context context, int style) {
        TypedArray a = context.obtainStyledAttributes(style, new int[]{android.R.attr.textColor});
        // Opaque black is used when the style resolves no textColor. Recycling hands the
        // TypedArray back to the system pool.
        int color = a.getColor(0, 0xFF000000);
        a.recycle();
        return color;
    }

    public NotificationCompatColor setContentTitleColor(RemoteViews remoteViews, int viewId) {
        remoteViews.setTextColor(viewId, mTitleColor);
        return this;
    }

    public NotificationCompatColor setContentTextColor(RemoteViews remoteViews, int viewId) {
        remoteViews.setTextColor(viewId, mTextColor);
        return this;
    }
}
