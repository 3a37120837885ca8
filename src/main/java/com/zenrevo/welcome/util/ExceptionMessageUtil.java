/*
 * Turns exceptions from XMPP requests and from the app's own exception types into user-facing
 * text, falling back to a caller-supplied default. getExceptionMessage is also the building block
 * for the per-gateway summary.
 */
package com.zenrevo.welcome.util;

import android.util.Log;

import com.zenrevo.welcome.exception.ErrorStatusException;
import com.zenrevo.welcome.exception.MessageException;
import com.zenrevo.welcome.exception.ResultCodeException;
import com.zenrevo.welcome.exception.StateException;

import java.net.ConnectException;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import xmpp.iq.error.IqMessageException;

/**
 * 根据异常生成错误提示信息
 */
public final class ExceptionMessageUtil {
    /**
     * 根据不同的异常级联显示不同的错误提示信息
     *
     * @param e            异常
     * @param tipOfDefault 默认
     * @return
     */
    public static String getExceptionMessage(Exception e,
                                             String tipOfDefault) {
        // 发送超时
        if (e instanceof SmackException.NoResponseException) {
            // Checks run top to bottom and the first matching type wins; a no-response timeout
            // maps to toast_send_timeout.
            return GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getInstance().getStringId("toast_send_timeout"));
            // 本机无网络、已经断开,网关不在线
        } else if (e instanceof SmackException.NotConnectedException || e instanceof InterruptedException || (e.getMessage() != null && e.getMessage().contains("XMPP connection not ready"))) {
            // A not-connected exception, an interruption, or any exception whose message mentions
            // XMPP connection not ready all map to toast_connect_issue.
            return GatewayCommander.getInstance().getGatewayContext().getResources().getString(ResourceUtil.getStringId("toast_connect_issue"));
            // 组织消息异常
        } else if (e instanceof IqMessageException) {
            return GatewayCommander.getInstance().getGatewayContext().getResources().getString(ResourceUtil.getStringId("create_iq_message_error"));
            // XMPP异常
        } else if (e instanceof XMPPException.XMPPErrorException) {
            // The full stack trace becomes the message unless it contains service-unavailable,
            // which maps to acl_error instead.
            String tip = Log.getStackTraceString(e);
            if (tip.contains("service-unavailable")) {
                tip = GatewayCommander.getInstance().getGatewayContext().getResources().getString(ResourceUtil.getStringId("acl_error"));
            }
            return tip;
            // 自定义异常
        } else if (e instanceof ErrorStatusException) {
            // For these three custom types the exception's own message is returned unchanged.
            return e.getMessage();
        } else if (e instanceof StateException) {
            return e.getMessage();
        } else if (e instanceof ResultCodeException) {
            return e.getMessage();
        }else if (e instanceof MessageException) {
            // MessageException maps to upgrade_busy_hint whatever its own message says.
            return GatewayCommander.getInstance().getGatewayContext().getResources().getString(ResourceUtil.getStringId("upgrade_busy_hint"));
        }
        // 不可知异常
        else {
            return tipOfDefault;
        }
    }

    /**
     * Each key is followed by a colon, a newline and its message, and entries are concatenated
     * with no separator after each message; e.g. a single entry gw1 gives gw1, a colon, a newline,
     * then the text. An empty map returns null rather than an empty string.
     */
    public static String buildErrorSummary(Map<String, Exception> exceptionGatewayMap, String gateWayConnectAbnormal) {
        Set<String> keys = exceptionGatewayMap.keySet();
        StringBuilder summaryBuilder = new StringBuilder();
        if (keys.size() > 0) {
            for (String key : keys) {
                summaryBuilder.append(key);
                summaryBuilder.append(":\n");
                summaryBuilder.append(getExceptionMessage(exceptionGatewayMap.get(key), gateWayConnectAbnormal));
            }
            return summaryBuilder.toString();
        }
        return null;
    }

    /**
     * Only ConnectException maps to toast_connect_issue; any other exception, including null,
     * yields the name-or-password message.
     */
    public static String getConnectionErrorMessage(Exception exception) {
        if (exception instanceof ConnectException) {
            return GatewayCommander.getInstance().getGatewayContext().getResources().getString(ResourceUtil.getStringId("toast_connect_issue"));
        }
        return GatewayCommander.getInstance().getGatewayContext().getString(ResourceUtil.getStringId("toast_name_or_password_error"));
    }

}
