/*
 * Builds spinning, indeterminate progress HUDs that carry the given label. The dialog is only
 * configured here, so the caller must still show it.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;

import com.zenrevo.welcome.util.Logger;
import com.kaopiz.kprogresshud.KProgressHUD;

public class LoadingDialogs {
    public static KProgressHUD createLoadingDialog(Context context, String msg) {
        // The short form always makes the dialog cancellable.
        return createLoadingDialogWithCancel(context, msg,true);
    }

    public static KProgressHUD createLoadingDialogWithCancel(Context context, String msg, boolean cancel) {
        //初始化自定义样式Dialog
        Logger.log("LoadingDialog","LoadingDialog = " + context);
        KProgressHUD dialog = KProgressHUD.create(context);

        dialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        dialog.setLabel(msg);
        // When cancel is false, the user cannot dismiss the HUD.
        dialog.setCancellable(cancel);
        return dialog;
    }
}
