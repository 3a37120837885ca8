/*
 * Routes a tapped device-list entry to the right camera, video-call or access-control screen, and
 * acts on what those screens return. onDeviceItemClick branches on the runtime type of the
 * IDevice. Local cameras go through DeviceConnectPresenter, whose callbacks (onConnected,
 * onDeviceSelected, onDisconnected, onDeviceError) drive the loading dialog and the next screen.
 * Remote cameras open a viewer or channel picker under request code 2, presenter-opened screens
 * use code 1 and the login screen uses code 3, and onActivityResult reacts to each code using the
 * device, channelId and streamId fields saved at launch. initData must run before any click
 * because it creates the handler and presenter, and adapter entries place a SIP video call through
 * the linphone Core on a background thread.
 */
package com.zenrevo.welcome.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.request.AccessControlManager;
import com.zenrevo.welcome.activity.GWACDeviceTypeDoorActivity;
import com.zenrevo.welcome.activity.GWCCTVCollectionSelectChannelActivity;
import com.zenrevo.welcome.activity.GWCCTVOnvifSurveillanceActivity;
import com.zenrevo.welcome.activity.GWCCTVSDKLoginActivity;
import com.zenrevo.welcome.activity.GWCCTVSDKSurveillanceActivity;
import com.zenrevo.welcome.activity.GWCCTVSelectChannelActivity;
import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.cctv.onvif.CameraList;
import com.zenrevo.welcome.callback.ConnectionListener2;
import com.zenrevo.welcome.k.model.EmptyModelE;
import com.zenrevo.welcome.presenter.DeviceConnectPresenter;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.AdapterUser;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.fragment.DesSurveillantFragment;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.abb.PortalManager;
import org.linphone.core.Address;
import org.linphone.core.Core;
import org.linphone.core.Factory;

/**
 * 设备列表界面
 */
public abstract class BaseDeviceListActivity extends Base2Activity implements ConnectionListener2 {

    /**
     * Set on every item click; when true, onDeviceSelected and the channel-picker branches open
     * the collection variant of the channel picker instead of the plain one.
     */
    private boolean isCollection = false;
    /**
     * Volatile because the UI thread sets it and the background call task clears it; while it is
     * true, further adapter taps return without starting another call attempt.
     */
    private volatile boolean isConnecting = false;
    /**
     * Created in initData and bound to the looper of the thread that calls it; used only to delay
     * the retry after an access request is granted.
     */
    private Handler handler;
    /**
     * Serial number of the last startCctvBySerialNo call; the delayed retry after a granted access
     * request reads it again, so it targets whichever serial was looked up most recently.
     */
    private String selectedSerialNo;


    /**
     * Last clicked item, or the remote IPC opened by startRemoteCctv. Read later by the request-2
     * result. The Onvif branches clear it after launching.
     */
    private IDevice device;
    /**
     * First channel of a remote IPC, or null after an NVR picker is opened from a click; the
     * request-2 result sends a surveillance request only when this and streamId are both
     * non-empty.
     */
    private String channelId;
    private String streamId;
    /**
     * Created in onConnected and dismissed in onDisconnected; the isShowing checks keep a second
     * dialog from stacking over the first.
     */
    private KProgressHUD loadingDialog;
    /**
     * Built in initData with this activity as its ConnectionListener2, so its progress comes back
     * through onConnected, onDeviceSelected, onDisconnected and onDeviceError.
     */
    private DeviceConnectPresenter presenter;

    /**
     * Used when an adapter entry has an external call address but the adapter user lacks
     * conversation rights; the dialog has only an OK button with no action.
     */
    private void showNoConversationAuthDialog() {
        DialogHelper.showTitledDialog(this, getString(R.string.no_conversation_auth_title), getString(R.string.no_conversation_auth_content),
                R.string.common_btn_ok, null);
    }

    /**
     * Used when a door address or a type-2 adapter entry lacks the needed surveillance rights.
     */
    private void showNoSurveillanceAuthDialog() {
        DialogHelper.showTitledDialog(this, getString(R.string.no_surveillance_auth_title), getString(R.string.no_surveillance_auth_content),
                R.string.common_btn_ok, null);
    }

