/*
 * Singleton holding device labels and codes. Its instance fields load localized device names from
 * string resources through GatewayCommander's context when the single instance is built, so that
 * context must be ready before getInstance is first called. Its static constants group two-digit
 * device codes, single-digit codes, factory codes and integer type ids.
 */
package com.zenrevo.welcome.config;

import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.ResourceUtil;

public class DeviceConfig {
    /**
     * Each label is read once when the singleton is constructed; being final, it keeps the text
     * resolved at that moment.
     */
    public final String DEV_NAME_OUTDOOT_STATION =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_door_station"));
    public final String DEV_NAME_SECOND_DOOR =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_second_door"));
    public final String DEV_NAME_DOOR_WALL =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_door_wall"));
    public final String DEV_NAME_PC_GUARD =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_pc_management"));
    public final String DEV_NAME_GUARD =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_guard_unit"));
    public final String DEV_NAME_PHONE_GUARD =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_phone_management"));
    public final String DEV_NAME_INDOOR =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_indoor_station"));
    public final String DEV_NAME_CAMERA =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("label_des_camerra"));
    public final String DEV_NAME_IPA_NETWORK =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_ipa_network"));
    public final String DEV_NAME_IPA_UNIT =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_ipa_unit"));
    public final String DEV_NAME_IPA_PRIVATE =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_ipa_private"));
    public final String DEV_NAME_INTERNAL_INTERCOM =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_internal_intercom"));
    public final String DEV_NAME_EXTERNAL_INTERCOM =
            GatewayCommander.getInstance().getContext().getString(ResourceUtil.getStringId("dt_external_intercom"));
    /**
     * 以名称两位数字编号来进行区分
     */
    public static final String DEVICE_CODE_OS = "01"; //软件
    /**
     * The two-digit codes are matched against the leading two digits of a device name.
     */
    public static final String DEVICE_CODE_IS = "02"; //分机
    public static final String DEVICE_CODE_GU = "03"; //室内机
    public static final String DEVICE_CODE_IP_ACTUATOR = "04"; //执行器模块
    public static final String DEVICE_CODE_PC_MNGT = "05"; //PC管理
    public static final String DEVICE_CODE_CCTV_IPC = "06"; //IPC
    public static final String DEVICE_CODE_CCTV_NVR = "07"; //NVR
    public static final String DEVICE_CODE_AC_A = "08"; //门禁A
    public static final String DEVICE_CODE_AC_B = "09"; //门禁B
    public static final String DEVICE_CODE_AC_REPEATER = "41"; //门禁中继器
    public static final String DEVICE_CODE_AC_BLE = "42"; //门禁蓝牙模块
    public static final String DEVICE_CODE_AC_LOCK = "50"; //门锁
    public static final String DEVICE_CODE_GUARD = "71"; //物业室显
    public static final String DEVICE_CODE_PC_GUARD = "72"; //PC物业室显
    public static final String DEVICE_CODE_OUTDOOR_WALL = "73"; //联网门口主机墙机
    public static final String DEVICE_CODE_OUTDOOR = "74"; //联网门口主机无显示
    public static final String DEVICE_CODE_INDOOR = "75"; //智能面板
    public static final String DEVICE_CODE_SECOND_DOOR = "76"; //二次门锁模块
    public static final String DEVICE_CODE_ELEVATOR_LINKAGE_MODULE = "77"; //梯控模块
    public static final String DEVICE_CODE_CARD_HEAD = "78"; //电梯发卡头
    public static final String DEVICE_CODE_IPA = "79"; //IPA主机
    public static final String DEVICE_CODE_IPA_NETWORK = "80"; //IPA管理机
    public static final String DEVICE_CODE_IPA_UNIT = "81"; //IPA门口机
    public static final String DEVICE_CODE_IPA_PRIVATE = "82"; //IPA 私有

    /**
     * 以名称首位数字编号来进行区分
     */
    public static final String DEVICE_CODE_OLD_OUTDOOR = "1";
    /**
     * The single-digit codes follow the same numbering as CallInfoModel's DEVICE_TYPE_* values 1
     * to 5, which setCurrentAddress reads from the first digit of a 9- or 12-character user name.
     */
    public static final String DEVICE_CODE_OLD_GUARD = "2";
    public static final String DEVICE_CODE_OLD_GATESTATION = "3";
    public static final String DEVICE_CODE_OLD_INDOOR = "4";
    public static final String DEVICE_CODE_OLD_CAMERA = "5";

    /**
     * Factory codes, kept as strings like the device codes.
     */
    public static final String FACTORY_CODE_CNDEX = "1";
    public static final String FACTORY_CODE_SALTO = "2";
    public static final String FACTORY_CODE_SUNELL = "3";

    /**
     * Small integer type ids; IPC and NVR share their numbers with the string codes "06" and "07".
     */
    public static final int DEVICE_TYPE_ID_LOCK = 2;
    public static final int DEVICE_TYPE_ID_LOCK_REPEATER = 3;
    public static final int DEVICE_TYPE_ID_BLE = 4;
    public static final int DEVICE_TYPE_ID_DESAP = 1;
    public static final int DEVICE_TYPE_ID_IPC = 6;
    public static final int DEVICE_TYPE_ID_NVR = 7;
    /**
     * These hex values spell the same digits as the two-digit string codes, e.g. 0x71 matches "71"
     * and 0x80 matches "80", while their decimal values differ (0x71 is 113).
     */
    public static final int DEVICE_TYPE_GUARD = 0x71;
    public static final int DEVICE_TYPE_OUTDOOR = 0x74;
    public static final int DEVICE_TYPE_OUTDOOR_WALL = 0x73;
    public static final int DEVICE_TYPE_INDOOR = 0x75;
    public static final int DEVICE_TYPE_SECOND_DOOR = 0x76;
    public static final int DEVICE_TYPE_PC_GUARD = 0x72;
    public static final int DEVICE_TYPE_IPA_NETWORK = 0x80;
    public static final int DEVICE_TYPE_IPA_UNIT = 0x81;
    public static final int DEVICE_TYPE_IPA_PRIVATE = 0x82;
    /**
     * volatile is needed for the double-checked locking below, so other threads never see a partly
     * constructed instance.
     */
    private static volatile DeviceConfig mInstance;
    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private DeviceConfig(){
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each constructing one.
     */
    public static DeviceConfig getInstance() {
        if (mInstance == null) {
            synchronized (DeviceConfig.class) {
                if (mInstance == null) {
                    mInstance = new DeviceConfig();
                }
            }
        }
        return mInstance;
    }
}
