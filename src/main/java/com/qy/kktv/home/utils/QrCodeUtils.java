/*
 * Encodes text as a QR code with ZXing and turns the module matrix into a black-and-white RGB_565
 * bitmap. The bitmap is either widthPix square with a quiet zone or cut down to the dark area.
 * getQRWidthLogo then draws a resource image over the centre at a quarter of the code's width.
 * Most paths catch Throwable and return null instead of throwing.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * Returns null for a null or zero-size code. Returns the code unchanged when the logo cannot
     * be decoded or has zero size. Otherwise it returns a new bitmap with the logo drawn on top,
     * and it recycles both the logo and the passed code, so callers must not use the passed bitmap
     * after success. Any failure returns whatever resultBitmap holds at that point, possibly null.
     */
    private static Bitmap addLogo(Bitmap bitmap, Context context, int logoId) {
        Bitmap resultBitmap = null;
        try {
            if(bitmap == null ){
                return null;
            }
            Bitmap logoBitmap = null;
            try {
                logoBitmap = BitmapFactory.decodeResource(context.getResources(), logoId);
            }catch (Throwable t){

            }
            if(logoBitmap== null){
                return bitmap;
            }
            // 二维码图片的尺寸
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // logo图片的尺寸
            int logoWidth = logoBitmap.getWidth();
            int logoHeight = logoBitmap.getHeight();
            if (bitmapWidth == 0 || bitmapHeight == 0) {
                return null;
            }
            if (logoWidth == 0 || logoHeight == 0) {
                return bitmap;
            }
            // logo图片的缩放比例
            float scaleFactor = (bitmapWidth * 1.0f / 4) / logoWidth;
            Canvas canvas = null;
            resultBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Scaling about the centre means the logo, positioned as if unscaled at the centre,
            // stays centred. Example: with 400x400 and a 200x200 logo at (100,100) and a scale of
            // 0.5, it lands at (150,150)-(250,250).
            canvas.scale(scaleFactor, scaleFactor, bitmapWidth / 2, bitmapHeight / 2);
            canvas.drawBitmap(logoBitmap, (bitmapWidth - logoWidth) / 2, (bitmapHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
            logoBitmap.recycle();
            // Recycled only after it has been drawn into the new bitmap.
            bitmap.recycle();
        }catch (Throwable t){

        }

        return resultBitmap;
    }

    /**
     * margin also picks the variant; the code is always widthPix square. A margin of 0 or less
     * selects the trimmed variant.
     */
    public static Bitmap getQRWidthLogo(Context context, String contents, int widthPix, int margin, int logoId) {
        // Any Throwable yields null; a null code from either encoder passes through addLogo as
        // null.
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(contents)) {
            return null;
        }
        try {
            if(margin <= 0) {
                // The trimmed variant is only as large as the rectangle around the dark modules,
                // so it can be narrower than widthPix.
                bitmap = createQRCodeDeleteWhite(contents, widthPix, margin); // 生成二维码图片
            }else {
                bitmap = createQRCode(contents, widthPix, margin);
            }

            bitmap = addLogo(bitmap, context, logoId); // 中间添加logo图片
        }catch (Throwable e){
            return null;
        }
        return bitmap;
    }

    /**
     * Plain code without a logo; null for an empty url or any failure.
     */
    public static Bitmap getQR(String url ,int widthPix ,int margin ){
       if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return createQRCode(url, widthPix, margin);
        }catch (Throwable t){

        }
        return null;
    }

    /**
     * Output is widthPix by widthPix. margin is passed as ZXing's MARGIN hint, counted in
     * modules. Error correction level Q is used.
     */
    public static Bitmap createQRCode(String url, int widthPix, int margin) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN,margin);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, widthPix, widthPix, hints);
            if (matrix == null) {
                return null;
            }
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            // Row-major fill: module (x, y) goes to index y * width + x, e.g. x 1, y 2 in a 3-wide
            // matrix is index 7; set modules become opaque black, others opaque white.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }catch (Throwable t){

        }
        return null;
    }

    /**
     * Same encoding and pixel fill as createQRCode, but the matrix is first cut to its dark area
     * by deleteWhite.
     */
    public static Bitmap createQRCodeDeleteWhite(String url, int widthPix, int margin) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN,margin);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, widthPix, widthPix, hints);
            matrix = deleteWhite(matrix);
            if (matrix == null) {
                return null;
            }
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }catch (Throwable t){

        }
        return null;
    }

    /**
     * 去除二维码周围的空白
     * @param matrix
     * @return
     */
    public static BitMatrix deleteWhite(BitMatrix matrix) {
        int[] rec = matrix.getEnclosingRectangle();
        // rec is {left, top, width, height}: the width and height are already counts.
        int resWidth = rec[2];
        int resHeight = rec[3];

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0],j + rec[1]))
                    resMatrix.set(i,j);
            }
        }
        return resMatrix;
    }
}
