/*
 * Maps numeric SDK error codes to localized messages, resolving each string resource by name
 * through the gateway context. Every code is logged; several codes share one message, and any code
 * not listed falls back to unknown_error and is also logged as an error. The constants are
 * private, so the codes are matched only inside getErrorMessage.
 */
package com.zenrevo.welcome.util;

/**
 * 错误码和错误提示类
 */
public class ErrorCodeUtil {
    /**
     * Matched below to the toast_connect_issue message.
     */
    private static final int ERROR_CONFIRM = 3;//网络
    private static final int ERROR_ACCESS = 2;//网络请求超时
    private static final int ERROR_NETWORK = -209;//网络未连接
    private static final int ERROR_LOGIN_AUTHENTICATION = -512;//鉴权失败
    private static final int ERROR_LOGIN_INFO = -528;//点击登录按钮 - 名字不存在，密码错误
    private static final int ERROR_LOGIN_INFO_NETWORK = -527;//设备被锁定
    private static final int ERROR_LOGIN_INFO2 = -507;//名字或密码错
    private static final int ERROR_LOGIN_INFO3 = -508;//名字或密码错
    private static final int ERROR_LOGIN_INFO_FAULT_TOLERANCE = -530;//密码长度不合符要求
    private static final int ERROR_LOGIN_INFO_FAULT_TOLERANCE1 = -532;//密码错误且剩一次机会
    private static final int ERROR_LOGIN_INFO_FAULT_TOLERANCE2 = -531;//密码错误且剩两次机会
    private static final int ERROR_LOGIN_INFO_FAULT_TOLERANCE3 = -533;//参数错误（老密码和新密码一致）
    private static final int ERROR_LOGIN_INFO_FAULT_TOLERANCE4 = -534;//参数错误
    private static final int ERROR_NO_DEVICE_TIPS = -670;//没有操作权限
    private static final int ERROR_DEVICE_LOCKED = -515;//设备被锁定

    /**
     * 获得错误码提示信息
     *
     * @param code
     * @return
     */
    public static String getErrorMessage(int code) {
        String prompt;
        // Logged before matching, so every call leaves a trace of the raw code.
        Logger.info("SDK返回错误码", "" + code);

        // Each branch compares exact values and the codes are distinct, so branch order does not
        // change the result; e.g. -531 yields enter_password_error_and_two_chances.
        if (code == ERROR_LOGIN_AUTHENTICATION) {
            // An unknown resource name resolves to id 0, which getString rejects with
            // Resources.NotFoundException.
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("toast_authentication_fail"));
            Logger.info("鉴权失败", "走的这里6");
        } else if (code == ERROR_ACCESS) {
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("toast_connnect_timeout"));
        } else if (code == ERROR_LOGIN_INFO || code == ERROR_LOGIN_INFO2 || code == ERROR_LOGIN_INFO3) {
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("toast_name_or_password_error"));
        } else if (code == ERROR_LOGIN_INFO_FAULT_TOLERANCE) {
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("password_length_more_than_specified_length"));
        } else if (code == ERROR_NETWORK) {
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("network_disconnected"));
        } else if (code == ERROR_LOGIN_INFO_FAULT_TOLERANCE1) {//密码错误且剩一次机会
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("enter_password_error_and_an_opportunity"));
        } else if (code == ERROR_LOGIN_INFO_FAULT_TOLERANCE2) {//密码错误且剩两次机会
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("enter_password_error_and_two_chances"));
        } else if (code == ERROR_LOGIN_INFO_FAULT_TOLERANCE3) {//参数错误（老密码和新密码一致）
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("reset_password_old_and_new_password"));
        } else if (code == ERROR_LOGIN_INFO_FAULT_TOLERANCE4) {//参数错误
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("random_error_code_reset_password"));
        }else if (code == ERROR_CONFIRM) {
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("toast_connect_issue"));
        } else if (code == ERROR_NO_DEVICE_TIPS) {
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("dialog_surveillance_no_permission"));
        } else if (code == ERROR_DEVICE_LOCKED || code == ERROR_LOGIN_INFO_NETWORK) {//设备被锁定
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("toast_device_is_locked"));
        } else {
            // Unlisted codes reach this fallback and are logged with their value.
            prompt = GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("unknown_error"));
            Logger.error("ErrorCodeUtil", "未知错误 --> Error(" + code + ")");
        }
        return prompt;
    }

}
