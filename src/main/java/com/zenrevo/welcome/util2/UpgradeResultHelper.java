/*
 * Shows a confirmation dialog reporting the result of an upgrade on whatever activity is currently
 * in front. A code of 0 gives the success message and 2 the failure message. Any other code shows
 * nothing.
 */
package com.zenrevo.welcome.util2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.dialog.ConfirmDialog;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;

/**
 * desc：升级结果帮助类
 */

public class UpgradeResultHelper {

    private static final String TAG = "z";

    public static void showUpgradeResult(Context context, ConfigParser mConfigParser, int dataIn) {
        LogUtil.logWarning(TAG, "showUpgraderesult: " + dataIn);
        String messageWarning = null;
        if (dataIn == 0) {
            messageWarning = context.getString(R.string.upgrade_success_message);
        } else if (dataIn == 2) {
            messageWarning = context.getString(R.string.upgrade_failed_message);
        }
        if (messageWarning != null) {
            // The dialog is built on the foreground activity rather than the passed context. When
            // there is none, the method logs and returns without showing anything.
            Activity activity = ActivityUtil.getCurrentActivity();
            if (activity == null) {
                Logger.log(TAG, "showUpgraderesult activity is null");
                return;
            }
            ConfirmDialog confirmDialog = new ConfirmDialog(activity,
                    context.getString(R.string.upgrade_result_title),
                    messageWarning,
                    R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        // The confirm button's listener is empty, so pressing it runs no extra
                        // code here.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, true, null, false
            );
            confirmDialog.show();
        }
    }
}
