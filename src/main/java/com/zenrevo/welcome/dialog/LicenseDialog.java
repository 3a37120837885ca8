/*
 * Shows a traffic reminder with a "do not remind" checkbox and two actions. Both actions
 * optionally save a timestamp one month ahead in LoginPrefs, notify the LicenseDismissListener and
 * dismiss the dialog. The open action also starts TrafficActivity before closing. Views are looked
 * up in onCreate after setContentView, then bound to this class's onClick.
 */
package com.zenrevo.welcome.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.TrafficActivity;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.customview.DrawableCenterTextView;
import com.zenrevo.welcome.util2.DensityUtil;

/***************************************************************
 *  流量提醒 dialog，关闭时通过 onDismiss() 回调通知调用方。
 ***************************************************************/
public class LicenseDialog extends AlertDialog implements View.OnClickListener {
    /**
     * This string is both the LoginPrefs key for the snooze timestamp and what this class writes
     * under it.
     */
    private static final String LICENSE_DIALOG = "LicenseDialog";
    private Context context;
    private TextView titleView, descriptionView;
    private DrawableCenterTextView actionButton;
    private RelativeLayout closeLayout;
    private RelativeLayout openTrafficLayout;
    private CheckBox noRemindCheck;
    /**
     * This callback is separate from Dialog's own dismiss listener and is called only from the two
     * button paths in onClick.
     */
    private LicenseDismissListener dismissListener;

    public LicenseDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This must run after bindViews, because the three view fields are null before then.
     */
    private void bindListeners() {
        closeLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        openTrafficLayout.setOnClickListener(this);
    }

    /**
     * findViewById finds these views only after setContentView has been called in onCreate.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.t_title);
        descriptionView = (TextView) findViewById(R.id.t_output);
        noRemindCheck = (CheckBox) findViewById(R.id.checkbox);
        closeLayout = (RelativeLayout) findViewById(R.id.buttonDefaultPositive);
        actionButton = (DrawableCenterTextView) findViewById(R.id.bt_ok);
        openTrafficLayout = (RelativeLayout) findViewById(R.id.buttonDefaultNegative);

        titleView.setText(context.getResources().getString(R.string.tip_title));
        descriptionView.setText(context.getResources().getString(R.string.dialog_traffic_des));
        actionButton.setText(context.getResources().getString(R.string.dialog_traffic_open));
    }

    public void setOnDismissListener(LicenseDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onClick(View v) {
        // buttonDefaultNegative and bt_ok share one branch, so either one opens the traffic
        // screen.
        switch (v.getId()) {
            case R.id.buttonDefaultNegative:
            case R.id.bt_ok:
                // When the box is checked, the stored value is the current time plus one month as
                // a millisecond timestamp, computed by CommonUtils.addMonths.
                if (noRemindCheck.isChecked()) {
                    // 点击一个月不再提示
                    LoginPrefs.putLong(LICENSE_DIALOG, CommonUtils.addMonths(System.currentTimeMillis(), 1));
                    Logger.log("License相关功能", "点击一个月不再提示 --> " + LoginPrefs.getLong3(LICENSE_DIALOG, 0L));
                }
                // The activity is started before the listener runs and before the dialog is
                // dismissed.
                TrafficActivity.start(context);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                dismiss();
                break;
            // The close action does the same bookkeeping as the open action but does not start
            // TrafficActivity.
            case R.id.buttonDefaultPositive:
                if (noRemindCheck.isChecked()) {
                    // 点击一个月不再提示
                    LoginPrefs.putLong(LICENSE_DIALOG, CommonUtils.addMonths(System.currentTimeMillis(), 1));
                    Logger.log("License相关功能", "点击一个月不再提示 --> " + LoginPrefs.getLong3(LICENSE_DIALOG, 0L));
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog cannot be closed by back press or outside touch, so the button handlers are
        // the only paths that call dismissListener.
        setCancelable(false);
        int width = DensityUtil.dp2px(context, 280);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = width;
        getWindow().setAttributes(layoutParams);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.license_layout, null);

        setContentView(layout);

        // The order matters: bindListeners uses the fields that bindViews assigns.
        bindViews();
        bindListeners();
    }

    public interface LicenseDismissListener {
        void onDismiss();
    }
}
