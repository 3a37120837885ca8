/*
 * Lists discoverable and remote access-control devices and lets the user pair, unpair or
 * force-unpair them, or join another device by scanning a sharing QR code. DeviceListManager does
 * discovery and pairing and calls back through the DeviceListView methods; those callbacks hide
 * the progress HUD and refresh the adapter. UserPresenter checks an invitation read from a QR
 * code. Identity values (portal UUID, user name, friendly name, validation code) are read from
 * default SharedPreferences in initData and passed to both presenters once XMPP connects. Camera
 * access, scanning and pairing screens use request codes 10, 11 and 1, matched in the result
 * callbacks.
 */
package com.zenrevo.welcome.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.ac.bean.ScanQrcondeBean;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.DeviceListAdapter;
import com.zenrevo.welcome.k.contract.DeviceListView;
import com.zenrevo.welcome.presenter.DeviceListManager;
import com.zenrevo.welcome.presenter.UserPresenter;
import com.zenrevo.welcome.util.DeviceUuidUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.dialog.ConfirmDialog;
import com.zenrevo.welcome.dialog.LocalAccountFragment;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.ssl.ResponseCallback;
import com.zenrevo.welcome.ssl.SecureHttpClient;
import com.zenrevo.welcome.util2.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.linphone.abb.PortalManager;

/**
 * Screen that acts as the DeviceListManager listener, the account dialog listener and the click
 * handler for the title bar buttons.
 */
