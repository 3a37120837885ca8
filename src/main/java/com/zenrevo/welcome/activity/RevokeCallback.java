/*
 * Handles the reply to one ACL revoke request sent by RevokeRunnable. A response only resets the
 * activity's retry counter. A failure whose stack trace mentions timeout, not-authenticated or
 * service-unavailable shows a single confirm dialog, whose OK button reports through
 * RevokeConfirmListener. Any other failure is retried through the activity's handler. After the
 * retries run out, it shows either a force-revoke dialog or a toast.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.dialog.ConfirmDialog;
import com.zenrevo.welcome.xmpp.ResponseCallback;

class RevokeCallback implements ResponseCallback {
    final RevokeRunnable runnable;

    public RevokeCallback(RevokeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onException(Exception e) {
        final OnvifCameraDiscoveryActivity activity = runnable.activity;
        // Nothing is shown once the activity is destroyed, and the retry counter is left as it is.
        if (activity.destroyed) return;
        Logger.warn(OnvifCameraDiscoveryActivity.TAG, "aclRevoke onException " + Log.getStackTraceString(e));

        // The keywords are searched for in the full stack trace text, not just the exception
        // message.
        final String error = Log.getStackTraceString(e);
        activity.dismissProgress();
        if (error.contains("timeout") || error.contains("not-authenticated") ||
                error.contains("service-unavailable")) {

            // An existing dialog that is still showing is kept, so repeated failures do not stack
            // dialogs.
            if (activity.dialog != null && activity.dialog.isShowing()) return;

            boolean isForce = false;
            String StatusMsg = "";
            // The checks run in this order, so a trace that contains both timeout and
            // service-unavailable gets the timeout text and isForce true.
            if (error.contains("timeout")) {
                StatusMsg = activity.getString(R.string.operation_overtime);
                isForce = true;
            } else if (error.contains("not-authenticated")) {
                StatusMsg = activity.getString(R.string.revoke_failed);
                Logger.info(OnvifCameraDiscoveryActivity.TAG, "弹出 绑定关系己解除");
            } else if (error.contains("service-unavailable")) {
                StatusMsg = activity.getString(R.string.device_no_vpn);
            }

            activity.dialog = new ConfirmDialog(activity.context,
                    activity.getString(R.string.cloud_tip),
                    StatusMsg, R.string.ok_btn,
                    new RevokeConfirmListener(this),
                    true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    isForce);

            Logger.info(OnvifCameraDiscoveryActivity.TAG, "ShowHasBeenRevokeEvent show");
            Logger.info(OnvifCameraDiscoveryActivity.TAG, "Activity is Running " + activity.isFinishing());
            if (!activity.isFinishing()) {
                activity.dialog.show();

                Logger.info(OnvifCameraDiscoveryActivity.TAG, "解除绑定对话框 显示 ：  " + StatusMsg);
            }
        } else {
            activity.retryCount++;
            // Retries run while the counter is 1 or 2. The first two generic failures resend
            // through message 3 with the same uuid, jid and serial. The third failure brings the
            // counter to 3 and falls through to the final branch.
            if (activity.retryCount <= 2) {
                Message message = activity.handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("uuid", runnable.uuid);
                bundle.putString("jid", runnable.jid);
                bundle.putString("serialno", runnable.serialNo);
                message.setData(bundle);
                message.what = 3;
                activity.handler.sendMessage(message);
            } else {

                DiscoveryDeviceEntity cctvDiscoveryDeviceEntity = new DiscoveryDeviceDAO().getDiscoveryDeviceSerialNo(runnable.serialNo);
                Logger.info(OnvifCameraDiscoveryActivity.TAG, "aclRevoke cctvDiscoveryDeviceEntity =" + cctvDiscoveryDeviceEntity);
                // When no discovery row exists for this serial, a dialog offers
                // ForceRevokeListener, which posts a null-result AclRevokeResult. When the row
                // still exists, only a toast is shown.
                if (cctvDiscoveryDeviceEntity == null) {
                    activity.dialog = new ConfirmDialog(activity.context, activity.getString(R.string.cloud_tip), activity.getString(R.string.operation_overtime), R.string.ok_btn,
                            new ForceRevokeListener(this),
                            true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, true);
                    if (!activity.isFinishing()) {
                        activity.dialog.show();
                        Logger.info(OnvifCameraDiscoveryActivity.TAG, "是否强制解除绑定对话框 显示");
                    }
                } else {
                    ToastUtils.showText(activity.context.getResources().getString(R.string.kick));
                }
                // Reset so the next revoke starts with the full number of retries.
                activity.retryCount = 0;
            }
        }
    }

    @Override
    public void onResponse(String response) {
        Logger.info(OnvifCameraDiscoveryActivity.TAG, "aclRevoke onResponse" + response);
        // Any response ends the retry sequence, so a later failure starts counting from zero.
        runnable.activity.retryCount = 0;
    }
}
