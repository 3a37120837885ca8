/*
 * Records in default SharedPreferences the app versionName at which the user accepted the license.
 * Callers compare getAppVersion with getLicenseAgreeVersion to decide whether to ask again after
 * an update.
 */
package com.zenrevo.welcome.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * 许可协议: 记录用户同意协议时的 app 版本, 版本变化后需重新同意
 */
public class LicenseUtil {

    private static final String KEY_LICENSE_AGREE_VERSION = "license_agree_version";

    /**
     * 当前 app 的 versionName, 取不到时为 ""
     */
    public static String getAppVersion(Context context) {
        try {
            // Reads the installed package's versionName; flags 0 requests no extra package
            // details.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 同意协议时的版本, 从未同意时为 ""
     */
    public static String getLicenseAgreeVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LICENSE_AGREE_VERSION, "");
    }

    public static void setLicenseAgreeVersion(Context context, String version) {
        // commit() writes synchronously on the calling thread, so the stored version is on disk
        // before this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LICENSE_AGREE_VERSION, version).commit();
    }
}
