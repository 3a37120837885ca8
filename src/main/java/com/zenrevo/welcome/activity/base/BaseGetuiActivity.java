/*
 * Checks the storage-write and phone-state permissions when data is initialised and requests both
 * together if needed. It also logs the device's CPU ABI and whether a bundled native library
 * exists in the app's native library directory. The permission result callback is empty, so the
 * user's answer isn't acted on here.
 */
package com.zenrevo.welcome.activity.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.zenrevo.welcome.util.Logger;

import java.io.File;

public abstract class BaseGetuiActivity extends Base2Activity {

    @Override
    protected void initData() {
        Logger.info(tag, "initializing sdk...");

        PackageManager pkgManager = getPackageManager();

        // 读写 sd card 权限
        boolean sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // read phone state 权限
        boolean phoneSatePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // && binds tighter than ||. A missing phone-state permission triggers the request at any
        // API level, while a missing storage permission does so only on API 23 and up.
        if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission || !phoneSatePermission) {
            Logger.info(tag, "requestPermission");
            requestStoragePermissions();
        } else {
            Logger.info(tag, "not need requestPermission");
        }
        // Below API 21 the single CPU_ABI field is logged; otherwise the first entry of
        // SUPPORTED_ABIS.
        Logger.info(tag, "cpu arch = " + (Build.VERSION.SDK_INT < 21 ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0]));

        File file = new File(getApplicationInfo().nativeLibraryDir + File.separator + "libgetuiext2.so");
        Log.e(tag, "libgetuiext2.so exist = " + file.exists());


    }

    private void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                .READ_PHONE_STATE}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
