/*
 * Runs the sign-in screen. It builds the form, fills the device name from the Bluetooth adapter
 * name after filtering it, checks the input and passes the credentials to a LoginController. A
 * login click stores the user name, password and device name in fields, shows a loading dialog and
 * starts the request. The onAbb callbacks later close that dialog. Depending on which one fires,
 * they save the session and open MainActivity, count a failed attempt toward the lock, open a
 * returned web link, or show an error. The shared state is the "LOGININFO" and default preference
 * files; a skip-login link and a hidden geo-URL dialog offer other ways through.
 */
package com.zenrevo.welcome.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.BaseLoginActivity;
import com.zenrevo.welcome.api.OpenSSLJni;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.callback.AbbListener;
import com.zenrevo.welcome.presenter.LoginController;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.CertificateUtil;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.NetworkUtils;
import com.zenrevo.welcome.util.ScreenUtil;
import com.zenrevo.welcome.util.SharedPrefs;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.dialog.InputFragment;
import com.zenrevo.welcome.dialog.UpgradeDialog;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.LicenseUtil;
import com.zenrevo.welcome.webview.WebViewActivity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.linphone.abb.AbbRequest;
import org.linphone.abb.AbbResponse;
import org.linphone.abb.PortalManager;

/**
 * Takes part in four roles: the base login screen with its lock and attempt keys, the click
 * handler for its own buttons, the listener for login results, and the receiver of text from the
 * geo-URL input dialog.
 */
public class LoginActivity extends BaseLoginActivity implements OnClickListener, AbbListener, InputFragment.OnInputListener  {

    /**
     * Built with this activity. The activity implements AbbListener, and the onAbb methods below
     * handle the login results.
     */
    private LoginController loginPresenter = new LoginController(this);

    TextView tv_tip;
    private EditText et_username;
    private EditText et_password;
    /**
     * Filled on each login click. onAbbFailure reads username and deviceName afterwards, so they
     * must hold the values that were sent.
     */
    private String username = "";
    private String deviceName = "";
    private String password = "";
    private TextView tv_username;
    private TextView tv_password;
    private TextView tv_device_name;
    private EditText et_device_name;

    private LinearLayout login_form;
    private TextView tv_forgot_password;
    private TextView tv_get_pin;
    private Button btn_login;
    private KProgressHUD dialog;

    private AppCompatCheckBox cb_ossLicense;
    private AppCompatCheckBox cb_eulaLicense;
    private TextView tv_eulaLicense;
    private TextView tv_ossLicense;
    private TextView tv_privacyPolicy;

    /**
     * Characters that the device name filter rejects on input and that initViews5 strips from the
     * Bluetooth name before prefilling the field.
     */
    private String[] jsonDataChars={"\"",">","<","%","$","\\","/"};

    /**
     * Counts taps on the user name label; it resets to zero once the input dialog opens.
     */
    private int tapCount = 0;

    private void initTitleBar()
    {
        android.widget.TextView textView = (android.widget.TextView)findViewById(R.id.title_text);
        textView.setText(R.string.muc_sign_in);

        android.widget.ImageView i = (android.widget.ImageView)findViewById(R.id.back);

        // launchHidingBack sets this extra. A plain launch leaves it false, so the back arrow
        // stays visible and gets its click handler.
        boolean bHidden = getIntent().getBooleanExtra("whetherHiddenBackButton",false);
        if (bHidden)
        {
            i.setVisibility(View.INVISIBLE);
        } else
        {
            i.setOnClickListener(this);
        }
    }

    @Override
    protected void initViews() {
        initViews5();
        initTitleBar();
    }

    @Override
    protected void initData() {
        SharedPreferences devicePreferences = LoginActivity.this.getSharedPreferences("LOGININFO", MODE_PRIVATE);
        // Resets the "IsShowOnce" flag in LOGININFO each time this screen sets up its data.
        devicePreferences.edit().putBoolean("IsShowOnce", false).apply();
    }

