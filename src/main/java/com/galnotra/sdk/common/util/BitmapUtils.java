package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Picks an image from the gallery and decodes the picked one within given bounds.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    public static void startImagePicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the picked image scaled down by a power of two until it fits maxWidth x maxHeight,
     * or null when nothing was picked or it can't be decoded.
     */
    public static Bitmap handleImagePickResult(Activity activity, Intent data, int maxWidth, int maxHeight) {
        if (activity == null || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            LLog.w(TAG, "decode picked image failed", e);
            return null;
        }
    }
}
