/*
 * Builds a fixed-width, non-cancelable AlertDialog that shows either a message or a text input,
 * with a confirm button and an optional cancel button. The constructors only store the title,
 * message, button text, listeners and visibility flags. onCreate then inflates the layout, wires
 * both buttons and hides views according to those flags. The three constructors that take a title
 * register the instance with DialogManager, and dismiss removes it again. Views such as
 * contentView, iconButton and inputField exist only after onCreate, while inputMode and inputHint
 * are read only there, so they must be set before the dialog is shown.
 */
package com.zenrevo.welcome.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.customview.DrawableCenterTextView;
import com.zenrevo.welcome.util2.DensityUtil;
import com.zenrevo.welcome.util2.DialogManager;

// ConfirmDialog 继承自 AlertDialog 。通过传递参数的不同，可以实现通知框（只有一个按钮），和选择框（取消 + 确认双按钮）的创建
public class ConfirmDialog extends AlertDialog {
    private RelativeLayout negativeButton;
    private DrawableCenterTextView iconButton;
    private TextView contentView;
    private RelativeLayout positiveButton;
    private String title;
    private String message;
    private int buttonTextResId;
    private Context context;
    private DialogInterface.OnClickListener negativeListener, positiveListener;
    private boolean showCancelButton = true;
    private RelativeLayout inputLayout;
    private EditText inputField;
    private TextView hintView;
    private boolean inputMode;
    private String inputHint;
    private boolean showConfirmButton = true;

    /**
     * With one listener, assignListener stores it as the negative listener when showCancelButton
     * is true and as the positive listener otherwise, so a one-button dialog still reacts to its
     * confirm button.
     */
    public ConfirmDialog(Context context, String title, String message, int buttonTextResId,
                         DialogInterface.OnClickListener negativeListener, boolean showCancelButton) {
        super(context);
        DialogManager.getInstance().addDialog(this);
        this.context = context;
        this.title = title;
        this.message = message;
        this.buttonTextResId = buttonTextResId;
        assignListener(showCancelButton, negativeListener);
        this.showCancelButton = showCancelButton;
    }

    /**
     * Title and message are resolved from string resources here. Unlike the String constructor,
     * the listener is always stored as the negative listener, whatever showCancelButton is.
     */
    public ConfirmDialog(Context context, int titleID, int messageID, int buttonTextResId,
                         DialogInterface.OnClickListener negativeListener, boolean showCancelButton) {
        super(context);
        DialogManager.getInstance().addDialog(this);
        this.context = context;
        title = context.getResources().getString(titleID);
        String str_msg;
        str_msg = context.getResources().getString(messageID);
        message = str_msg;
        this.buttonTextResId = buttonTextResId;
        this.negativeListener = negativeListener;
        this.showCancelButton = showCancelButton;
    }

    /**
     * Both listeners and both button visibility flags are given explicitly, so no listener routing
     * happens.
     */
    public ConfirmDialog(Context context, String title, String message, int buttonTextResId,
                         DialogInterface.OnClickListener negativeListener, boolean showCancelButton,

                         DialogInterface.OnClickListener positiveListener,
                         boolean showConfirmButton) {
        super(context);
        DialogManager.getInstance().addDialog(this);
        this.context = context;
        this.title = title;
        this.message = message;
        this.buttonTextResId = buttonTextResId;
        this.negativeListener = negativeListener;
        this.showCancelButton = showCancelButton;
        this.positiveListener = positiveListener;
        this.showConfirmButton = showConfirmButton;
    }

    /**
     * No title is stored, so onCreate falls back to the tip_title string. isCancelable only picks
     * the listener slot and the cancel button's visibility; the dialog itself is still made
     * non-cancelable in onCreate.
     */
    public ConfirmDialog(Context context, String message, int buttonTextResId, DialogInterface.OnClickListener listener,
                         boolean isCancelable) {
        super(context);
        this.context = context;
        this.message = message;
        this.buttonTextResId = buttonTextResId;
        assignListener(isCancelable, listener);
        showCancelButton = isCancelable;
    }

