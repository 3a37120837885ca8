/*
 * Renders a string as a square black-and-white QR bitmap sized from the screen width, then
 * optionally draws a resource image over its centre. createQrCode encodes through ZXing, copies
 * the matrix into an ARGB pixel array and hands the bitmap and decoded logo to embedLogo. Any
 * failure along the way yields null rather than an exception.
 */
package com.zenrevo.welcome.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.Display;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {

    /**
     * Returns null when the QR bitmap is missing or empty. Returns the QR unchanged when the logo
     * is missing or empty, so callers still get an image whenever a code exists.
     */
    private static Bitmap embedLogo(Bitmap qr, Bitmap logo) {
        if (qr == null) {
            return null;
        }
        if (logo == null) {
            return qr;
        }
        final int qrWidth = qr.getWidth();
        final int qrHeight = qr.getHeight();
        final int logoWidth = logo.getWidth();
        final int logoHeight = logo.getHeight();
        if (qrWidth == 0 || qrHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return qr;
        }
        // Scales the logo so its width becomes one fifth of the code's width: a 648-pixel code and
        // a 200-pixel logo give 648 / 5 / 200 = 0.648.
        float scaleFactor = qrWidth * 1.0F / 5 / logoWidth;
        Bitmap newBitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(qr, 0, 0, null);
            // Scaling about the centre keeps the logo centred, because it is positioned at the
            // centre in unscaled coordinates.
            canvas.scale(scaleFactor, scaleFactor, qrWidth / 2, qrHeight / 2);
            canvas.drawBitmap(logo, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            newBitmap = null;
            e.getStackTrace();
        }

        return newBitmap;
    }

    public static Bitmap createQrCode(Context context, String code, int logoId) {
        try {
            if (code == null || "".equals(code)) {
                return null;
            }
            // The context must be an Activity, or the cast throws and null is returned.
            Activity activity = (Activity) context;
            Display display = activity.getWindowManager().getDefaultDisplay();

            // Three fifths of the display width, with integer division at each step: a 1080-pixel
            // display gives 1080 / 5 * 3 = 648.
            int side = display.getWidth() / 5 * 3;
            //配置参数
            Map<EncodeHintType, Object> hint = new HashMap<>();
            hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错级别
            hint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //设置空白边距的宽度
            hint.put(EncodeHintType.MARGIN, 3);

            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side, hint);
            int[] pixels = new int[side * side];
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * side + x] = 0xff000000;
                    } else {
                        pixels[y * side + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, side, 0, 0, side, side);

            if (logoId != 0) {
                bitmap = embedLogo(bitmap, BitmapFactory.decodeResource(context.getResources(), logoId));
            }

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
