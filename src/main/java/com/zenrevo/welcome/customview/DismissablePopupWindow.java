/*
 * Popup window that reports every dismissal to an optional listener given at construction.
 */
package com.zenrevo.welcome.customview;

import android.view.View;
import android.widget.PopupWindow;

public class DismissablePopupWindow extends PopupWindow {
    private OnDismissListener dismissListener;

    public DismissablePopupWindow(View contentView, OnDismissListener listener) {
        super(contentView);
        this.dismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    @Override
    public void dismiss() {
        // The listener runs only after the window has been dismissed, and a null listener is
        // skipped.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
