/*
 * Lists Smart Access Point and PC-manager devices that UPnP finds on the local network, logs the
 * user into a chosen one over XMPP, and then uploads the size of the current project's building
 * structure. A list tap or the add button opens PcInfoFragment, and onSubmit queries the
 * dedicated-user service to choose the Lite or Pro edition and the login path. A BroadcastReceiver
 * picks up login outcomes, while EventBus subscribers handle the address, login-result and expiry
 * events. Both routes end in uploadProjectTree, which counts floors, rooms and devices on a worker
 * thread, stores the result in AppCache and posts message 293 so that startUpload runs on the
 * handler's thread. The upnpLoggingIn flag decides whether broadcasts and address events may start
 * an upload. Every serial that logged in during this screen's life is purged from the device and
 * upgrade tables in onDestroy.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseProjectUploadActivity;
import com.zenrevo.welcome.adapter.DeviceListAdapter2;
import com.zenrevo.welcome.building.uploadbean.RequestUploadBuildingStructureBean;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.db.ACUpgradeDAO;
import com.zenrevo.welcome.dialog.PcInfoFragment;
import com.zenrevo.welcome.k.contract.DeviceListView;
import com.zenrevo.welcome.presenter.DeviceListManager;
import com.zenrevo.welcome.request.RequestBuilder;
import com.zenrevo.welcome.ssl.ResponseCallback;
import com.zenrevo.welcome.ssl.SecureHttpClient;
import com.zenrevo.welcome.util.AppCache;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.sdk.bean.ACDedicateUserBean;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.sdk.bean.FloorEntity;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.AddressEvent;
import com.zenrevo.welcome.xmpp.result.NamePair;
import com.zenrevo.welcome.xmpp.result.RawResult;
import com.zenrevo.welcome.xmpp.result.StringHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.util.MD5;

public class GWBuildingUpnpActivity extends BaseProjectUploadActivity implements View.OnClickListener, PcInfoFragment.OnPcInfoListener, DeviceListView {
    private static final String TAG = GWBuildingUpnpActivity.class.getSimpleName();
    private ImageView backButton2;
    private TextView titleText;
    private ImageView addButton;
    private ImageView refreshButton;
    private ListView deviceListView;
    private Animation loadingAnimation;
    private DeviceListAdapter2 deviceAdapter;
    /**
     * Account name typed in the login dialog, later passed to the inherited login call on the Lite
     * path.
     */
    private String userJid;
    /**
     * The typed password after MD5 hex hashing twice; the plain password is not kept in a field.
     */
    private String passwordHash;
    /**
     * Address of the target device, first read from preferences and then set by onSubmit and the
     * authenticated broadcast; broadcasts from any other host are ignored.
     */
    private String serverIp;
    private ProjectEntity projectEntity2;
    private DeviceListManager upnpDiscovery;
    private List<DeviceBean> devices = new ArrayList<>();
    private BroadcastReceiver upnpReceiver;
    /**
     * True from onSubmit until an upload starts, a refresh, a failed lookup or onPause; broadcasts
     * and AddressEvent start an upload only while it is set.
     */
    private boolean upnpLoggingIn = false;
    /**
     * Adapter index of the last tapped device, or -1 if none was tapped; the expiry handler uses
     * it to match serials.
     */
    private int selectedPosition = -1;
    /**
     * Serials that authenticated here, with each serial stored as both key and value; only the
     * keys are read, in removeStaleDevices.
     */
    private Map<String, String> loggedInSerials = new HashMap<>();
    private String selectedSerialNo;
    private UploadHandler uiHandler;

    /**
     * Runs startUpload for message 293, which the upload worker thread posts. Handler() binds to
     * the looper of the thread that builds it, which is the thread running preInit. Any other
     * message code is ignored.
     */
    private class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 293:
                    startUpload(serverIp);
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gw_building_upnp;
    }

    @Override
    protected void preInit() {
        super.preInit();
        uiHandler = new UploadHandler();
    }

    @Override
    protected void initViews() {
        initViews7();
    }

    @Override
    protected void initData() {
        // Falls back to an empty string if no address was saved by an earlier login.
        this.serverIp = PreferenceManager.getDefaultSharedPreferences(context).getString("pc_mgr_ip", "");
    }

    @Override
    protected void onXmppConnected() {
        //no needs
    }

    @Override
    protected void initListeners() {
        bindListeners();
    }

    /**
     * 移除已登录过的设备。
     */
    private void removeStaleDevices() {
        // Deletes every stored device, and its upgrade record, whose serial authenticated during
        // this session. All rows are scanned so that duplicate rows with the same serial are each
        // collected.
        List<ACDeviceEntity> allDevice = ACDeviceDAO.getInstance().getAll();
        ArrayList<String> serialsToRemove = new ArrayList<>();
        for (ACDeviceEntity device : allDevice) {
            collectSerialToRemove(device, serialsToRemove);
        }
        ACDeviceDAO.getInstance().deleteInWipapList(serialsToRemove);
        ACUpgradeDAO.deleteInWipapList(serialsToRemove);
    }

    /**
     * 收集序列号。
     */
    private void collectSerialToRemove(ACDeviceEntity device, List<String> serialsToRemove) {
        // A linear scan over the keys, the same test as containsKey; break stops a device from
        // being added twice for one match.
        for (Map.Entry<String, String> entry : loggedInSerials.entrySet()) {
            if (entry.getKey().equals(device.getWipapSerialNumber())) {
                serialsToRemove.add(device.getWipapSerialNumber());
                break;
            }
        }
    }

    /**
     * 统计building-structure：楼层数、最大房间数、最大设备数。
     */
    private int[] countBuildingStructure(ProjectEntity projectEntity) {
        // Returns {floor count, most rooms on any floor, most devices in any room}. Example: two
        // floors with 3 and 5 rooms, and no room holding more than 4 devices, give {2, 5, 4}; a
        // project with no floors gives {0, 0, 0}. The reset calls come before each getter so that
        // the lists read are the freshly loaded ones.
        projectEntity.resetFloors();
        List<FloorEntity> floors = projectEntity.getFloors();
        int maxRooms = 0;
        int maxDevices = 0;
        for (FloorEntity floor : floors) {
            floor.resetRooms();
            List<BuildingRoomEntity> buildingRoomEntities = floor.getRooms();
            if (buildingRoomEntities.size() > maxRooms) {
                maxRooms = buildingRoomEntities.size();
            }
            for (BuildingRoomEntity room : buildingRoomEntities) {
                room.resetDevices();
                List<BuildingDeviceEntity> buildingDeviceEntities = room.getDevices();
                if (buildingDeviceEntities.size() > maxDevices) {
                    maxDevices = buildingDeviceEntities.size();
                }
            }
        }
        return new int[]{floors.size(), maxRooms, maxDevices};
    }

    private void loadProjectEntity() {
        // The launching intent must carry this extra, because the next line dereferences it and
        // later code uses it without a null check.
        projectEntity2 = getIntent().getParcelableExtra("ProjectEntity");
        Logger.log(TAG, "mProjectEntity = " + projectEntity2.getBuildType());
    }

    /**
     * 绑定监听。
     */
    private void bindListeners() {
        backButton2.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 检查是否已添加楼栋。
                if ("2".equals(projectEntity2.getBuildType())) {
                    List<ProjectEntity> projectEntities = projectEntity2.getChilds();
                    if (projectEntities == null || projectEntities.isEmpty()) {
                        ToastUtils.showText(getString(R.string.add_building_under_gw));
                        return;
                    }
                }
                DeviceBean deviceBean = deviceAdapter.getItem(position);
                // The position and serial are saved before the dialog opens so that the
                // authenticated broadcast and the expiry event can refer to this device later.
                loginMode = LoginMode.UPNP_LOGIN;
                selectedPosition = position;
                selectedSerialNo = deviceBean.getSerialno();
                showLoginDialog(deviceBean);
            }
        });
    }

    private void initViews7() {
        // Runs before the list and listeners are set up, because the item-click handler reads
        // projectEntity2.
        loadProjectEntity();
        backButton2 = (ImageView) findViewById(R.id.back_button);
        titleText = (TextView) findViewById(R.id.nav_center_text_view);
        addButton = (ImageView) findViewById(R.id.nav_right_img_view);
        addButton.setVisibility(View.VISIBLE);
        refreshButton = (ImageView) findViewById(R.id.btn_refresh_pairedlist);
        deviceListView = (ListView) findViewById(R.id.smart_ac_device_list);
        titleText.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.upnp_search3));
        refreshButton.setImageResource(R.drawable.refresh);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_item);
        this.deviceAdapter = new DeviceListAdapter2(this);
        deviceListView.setAdapter(deviceAdapter);
        upnpDiscovery = DeviceListManager.getInstance(this);
        upnpDiscovery.setListener(this);
        // Only these three UPnP device types are reported. Results arrive through the
        // DeviceListView callbacks, with showDeviceList doing the work.
        upnpDiscovery.addDeviceTypeFilter("urn:schemas-upnp-org:device:smartap");
        upnpDiscovery.addDeviceTypeFilter("urn:schemas-upnp-org:device:PCMgr");
        upnpDiscovery.addDeviceTypeFilter("urn:schemas-upnp-org:device:Smart Access Point");
        upnpDiscovery.searchDevices(new ArrayList<DeviceBean>());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.nav_right_img_view:
                LoginMode addLoginMode = LoginMode.ADD_LOGIN;
                // With no device, the dialog's address field starts empty, so the user types the
                // host.
                showLoginDialog(null);
                break;
            case R.id.btn_refresh_pairedlist:
                refreshDeviceList();
                break;
            default:break;
        }
    }

    /**
     * 展示登录dialog。
     */
    public void showLoginDialog(DeviceBean deviceBean) {
        // The username saved by the last successful connect attempt is prefilled, and the address
        // comes from the tapped device. The user's input comes back through onSubmit.
        PcInfoFragment pcInfoFragment = new PcInfoFragment();
        Bundle arguments = new Bundle();
        SharedPreferences defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String lastUsername = defaultSharedPreferences.getString(
                "pc_mgr_username", "");
        defaultSharedPreferences.getString(
                "pc_mgr_ip", "");
        arguments.putString("pc_mgr_username",
                lastUsername);
        if (deviceBean != null) {
            arguments.putString("pc_mgr_ip", deviceBean.getIp());
        } else {
            arguments.putString("pc_mgr_ip", "");
        }
        pcInfoFragment.setArguments(arguments);
        pcInfoFragment.show(getSupportFragmentManager(), "loginDialog");
    }

    @Override
    public void onSubmit(String jid, String password, String serverIp,
                         String deviceType) {
        // The flag is set before the lookup starts, so that the login broadcasts that follow for
        // this host are accepted.
        saveCredentials(jid, password);
        this.serverIp = serverIp;
        upnpLoggingIn = true;
        fetchDedicatedUser(jid, password, serverIp);
    }

    /**
     * 保存信息。
     */
    private void saveCredentials(String jid, String password) {
        this.userJid = jid;
        this.passwordHash = MD5.hex(MD5.hex(password));
    }

    /**
     * 获取专享式用户。
     */
    private void fetchDedicatedUser(final String jid, final String password, final String serverIp) {
        // The edition and login path depend on the dedicated-user answer for this account on the
        // given host. A network error clears the flag so that no later event starts an upload.
        SecureHttpClient.queryDedicatedUser(serverIp,
                jid, new ResponseCallback() {
                    @Override
                    public void onException(Throwable e) {
                        Logger.log(TAG, "getDedicateUser onError " + e);
                        ToastUtils.show(R.string.update_dedicate_user_failed);
                        upnpLoggingIn = false;
                    }

                    @Override
                    public void onResponse(String result) {
                        Logger.log(TAG, "getDedicateUser onSuccess");
                        ACDedicateUserBean dedicateUserBean = new Gson().fromJson(result, ACDedicateUserBean.class);
                        // The user-info branch runs unless the status is 0x102 and the serial is
                        // null at the same time. Example: status 0x102 with a null serial takes
                        // the else branch and logs in to Lite with a fixed default password, while
                        // status 0 or a non-null serial reads the first user entry.
                        if (dedicateUserBean.getStatus() != 0x102 || dedicateUserBean.getSerialnumber() != null) {
                            // No user entries means the lookup failed, so the login stops here.
                            if (dedicateUserBean.getData().getUserinfos().size() == 0) {
                                ToastUtils.show(R.string.update_dedicate_user_failed);
                                upnpLoggingIn = false;
                                return;
                            }
                            String logintype = dedicateUserBean.getData().getUserinfos()
                                    .get(0).getLogintype();
                            String xmppUser = dedicateUserBean.getData().getUserinfos()
                                    .get(0).getJid();
                            // Only the local part of the returned JID is kept, so "name@host"
                            // becomes "name", before the fixed service domain is added.
                            if (xmppUser.contains("@")) {
                                String[] jids = xmppUser.split("@");
                                if (jids.length > 0) {
                                    xmppUser = jids[0];
                                }
                            }
                            final String fullJid = xmppUser + "@domain.example";
                            final String passwordx = dedicateUserBean.getData().getUserinfos()
                                    .get(0).getXmpppass();
                            // The PCMGR login type uses the Lite edition with the XMPP password
                            // from the response. Any other type uses Pro with the full JID and a
                            // SHA-256 hex digest of the typed password.
                            if (logintype != null && logintype.equalsIgnoreCase("PCMGR")) {
                                Log.d(TAG, "login type 3");
                                if (passwordx == null) {
                                    Logger.warn(TAG, "xmpp password is null");
                                    ToastUtils.show(R.string.login_failure_passwordwrong);
                                    upnpLoggingIn = false;
                                    return;
                                }
                                smartApEdition = SmartApEdition.SMARTAP_LITE;
                                loginToSmartAp(serverIp, jid, passwordx);
                            } else {
                                Log.d(TAG, "login type 2");
                                smartApEdition = SmartApEdition.SMARTAP_PRO;
                                String hexPassword = CommonUtils.sha256Hex(password);
                                loginWithCredentials(fullJid, hexPassword, serverIp);
                            }
                        } else {
                            Log.d(TAG, "login type 1");
                            smartApEdition = SmartApEdition.SMARTAP_LITE;
                            loginToSmartAp(serverIp, jid, "123456");
                        }
                    }
                });
    }

    @Override
    public void showDevice(DeviceBean device, boolean leaving, boolean rssi) {
    }

    @Override
    public void showDeviceList(List<DeviceBean> deviceList) {
        Logger.log(TAG, "deviceList = " + deviceList.toString());
        // The list is replaced, not merged, on each report, and only devices marked local are
        // shown.
        this.devices.clear();
        for (DeviceBean deviceBean : deviceList) {
            if (deviceBean.isLocal) {
                this.devices.add(deviceBean);
            }
        }
        Logger.log(TAG, "mDevices = " + devices.size());
        deviceAdapter.setDevices(devices);
    }

    @Override
    public void setLoading(boolean loading) {
        // no needs
    }

    @Override
    public void showMessage(String message, int w) {
        // no needs
    }

    @Override
    public boolean isActive() {
        return destroyed;
    }

    /**
     * 启动动画。
     */
    public void startLoadingAnimation() {
        // Resetting and clearing before the start makes repeated refresh taps restart the spin
        // from the beginning.
        if (loadingAnimation != null) {
            loadingAnimation.reset();
            refreshButton.clearAnimation();
            refreshButton.startAnimation(loadingAnimation);
        }
    }

    /**
     * 停止动画
     */
    public void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.reset();
            refreshButton.clearAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered in each onResume and unregistered in onPause, so login
        // outcomes are handled only while the screen is in the foreground.
        upnpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String server = intent.getStringExtra("host");
                Logger.log(TAG, " upnplogin " + upnpLoggingIn + " server:" + server + " mIP:" + serverIp);
                // Drops outcomes that arrive while no login started here is pending, or that come
                // from a host other than the one being logged into.
                if (!upnpLoggingIn || !server.equals(serverIp)) {
                    Logger.log(TAG, "户型导入用户切换网络..");
                    return;
                }
                switch (intent.getAction()) {
                    case "com.zenrevo.welcome.uiauthenticated":
                        if (selectedSerialNo != null) {
                            // Stores the serial so that onDestroy can purge this device's local
                            // records.
                            loggedInSerials.put(selectedSerialNo, selectedSerialNo);
                        }
                        Logger.log(TAG, "Login User");
                        uploadState = UploadState.UPLOAD_LOGINED;
                        serverIp = intent.getStringExtra("host");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The previous dialog is dismissed so that only one stays on screen. Its
                        // first button also sets cancelled, which stops the upload loop; the other
                        // button only disconnects.
                        progressDialog = DialogHelper.createProgressDialogWithCancel(
                                GWBuildingUpnpActivity.this, getResources().getString(R.string.upload_project_title),
                                getResources().getString(R.string.loading),
                                0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cancelled = true;
                                        xmppBinder.disconnect(serverIp);
                                    }
                                }, true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        xmppBinder.disconnect(serverIp);
                                    }
                                }, true);
                        progressDialog.show();
                        progressDialog.updateMessage(getString(R.string.login_success));
                        Logger.log(TAG, "mProjectEntity = " + projectEntity2.toString());
                        // The Pro edition asks the device for its data. That reply arrives as an
                        // AddressEvent, which starts the upload. Lite goes on with the inherited
                        // login, using the double-MD5 hash.
                        if (smartApEdition == SmartApEdition.SMARTAP_PRO) {
                            RequestBuilder.sendGetAll(xmppBinder,
                                    "qxmpp@domain.example/desaprpc",
                                    serverIp, true);
                        } else {
                            login(userJid, passwordHash,
                                    serverIp);
                        }
                        break;
                    case "com.zenrevo.welcome.uiconnectexception":
                        Logger.log(TAG, "Got a broadcast to show error toast");
                        if (progressDialog != null) {
                            // Connection errors and authorization errors only change the dialog
                            // text; the flag stays set, so a later success from the same host is
                            // still accepted.
                            progressDialog.updateMessage(GWBuildingUpnpActivity.this.context.getResources().getString(R.string.login_failure_internet_connection));
                        }
                        break;
                    case "com.zenrevo.welcome.not-authorized":
                        if (progressDialog != null) {
                            progressDialog.updateMessage(GWBuildingUpnpActivity.this.context.getResources().getString(R.string.login_failure_passwordwrong));
                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(
                "com.zenrevo.welcome.uiauthenticated");
        intentFilter.addAction("com.zenrevo.welcome.uiconnectexception");
        intentFilter.addAction("com.zenrevo.welcome.not-authorized");
        registerReceiver(upnpReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that an AddressEvent arriving while the screen is in the background does not
        // start an upload.
        upnpLoggingIn = false;
        unregisterReceiver(upnpReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener and removing pending messages keeps discovery results and a
        // queued message 293 from reaching a destroyed screen. The stale-device purge then runs on
        // this thread.
        upnpDiscovery.setListener(null);
        uiHandler.removeCallbacksAndMessages(null);
        removeStaleDevices();
    }

    /**
     * 处理onBindAddressEvent。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindAddressEvent(
            AddressEvent addressEvent) {
        Logger.log(TAG,
                "getAll return sessionjwt");
        Logger.log(TAG, "isUpnpLogin = " + upnpLoggingIn);
        // The session token is stored even if no login is pending, and the upload starts only
        // while the flag is set.
        proAccount = addressEvent.sessionJwt;
        if (upnpLoggingIn) {
            Logger.log(TAG, "loadProjectTree3");
            uploadProjectTree(projectEntity2);
        }
    }

    public void loginToSmartAp(String serverIp, String jid, String password) {
        Logger.log(TAG, "loginSmartApLiteOrPc ip=" + serverIp + " user:" + jid);
        // There are three cases. If the host is already connected and logged into PC management,
        // the upload starts at once. If it is not connected, the username and host are saved and a
        // new XMPP login is started with the fixed front-end account. If it is connected but not
        // logged in, only the inherited login runs. When called from fetchDedicatedUser, the
        // parameter and the field hold the same host set in onSubmit.
        if (!TextUtils.isEmpty(serverIp)
                && xmppBinder.isConnected(this.serverIp)
                && xmppBinder.isLoginPCManagement(this.serverIp)) {
            Logger.log(TAG, "loadProjectTree1");
            uploadProjectTree(projectEntity2);
            return;
        }
        if (!xmppBinder.isConnected(serverIp)) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putString(
                            "pc_mgr_username",
                            jid)
                    .putString("pc_mgr_ip", serverIp)
                    .commit();
            loginWithCredentials(
                    "frontend@domain.example",
                    password, serverIp);
        } else if (!xmppBinder.isLoginPCManagement(serverIp)) {
            login(userJid, passwordHash, serverIp);
        }
    }

    /**
     * 登录。
     */
    private void loginWithCredentials(String jid, String password, String server) {
        Log.d(
                TAG,
                "saveCredentialsAndLogin jid:" + jid + " server:"
                        + server);
        // An existing connection to this host is dropped so that the service starts a fresh
        // session with the new credentials.
        if (xmppBinder.isConnected(server))
            xmppBinder.disconnect(server);
        // Cancelling this dialog only sets cancelled; the connection attempt that has started is
        // not stopped here.
        progressDialog = DialogHelper.createProgressDialog(this,
                getResources().getString(
                        R.string.upload_project_title), getResources()
                        .getString(R.string.loading), 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        cancelled = true;
                    }
                });
        progressDialog.show();
        Logger.log(TAG, "saveCredentialsAndLogin() called."
                + jid);
        Intent intent = new Intent(this,
                RoosterConnectionService.class);
        intent.setAction("login");
        intent.putExtra("jid", jid);
        intent.putExtra("password", password);
        intent.putExtra("host", server);
        // Connect_Type is 0 for the Pro edition and 1 for Lite. The receiver registered in
        // onResume listens for the outcome actions.
        if (smartApEdition == SmartApEdition.SMARTAP_PRO) {
            intent.putExtra("Connect_Type", 0);
        } else {
            intent.putExtra("Connect_Type", 1);
        }
        startService(intent);
    }

    /**
     * 上传项目树。
     */
    private void uploadProjectTree(final ProjectEntity projectEntity) {
        // Upload the building structure
        cancelled = false;
        // The flag is cleared first, so a later broadcast or AddressEvent cannot start a second
        // upload of the same project.
        upnpLoggingIn = false;
        final String message = getResources().getString(
                R.string.message_preparetodataconn);
        // A dialog already on screen is reused with new text, and a cancellable one is created
        // only when none is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.updateMessage(message);
        } else {
            progressDialog = DialogHelper.createProgressDialogWithCancel(GWBuildingUpnpActivity.this,
                    getResources().getString(R.string.upload_project_title),
                    message, 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            cancelled = true;
                            Logger.log(TAG,
                                    "mProgress onClick isExitUpload:" + cancelled);
                            xmppBinder.disconnect(serverIp);
                        }
                    }, true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            xmppBinder.disconnect(serverIp);
                        }
                    }, true);
            progressDialog.show();
        }
        // The counting runs off the main thread. A single building (type "1") is counted directly.
        // Otherwise each child building is counted and the largest figures across children are
        // kept. Example: children giving {3,4,2} and {5,2,6} produce buildingcount "2",
        // maxfloorcount "5", maxroomcount "4" and maxdevicecount "6".
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RequestUploadBuildingStructureBean requestUploadBuildingStructureBean = new RequestUploadBuildingStructureBean();
                requestUploadBuildingStructureBean.projectname = projectEntity.getProjectName();
                int maxFloors = 0;
                int maxRooms = 0;
                int maxDevices = 0;
                if ("1"
                        .equals(projectEntity.getBuildType())) {
                    int[] counts = countBuildingStructure(projectEntity);
                    requestUploadBuildingStructureBean.buildingcount = "1";
                    maxFloors = counts[0];
                    maxRooms = counts[1];
                    maxDevices = counts[2];
                } else {
                    projectEntity.resetChilds();
                    List<ProjectEntity> projectEntities = projectEntity
                            .getChilds();
                    requestUploadBuildingStructureBean.buildingcount = String.valueOf(projectEntities.size());
                    int current = 1;
                    final int total = projectEntities.size();
                    for (ProjectEntity pe : projectEntities) {
                        // cancelled is checked before each child; returning here means message 293
                        // is never sent, so startUpload does not run.
                        if (cancelled) {
                            Logger.log(TAG, "exitupload");
                            return;
                        }
                        int[] counts = countBuildingStructure(pe);
                        if (counts[0] > maxFloors) {
                            maxFloors = counts[0];
                        }
                        if (counts[1] > maxRooms) {
                            maxRooms = counts[1];
                        }
                        if (counts[2] > maxDevices) {
                            maxDevices = counts[2];
                        }
                        Logger.log(TAG, "isExitUpload:" + cancelled);
                        final int nextIndex = current + 1;
                        Logger.log(TAG, "collect buidling "
                                + current + "/" + total);
                        // Dialog updates must run on the main thread. After the first of three
                        // children, the text ends in "2/3".
                        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.updateMessage(message + " "
                                        + nextIndex + "/" + total);
                            }
                        });
                        current = nextIndex;
                    }
                }
                requestUploadBuildingStructureBean.maxfloorcount = String.valueOf(maxFloors);
                requestUploadBuildingStructureBean.maxroomcount = String.valueOf(maxRooms);
                requestUploadBuildingStructureBean.maxdevicecount = String.valueOf(maxDevices);
                Logger.log(TAG, "mProjectEntity = "
                        + String.valueOf(projectEntity));
                // The counts and project reach startUpload through the static AppCache fields; the
                // bundle attached to the message stays empty.
                if (uiHandler != null) {
                    Message message = uiHandler.obtainMessage(293);
                    Bundle data = new Bundle();
                    AppCache.uploadStructure = requestUploadBuildingStructureBean;
                    AppCache.currentProject = projectEntity;
                    message.setData(data);
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    public void refreshDeviceList() {
        // Clears the pending-login flag and the shown list before a new search. The spinner stops
        // after a fixed 1000 ms, whether or not any devices have been reported.
        upnpLoggingIn = false;
        devices.clear();
        deviceAdapter.setDevices(devices);
        startLoadingAnimation();
        upnpDiscovery.searchDevices(new ArrayList<DeviceBean>());
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoadingAnimation();
            }
        }, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLoginUserEvent(RawResult rawResult) {
        // Status 0 announces the session through a NamePair event for this host and starts the
        // upload. 0x201 reports a wrong password and 0x207 reports an exceeded limit, and any
        // other code shows the error text from the device. These branches write to progressDialog
        // directly, so it must have been created by an earlier step.
        switch (rawResult.result.getStatus()) {
            case 0x00:
                Logger.log(TAG, "login User success");
                EventBus.getDefault().post(
                        new NamePair(serverIp, rawResult.result.getSession()));
                progressDialog.updateMessage(context.getResources().getString(
                        R.string.login_success));
                Logger.log(TAG, "loadProjectTree2");
                uploadProjectTree(projectEntity2);
                break;
            case 0x201:
                progressDialog
                        .updateMessage(getResources().getString(
                                R.string.login_failure_passwordwrong));
                break;
            case 0x207:
                progressDialog.updateMessage(getResources().getString(
                        R.string.login_failure_exceedlimited));
                break;
            default:
                progressDialog.updateMessage(rawResult.result.getErrorinfo());
                break;
        }
    }

    /**
     * 用户账户过期。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUserOutOfDateEvent(StringHolder stringHolder) {
        Logger.log(TAG, "onReceiveUserExpiredEvent");
        // A login from the add button has no selected device, so no serial is compared then.
        if (selectedPosition >= 0) {
            // The event's value is compared with the tapped device's serial, and an expiry for a
            // different device is ignored.
            DeviceBean deviceBean = deviceAdapter.getItem(selectedPosition);
            if (!deviceBean.getSerialno().equals(stringHolder.value))
                return;
        }
        // The session on the current host is closed, and the message goes into the open dialog or
        // a new alert if none is showing.
        xmppBinder.disconnect(serverIp);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.updateMessage(getString(R.string.traffic_end_message));
        } else {
            progressDialog = DialogHelper.showAlert(this, getString(R.string.traffic_end_message), null);
        }
    }
}