public class GWACNetworkSettingsActivity extends Base2Activity implements View.OnClickListener
        , LocalAccountFragment.OnAccountListener, DeviceListView {
    private ImageView scanButton;
    private ImageView refreshButton;
    private TextView titleView;
    private TextView validationCodeView;
    private ListView deviceListView;

    private ImageView backButton;
    private Animation refreshAnimation;
    private ConfirmDialog confirmDialog;
    private ConfirmDialog shareDialog;
    private DeviceListAdapter adapter;
    private String username;
    /**
     * Identity fields filled in initData and passed to DeviceListManager in onXmppConnected;
     * username, deviceUuid and validationCode stay null when no user name could be derived.
     */
    private String ownPortalUuid;
    private String deviceUuid;
    private String validationCode;
    private String friendlyName;
    private UserPresenter userPresenter;
    private DeviceListManager deviceListManager;
    private List<DeviceBean> devices;
    private SharedPreferences prefs;

    /**
     * Only message 0 is handled: it stops the refresh spin, and the refresh click posts it with a
     * one second delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                stopRefreshAnimation();
            }
        }
    };

    /**
     * Turns a scanned QR string into a share invitation. Below Android M it shows an error and
     * stops. Otherwise it needs both the stored login flag and the isWelcomeIp preference before
     * it fetches the QR payload over HTTPS; if either is false it shows the unsupported-scan
     * dialog.
     */
    private void parseQrcode(String content) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Logger.debug(tag, "parseQrcode Build.VERSION.SDK_INT < M");
            DialogHelper.showConfirm(this, getString(R.string.gwpc_share_error_64), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return;
        }
        boolean isLogin = getSharedPreferences("LOGININFO", Activity.MODE_PRIVATE).getBoolean("IsLogin", false);
        boolean isWelcomeIpSystem = LoginPrefs.getBoolean2("isWelcomeIp", false);
        Logger.debug(tag, "showShareDialog isLogin:" + isLogin + " isWelcomeIpSystem:" + isWelcomeIpSystem);
        if (isLogin && isWelcomeIpSystem) {
            // On success the JSON response is mapped onto ScanQrcondeBean with Gson and handed to
            // showShareDialog; on any exception only a toast is shown.
            SecureHttpClient.getFromQrcode(content, new ResponseCallback() {
                @Override
                public void onException(Throwable ex) {
                    Logger.debug(tag, "parseQrcode ex:" + ex.toString());
                    ToastUtils.showToast(getString(R.string.gwpc_share_error_65));
                }

                @Override
                public void onResponse(String response) {
                    Logger.debug(tag, "parseQrcode response:" + response);
                    Type t = new TypeToken<ScanQrcondeBean>() {
                    }.getType();
                    ScanQrcondeBean scanQR = new Gson().fromJson(response, t);
                    showShareDialog(scanQR);
                }
            });
        } else {
            showScanFailedDialog();
        }
    }

    private void showDeviceError(String message) {
        DialogHelper.showConfirm(context, String.format(getString(R.string.login_error), message), null);
    }

    private void showScanFailedDialog() {
        DialogHelper.showConfirm(this, getString(R.string.scan_failed_unsupported), null);
    }

    private void showLoginError(String message) {
        DialogHelper.showConfirm(context, String.format(getString(R.string.landing_page_error), message), null);
    }

    private void showValidationCodeDialog() {
        confirmDialog = DialogHelper.showConfirm(context, String.format
                (getString(R.string.pair_with_ac_validation_dialog_content), validationCode), null);
    }

    /**
     * Collects everything the invitation check needs, then asks the user for the invitation code
     * and passes it all to UserPresenter.verifyInvitation.
     */
    private void showShareDialog(ScanQrcondeBean scanQR) {
        final String sessionId = scanQR.getSession_id();
        Logger.debug(tag, "showShareDialog sessionId:" + sessionId);
        final String timestamp = scanQR.getTimestamp() + "";
        final String token = scanQR.getToken();
        final String accessPointId = scanQR.getAccess_point_id();
        // Puts back the space in the PEM markers, e.g. "-----BEGIN+CERTIFICATE-----" becomes
        // "-----BEGIN CERTIFICATE-----"; any other '+' in the key is left unchanged.
        final String publicKey = scanQR.getPublic_key().replace("-----BEGIN+CERTIFICATE-----", "-----BEGIN CERTIFICATE-----")
                .replace("-----END+CERTIFICATE-----", "-----END CERTIFICATE-----");


        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String ownPortalUuid = prefs.getString("own_portal_uuid", "");
        final String sipUsername = prefs.getString("sip_username", "");
        // Keeps the text before the first underscore: "alice_abc" gives "alice", a name with no
        // underscore is kept whole, and an empty preference gives "".
        final String username = sipUsername.split("_")[0];
        final String friendlyName = PortalManager.getInstance().decryptString(this, prefs.getString("friendly_name", ""));
        final String clientKeyFilename = PortalManager.getClientKeyFilename(getFilesDir());
        final String clientCertFilename = PortalManager.getClientCertFilename(getFilesDir());
        // Only one share dialog at a time; a second scan result arriving while it is open is
        // dropped.
        if (shareDialog != null && shareDialog.isShowing()) {
            Logger.debug(tag, "showShareDialog mShareDialog.isShowing()");
            return;
        }
        shareDialog = new ConfirmDialog(this, "", R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String validationCode = shareDialog.getInputText().trim();
                // An empty or whitespace-only code shows a toast and returns before dismiss, so
                // the dialog code does not close it.
                if (TextUtils.isEmpty(validationCode)) {
                    ToastUtils.showToast(getString(R.string.input_invitation_code));
                    return;
                }

                // The code is upper-cased before sending, e.g. "ab12" is sent as "AB12".
                userPresenter.verifyInvitation(sessionId, token, publicKey, clientKeyFilename, clientCertFilename, timestamp, ownPortalUuid, validationCode.toUpperCase(), friendlyName, username, accessPointId);
                dialog.dismiss();
            }
        }, true);
        shareDialog.setInputHint(getString(R.string.invitation_code));
        shareDialog.setInputMode(true);
        shareDialog.show();
    }

    /**
     * Asks before unbinding a paired device. The progress HUD shown here is hidden by the next
     * showDevice or showMessage callback.
     */
    private void confirmUnbind(final DeviceBean device) {
        DialogHelper.showMessage(context, context.getString(R.string.unpair_ac_confirmation),
                R.string.unpair, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        deviceListManager.unbindDevice(device);
                    }
                });
    }

    /**
     * Shown by showDevice when a manual unbind did not succeed; it offers a forced unbind by
     * serial number and shows no progress.
     */
    private void confirmForceUnbind(final DeviceBean device) {
        DialogHelper.showMessage(context, getString(R.string.force_unpair_ac_confirmation),
                R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deviceListManager.forceUnbindRemoteDevice(device.getSerialno(), true);
                    }
                });
    }

    private void startScanner() {
        Intent intent = new Intent(this, ScanQrcodeActivity.class);
        // Request code 11 is matched in onActivityResult, which reads the "scan_result" extra.
        startActivityForResult(intent, 11);
    }

    private KProgressHUD progressHud;

    /**
     * The HUD is created once and reused; hideProgress dismisses it only when it is showing.
     */
    private void showProgress() {
        if (progressHud == null) {
            progressHud = LoadingDialogs.createLoadingDialog(this, getString(R.string.login_indicator_summary));
        }
        progressHud.show();
    }

    /**
     * Builds the seed list once, with three entries labelled for access-control, remote and IP
     * desk devices, and returns that same list instance on every later call.
     */
    private List<DeviceBean> getDefaultDevices() {
        if (devices == null) {
            devices = new ArrayList<>();
            DeviceBean welcomes = new DeviceBean(0, true, context.getResources().getString(R.string.ac_devices), 1, "");
            devices.add(welcomes);
            DeviceBean remote = new DeviceBean(2, false, context.getResources().getString(R.string.remote_devices), 1, "");
            devices.add(remote);
            DeviceBean desk = new DeviceBean(1, false, context.getResources().getString(R.string.ip_desk_devices), 1, "");
            devices.add(desk);
        }
        return devices;
    }

    /**
     * Routes a list tap by entry. Entries with view type 1 do nothing, paired entries (pair state
     * 2) ask to unbind, and unpaired local entries open GWPairACActivity. Any other entry opens
     * LocalAccountFragment, whose submit returns through onAccountSubmitted.
     */
    public void onDeviceClick(int position) {
        DeviceBean device = adapter.getItem(position);
        if (device == null) {
            return;
        }
        if (device.getViewType() == 1) {
            return;
        }
        if (device.pairState() == 2) {
            confirmUnbind(device);
        } else if (device.isLocal) {
            // A local device that xmppBinder reports as already logged in is only logged and not
            // opened for pairing.
            if (xmppBinder.isLoginPCManagement(device.getIp())) {
                Logger.warning(tag, "unpaired device in login state." + device);
            } else {
                Intent intent1 = new Intent(this, GWPairACActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceBean", device);
                intent1.putExtras(bundle);
                // Request code 1 makes onActivityResult pass the returned DeviceBean to
                // DeviceListManager.updateDevice.
                startActivityForResult(intent1, 1);
            }
        } else {
            LocalAccountFragment fragment = LocalAccountFragment.newInstance(device);
            fragment.show(getSupportFragmentManager(), "pairACDialog");
        }
    }

    /**
     * Callback from a presenter; it hides the HUD, picks the toast from the flag and closes any
     * validation-code dialog that is still showing.
     */
    @Override
    public void setLoading(boolean show) {
        hideProgress();
        if (show) {
            showToastRes(R.string.login_indicator_summary_correct);
        } else {
            showToastRes(R.string.login_indicator_summary_steady);
        }
        // confirmDialog is the dialog from showValidationCodeDialog, and it is cleared only if it
        // was actually showing.
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }

    }

    public void startRefreshAnimation() {
        // Reset and clear come before start, so a repeated click restarts the rotation from the
        // beginning.
        refreshAnimation.reset();
        refreshButton.clearAnimation();
        refreshButton.startAnimation(refreshAnimation);
    }

    public void stopRefreshAnimation() {
        refreshAnimation.reset();
        refreshButton.clearAnimation();
    }

    /**
     * Result of an unbind. The HUD is hidden even if the screen has stopped, but no UI follows
     * then. A success searches again from the seed list, with a toast only for user-started
     * unbinds. A failure of a user-started unbind offers the forced unbind.
     */
    @Override
    public void showDevice(DeviceBean device, boolean isPaired, boolean isUserManual) {
        hideProgress();
        if (stopped) {
            return;
        }
        if (isPaired) {
            if (isUserManual) {
                showToastRes(R.string.force_unpaired);
            }
            deviceListManager.searchDevices(getDefaultDevices());
        } else {
            if (isUserManual) {
                confirmForceUnbind(device);
            }
        }
    }

    @Override
    public boolean isActive() {
        return destroyed;
    }

    @Override
    protected void onXmppConnected() {
        // friendlyName was stored exactly as read from preferences and is decrypted here before
        // use. Remote parameters are set before the search so the manager can use them.
        deviceListManager.setRemoteParams(xmppBinder, validationCode, ownPortalUuid, username, deviceUuid, PortalManager.getInstance().decryptString(this, friendlyName));
        deviceListManager.searchDevices(getDefaultDevices());
        userPresenter.setRemoteParams(xmppBinder);
        super.onXmppConnected();
    }

    @Override
    protected void preInit() {
        super.preInit();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.img_title_back);
        backButton.setOnClickListener(this);
        refreshButton = (ImageView) findViewById(R.id.gwpc_wifi_refresh);
        refreshButton.setOnClickListener(this);
        refreshButton.setImageResource(R.drawable.titlebar_reload_light);
        refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_refresh);
        refreshButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.pairing_f);
        validationCodeView = (TextView) findViewById(R.id.gwpc_validate_code);
        deviceListView = (ListView) findViewById(R.id.gwpc_lv_device);
        adapter = new DeviceListAdapter(this);
        deviceListView.setAdapter(adapter);
        scanButton = (ImageView) findViewById(R.id.gwpc_scanner);
        scanButton.setOnClickListener(this);
        scanButton.setVisibility(View.VISIBLE);
        scanButton.setImageResource(R.drawable.qr_code_light);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gwpc_network_settings;
    }

    /**
     * Reads the identity values from default preferences and, when a user name is found, creates
     * the device UUID and a validation code to show on screen.
     */
    @Override
    protected void initData() {

        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        friendlyName = prefs.getString("friendly_name", "");
        ownPortalUuid = prefs.getString("own_portal_uuid", "");
        String uuid = PortalManager.getInstance().getGruu();
        String sipUsername = prefs.getString("sip_username", "");
        // Removes the "_" plus GRUU suffix: with sipUsername "alice_XYZ" and uuid "XYZ", 9 > 4, so
        // substring(0, 9 - 3 - 1) gives "alice". If the name is not longer than the GRUU plus one,
        // username stays null.
        if (sipUsername != null && uuid != null && sipUsername.length() > uuid.length() + 1) {
            username = sipUsername.substring(0, sipUsername.length() - uuid.length() - 1);
        }
        Logger.debug(tag, "Login portal user name: " + username);
        if (!TextUtils.isEmpty(username)) {
            deviceUuid = DeviceUuidUtil.getDeviceUuid(this);
            validationCode = PortalManager.getInstance().generateValidationCode();
            String str =getString(R.string.invitation_code)+"  " + validationCode;
            validationCodeView.setText(str);
        }

        // UserPresenter is created here, so onXmppConnected and the share dialog depend on
        // initData having run first.
        userPresenter = new UserPresenter(null, this);
    }

    @Override
    public void showDeviceList(final List<DeviceBean> devices) {
        // Posted to the UI thread because the adapter must be changed there, and this callback may
        // come from elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setDevices(devices);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every code hides the HUD. Code 0 shows the validation code, 300 and 301 show the message in
     * a device or login error dialog, and other codes show nothing more.
     */
    @Override
    public void showMessage(String message, int errorCode) {
        hideProgress();
        switch (errorCode) {
            case 0:
                showValidationCodeDialog();
                break;
            case 300:
                showDeviceError(message);
                break;
            case 301:
                showLoginError(message);
                break;
        }
    }

    @Override
    protected void initListeners() {
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDeviceClick(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are only logged, whatever screen returned them.
        if (resultCode != Activity.RESULT_OK) {
            Logger.info(tag, "onActivityResult resultCode=" + resultCode);
            return;
        }
        if (requestCode == 1) {
            DeviceBean deviceBean = (DeviceBean) data.getSerializableExtra
                    ("deviceBean");
            deviceListManager.updateDevice(deviceBean);
        }
        // The scan result is read only when the intent is present.
        if (requestCode == 11 && data != null) {
            parseQrcode(data.getStringExtra("scan_result"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;

            case R.id.gwpc_wifi_refresh:
                startRefreshAnimation();
                // Removing the pending message first means the spin stops 1000 ms after the latest
                // click, not after the first.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 1000);
                deviceListManager.refreshDevices();
                deviceListManager.reconnectRemote();
                break;
            case R.id.gwpc_scanner:
                // Before M no runtime check is made. Without the permission a dialog explains why
                // and then asks for it with code 10, and break keeps the scanner from starting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED
                            ) {
                        DialogHelper.showMessage(this, getString(R.string.permission_deny), R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(GWACNetworkSettingsActivity.this, new String[]{
                                        Manifest.permission.CAMERA,
                                }, 10);
                            }
                        });
                        break;
                    }
                }
                startScanner();
                break;
        }
    }

    /**
     * The manager is a shared instance. The listener and the smartap UPnP device-type filter are
     * set before super.onCreate, so deviceListManager is already assigned during it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        deviceListManager = DeviceListManager.getInstance(this);
        deviceListManager.setListener(this);
        deviceListManager.addDeviceTypeFilter("urn:schemas-upnp-org:device:smartap");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Clears the listener so the shared manager stops calling back into this finished screen.
        deviceListManager.setListener(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10 matches the camera request made from the scanner button; if it is granted, the
        // scanner opens at once.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.debug(tag, "request camera permission granted");
                startScanner();
            } else {
                Logger.debug(tag, "request camera permission denied");
            }
        }
    }

    /**
     * Called from LocalAccountFragment with the device, and the HUD stays up until a manager
     * callback hides it.
     */
    @Override
    public void onAccountSubmitted(DeviceBean bean) {
        showProgress();
        deviceListManager.pairDevice(bean);
    }

    public void hideProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

}
