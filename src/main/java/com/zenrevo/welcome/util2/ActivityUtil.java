/*
 * Keeps static shared state about running activities: a creation-ordered list and a current
 * activity, which callers update from lifecycle callbacks. It also keeps the startup screen
 * orientation. The remaining methods are stateless checks of screen size, phone capability and
 * orientation, plus navigation helpers. The activity list and current activity are accessed only
 * through synchronized methods.
 */
package com.zenrevo.welcome.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录运行中的 Activity (由 MyApp 的 ActivityLifecycleCallbacks 维护), 以及屏幕/设备类型判断
 */
public class ActivityUtil {

    /**
     * Holds strong references in the order they were added, with no duplicates. An activity stays
     * referenced until removeActivity is called for it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    private static Activity currentActivity;

    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    public static synchronized void addActivity(Activity activity) {
        // The contains check keeps a repeated add from creating a second entry that removeActivity
        // would leave behind.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            // When the current activity goes away, the last-added remaining one takes its place.
            // That activity is not necessarily the one on screen; with an empty list it becomes
            // null.
            currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public static synchronized void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * 最后一个 resumed 的 Activity, 它销毁后为最后创建的仍在运行的 Activity
     */
    public static synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 记录启动时的屏幕方向 (Configuration.ORIENTATION_*), 由 getOrientation 返回
     */
    public static void updateOrientation(Activity activity) {
        // The orientation field is not synchronized and stays ORIENTATION_UNDEFINED until this
        // method is first called.
        orientation = activity.getResources().getConfiguration().orientation;
    }

    public static int getOrientation() {
        return orientation;
    }

    /**
     * 平板: 屏幕尺寸为 large 及以上
     */
    public static boolean isTablet(Context context) {
        // The size bits are compared numerically, so LARGE and XLARGE count as tablets and NORMAL
        // or SMALL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 是否有通话功能
     */
    public static boolean isPhone(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a TelephonyManager is treated as not a phone.
        return telephony != null && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 回到桌面, 不结束当前 Activity
     */
    public static void goHome(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Brings the launcher to the front; the calling activity stays alive in its task.
        activity.startActivity(home);
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        // commit() runs the transaction asynchronously. It throws IllegalStateException if called
        // after the activity has saved its state.
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }
}