    /**
     * 启动摄像头
     */
    private void startCctvBySerialNo(String serialNo) {
        Logger.info(tag, "startCCTVActivity device=" + serialNo);
        // Saved before any lookup so the delayed retry in requestAcl can find the same device
        // again.
        selectedSerialNo = serialNo;
        // Lookups run in this order, and the first match wins: a paired online local device by id,
        // a stored remote record, an available unbound discovered device, then an online unpaired
        // local device by uuid; if none matches, a not-found toast is shown.
        CCTVDevicesEntity entity = CCTVDeviceManager.getInstance().findLocalDeviceById(serialNo);
        if (entity != null && entity.isOnline() && entity.getIsPair() == 2) {// 本地设备的配对状态
            Logger.info(tag, "found local CCTV device");
            // Stored credentials are kept encrypted and decrypted through PortalManager just
            // before connecting; this path passes false as the second connect argument, while the
            // remote-record paths pass true.
            String userName = PortalManager.getInstance().decryptString(this, entity.getUsername());
            String userPwd = PortalManager.getInstance().decryptString(this, entity.getPassword());
            presenter.connect(entity, false, userName, userPwd);
            return;
        }
        CCTVRemoteDeviceEntity remoteDeviceEntity = CCTVRemoteDeviceDao.getInstance().getBySerialNo(serialNo);
        if (remoteDeviceEntity != null) {
            Logger.info(tag, "found remote CCTV device");
            startRemoteCctv(remoteDeviceEntity);
            return;
        }
        // A discovered device with pair state 0 that is available means no rights yet: the user is
        // told so and an access request goes out over XMPP, whose success path retries through the
        // remote record.
        DiscoveryDeviceEntity discoveryDeviceEntity = new DiscoveryDeviceDAO().getDiscoveryDeviceSerialNo(serialNo);
        if (discoveryDeviceEntity != null && discoveryDeviceEntity.getIsPair() == 0 && discoveryDeviceEntity.getIsAvailable()) {
            Logger.info(tag, "found remote unbound CCTV device");
            ToastUtils.show(R.string.no_right_msg);
            requestAcl(discoveryDeviceEntity.getJid());
            return;
        }
        // Last resort looks the serial number up as a uuid; an online device with pair state 0
        // opens the login screen under request code 3, whose OK result is passed to
        // onDeviceSelected.
        CCTVDevicesEntity entity2 = CCTVDeviceManager.getInstance().findLocalDeviceByUuid(serialNo);
        if (entity2 != null && entity2.isOnline() && entity2.getIsPair() == 0) {// 本地设备下为待配对状态
            Logger.info(tag, "found local online unbound CCTV device");
            Intent intent = new Intent(context, GWCCTVSDKLoginActivity.class);
            intent.putExtra("CCTV_DEVICE", (Parcelable) entity2);
            intent.putExtra("IS_STOP_HANDLE", false);
            startActivityForResult(intent, 3);
            return;
        }
        showToastRes(R.string.cctv_device_not_find);
    }


