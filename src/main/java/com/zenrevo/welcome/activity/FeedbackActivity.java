/*
 * Shows a feedback form loaded through the UbFormManager singleton, using the form id from string
 * resources. onCreate starts the load at once and shows a progress dialog. A close listener is
 * registered on the local broadcast manager. On success the form's fragment replaces root_layout
 * and the provider is kept, which lets a later close broadcast finish the activity. On failure the
 * activity finishes straight away. onDestroy dismisses the dialog and unregisters the listener.
 */
package com.zenrevo.welcome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorrovia.sdk.ubform.sdk.form.FormFragmentProvider;

/**
 * Shows a Lorrovia feedback form in root_layout, with a loading dialog while the form is fetched.
 * The activity finishes if loading fails, or on the close broadcast once a form has been shown.
 */
public class FeedbackActivity extends Base2Activity {
    /**
     * Stays null until a form has loaded. closeReceiver checks it, so a close broadcast that
     * arrives before any form is shown is ignored.
     */
    private FormFragmentProvider feedbackForm;
    private KProgressHUD progressHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFeedbackForm(this);
    }

    private void showFeedbackForm(Context context) {
        Logger.log("showFeedback");
        // Dismissing an existing dialog first keeps a second call from leaving the old dialog on
        // screen when the field is overwritten.
        if (progressHud != null) {
            progressHud.dismiss();
        }
        progressHud = LoadingDialogs.createLoadingDialog(this, getString(R.string.setup_info_loading_msg));
        progressHud.show();
        // Register the receiver for the form's close broadcast
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(closeReceiver, new IntentFilter("com.lorrovia.closeForm"));

        String formId = context.getString(R.string.lorrovia_form_id);
        com.lorrovia.sdk.ubform.UbFormManager.instance.loadFeedbackForm(formId, new com.lorrovia.sdk.ubform.FormLoadCallback() {

            @Override
            public void onFormLoaded(FormFragmentProvider formHost) {
                Logger.log("FeedbackActivity","form "+formId+" load success");
                progressHud.dismiss();
                try {
                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                    mFragmentTransaction.replace(R.id.root_layout, formHost.getFragment(), "FeedbackActivity");
                    // The commit runs synchronously and is allowed after state has been saved. An
                    // IllegalStateException that still occurs is logged, not thrown.
                    mFragmentTransaction.commitNowAllowingStateLoss();
                }catch (IllegalStateException e){
                    Logger.error("FeedbackActivity","exeption: "+e.getLocalizedMessage());
                }
                // This is assigned even if the transaction above threw, so a close broadcast can
                // still finish the activity.
                feedbackForm = formHost;

            }

            @Override
            public void onFormLoadFailed() {
                Logger.log("FeedbackActivity","form "+formId+" load fail");
                progressHud.dismiss();
                // Closes the screen when loading fails, so the user is not left on an empty
                // layout.
                finish();
            }

            @Override
            public void mainButtonTextUpdated(String text) {
                Logger.log("FeedbackActivity","form "+formId+" mainButtonTextUpdated :"+text);
            }
        });
    }
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("FeedbackActivity", "lorroviaReceiverClosePassive");
            if(feedbackForm != null){
                finish();
            }
        }
    };
    @Override
    protected void onDestroy() {
        if (progressHud != null) {
            progressHud.dismiss();
        }
        // Paired with the registration in showFeedbackForm. showFeedbackForm runs from onCreate,
        // so the receiver is registered by the time this runs.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_layout;
    }

    @Override
    protected void initData() {

    }
}
