/*
 * Abstract login screen on BaseLoginActivity with account and password fields and a login button.
 * A click checks that both fields are non-empty, disables the button and hands the values to the
 * subclass's doLogin. The lock and attempt keys that BaseLoginActivity asks for come from the
 * lockKey and serverPort fields, which subclasses must set.
 */
package com.zenrevo.welcome.activity.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

public abstract class BaseCCTVLoginActivity extends BaseLoginActivity {
    private ImageView backButton;
    protected Button loginButton;
    private EditText accountInput;
    private EditText passwordInput;
    protected KProgressHUD progressHud;
    protected String account;
    protected String password;
    /**
     * Returned by getAttemptKey; null until a subclass sets it.
     */
    protected String serverPort;
    /**
     * Returned by getLockKey; null until a subclass sets it.
     */
    protected String lockKey;

    @Override
    protected void preInit() {
        super.preInit();
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.activity_title)).setText(getTitleText());
        backButton = (ImageView) findViewById(R.id.iv_activity_back);
        backButton.setImageResource(R.drawable.vz_com_title_back);
        loginButton = (Button) findViewById(R.id.bt_login);
        accountInput = (EditText) findViewById(R.id.tet_login_acount);
        passwordInput = (EditText) findViewById(R.id.et_login_pwd);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account = accountInput.getText().toString();
                password = passwordInput.getText().toString();
                // An empty field shows a toast and returns with the button still enabled.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showToast(R.string.username_can_null);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(R.string.password_can_null);
                    return;
                }
                // Disabled before doLogin so repeated taps do not start a second login; this class
                // never enables it again.
                loginButton.setEnabled(false);
                doLogin(account, password);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume after the base class's onResume.
        resumeCountdown();
    }

    @Override
    public Button getLoginButton() {
        return loginButton;
    }

    @Override
    public EditText getInputField() {
        // Gives the password field to BaseLoginActivity.
        return passwordInput;
    }

    @Override
    protected String getLockKey() {
        return lockKey;
    }

    @Override
    protected String getAttemptKey() {
        return serverPort;
    }
    protected abstract String getTitleText();

    protected abstract void doLogin(String account, String password);

    @Override
    protected int getLayoutId() {
        return R.layout.base_cctv_login;
    }

    @Override
    protected void initData() {

    }
}
