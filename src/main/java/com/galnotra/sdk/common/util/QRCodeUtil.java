/*
 * Turns text into a black-and-white QR bitmap and reads text back from a bitmap, both through
 * ZXing. Each direction copies pixels through an int array of width times height, in row-major
 * order, between the library's matrix or luminance source and an Android Bitmap.
 */
package com.galnotra.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws and reads QR codes with ZXing.
 */
public class QRCodeUtil {

    public static Bitmap createQRCodeBitmap(String content, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-Latin text be encoded, and a margin of 1 keeps a quiet zone one module
        // wide instead of the writer's wider default.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        // The writer makes the matrix at least width by height, so matrix.get below stays in
        // range.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The index is y*width + x, so in a 200-wide bitmap pixel (3, 2) lands at 403.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** The text of the QR code in the picture, or null when it shows none. */
    public static String decodeQRCode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        // A stride equal to width packs the rows with no gap, which is the layout
        // RGBLuminanceSource reads.
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
