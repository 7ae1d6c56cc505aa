/*
 * Encodes text as a QR code with zxing and paints the bit matrix into an ARGB_8888 bitmap, one
 * pixel per matrix cell.
 */
package com.galverex.unicorn.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成（zxing）
 */
public class QRCodeUtil {

    /**
     * 生成 width × height 的二维码图片（黑码白底）。Returns null for empty content or a size below 1.
     */
    public static Bitmap generateBitmap(String content, int width, int height) {
        if (TextUtils.isEmpty(content) || width < 1 || height < 1) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets text such as Chinese be encoded; level M error correction and a one-module
        // quiet zone follow.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // zxing returns a matrix at least the requested size, larger when the code has more
            // modules than pixels, so the bitmap takes the matrix's own width and height.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major order: cell (3, 2) of a 200-wide matrix goes to pixels[2 * 200 +
                    // 3] = pixels[403].
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