    /**
     * Width -1 is MATCH_PARENT, so the confirm button fills the row once the cancel button is
     * gone. The cast requires the button's parent in the layout to be a LinearLayout.
     */
    private void expandPositiveButton() {
        LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        param.width = -1;
        positiveButton.setLayoutParams(param);
    }

    private void assignListener(boolean isCancelable, DialogInterface.OnClickListener listener) {
        if (isCancelable) {
            negativeListener = listener;
        } else {
            positiveListener = listener;
        }
    }

    /**
     * inputField is assigned in onCreate, so this works only after the dialog has been shown.
     */
    public String getInputText() {
        return inputField.getText().toString();
    }

    /**
     * The DialogManager entry is removed after the window is dismissed, on every dismiss path that
     * goes through this method.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        DialogManager.getInstance().removeDialog(this);
    }

    /**
     * contentView is null until onCreate has run, so this must not be called before show().
     */
    public void setMessage(String message) {
        this.message = message;
        contentView.setText(message);
    }

    public void updateMessage(String message) {
        setMessage(message);
    }

    public void setInputHint(String hint) {
        inputHint = hint;
    }

    /**
     * setCompoundDrawables draws with the bounds the drawable already has, so the bounds are set
     * first to the drawable's minimum size and it appears at the left of the button text.
     */
    public void setIcon(Drawable dra) {
        dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
        iconButton.setCompoundDrawables(dra, null, null, null);
    }

    /**
     * This is read only in onCreate, so changing it after the dialog is shown has no effect on the
     * layout.
     */
    public void setInputMode(boolean mode) {
        inputMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window width is fixed at 280dp, converted to pixels by DensityUtil for the current
        // screen.
        int width = DensityUtil.dp2px(context, 280);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = width;
        getWindow().setAttributes(layoutParams);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_confirm_layout, null);
        setContentView(layout);
        TextView titleView = (TextView) findViewById(R.id.t_title);
        iconButton = (DrawableCenterTextView) findViewById(R.id.bt_ok);

        // An empty title, or one identical to the message, is replaced with the generic tip title
        // so the same text is not shown twice.
        if (TextUtils.isEmpty(title) || title.equals(message)) {
            title = (String) context.getResources().getString(R.string.tip_title);
        }

        titleView.setText(title);

        contentView = (TextView) findViewById(R.id.body_text);
        contentView.setText(message);

        positiveButton = (RelativeLayout) findViewById(R.id.buttonDefaultPositive);
        inputLayout = (RelativeLayout) findViewById(R.id.inputLayout);
        inputField = (EditText) findViewById(R.id.inputField);
        hintView = (TextView) findViewById(R.id.inputHint);
        hintView.setText(inputHint);
        // Input mode shows the input row in place of the message body, so exactly one of the two
        // is visible.
        inputLayout.setVisibility(inputMode ? View.VISIBLE : View.GONE);
        contentView.setVisibility(inputMode ? View.GONE : View.VISIBLE);
        if (inputMode) {
            // 允许输入框获得输入法
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    // The which argument is 1 here and 0 for the negative button, not the
                    // DialogInterface BUTTON_ constants, so listeners must compare against these
                    // values.
                    positiveListener.onClick(ConfirmDialog.this, 1);
                }

                // The dialog closes after every confirm click, even when no positive listener is
                // set.
                dismiss();
            }
        });

        negativeButton = (RelativeLayout) findViewById(R.id.buttonDefaultNegative);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(ConfirmDialog.this, 0);
                }
                // In input mode the cancel button does not dismiss, so its listener is responsible
                // for closing the dialog; otherwise the dialog closes after the listener runs.
                if (inputMode) {
                } else {
                    dismiss();

                }
            }
        });

        // Both 0 and -1 mean that no custom text was given, so the button keeps the text from the
        // layout.
        if (buttonTextResId != -1 && buttonTextResId != 0) {
            iconButton.setText(buttonTextResId);
        }

        // Hiding the cancel button is followed by stretching the confirm button across the freed
        // space.
        if (!showCancelButton) {
            negativeButton.setVisibility(View.GONE);
            expandPositiveButton();
        }

        if (!showConfirmButton) {
            positiveButton.setVisibility(View.GONE);
        }
        // Back presses and outside touches never close the dialog, so only the buttons or
        // dismiss() can close it.
        setCancelable(false);
    }
}
