/*
 * Writes a bitmap as a quality-100 JPEG into a "welcome" folder on external storage, then
 * broadcasts a media-scan request so gallery apps list the file. Returns the absolute path when
 * compress reports success, and null otherwise or on any I/O error.
 */
package com.zenrevo.welcome.util2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    public static String saveToGallery(Context context, Bitmap bmp, String name) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "welcome");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // A file already there under the same name is overwritten.
        File file = new File(dir, name);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            boolean saveSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();

            // The scan is requested only after the stream is flushed and closed, so the scanner
            // sees the finished file.
            Uri uri = Uri.fromFile(file);

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);

            return saveSuccess ? file.getAbsolutePath() : null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