    @Override
    protected void initListeners() {
        et_username.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tv_username.setTextColor(ContextCompat.getColor(context,R.color.muc_link_color));
                    // Shows the missing-user-name hint in the tip line only when isNoNetwork
                    // reports no network; otherwise focus only recolors the label.
                    if (isNoNetwork())
                        tv_tip.setText(R.string.muc_userName_null);
                } else {
                    tv_username.setTextColor(ContextCompat.getColor(context,R.color.gray_bg));
                }
            }
        });

        et_password.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tv_password.setTextColor(ContextCompat.getColor(context,R.color.muc_link_color));
                    if (isNoNetwork())
                        tv_tip.setText(R.string.muc_password_null);
                } else {
                    tv_password.setTextColor(ContextCompat.getColor(context,R.color.gray_bg));
                }
            }
        });

        et_device_name.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tv_device_name.setTextColor(ContextCompat.getColor(context, R.color.muc_link_color));
                    if (isNoNetwork())
                        tv_tip.setText(R.string.muc_device_null);
                } else {
                    tv_device_name.setTextColor(ContextCompat.getColor(context, R.color.gray_bg));
                }
            }
        });

        // Returning "" drops the proposed text and returning null accepts it unchanged. An edit is
        // refused if the field already holds 30 or more characters, if the text contains any
        // jsonDataChars entry, or if its first character fails isValidChar or lies in 0x2600 to
        // 0x27FF. That range covers the Unicode Miscellaneous Symbols and Dingbats blocks.
        et_device_name.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Checks the current length, not the length after the edit. Once the field holds
                // 30 characters, every insertion is refused, including one that would replace a
                // selection.
                if (dest.toString().length() >= 30) {
                    return "";
                }
                String s=source.toString();
                for (String str : jsonDataChars) {
                    if (s.contains(str)) {
                        return "";
                    }
                }
                // Only the first character of the inserted text goes through these two checks. An
                // empty source, as in a pure deletion, skips them and is accepted.
                if (source.length()>0) {
                    char start1 = source.charAt(0);
                    if (!isValidChar(start1)) {
                        return "";
                    }

                    if ((start1 >= 0x2600 && start1 <= 0x27ff) || start1 == 0xd83c) {
                        return "";
                    }
                }

                return null;
            }
        }});



        tv_eulaLicense.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(context, WebViewActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("uri", "file:///android_asset/EULA.htm");
                context.startActivity(i);
            }
        });

        tv_ossLicense.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(context, WebViewActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("uri", "file:///android_asset/OSS.htm");
                context.startActivity(i);
            }
        });

        tv_privacyPolicy.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(context, WebViewActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("uri", context.getString(R.string.pp_url));
                context.startActivity(i);
            }
        });

        // Tapping the user name label repeatedly opens the input dialog
        tv_username.setOnClickListener(new  OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (tapCount < 5)
                {
                    tapCount++;
                }
                else {
                    // Reached on the sixth tap: taps one to five raise tapCount from 0 to 5, and
                    // the next tap opens the dialog with the stored geo URL and resets the count.
                    // The dialog cannot be cancelled, so it closes only through its own buttons.
                    DialogFragment dialog = InputFragment.newInstance(null,
                            CallUtils.getGeoUrl(MyApp.appContext), null, null);
                    dialog.setCancelable(false);
                    dialog.show(LoginActivity.this.getSupportFragmentManager(), "editdialog");
                    tapCount = 0;
                }
            }
        });
    }

    private void initViews5()
    {
        login_form = (LinearLayout) findViewById(R.id.login_form);
        // Runs before the other views are looked up, and again in onConfigurationChanged, so the
        // form width follows rotation on tablets.
        adjustFormWidth();

        tv_tip = (TextView) findViewById(R.id.loginMessage);

        et_username = (EditText) findViewById(R.id.userNameEdit);
        et_password = (EditText) findViewById(R.id.passwordEdit);
        et_device_name = (EditText) findViewById(R.id.device_name_edit);

        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_password = (TextView) findViewById(R.id.tv_password);
        tv_device_name = (TextView) findViewById(R.id.title_tv_device);

        tv_forgot_password = (TextView) findViewById(R.id.tv_forgot_password);
        tv_get_pin = (TextView) findViewById(R.id.tv_get_url);

        String str = getResources().getString(R.string.muc_promptMessage);
        tv_get_pin.setText(str);
        tv_get_pin.setTextColor(ContextCompat.getColor(context,R.color.login_link_text));

        btn_login = (Button) findViewById(R.id.btn_login);

        btn_login.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);
        tv_get_pin.setOnClickListener(this);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth gives no adapter, and the device name field then starts
        // empty.
        String bluetoothName = bluetoothAdapter == null ? "" :bluetoothAdapter.getName();

		// Strip characters the device name field does not accept
		if (!TextUtils.isEmpty(bluetoothName)) {

			List<String> disableChars = new ArrayList<>();
			for (String s:jsonDataChars)
			{
				disableChars.add(s);
			}

            // Adds each character that fails isValidChar or falls in the symbol range to the
            // removal list. The replace loop below then deletes every copy of it, not just the one
            // found here.
            for (int l=0;l<bluetoothName.length();l++){

                char start = bluetoothName.charAt(l);

                if(!isValidChar(start)){
                    disableChars.add(""+start);
                }else  if ((start >= 0x2600 && start <= 0x27ff) || start == 0xd83c) {
                    disableChars.add(start+"");
                }
            }

            for (String str1 : disableChars)
            {
				bluetoothName = bluetoothName.replace(str1, "");
			}

			// Trims after stripping to match the 30-character cap the input filter enforces. For
			// example, "My Phone/Tablet" becomes "My PhoneTablet" and keeps all 14 characters.
			if (bluetoothName.length() > 30)
			{
				bluetoothName = bluetoothName.substring(0, 30);
			}
		}

        et_device_name.setText(bluetoothName);

        cb_eulaLicense = (AppCompatCheckBox)findViewById(R.id.license_checkbox_eula);
        tv_eulaLicense = (TextView)findViewById(R.id.tv_eula);
        tv_ossLicense = (TextView)findViewById(R.id.tv_oss);
        cb_ossLicense = (AppCompatCheckBox)findViewById(R.id.license_checkbox_oss);
        tv_privacyPolicy = (TextView)findViewById(R.id.tv_privacy);

	    CallUtils.enableMenuKey(this);

        // The skip-login link stays visible only when the "isWelcomeIp" login preference is true;
        // by default it is hidden.
        boolean isWelcomeIp = LoginPrefs.getBoolean2("isWelcomeIp", false);

        if (!isWelcomeIp)
        {
            tv_forgot_password.setVisibility(View.GONE);
        }
    }

    private boolean isAgreementChecked()
    {
        // Login requires both the EULA and the OSS checkbox; the privacy policy link has no
        // checkbox.
        return (cb_eulaLicense.isChecked() && cb_ossLicense.isChecked());
    }

    private void adjustFormWidth()
    {
        if (login_form != null
                && ActivityUtil.isTablet(context))
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) login_form.getLayoutParams();
            // Integer division happens before the multiply. For example, a width of 1280 gives
            // 1280 / 3 = 426, then 426 * 2 = 852 pixels.
            lp.width = ScreenUtil.getActivityWidth(this) / 3 * 2;
            login_form.setLayoutParams(lp);
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void launchHidingBack(Context context, boolean bHidden) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("whetherHiddenBackButton", bHidden);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login;
    }

    @Override
    protected void preInit() {

    }

    @Override
    protected String getLockKey() {
        // Preference key names for the lock state and the failed-attempt counter. onAbbResult and
        // onAbbFailure also read and write the attempt counter directly through SharedPrefs.
        return "ERRORDATA";
    }

    @Override
    protected String getAttemptKey() {
        return "ERRORTIMES";
    }

    @Override
    public void onAbbError(String errMessage) {

        if (errMessage == null) {
            return;
        }
        // Only an http or https URI is opened, in a browsable ACTION_VIEW activity. A null
        // message, any other scheme or no scheme is ignored without feedback.
        Uri uri = Uri.parse(errMessage.trim());
        String scheme = uri.getScheme();
        if (scheme == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return;
        }

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);

        i.setData(uri);
        startActivity(i);
    }

    @Override
    public void onAbbFailure(AbbResponse response) {
        // Clears the failed-attempt counter before anything else. Like the other callbacks, this
        // one expects dialog to have been created by a login click.
        SharedPrefs.putInt(this, getAttemptKey(), 0);
        // 隐藏登录等待框
        dialog.dismiss();

        FileWriter writer = null;
        try {
            // Saves the raw response body as the client certificate file. If writing fails, the
            // method returns here, leaving the user on this screen with the dialog closed and
            // nothing saved.
            writer = new FileWriter(PortalManager.getClientCertFilename(getFilesDir()));
            writer.write(response.getRawBody());
        } catch (IOException exception) {
            return;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception exception2) {
                // failures while closing are ignored
            }
        }

        boolean isSuccess = false;
        OpenSSLJni  openSSLJni = new OpenSSLJni();
        // Builds the PKCS#12 file from the certificate and key paths. The result is only logged,
        // and the flow continues even if it is false.
        isSuccess = openSSLJni.createDB(PortalManager.getClientCertFilename(getFilesDir()),PortalManager.getClientKeyFilename(getFilesDir()),
                PortalManager.getClientP12Filename(getFilesDir()),"123");

        Logger.log(tag,"createDB isSuccess:" + isSuccess);
        CertificateUtil.saveClientCertAndKey(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String gruuResult = PortalManager.getInstance().getGruu();

        // Each edit commits on its own, one write at a time. For example, user "alice" with gruu
        // "g1" gets the SIP name "alice_g1"; the friendly name is stored encrypted, not as typed.
        prefs.edit().putString("sip_username", this.username + "_" + gruuResult).commit();
        prefs.edit().putString("friendly_name", PortalManager.getInstance().encryptString(this.deviceName)).commit();
        prefs.edit().putString("own_portal_uuid", response.getOwnPortalUuid()).commit();
        prefs.edit().putString("username", this.username).commit();
        prefs.edit().putBoolean("is_enc", true).commit();
        prefs.edit().putBoolean(MainActivity.agreeLicenseKey,true).commit();
        SharedPreferences devicePreferences = getSharedPreferences("LOGININFO", MODE_PRIVATE);
        devicePreferences.edit().putBoolean("IsLogin", true).commit();
        devicePreferences.edit().putBoolean("skiplogin", false).commit();
        String currentVersion = getAppVersion();
        Log.i(tag,"current version is " + currentVersion);
        // Records the current app version under the login, logout and portal keys together, so all
        // three match after a login.
        devicePreferences.edit().putString("login_version",currentVersion).commit();
        devicePreferences.edit().putString("logout_version",currentVersion).commit();
        devicePreferences.edit().putString("portal_version",currentVersion).commit();//记录手机登录版本
        LicenseUtil.setLicenseAgreeVersion(this, LicenseUtil.getAppVersion(this));
        // Passes the data URI this activity was launched with on to MainActivity, then finishes so
        // Back does not return to the login form.
        startActivity(new Intent().setClass(this, MainActivity.class).setData(getIntent().getData()));
        finish();
    }

    @Override
    public void onAbbResult(AbbResponse response)
    {
        dialog.dismiss();
        LogUtil.logWarning("***当前时间戳:"+ currentTime());
        // 登录输入密码错误次数递增
        SharedPrefs.putInt(this, getAttemptKey(), SharedPrefs.getInt2(this, getAttemptKey()) + 1);
        if (SharedPrefs.getInt2(this, getAttemptKey()) < 3) {
            ToastUtils.showToast(R.string.muc_password_error);}
        startLock();
    }

    @Override
    public void onAbbRequest(AbbRequest request)
    {
        dialog.dismiss();

        ToastUtils.showToast(R.string.login_request_failed);

    }

    public String getAppVersion()
    {
        try
        {
            PackageManager manager = this.getPackageManager();
            // Returns the installed versionName; if the package lookup throws, it returns a fixed
            // version string instead.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "3.0.15";
        }

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_login:

                // The dialog is shown before validation, so each rejecting branch below must
                // dismiss it before returning.
                dialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.muc_dialog_login));
                dialog.show();
                //--------------------check user name and password -------------------

                username = et_username.getText().toString().toLowerCase(Locale.ROOT);

                password = et_password.getText().toString();
                deviceName = et_device_name.getText().toString();

                // Checks run in a fixed order: user name, password, device name, then the license
                // checkboxes. Only the first problem is reported, and text made only of spaces
                // counts as empty.
                if (username.trim().isEmpty()){

                    if(dialog!= null){
                        dialog.dismiss();
                    }
                    ToastUtils.showToast( R.string.muc_userName_null);
                    return;
                }
                else if (password.trim().isEmpty())
                {
                    if(dialog!= null){
                        dialog.dismiss();
                    }
                    ToastUtils.showToast( R.string.muc_password_null);
                    return;
                }
				else if (deviceName.trim().isEmpty())
                {
					if (dialog != null)
                    {
						dialog.dismiss();
                    }
                    ToastUtils.showToast(R.string.muc_device_null);
					return;
				}
                else if (!this.isAgreementChecked())
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    ToastUtils.showToast(R.string.license_agreement_confirm);
                    return;
                }

                Logger.log(tag, "登录文件path = " + this.getFilesDir().getAbsolutePath());

                List<String> dnsList = NetworkUtils.getDnsServers2(this);

                if (dnsList != null) {
                    String[] dnsServers = new String[dnsList.size()];
                    dnsList.toArray(dnsServers);
                    // DNS servers go to PortalManager only on API 26 and above; on older versions,
                    // or when the list is null, this step is skipped.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        PortalManager.getInstance().setDNSServers(dnsServers);
                    }
                }

                // The user name sent here has been lowercased with the root locale.
                loginPresenter.fetchServerUrlAndLogin(username, password, deviceName,this.getFilesDir().getAbsolutePath(),true);
                break;
            case R.id.tv_forgot_password:
                // Confirming the skip dialog marks the license as agreed for this app version,
                // sets "skiplogin" and "is_enc", and opens MainActivity with no credentials.
                new UpgradeDialog(this, getString(R.string.skip_login_message), R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean(MainActivity.agreeLicenseKey, true).commit();
                        LicenseUtil.setLicenseAgreeVersion(LoginActivity.this, LicenseUtil.getAppVersion(LoginActivity.this));
                        context.getSharedPreferences("LOGININFO", MODE_PRIVATE).edit().putBoolean("skiplogin", true)
                                .apply();
                        prefs.edit().putBoolean("is_enc", true).commit();
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, null, false, true, false, true, true).show();
                break;
            case R.id.tv_get_url:
                loginPresenter.fetchServerUrl();
                break;
            case R.id.back:
                // Goes back to system selection and closes this screen rather than popping it off
                // the stack.
                SystemSelectionActivity.start(LoginActivity.this);
                finish();
                break;
            default:
                break;
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        adjustFormWidth();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Checks the lock state each time the screen resumes, so a lock started by onAbbResult
        // still applies after the app returns from the background.
        checkLockState();
    }

    @Override
    public Button getLoginButton() {
        // These two getters hand the login button and the password field to the base class.
        return btn_login;
    }


    @Override
    public EditText getInputField() {
        return et_password;
    }

    @Override
    public void onInputSubmitted(String[] values) {
        // Only the first submitted value is kept and saved as the geo URL, replacing the value the
        // dialog started with.
        CallUtils.saveGeoUrl(MyApp.appContext,values[0]);
    }

    @Override
    public boolean isValid() {
        return destroyed;
    }

    /**
     * Accepts tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. It rejects NUL, other control
     * characters, 0xFFFE, 0xFFFF and all surrogates, so emoji built from surrogate pairs fail.
     */
    private boolean isValidChar(char ch) {
        return (ch == 0x0009 || ch == 0x000A || ch == 0x000D)
                || ((ch >= 0x0020) && (ch <= 0xD7FF))
                || ((ch >= 0xE000) && (ch <= 0xFFFD))
                || ((ch >= 0x10000) && (ch <= 0x10FFFF));
    }
}