    /**
     * 启动远程摄像头
     */
    private void startRemoteCctv(CCTVRemoteDeviceEntity device) {
        Logger.info(tag, "startRemoteCCTVActivity device=" + device.getSerialno());

        // If the remote serial also matches a local device with a known address, that device is
        // reached directly using the remote record's decrypted credentials instead of the XMPP
        // viewer.
        CCTVDevicesEntity entity2 = CCTVDeviceManager.getInstance().findLocalDeviceByUuid(device.getSerialno());
        if (entity2 != null && !TextUtils.isEmpty(entity2.getAddr())) {
            Logger.info(tag, "match remote CCTV device to online local device, try to access locally");
            String userName = PortalManager.getInstance().decryptString(context, device.getUserName());
            String userPwd = PortalManager.getInstance().decryptString(context, device.getUserPassword());
            presenter.connect(entity2, true, userName, userPwd);
        } else {
            // 判断摄像头
            String serialNo = device.getSerialno();
            // The type code is derived from the serial number; codes other than the two handled
            // below fall through with no screen and no message.
            String deviceCode = BuildingDataHelper.getInstance().extractTypeCode(serialNo);
            Logger.info(tag, "serialNo:" + serialNo + " " + "deviceCode:" + deviceCode);
            if ("06".equals(deviceCode)) { //IPC设备类型为06
                List<ChannelsBean> channelList = CCTVRemoteDeviceDao.getInstance().getAllChannelsBean(device.getSerialno());
                // With no stored channels the user gets a toast and no field is changed.
                if (channelList.size() == 0) {
                    ToastUtils.show(R.string.no_channel_device);
                    return;
                }
                // Saved before launching so the request-2 result can send the surveillance request
                // with this record, channel and stream.
                this.device = device;
                // Only the first stored channel is opened; its stream id is then looked up from
                // the manager by serial and channel.
                channelId = channelList.get(0).getChannelid();
                streamId = CCTVDeviceManager.getInstance().getStreamId(serialNo, channelId);
                Intent remoteIntent = new Intent(context, GWCCTVOnvifSurveillanceActivity.class);
                remoteIntent.putExtra("device", (Parcelable) device);
                remoteIntent.putExtra("channel_id", channelId);
                remoteIntent.putExtra("stream_id", streamId);
                startActivityForResult(remoteIntent, 2);
            } else if ("07".equals(deviceCode)) { //NVR设备类型为07
                // The NVR picker receives the whole remote record and chooses a channel itself.
                Intent remoteIntent = new Intent(context, GWCCTVSelectChannelActivity.class);
                remoteIntent.putExtra("device", (Parcelable) device);
                startActivityForResult(remoteIntent, 2);
            }
        }
    }

    private void sendSurveillanceRequest(String devUuid, String serialno, String channelId, String streamId, String jid, ResponseCallback callback) {
        // The own portal uuid comes from preferences and defaults to "0" when it was never stored.
        RpcRequestBuilder.surveillanceRequest(xmppBinder, devUuid, serialno, channelId, streamId, jid, prefs.getString("own_portal_uuid", "0"), callback);
    }

