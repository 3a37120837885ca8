/*
 * Lets the user turn the door-station password on or off and set it, then sends the choice over
 * XMPP in a setOSPassword request. A toggle flips the selected flag, which clears the field and
 * makes it editable or not; the save button checks the input and sends it. The reply may arrive on
 * the EventBus as either a PanelBaseResponse or a BaseIQResponse. Both handlers react the same
 * way: on success they show a toast and close the screen, and on failure they show a dialog with
 * the status code.
 */
package com.zenrevo.welcome.activity.wifipanel;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.PanelBaseActivity;
import com.zenrevo.welcome.devicecommand.OsPasswordCommand;
import com.zenrevo.welcome.pairing.listener.ConnectionTextListener;
import com.zenrevo.welcome.pairing.listener.PanelResultListener;
import com.zenrevo.welcome.panel.request.PanelRequests;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PanelSetOutdoorPwdActivity extends PanelBaseActivity implements View.OnClickListener, PanelResultListener {

    private ConnectionTextListener presenter6;
    private EditText pwdEdit;
    /**
     * Whether the password is switched on. It starts false, so the screen opens with the field
     * cleared and not focusable.
     */
    private boolean selected = false;
    /**
     * Last trimmed input, passed into the request.
     */
    private String pwd;

    @Override
    public void onResultTextC(String error) {
        showToast(R.string.put_edit_card_failed);
    }

    @Override
   public void onResultTextD(String error) {
        showToast(R.string.put_edit_card_error);
    }

    @Override
    protected void onXmppConnected() {
        super.onXmppConnected();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panel_set_outdoor_pwd;
    }


    @Override
    protected void initViews() {
        // Command object that sends setOSPassword; its failure callbacks arrive in onResultTextC
        // and onResultTextD.
        presenter6 = new OsPasswordCommand(this); // 门口机密码
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        pwdEdit = findViewById(R.id.et_pwd);
        ImageView icon = findViewById(R.id.iv_back);
        TextView text = findViewById(R.id.tv_title);
        Button save = findViewById(R.id.btn_save);
        save.setVisibility(View.VISIBLE);
        save.setText(R.string.set_pswd_save_name);
        save.setOnClickListener(this);
        icon.setImageResource(R.drawable.selector_back);
        icon.setOnClickListener(this);
        text.setText(R.string.set_os_pwd_page_name);

        //  设置密码框是否可点击
        findViewById(R.id.tb_switch_pwd).setOnClickListener(this);


        // Applies the initial off state.
        setPasswordEnabled(selected);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initObservers() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tb_switch_pwd:
                // Each toggle also clears the field, so switching the password off and on again
                // drops the earlier text.
                selected = !selected;
                setPasswordEnabled(selected);
                break;
            case R.id.btn_save:
                pwd = pwdEdit.getText().toString().trim();
                // Empty input with the password on gets the same error toast as a bad length.
                if (selected && TextUtils.isEmpty(pwd)) {
                    showToast(R.string.string_password_error);
                    return;
                }

                // Turning the password off needs no check and sends pwd as it is. Turning it on
                // needs 3 to 8 characters after trimming: "12" is rejected and "1234" is sent.
                if (!selected || (pwd.length() >= 3 && pwd.length() <= 8)) {
                    presenter6.setOsPassword(xmppBinder, PanelRequests.buildPasswordToggleRequest("setOSPassword", selected, pwd));
                } else {
                    showToast(R.string.string_password_error);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseEvent(PanelBaseResponse response) {
        if (response.getMethod().equals("setOSPassword")) {
            if (response.getStatus() == 0) {
                showToast(R.string.string_save_success);
                finish();
            } else {
                String desc = getResources().getString(R.string.set_os_pwd_failed);
                // The status number is appended straight after the failure text, so status 3 adds
                // "3". The OK handler does nothing itself.
                DialogHelper.showMessage(context, desc + response.getStatus(), R.string.alert_ok, (dialog, which) -> {

                });
            }
        }
    }

    /**
     * 门口机密码的设置结果
     *
     * @param response
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseEventLoginPortal(BaseIQResponse response) {
        // Same handling as onResponseEvent, for replies delivered as a BaseIQResponse.
        if (response.getMethod().equals("setOSPassword")) {
            if (response.getStatus() == 0) {
                showToast(R.string.string_save_success);
                finish();
            } else {
                String desc = getResources().getString(R.string.set_os_pwd_failed);
                DialogHelper.showMessage(context, desc + response.getStatus(), R.string.alert_ok, (dialog, which) -> {

                });
            }
        }
    }

    @Override
    public void onResultResponse(PanelBaseResponse response) {

    }

    private void setPasswordEnabled(boolean isEnabled) {
        // Clears the text on every call, so no earlier entry carries over into the new state.
        pwdEdit.setText("");
        pwdEdit.setFocusable(isEnabled);
        pwdEdit.setFocusableInTouchMode(isEnabled);
    }

}
