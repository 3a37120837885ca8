/*
 * Static shortcuts that build ConfirmDialog and ListDialog instances from text, string resources
 * and click listeners. They return the dialog so the caller can dismiss or update it. Most of them
 * show the dialog first; the two createProgressDialog methods only construct it. showLoading is
 * separate: it keeps a single LicenseDialog in a static field, which the dialog's dismiss listener
 * clears, and it is also guarded by the loadingShowing flag.
 */
package com.zenrevo.welcome.util2;

import android.content.Context;
import android.content.DialogInterface;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.dialog.ConfirmDialog;
import com.zenrevo.welcome.dialog.ListDialog;
import com.zenrevo.welcome.dialog.LicenseDialog;

public class DialogHelper {

	/**
	 * Single-button alert whose button reads R.string.ok; it delegates to showMessage.
	 */
	public static ConfirmDialog showAlert(Context context, String message,
			DialogInterface.OnClickListener onBtnClickListener) {
		return showMessage(context, message, R.string.ok, onBtnClickListener);
	}

	/**
	 * Title and message are string resource ids here, unlike the variants that take strings.
	 */
	public static ConfirmDialog showAlertWithButtons(Context context, int titleStrId, int messageStrId,
			int btnTitle, DialogInterface.OnClickListener onBtnClickListener) {
		ConfirmDialog dlg = new ConfirmDialog(context, titleStrId, messageStrId, btnTitle, onBtnClickListener, true);
		dlg.show();

		return dlg;
	}

	public static ConfirmDialog showMessage(Context context, String message, int btnTitle,
			DialogInterface.OnClickListener onBtnClickListener) {

		ConfirmDialog dlg = new ConfirmDialog(context, message, btnTitle, onBtnClickListener, true);
		dlg.show();

		return dlg;
	}

	/**
	 * Passes a null title and enables both buttons. The second listener goes in the cancel-button
	 * position of the eight-argument constructor.
	 */
	public static ConfirmDialog showTwoButtonDialog(Context context, String message, int btnTitle,
			DialogInterface.OnClickListener onBtnClickListener, DialogInterface.OnClickListener onLeftBtnClickListener) {

		ConfirmDialog dlg = new ConfirmDialog(context, null, message, btnTitle, onBtnClickListener, true,
				onLeftBtnClickListener, true);
		dlg.show();

		return dlg;
	}

	public static ConfirmDialog showTitledDialog(Context context, String title, String message, int btnTitle,
			DialogInterface.OnClickListener onBtnClickListener) {
		ConfirmDialog dlg = new ConfirmDialog(context, title, message, btnTitle, onBtnClickListener, true);
		dlg.show();

		return dlg;
	}

	/**
	 * Exposes every argument of the eight-argument ConfirmDialog constructor, so the caller
	 * decides which of the two buttons appear.
	 */
	public static ConfirmDialog showFullDialog(Context context, String title, String message,
			int confirmBtnTitle, DialogInterface.OnClickListener onConfirmBtnClickListener, boolean hasConfirmBtn,
			DialogInterface.OnClickListener onCancelBtnClickListener, boolean hasCancelBtn) {
		ConfirmDialog dialog = new ConfirmDialog(context, title, message, confirmBtnTitle,
				onConfirmBtnClickListener, hasConfirmBtn, onCancelBtnClickListener, hasCancelBtn);
		dialog.show();

		return dialog;
	}

	/**
	 * singleChoice and dismissOnChoice go to ListDialog unchanged.
	 */
	public static ListDialog showChoiceDialog(final Context context, String title, CharSequence[] choices, boolean singleChoice, boolean dismissOnChoice,
                                                  DialogInterface.OnClickListener listener) {
		ListDialog dialog = new ListDialog(context, title, choices, singleChoice, dismissOnChoice, listener);
		dialog.show();

		return dialog;
	}
	
	/**
	 * Same as showChoiceDialog, but hasCancel is also passed through.
	 */
	public static ListDialog showChoiceDialogExtended(final Context context, final String title, final CharSequence[] choices, final boolean singleChoice, final boolean dismissOnChoice,
			boolean hasCancel, final DialogInterface.OnClickListener listener) {
		ListDialog dialog = new ListDialog(context, title, choices, singleChoice, dismissOnChoice, hasCancel, listener);
		dialog.show();

		return dialog;
	}

	/**
	 * Confirm-only dialog: no title, a button labelled R.string.confirm, and no cancel button.
	 */
	public static ConfirmDialog showConfirm(Context context, String message,
			DialogInterface.OnClickListener onBtnClickListener) {
		ConfirmDialog dlg = new ConfirmDialog(context, null, message, R.string.confirm, onBtnClickListener, true, null, false);
		dlg.show();

		return dlg;
	}
	
	/**
	 * Same as showConfirm, but with a title.
	 */
	public static ConfirmDialog showConfirmWithTitle(Context context, String title, String message,
			DialogInterface.OnClickListener onBtnClickListener) {
		ConfirmDialog dlg = new ConfirmDialog(context, title, message, R.string.confirm, onBtnClickListener, true, null, false);
		dlg.show();

		return dlg;
	}
	
	/**
	 * Built but not shown: the caller shows it and updates its message while the work runs.
	 */
	public static ConfirmDialog createProgressDialog(Context context, String title, String message,
			int btnTitle, DialogInterface.OnClickListener onBtnClickListener) {
		return new ConfirmDialog(context, title, message, btnTitle, onBtnClickListener, true);
	}

	/**
	 * Takes the same arguments as showFullDialog but does not call show.
	 */
	public static ConfirmDialog createProgressDialogWithCancel(Context context, String title, String message,
			int confirmBtnTitle, DialogInterface.OnClickListener onConfirmBtnClickListener, boolean hasConfirmBtn,
			DialogInterface.OnClickListener onCancelBtnClickListener, boolean hasCancelBtn) {
		return new ConfirmDialog(context, title, message, confirmBtnTitle,
				onConfirmBtnClickListener, hasConfirmBtn, onCancelBtnClickListener, hasCancelBtn);
	}

    /**
     * The one loading dialog. Its own dismiss listener sets it back to null, so a later
     * showLoading can create a new one.
     */
    private static LicenseDialog currentDialog;
    /**
     * Set when a loading dialog is shown. While it is true, showLoading returns early, even after
     * currentDialog has been cleared.
     */
    public static boolean loadingShowing=false;

    /**
     * A dialog still on screen or a set flag makes the call a no-op.
     */
    public static void showLoading(Context context){
		if(currentDialog!=null && currentDialog.isShowing()){
			return;
		}
        if (loadingShowing)return;
        loadingShowing=true;
        currentDialog=new LicenseDialog(context);
        currentDialog.setOnDismissListener(new LicenseDialog.LicenseDismissListener() {

            @Override
            public void onDismiss() {
                currentDialog=null;
            }
        });

		currentDialog.show();
	}
}