    private void requestAcl(String focsJid) {
        Logger.info(tag, "aclRequest " + focsJid);
        // The sender name is this device's friendly name from default shared preferences, stored
        // encrypted and decrypted before sending; an empty default is passed through the same
        // decrypt call.
        String from = PreferenceManager.getDefaultSharedPreferences(this).getString("friendly_name", "");
        from = PortalManager.getInstance().decryptString(this, from);
        RpcRequestBuilder.aclRequest(xmppBinder, focsJid, from, prefs.getString("own_portal_uuid", "0"), new ResponseCallback() {

            @Override
            public void onException(Exception e) {
                Logger.error(tag, "aclRequest onException" + Log.getStackTraceString(e));
                // A destroyed activity skips the dialog, since the callback can arrive after the
                // screen is gone.
                if (destroyed)
                    return;
                String errorMsg = ExceptionMessageUtil.getExceptionMessage(e, getString(R.string.deviceupdatesdk_error_unknown));
                // An error text containing service-unavailable is replaced by the refusal message;
                // any other text is shown as given, with the unknown-error string as fallback.
                if (errorMsg.contains("service-unavailable")) {
                    errorMsg = getResources().getString(R.string.refuse_remote_control);
                }
                DialogHelper.showMessage(context, errorMsg, R.string.common_btn_ok, null);
            }

            @Override
            public void onResponse(String responseStr) {
                Logger.info(tag, "aclRequest " + "onResponse " + responseStr);
                // Stays -1 when the response is not JSON or lacks an integer status, which sends
                // it to the rejection dialog.
                Integer status = -1;
                try {
                    JSONObject resJson = new JSONObject(responseStr);
                    status = resJson.getInt("status");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (status == 0) { // 申请摄像头权限成功
                    // After a 1000 ms delay on the handler's thread, the remote record for
                    // selectedSerialNo is read again; if it is still absent the retry stops
                    // without any message.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(selectedSerialNo)) {
                                Logger.error(tag, "error, selected device serialNo is empty");
                                return;
                            }
                            CCTVRemoteDeviceEntity remoteDeviceEntity = CCTVRemoteDeviceDao.getInstance().getBySerialNo(selectedSerialNo);
                            if (remoteDeviceEntity == null) {
                                return;
                            }
                            startRemoteCctv(remoteDeviceEntity);
                        }
                    }, 1000);
                } else {
                    DialogHelper.showAlertWithButtons(context, R.string.aclRequest, R.string.acl_request_rejected, R.string.common_btn_ok, null);
                }
            }
        });
    }
    @Override
    public void onDeviceSelected(CCTVDevicesEntity device) {
         // Reached from the presenter after a successful login and from the request-3 result; both
         // screens it opens use request code 1, so returning from them disconnects the presenter.
         Logger.info(tag, "设备列表登录成功 ");
        Intent intentC = new Intent();
        Class<?> activity;
        // Type 1 opens the SDK viewer with the decrypted user name and password and is_save false;
        // any other type opens a channel picker chosen by isCollection.
        if (device.getType() == 1) {
            activity = GWCCTVSDKSurveillanceActivity.class;
            //设备设置密码
            String userName = PortalManager.getInstance().decryptString(context, device.getUserName());
            String userPwd = PortalManager.getInstance().decryptString(context, device.getUserPassword());
            intentC.putExtra("device", (Parcelable) device);
            intentC.putExtra("is_save", false);
            intentC.putExtra("user_name", userName);
            intentC.putExtra("user_pwd", userPwd);
        } else {
            activity = isCollection ? GWCCTVCollectionSelectChannelActivity.class : GWCCTVSelectChannelActivity.class;
            intentC.putExtra("device", (Parcelable) device);
        }

        intentC.setClass(this, activity);
        startActivityForResult(intentC, 1);
    }

    @Override
    public void onDisconnected() {
        // Dismisses only a dialog that is still showing, so a disconnect without a prior
        // onConnected does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onXmppConnected() {
        // The presenter gets the XMPP binder before the base class handles the connection, so
        // remote connects made afterwards have it.
        presenter.setRemoteParams(xmppBinder);
        super.onXmppConnected();
    }

    @Override
    public void onConnected() {
        // Returning early when a dialog is already up keeps repeated connect callbacks from
        // stacking dialogs.
        if (loadingDialog != null && loadingDialog.isShowing())
            return;
        // show connecting dialog
        loadingDialog = LoadingDialogs.createLoadingDialog(context, getString(R.string.deviceConfig_dialog_connect));
        loadingDialog.show();
    }

    @Override
    protected void initData() {
        handler = new Handler();
        presenter = new DeviceConnectPresenter(this, this);
    }

    @Override
    public void onDeviceError(int errorCode, String errorMessage) {
        // Only the message is shown; the error code is not used.
        showToast(errorMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 covers the screens opened by onDeviceSelected; the presenter session is closed
        // whatever the result code.
        if (requestCode == 1) {
            presenter.disconnect();
        }else if (requestCode == 2) {
            // Code 2 ignores the result code; it acts only when the device field still holds a
            // remote record and both channel and stream ids are set, so NVR launches from clicks,
            // which null them, send nothing.
            if (device instanceof CCTVRemoteDeviceEntity) {
                if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(streamId)) {
                    final CCTVRemoteDeviceEntity remoteDeviceEntity = (CCTVRemoteDeviceEntity) device;
                    // The request runs on a pool thread and both callbacks are empty, so its
                    // outcome is not reported anywhere.
                    ThreadPoolManager.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            sendSurveillanceRequest(remoteDeviceEntity.getDevUuid(), remoteDeviceEntity.getSerialno(), channelId, streamId,
                                    remoteDeviceEntity.getJid(),
                                    new ResponseCallback() {
                                        @Override
                                        public void onException(Exception e) {
                                        }

                                        @Override
                                        public void onResponse(String responseStr) {
                                        }
                                    });
                        }
                    });


                    // Posted right away on the calling thread, without waiting for the
                    // surveillance request to finish.
                    EventBus.getDefault().post(new EmptyModelE());
                }
            }
        } else if (requestCode == 3) {
            // Code 3 is the login screen; only an OK result carrying data is passed on as the
            // selected local device.
            if (resultCode == Activity.RESULT_OK && data != null) {
                onDeviceSelected((CCTVDevicesEntity) data.getParcelableExtra("CCTV_DEVICE"));
            }
        }
    }


    protected void onDeviceItemClick(IDevice device, boolean isCollection) {

        // Both are stored first so later callbacks and results see this click; the Onvif branches
        // then clear device so a request-2 result cannot treat this entry as a remote record.
        this.isCollection = isCollection;
        this.device = device;
        Class<?> activity;
        if (device instanceof CameraList) {
            Logger.info(tag, "适配器条目点击-->  Onvif摄像头数据(包含NVR下的摄像头)");
            Logger.info("GWCCTVOnvifSurveillanceActivity", "startActivity");
            Intent remoteIntent = new Intent();
            remoteIntent.setClass(this, GWCCTVOnvifSurveillanceActivity.class);
            remoteIntent.putExtra("device", (Parcelable) device);
            remoteIntent.putExtra("channel_id", channelId);
            remoteIntent.putExtra("channel_name", device.getName());
            this.device = null;
            startActivity(remoteIntent);
        } else if (device instanceof CameraDevice) {
            Logger.info(tag, "适配器条目点击-->  onvif摄像头设备");
            CameraDevice cameraDevice = (CameraDevice) device;
            // Camera lists are reset before being read; a type-0 device opens its first camera
            // directly, and other types go to a channel picker with the device field kept.
            cameraDevice.resetCameraLists();
            if (((CameraDevice) device).getType() == 0) {
                List<CameraList> camList = cameraDevice.getCameraLists();
                // A null or empty list shows the other-brand message and opens nothing.
                if (camList == null || camList.size() == 0) {
                    DialogHelper.showMessage(this, context.getResources().getString(R.string.other_brand_device), R.string
                            .common_btn_ok, null);
                    return;
                }

                Logger.info("GWCCTVOnvifSurveillanceActivity", "startActivity");
                Intent remoteIntent = new Intent();
                remoteIntent.setClass(this, GWCCTVOnvifSurveillanceActivity.class);
                remoteIntent.putExtra("device", camList.get(0));
                remoteIntent.putExtra("channel_id", channelId);
                remoteIntent.putExtra("channel_name", cameraDevice.getDisplayName());
                this.device = null;
                startActivity(remoteIntent);
            } else {
                activity = isCollection ? GWCCTVCollectionSelectChannelActivity.class : GWCCTVSelectChannelActivity.class;
                Intent remoteIntent = new Intent(this, activity);
                remoteIntent.putExtra("device", (Parcelable) device);
                startActivity(remoteIntent);
            }
        } else if (device instanceof CCTVDevicesEntity) {
            Logger.info(tag, "适配器条目点击-->  CCTV本地设备信息");
            Logger.info(tag, "click local cctv");
            // A null user name is only logged; decryption and connect still proceed with it.
            if (((CCTVDevicesEntity) device).getUsername() == null) {
                Logger.info(tag, "click local cctv..");
            }
            String userName = PortalManager.getInstance().decryptString(context, ((CCTVDevicesEntity) device).getUsername());
            String userPwd = PortalManager.getInstance().decryptString(context, ((CCTVDevicesEntity) device).getPassword());
            presenter.connect((CCTVDevicesEntity) device, false, userName, userPwd);

        } else if (device instanceof CCTVRemoteDeviceEntity) {
            Logger.info(tag, "适配器条目点击-->  CCTV远程设备信息");
            CCTVRemoteDeviceEntity cctvDevice = (CCTVRemoteDeviceEntity) device;
            // As in startRemoteCctv, a matching local device with an address is reached directly
            // with the remote record's credentials.
            CCTVDevicesEntity entity2 = CCTVDeviceManager.getInstance().findLocalDeviceByUuid(cctvDevice.getSerialno());
            if (entity2 != null && !TextUtils.isEmpty(entity2.getAddr())) {
                Logger.info(tag, "--- local");
                //设备设置密码
                String userName = PortalManager.getInstance().decryptString(context, cctvDevice.getUserName());
                String userPwd = PortalManager.getInstance().decryptString(context, cctvDevice.getUserPassword());

                presenter.connect(entity2, true, userName, userPwd);
            } else {
                Logger.info(tag, "--- remote");
                // 判断摄像头
                String serialNo = ((CCTVRemoteDeviceEntity) device).getSerialno();
                String deviceCode = BuildingDataHelper.getInstance().extractTypeCode(serialNo);
                Logger.info(tag, "serialNo:" + serialNo + " " + "deviceCode:" + deviceCode);
                if ("06".equals(deviceCode)) { //IPC设备类型为06
                    List<ChannelsBean> channelList = CCTVRemoteDeviceDao.getInstance().getAllChannelsBean(((CCTVRemoteDeviceEntity) device).getSerialno());
                    if (channelList.size() == 0) {
                        ToastUtils.show(R.string.no_channel_device);
                        return;
                    }
                    // Unlike startRemoteCctv, the device field for the request-2 result was
                    // already set from this click.
                    channelId = channelList.get(0).getChannelid();
                    streamId = CCTVDeviceManager.getInstance().getStreamId(serialNo, channelId);
                    Intent remoteIntent = new Intent(context, GWCCTVOnvifSurveillanceActivity.class);
                    remoteIntent.putExtra("device", (Parcelable) device);
                    remoteIntent.putExtra("channel_id", channelId);
                    remoteIntent.putExtra("stream_id", streamId);
                    startActivityForResult(remoteIntent, 2);
                } else if ("07".equals(deviceCode)) { //NVR设备类型为07
                    activity = isCollection ? GWCCTVCollectionSelectChannelActivity.class : GWCCTVSelectChannelActivity.class;
                    // Clearing both ids means the request-2 result for this NVR sends no
                    // surveillance request.
                    channelId = null;
                    streamId = null;
                    Intent remoteIntent = new Intent(context, activity);
                    remoteIntent.putExtra("device", (Parcelable) device);
                    startActivityForResult(remoteIntent, 2);
                }
            }
        } else if (device instanceof AdapterDev) {
            Logger.info(tag, "适配器条目点击-->  AdapterDev");
            ConfigParser cp = ConfigParser.findByDomain(device.getAddress().split("@")[1].split
                    (":")[0]);
            if (cp == null) {
                // 如果未找到数据库的用户数据
                ToastUtils.show(R.string.adapter_not_available);
                return;
            }
            AdapterUser user = cp.getUser();

            // Because && binds tighter than ||, this is true for a door address when either the
            // device or the user lacks surveillance rights, or for a type-2 device when the user
            // lacks them.
            if (CallUtils.isDoorDeviceAddress(device.getAddress()) && (!device.isAuthorized() || !user.isSurveillanceAuthorized())
                    || device.getType() == 2 && !user.isSurveillanceAuthorized()) {
                showNoSurveillanceAuthDialog();
            } else if (CallUtils.isExternalAddress(device.getAddress()) && !user.isConversationAuthorized()) {
                //打电话 + 权限不足
                showNoConversationAuthDialog();
            } else {
                if (isConnecting)
                    return;
                // Set here and cleared at the end of the background task, so taps during a pending
                // attempt return at the check above.
                isConnecting = true;
                final IDevice clickedDevice = device;
                ThreadPoolManager.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        long before = System.currentTimeMillis();
                        // The call is held until 1200 ms after the last surveillance pause; for
                        // example, a pause at 10000 ms checked at 10500 ms waits 700 ms, while a
                        // pause more than 1200 ms ago gives a negative value and no wait.
                        long timePassed = DesSurveillantFragment.lastPauseTimeMillis
                                + 1200 - before;
                        Logger.info(tag, "wait for amount as linphone need time to reconnect. hope for " + timePassed);
                        if (timePassed > 0) {
                            try {
                                // A timed wait on a private lock works as a sleep; an interruption
                                // is logged and the call goes ahead anyway.
                                final Object o = new Object();
                                synchronized (o) {
                                    o.wait(timePassed);
                                }
                            } catch (Exception e) {
                                Logger.info(tag, "wait for amount as linphone need time to reconnect: " + e.getMessage()
                                        + " wait for " + (System.currentTimeMillis() - before));
                            }
                        }
                        Core lc = org.linphone.LinphoneManager.getCoreOrNull();
                        // With no core, or with a call already up, nothing is dialed and only
                        // isConnecting is cleared.
                        if (lc != null && lc.getCallsNb() == 0) {//再过滤下没有通话的情况，这样就没有【点击视频，语音，不能连续点击2次】
                            // Uses the AdapterDev captured at this click, so later clicks do not
                            // change it.
                            String adress = clickedDevice.getAddress();
                            // The address must still be in the configured device list when the
                            // task runs; if it is not, a toast is shown and the task ends early,
                            // clearing the flag itself.
                            List<IDevice> devices = ConfigParser.getAllDevices();
                            boolean b = false;
                            for (IDevice aDevice : devices) {
                                if (adress.equals(aDevice.getAddress())) {
                                    b = true;
                                    break;
                                }
                            }
                            //没有找到，提示错误并退出
                            if (!b) {
                                ToastUtils.show(R.string.adapter_not_available);
                                isConnecting = false;//用于防止点击多次进入这里面
                                return;
                            }


                            AdapterDev dev = (AdapterDev) clickedDevice;
                            Address to = Factory.instance().createAddress(adress);
                            // The gateway's parser is found by uuid, and when present its local id
                            // becomes the display name on the dialed address.
                            ConfigParser parser = ConfigParser.findByUuid(dev
                                    .getGatewayUuid());
                            //获取拨打方信息
                            if (parser != null)
                                to.setDisplayName(parser.getlocalid());

                            LogUtil.log("video call :lc.invite start");

                            lc.inviteAddress(to);

                            LogUtil.log("video call :lc.invite end");
                        }
                        // Cleared after the attempt so the next adapter tap can start a new call.
                        isConnecting = false;
                    }
                });

            }
        } else if (device instanceof ACDeviceEntity) {
            ACDeviceEntity scanACDevice = (ACDeviceEntity) device;
            // The manager's current device is set before branching so the door screen can read it
            // from there.
            AccessControlManager.getInstance().setCurrentDevice(scanACDevice);

            // Type 2 is a door: the saved flag becomes true only when some saved device has the
            // same serial number, and every saved entry is cast to ACDeviceEntity for the check.
            if (scanACDevice.getDeviceType() == 2) {
                AccessControlManager.getInstance().setSaved(false);

                List<IDevice> list = AccessControlManager.getInstance().getSavedDevices();
                if (list != null && !list.isEmpty()) {
                    for (IDevice idv : list) {
                        if (((ACDeviceEntity) idv).getSerialNumber().equals(scanACDevice.getSerialNumber())) {
                            AccessControlManager.getInstance().setSaved(true);
                            break;
                        }
                    }
                }

                Intent intent = new Intent(context, GWACDeviceTypeDoorActivity.class);
                // this.device is the same object as scanACDevice, because it was assigned at the
                // start of the click.
                Logger.info(tag, "OnClick SN:" + ((ACDeviceEntity) this.device).getSerialNumber());
                startActivity(intent);
            } else if(scanACDevice.getDeviceType() == 6){
                startCctvBySerialNo(scanACDevice.getSerialNumber());
            }
        } else {
            // Entries of any other type only produce this log line.
            Logger.info(tag, "适配器条目点击-->  没有找到合适的跳转目标.....点击没反应");
        }
    }
}
