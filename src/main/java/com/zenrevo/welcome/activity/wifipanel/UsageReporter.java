/*
 * Static helpers that build explicit intents for the panel screens and start them from a given
 * context. Helpers that need a result call startActivityForResult after casting the context to
 * Activity, so they must be given an Activity. The result then returns to that activity's
 * onActivityResult with the request code that was passed in. Screens that take a button or a
 * camera receive it under the "item" extra.
 */
package com.zenrevo.welcome.activity.wifipanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrevo.welcome.wifipanelBean.CameraShowBean;
import com.zenrevo.welcome.wifipanelBean.ProgramButtonBean;

/**
 * 用于界面跳转
 */
public class UsageReporter {
    public static void startWifiGuide(Context context, int scanType, int requestCode) {
        // 扫描 的WiFi
        Intent intent = new Intent(context, PanelConfigWifiGuideActivity.class);
        // scanType is stored under "type"; the context must be an Activity.
        intent.putExtra("type", scanType);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startPanelList(Context context, String uuid) {
        // 面板列表
        Intent intent = new Intent(context, PanelPanelListActivity.class);
        // The uuid extra is added only when the value is not empty, so for null or empty the
        // target sees no key.
        if (!TextUtils.isEmpty(uuid)) {
            intent.putExtra("uuid", uuid);
        }
        context.startActivity(intent);
    }

    public static void startPanelPaired(Context context, String ssid, int scanType) {
        // Same as startPanelPairedWithOptions with skip set to false and no device MAC.
        startPanelPairedWithOptions(context, ssid, scanType, false, null);
    }

    public static void startEditCamera(Context context, CameraShowBean cameraShowBean, int requestCode) {
        // 编辑摄像头
        Intent intent = new Intent(context, PanelEditCameraActivity.class);
        intent.putExtra("item", cameraShowBean);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startWifiConnect(Context context, int type, String ssid, String wifiPwd, String deviceIp, String uuid, int scanType) {
        //连接热点
        Intent intent = new Intent(context, PanelWifiConnectActivity.class);
        // After starting the connect screen the caller is finished, so it leaves the back stack.
        // The context must be an Activity.
        intent.putExtra("type", type);
        intent.putExtra("ssid", ssid);
        intent.putExtra("wifipwd", wifiPwd);
        intent.putExtra("deviceIp", deviceIp);
        intent.putExtra("uuid", uuid);
        intent.putExtra("scanType", scanType);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public static void startProgramButton(Context context) {
        // 可编程按键
        Intent intent = new Intent(context, PanelProgramButtonActivity.class);
        context.startActivity(intent);
    }

    public static void startOutdoorPwd(Context context) {
        // 门口机开关密码
        Intent intent = new Intent(context, PanelSetOutdoorPwdActivity.class);
        context.startActivity(intent);
    }

    public static void startCameraList(Context context) {
        // 摄像头列表
        Intent intent = new Intent(context, PanelCameraListActivity.class);
        context.startActivity(intent);
    }

    public static void startSwitchActua(Context context, ProgramButtonBean selectedButton,int requestCode) {
        // 切换机构
        Intent intent = new Intent(context, PanelSwitchActuaActivity.class);
        // A new empty bean may be passed here, and the switch-actuator screen then opens with
        // blank fields.
        intent.putExtra("item", selectedButton);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startInterComCall(Context context, ProgramButtonBean selectedButton,int requestCode) {
        // 可编程按键内部对讲
        Intent intent = new Intent(context, PanelInterComCallActivity.class);
        intent.putExtra("item", selectedButton);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startPanelPairedWithOptions(Context context, String ssid, int scanType, boolean b, String deviceMac) {
        Intent intent = new Intent(context, PanelPanePairedActivity.class);
        // The ssid parameter is stored under "title", the boolean under "skip", and the device
        // MAC, only when it is not null, under "ssid".
        intent.putExtra("title", ssid);
        intent.putExtra("type", scanType);
        intent.putExtra("skip", b);
        if (deviceMac!=null) {
            intent.putExtra("ssid", deviceMac);
        }
        context.startActivity(intent);
    }
}
