/*
 * Shows a non-cancelable, fixed-width upgrade prompt whose optional rows, agreement checkboxes and
 * buttons are switched on by constructor flags. The constructors only store values, and onCreate
 * inflates the layout, applies the flags and wires the buttons. Confirm proceeds only when every
 * required agreement box is ticked, then calls the confirm listener and dismisses. Cancel calls
 * its listener, if any, and dismisses. Links beside the boxes open documents in WebViewActivity,
 * and the not-show-again box writes a timestamp to the default shared preferences.
 */
package com.zenrevo.welcome.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.DrawableCenterTextView;
import com.zenrevo.welcome.util2.DensityUtil;
import com.zenrevo.welcome.webview.WebViewActivity;

public class UpgradeDialog extends AlertDialog {

    private String title;
    private String message;
    private int confirmTextRes;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;
    private boolean showRowOne;
    private boolean showRowThree;
    private boolean requireFirstCheck;
    private boolean requireSecondCheck;
    private TextView messageView;
    private RelativeLayout confirmLayout;
    private RelativeLayout cancelLayout;
    private boolean showConfirm = true;
    private boolean showCancel = true;
    private Context context;


    public UpgradeDialog(Context context, String message, int confirmText, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, boolean showRowOne, boolean requireFirstCheck, boolean showRowThree, boolean requireSecondCheck, boolean showCancel) {
        super(context);
        this.context =context;
        this.message = message;
        this.confirmTextRes = confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.showRowOne = showRowOne;
        this.requireFirstCheck = requireFirstCheck;
        this.showRowThree = showRowThree;
        this.requireSecondCheck = requireSecondCheck;
        this.showCancel = showCancel;
    }


    /**
     * This shorter form leaves showRowThree and requireSecondCheck false, cancelListener null and
     * showCancel true, so the second agreement is never required and cancel just dismisses.
     */
    public UpgradeDialog(Context context, String message, int confirmText, DialogInterface.OnClickListener confirmListener, boolean showRowOne, boolean requireFirstCheck) {
        super(context);
        this.context =context;
        this.message = message;
        this.confirmTextRes = confirmText;
        this.confirmListener = confirmListener;
        this.showRowOne = showRowOne;
        this.requireFirstCheck = requireFirstCheck;

    }

    /**
     * 获取选中结果
     * @param cbEula eula选中
     * @param cbInvasion 隐私选中
     * @return 所需的协议是否都已勾选
     */
    private boolean isAgreementChecked(CheckBox cbEula, CheckBox cbInvasion){
        // Starts true and ANDs in each box only when its check is required. For example, with
        // requireFirstCheck true, requireSecondCheck false and the EULA box unticked the result is
        // false, and with neither required it is true whatever the boxes show.
        boolean isChecked = true;
        if(requireFirstCheck){
            isChecked &= cbEula.isChecked();
        }
        if(requireSecondCheck){
            isChecked &= cbInvasion.isChecked();
        }
        return isChecked;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside taps cannot close the dialog, so it ends only through the
        // confirm or cancel buttons.
        setCancelable(false);
        // Width is fixed at 280 dp converted to pixels, and the height is left as the window had
        // it.
        int wrapContent = DensityUtil.dpToPx(context, 280.0F);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width= wrapContent;
        getWindow().setAttributes(lp);


        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_upgrade, null);
        setContentView(view);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // Falls back to the mail_address string when title is null or empty.
        tvTitle.setText(!TextUtils.isEmpty(title)? title: context.getResources().getString(R.string.mail_address));

        messageView = (TextView) findViewById(R.id.tv_msg);
        messageView.setText(message);

        LinearLayout llRowOne = (LinearLayout) findViewById(R.id.ll_row_one);
        llRowOne.setVisibility(showRowOne? View.VISIBLE: View.GONE);
        LinearLayout llRowTwo = (LinearLayout) findViewById(R.id.ll_row_two);
        // Rows two and four follow the two require flags, while rows one and three follow the show
        // flags.
        llRowTwo.setVisibility(requireFirstCheck? View.VISIBLE: View.GONE);
        LinearLayout llRowThree = (LinearLayout) findViewById(R.id.ll_row_three);
        llRowThree.setVisibility(showRowThree? View.VISIBLE: View.GONE);
        LinearLayout llRowFour = (LinearLayout) findViewById(R.id.ll_row_four);
        llRowFour.setVisibility(requireSecondCheck? View.VISIBLE: View.GONE);

        cancelLayout = (RelativeLayout) findViewById(R.id.rl_cancel);
        CheckBox cbNotShowAgain = (CheckBox) findViewById(R.id.cb_not_show_again);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    // Passes 0 as the which argument rather than a DialogInterface button
                    // constant.
                    cancelListener.onClick(UpgradeDialog.this, 0);
                }
                dismiss();
            }
        });
        cbNotShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // Checking stores the current time in milliseconds under upgrade_notshowtime,
                    // and unchecking resets it to 0. commit writes synchronously on the UI thread.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("upgrade_notshowtime", System.currentTimeMillis()).commit();
                }
                else {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("upgrade_notshowtime", 0).commit();
                }
            }
        });
        CheckBox cbEula = (CheckBox) findViewById(R.id.cb_eula);
        TextView tvEula = (TextView) findViewById(R.id.tv_eula);
        tvEula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, WebViewActivity.class);
                // NEW_TASK is needed because context may not be an Activity, and starting an
                // activity from a non-Activity context requires it.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("uri", "file:///android_asset/EULA.htm");
                context.startActivity(mIntent);
            }
        });
        TextView tvOss = (TextView) findViewById(R.id.tv_oss);
        tvOss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, WebViewActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("uri", "file:///android_asset/OSS.htm");
                context.startActivity(mIntent);
            }
        });

        CheckBox cbInvasion = (CheckBox) findViewById(R.id.cb_invasion);
        TextView tvInvasion = (TextView) findViewById(R.id.tv_invasion);
        tvInvasion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, WebViewActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Unlike the two asset pages, the privacy page's uri comes from a string resource.
                mIntent.putExtra("uri", context.getString(R.string.privacy_statement));
                context.startActivity(mIntent);
            }
        });

        confirmLayout = (RelativeLayout) findViewById(R.id.rl_confirm);
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing required agreement stops here with a toast, leaving the dialog open
                // and the listener uncalled.
                if(!isAgreementChecked(cbEula, cbInvasion)){
                    ToastUtils.showToast(R.string.is_both_agree);
                    return;
                }
                // dismiss sits inside the null check, so without a confirm listener a valid click
                // leaves the dialog open.
                if (confirmListener != null) {
                    confirmListener.onClick(UpgradeDialog.this, 0);
                    dismiss();
                }

            }
        });

        // Both 0 and -1 mean no custom text, so the layout's default label stays.
        if (confirmTextRes != -1 && confirmTextRes != 0) {
            DrawableCenterTextView btConfirm = (DrawableCenterTextView) findViewById(R.id.bt_confirm);
            btConfirm.setText(confirmTextRes);
        }

        if (!showConfirm) {
            confirmLayout.setVisibility(View.GONE);
        }
        // showCancel is set only by the long constructor, so with the short one the cancel button
        // stays visible.
        if (!showCancel) {
            cancelLayout.setVisibility(View.GONE);
        }
    }
}
