/*
 * Heuristically reports a rooted device by first looking for an su executable on the PATH and then
 * for a launchable app with one particular package name. It returns at the first hit.
 */
package com.zenrevo.welcome.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zenrevo.welcome.util.LogUtil;

import java.io.File;
import java.util.List;

public class RootChecker {

    public static boolean isRooted(Context context) {
        if (hasSuBinary()) {
            LogUtil.logWarning("RootChecker", "su command found");
            return true;
        }
        if (hasSuperSuApp(context)) {
            LogUtil.logWarning("RootChecker", "eu.chainfire.supersu is installed");
            return true;
        }
        return false;
    }

    private static boolean hasSuBinary() {
        String sysPath = System.getenv("PATH");
        // Each PATH entry gets a trailing slash if needed: "/system/bin" is checked as
        // "/system/bin/su".
        String p[] = sysPath.split(":");
        for (String s : p) {
            if (!s.endsWith("/")) {
                s = s + "/";
            }
            File f = new File(s + "su");
            // Only an existing regular file counts, not a directory named su.
            if (f.isFile()) {
                LogUtil.logWarning("RootChecker", "su found in " + s);
                return true;
            }
        }
        return false;
    }

    private static boolean hasSuperSuApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pManager = context.getPackageManager();
        // Only apps with a launcher activity are listed, so an installed package without one is
        // not found.
        List<ResolveInfo> appList = pManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : appList) {
            if (info.activityInfo.packageName.equals("eu.chainfire.supersu")) {
                return true;
            }
        }
        return false;
    }
}
