/*
 * Android file and media helpers that store images and raw bytes, copy and delete files, and place
 * them in the app's external storage. saveBitmap writes a JPEG into a "CCTV_image" folder under
 * the app's "welcome" directory and can pass it to insertImageToGallery. That method first
 * requires at least 20 MB of free space on the data partition, then inserts the image into
 * MediaStore and asks the media scanner to index it. Errors are printed and reported as null,
 * status codes or silent no-ops rather than thrown.
 */
package com.zenrevo.welcome.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class FileUtils2 {

    public static int addImageToGallery(Context context, String filePath) {

        int slash = filePath.lastIndexOf(File.separator);
        if (slash < 0) {
            slash = 0;
        }

        String path = filePath;
        // substring starts at the separator itself, so "/a/b.jpg" gives "/b.jpg"; a path with no
        // separator is used whole.
        String fileName = path.substring(slash);

        return insertImageToGallery(context, path, fileName);
    }

    private static int insertImageToGallery(Context context, String imgPath, String fileName) {

        // Status codes returned to callers: 1 on success, -1 when storage is low, and -2 when
        // inserting or broadcasting throws.
        int canDoImageEgal = 1;
        int canNotDoImageEgal = -1;

        Logger.log("SdcardUtils", "path = " + imgPath + "name=" + fileName);

        if (!hasEnoughStorage()) {
            return canNotDoImageEgal;
        }

        int result = canDoImageEgal;
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), imgPath, fileName, null);
            File appDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File shortFile = new File(appDir, fileName);
            if (shortFile.exists()) {
                // A file with the same name in the app's external Pictures directory is deleted
                // after the MediaStore insert.
                shortFile.delete();
            }

            // The scan broadcast points at the original path so the media scanner indexes that
            // file too.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(imgPath));
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            result = -2;
        }

        return result;
    }

    /**
     * 复制文件
     *
     * @param src  源文件
     * @param dest 目标目录
     * @return 复制的路径
     */
    public static String copyFile(String src, String dest) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            File fileDir = new File(dest);
            if (!fileDir.exists()) {
                // mkdir creates only the last directory level, so a destination whose parent is
                // missing is not created and the copy then fails with null.
                fileDir.mkdir();
            }
            File sourcefile = new File(src);
            // The copy keeps the source's file name and overwrites any existing file of that name
            // in the destination.
            String cpPath = dest + "/" + sourcefile.getName();
            in = new FileInputStream(src);
            out = new FileOutputStream(cpPath);
            byte[] buff = new byte[1024];
            int read;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
            in.close();
            out.close();
            return cpPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void deleteRecursively(File path) {
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            // listFiles returns null when the directory cannot be read; the method then returns
            // without deleting that directory.
            if (files == null) {
                return;
            }
            for (File child : files) {
                deleteRecursively(child);
            }
        } else {
            path.delete();
        }
        // Children are removed first because File.delete fails on a non-empty directory.
        path.delete();
    }

    public static File getExternalWelcomeDir(Context context) {
        // Returns null when external storage is not mounted or the context is null; otherwise the
        // "welcome" folder is created if needed.
        if (!isExternalStorageMounted()) return null;
        File dir = null;
        if (context != null) {
            dir = context.getExternalFilesDir(null);
            dir = new File(dir, "welcome");
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    public static String getImageHistoryPath(Context context) {
        if (context != null) {
            File dirs = context.getExternalFilesDir(null);
            // Only builds the path string; the directory is not created here.
            return dirs.getAbsolutePath() + File.separator + "des_history_image";
        }
        return "";
    }

    private static boolean hasEnoughStorage() {
        File localFile = Environment.getDataDirectory();
        StatFs statFs = new StatFs(localFile.getPath());
        long blockSize = statFs.getBlockSize();
        long count = statFs.getAvailableBlocks();
        // Free bytes are available blocks times block size; with 4096-byte blocks, 5120 free
        // blocks are exactly the 20,971,520-byte limit.
        long remain = count * blockSize;

        final long LIMIT_CAN_TAKE_PICTURE = 20 * 1024 * 1024;

        return remain >= LIMIT_CAN_TAKE_PICTURE;
    }

    public static String saveBitmap(Context mContext, Bitmap b, boolean isPhoto) {
        String strCaptureFilePath = null;
        String jpegName = null;
        FileOutputStream outputStream = null;
        try {
            DateFormat df = new DateFormat();
            // The name joins "IMG", a yyyyMMdd_HHmmss timestamp, an underscore and the unpadded
            // millisecond of a separate Calendar read, which lowers the chance of clashes within
            // one second.
            jpegName = "IMG" + df.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + "_" + Calendar.getInstance().get(Calendar.MILLISECOND) + ".jpg";
            File extDir = getExternalWelcomeDir(mContext);
            File parent = new File(extDir, "CCTV_image");
            parent.mkdirs();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            File file = new File(parent, jpegName);
            strCaptureFilePath = file.getAbsolutePath();
            outputStream = new FileOutputStream(file);
            if (b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                outputStream.flush();
                outputStream.close();
                // The bitmap is recycled only when compression succeeds, after which the caller
                // must not draw or reuse it.
                b.recycle();
            }
            if (isPhoto) {
                // The gallery status code is ignored; the saved path is returned even if the
                // gallery step fails.
                FileUtils2.insertImageToGallery(mContext, strCaptureFilePath, jpegName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(outputStream);
        }

        // The path is set before writing, so it is returned even when compression fails or writing
        // throws partway.
        return strCaptureFilePath;
    }

    /**
     * @param filePath : directory path
     * @param fileName : file name
     * @param hexStr   : file content
     * @return saved file path, or null if not saved
     */
    public static String saveBytesToFile(String filePath, String fileName, byte[] hexStr) {
        FileOutputStream fos = null;
        String localFile = null;
        try {
            // Nothing is written unless external storage is mounted, in which case null is
            // returned.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File extPath = new File(filePath);
                if (!extPath.exists()) {
                    extPath.mkdirs();
                }
                File file = new File(extPath, fileName);
                String absolutePath = file.getAbsolutePath();
                fos = new FileOutputStream(file);
                fos.write(hexStr);
                fos.flush();
                fos.close();
                // Clearing the reference after an explicit close keeps the finally block from
                // closing it again; the path is set only after a full write.
                fos = null;
                localFile = absolutePath;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
        return localFile;
    }

    public static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private static void closeQuietly(Closeable c) {
        // Accepts null so finally blocks can pass streams that were never opened.
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
