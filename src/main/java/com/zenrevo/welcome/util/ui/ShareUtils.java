/*
 * Shares image files with other apps through a system chooser, copies text to the clipboard and
 * reports whether the UI language matches a code. The share path checks that each file exists,
 * replaces the process VM policy, then sends file URIs in a send intent. Missing input, a missing
 * file or any thrown exception ends in a toast and does not reach the caller.
 */
package com.zenrevo.welcome.util.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * Runs before file URIs are put into intents. On API 18 and up it installs a VM policy built
     * from a new, otherwise unconfigured builder, replacing whatever policy the process had.
     */
    private static void allowFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Empty or null text shows the failure toast and leaves the clipboard untouched.
     */
    public static void copyToClipboard(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(text);
            ToastUtils.showToast(R.string.copy_success);
        } else {
            ToastUtils.showToast(R.string.copy_failed_empty);
        }
    }

    /**
     * A null path makes the File constructor throw, which lands in the catch and counts as
     * missing, so callers can pass list entries without checking them first.
     */
    private static boolean fileExists(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Compares by suffix of the configured locale's language code rather than by equality, so a
     * current language of "zh" matches "zh".
     */
    public static boolean isLanguage(Activity activity, String language) {
        String currentLanguage = activity.getResources().getConfiguration().locale.getLanguage();
        Logger.log("ShareFileUtils", "Current language==>" + currentLanguage);
        return currentLanguage.endsWith(language);
    }

    public static void shareImage(Context context, String imagePath) {
        shareImages(context, imagePath, null, null, null);
    }

    /**
     * A single path takes precedence, and the list is read only when imagePath is null. Package
     * and class name must both be non-null to target a specific app.
     */
    private static void shareImages(Context context, String imagePath, List<String> imagePathList, String packageName, String className) {
        if (imagePath == null && imagePathList == null) {
            ToastUtils.showToast("找不到您要分享的图片文件");
            return;
        }
        allowFileUriExposure();
        try {
            if (imagePath != null) {
                if (!fileExists(imagePath)) {
                    ToastUtils.showToast("图片不存在，请检查后重试");
                    return;
                }
                Intent intent = new Intent();
                if (packageName != null && className != null) {
                    // This package is targeted by package alone, so the class name is ignored and
                    // that app picks its own receiving activity.
                    if (packageName.equals("com.sina.weibo")) {
                        intent.setPackage(packageName);
                    } else {
                        intent.setComponent(new ComponentName(packageName, className));
                    }
                }
                intent.setAction(Intent.ACTION_SEND);
                // NEW_TASK is set on both the inner intent and the chooser because the context
                // need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                intent.setType("image/*");
                Intent chooser = Intent.createChooser(intent, "分享");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            } else {
                // Stops at the first missing file and reports its 1-based position, so a missing
                // third entry reports 3 and no intent is sent. An empty list still sends an intent
                // with no streams.
                ArrayList<Uri> imageList = new ArrayList<>();
                for (int i = 0; i < imagePathList.size(); i++) {
                    if (!fileExists(imagePathList.get(i))) {
                        ToastUtils.showToast("第" + (i + 1) + "张图片不存在，请检查后重试");
                        return;
                    }
                    imageList.add(Uri.fromFile(new File(imagePathList.get(i))));
                }
                Intent intent = new Intent();
                if (packageName != null && className != null) {
                    if (packageName.equals("com.sina.weibo")) {
                        intent.setPackage(packageName);
                    } else {
                        intent.setComponent(new ComponentName(packageName, className));
                    }
                }
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("image/*");
                Intent chooser = Intent.createChooser(intent, "分享");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        } catch (Exception e) {
            ToastUtils.showToast("分享失败，未知错误");
        }
    }
}
