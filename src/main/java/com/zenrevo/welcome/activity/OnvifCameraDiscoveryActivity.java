/*
 * Shows one list of cameras gathered from ONVIF discovery through the presenter, from the
 * gateway's CCTV search through CCTVDeviceManager, and from discovery and paired-device records in
 * the local DAOs. initData sets up the adapter, presenter and search callback, shows cached search
 * results, registers for EventBus, asks the connection service to reconnect and refreshes stored
 * CCTV devices on a worker thread. The sources feed the shared `items` list and the
 * DiscoveryDeviceManager, and rebuildItemList or ActivityHandler merges them, sorts them with
 * sortItems and hands the list to the adapter on the main thread. Tapping a row opens a login
 * screen to pair, sends an ACL bind request, or asks for confirmation and unpairs. Login results
 * return through onActivityResult, and EventBus events trigger rebuilds.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.CctvListAdapter;
import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.cctv.bean.DiscoveryDeviceEntity;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.callback.CameraListListener;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.k.model.NameFlagHolder;
import com.zenrevo.welcome.k.model.EmptyModelC;
import com.zenrevo.welcome.common.model.RefreshRosterListEvent;
import com.zenrevo.welcome.k.model.TwoStringHolder;
import com.zenrevo.welcome.presenter.DeviceConnectPresenter;
import com.zenrevo.welcome.presenter.OnvifCameraPresenter;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.config.ICCTVPair;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.db.CCTVOTADAO;
import com.zenrevo.welcome.db.CCTVSDKDeviceDAO;
import com.zenrevo.welcome.db.DiscoveryDeviceDAO;
import com.zenrevo.welcome.db.OnvifCameraDAO;
import com.zenrevo.welcome.dialog.ConfirmDialog;
import com.zenrevo.welcome.discovery.DiscoveryDeviceManager;
import com.zenrevo.welcome.model.NetworkInfoHolder;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.AclRevokeResult;
import com.zenrevo.welcome.xmpp.result.DataResult;
import com.zenrevo.welcome.xmpp.result.DiscoveryResult;
import com.zenrevo.welcome.xmpp.result.StringListHolder;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.abb.PortalManager;

/**
 * Implements CameraListListener; its callbacks onCameras, onCameraListEnd and onCameraPaired move
 * their UI work to the main thread before touching views or `items`.
 */
public class OnvifCameraDiscoveryActivity extends Base2Activity implements CameraListListener {
    static String TAG = OnvifCameraDiscoveryActivity.class.getSimpleName();
    private OnvifCameraPresenter presenter;
    /**
     * Holds the per-source lists (gateway search results, ONVIF cameras, extra paired devices) and
     * the blocked and ignored id lists that rebuildItemList fills before it reads
     * getFilteredDevices.
     */
    private DiscoveryDeviceManager deviceList;

    private ListView listView; // 设备列表
    private CctvListAdapter adapter;

    private ImageView backButton;
    private ImageView refreshButton;
    private Animation refreshAnimation;

    private KProgressHUD progressHud;
    ConfirmDialog dialog;
    /**
     * Rows handed to the adapter, section headers included; each change ends with
     * adapter.replaceItems(items), so onItemClick can map a list position straight to an index
     * here.
     */
    private List<ICCTVPair> items = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_onvif_discovery;
    }

    @Override
    protected void preInit() {
        // Keeps only a weak reference to the activity, so queued messages do not hold it in
        // memory; it must exist before onCameras posts message 291 to it.
        handler = new ActivityHandler(this);
    }

    private void bindViews() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.cctv_device_discovery);

        // 返回按钮
        backButton = (ImageView) findViewById(R.id.iv_back);

        // 刷新按钮
        refreshButton = findViewById(R.id.iv_right_second);
        refreshButton.setImageResource(R.drawable.refresh_icon);

        // Loaded once and reused; startRefreshAnimation resets it on every start.
        refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_loading);
        refreshButton.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lv_available_device);
        getLayoutInflater();
    }

    @Override
    protected void initViews() {
        bindViews();
    }

    @Override
    protected void initData() {
        deviceList = new DiscoveryDeviceManager();
        adapter = new CctvListAdapter(context);
        listView.setAdapter(adapter);

        presenter = new OnvifCameraPresenter(this, this);

        // Receives gateway CCTV search results and passes them to updateSearchResults, which saves
        // them and rebuilds the list on the main executor; it is registered only through
        // registerSearchListener and unregistered in onDestroy.
        searchListener = new CCTVDeviceManager.DiscoveryCallback() {
            @Override
            public void onResponse(List<CCTVDevicesEntity> cctvSearchLists) {
                        Logger.info(TAG, "cctvSearchLists = " + cctvSearchLists.toString());
                        updateSearchResults(cctvSearchLists);
            }
        };
        presenter.onCreate();
        // ONVIF discovery starts first; restoreSearchResults then shows cached gateway results at
        // once, or registers the search callback if the cache is empty.
        presenter.discoverCameras(); // onvif搜索
        restoreSearchResults(OnvifCameraDiscoveryActivity.this);  // 已有的搜索结果
        // Subscribers below update the list from network, revoke, discovery and device events; the
        // matching unregister happens in onDestroy.
        EventBus.getDefault().register(this);
        Logger.info(TAG, "EventBus register");

        // 链接远程网关
        reconnectRemote();

        // 连接 CCTV 设备并更新设备名称
        refreshDevices();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both result lists are cleared so the rebuilt list holds only this round's
                // results; the cache is skipped and the search callback is registered directly.
                deviceList.setDevices(null);
                deviceList.setOnvifDevices(null);

                reconnectRemote();  // 刷新的时候重新连接网关
                presenter.discoverCameras();    // 重新查找onvif
                registerSearchListener();       // 重新搜索设备
                refreshDevices();               // 重新刷新设备


                startRefreshAnimation();     // 刷新动画
                // The spin stops after 1000 ms whether or not the searches have finished.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        stopRefreshAnimation();
                    }
                }, 1000);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position that no longer matches `items`, for example after a
                // rebuild between drawing and the tap.
                if (position < 0 || position >= items.size()) {
                    Logger.warn(TAG, "position:" + position + " items.size():" + items.size());
                    return;
                }
                ICCTVPair item = items.get(position);
                // Rows of view type 1 do nothing when tapped; the header rows in rebuildItemList
                // pass 1 in the same constructor position where discovered devices pass 0.
                if (item.getViewType() == 1) {
                    return;
                }
                if (item instanceof DeviceBean) {
                    // A pair state of 2 is handled as paired, the same value rebuildItemList uses
                    // to fill pairedDevIds; confirming then revokes the pairing, while any other
                    // state offers an ACL bind request to the device's jid.
                    if(((DeviceBean) item).getPairState()==2){
                        DialogHelper.showMessage(context, context.getString(R.string.delete_item), R.string.continue_flag, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                revokePairing(((DeviceBean) item).getUuid(),((DeviceBean) item).getJid(),((DeviceBean) item).getSerialno());   // 走解除配对逻辑
                            }
                        });
                    }else{
                        DialogHelper.showMessage(context, context.getString(R.string.cctv_device_confirm), R.string.confirm_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendAclRequest(((DeviceBean) item).getJid());   //  自己ACL
                            }
                        });
                    }
                } else  if (item instanceof CCTVDevicesEntity) {
                    CCTVDevicesEntity entity = (CCTVDevicesEntity) item;
                    // Unpaired gateway devices open the login screen with request code 1, which
                    // onActivityResult uses to pick the CCTV branch; paired ones (isPair 2) offer
                    // unpairing.
                    if (entity.isPair != 2) {
                        Intent intent = new Intent(context, GWCCTVSDKLoginActivity.class);
                        intent.putExtra("CCTV_DEVICE", (Parcelable) entity);
                        startActivityForResult(intent, 1);
                    } else {
                        DialogHelper.showMessage(context, context.getString(R.string.delete_item), R.string.continue_flag, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unpairCctvDevice(entity);
                            }
                        });
                    }
                } else if (item instanceof CameraDevice) {
                    CameraDevice device = (CameraDevice) item;
                    // Paired ONVIF cameras offer unpairing; others open the ONVIF login screen
                    // with request code 2.
                    if (device.isPair()) {
                        DialogHelper.showMessage(context, context.getString(R.string.delete_item), R.string.continue_flag, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unpairCamera(device);
                            }
                        });
                    } else {
                        Intent intent = new Intent(context, GWCCTVOnvifLoginActivity.class);
                        intent.putExtra("onvif_device", (Parcelable) device);
                        startActivityForResult(intent, 2);
                    }
                }
            }
        });
    }

    /**
     * Favorites are removed on the calling thread and the DAO delete runs on the pool. The camera
     * stays in `items` with its pair flag cleared, so the re-sort on the main executor shows it as
     * unpaired instead of dropping it. EmptyModelC is posted from the worker thread after the UI
     * task is queued.
     */
    public void unpairCamera(CameraDevice camera) {
        FavoriteManager.getInstance().deleteByDevUUID(camera.getDevUuid());
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                camera.setPair(false);
                new OnvifCameraDAO().deleteCamera(camera);
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        sortItems();
                        adapter.replaceItems(items);
                    }
                });
                EventBus.getDefault().post(new EmptyModelC());
            }
        });
    }

    private void unpairCctvDevice(final CCTVDevicesEntity entity) {
        // 停止与设备的连接
        final Integer connectId = DeviceConnectionCache.getInstance().getConnectId(entity.getAddress());
        // Stopping the connection and deleting the data are submitted as separate tasks, so the
        // shown code sets no order between them.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (connectId != null) {
                    CCTVSDKJni.getInstance().stop(connectId);
                }
            }
        });
        // 删除设备数据并刷新列表
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new CCTVOTADAO().deleteBySerialNumber(entity.getDevUuid());
                FavoriteManager.getInstance().deleteByDevUUID(entity.getDevUuid());
                new CCTVSDKDeviceDAO().delete(entity);
                DeviceConnectionCache.getInstance().removeConnect(entity.getAddress());
                // Reports the device as no longer paired; onActivityResult posts the same event
                // with true after a successful login.
                EventBus.getDefault().post(new NameFlagHolder(entity.getDev_id(), false));
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The entity leaves the extra (paired) list but stays in the search
                        // results marked unpaired (isPair 0). Both lookups rely on
                        // CCTVDevicesEntity equality through remove and indexOf.
                        List<CCTVDevicesEntity> extraDevices = deviceList.getExtraDevices();
                        if (extraDevices != null) {
                            extraDevices.remove(entity);
                        }
                        List<CCTVDevicesEntity> devices = deviceList.getDevices();
                        if (devices != null) {
                            int index = devices.indexOf(entity);
                            if (index != -1) {
                                devices.get(index).setIsPair(0);
                            }
                        }
                        rebuildItemList();
                    }
                });
            }
        });
        // Called on the calling thread right after the tasks are submitted, keyed by the device's
        // dev_id.
        ThreadPoolManager.getInstance().shutdownByName(entity.getDev_id());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed login leaves the list untouched.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 1) {
            // The entity comes back as a parcelled copy, so the matching row in `items` (same
            // dev_id) must be updated field by field for the adapter to show the change.
            CCTVDevicesEntity entity = data.getParcelableExtra("CCTV_DEVICE");
            for (ICCTVPair pair : items) {
                if (pair instanceof CCTVDevicesEntity) {
                    CCTVDevicesEntity cctvDeviceItem = (CCTVDevicesEntity) pair;
                    if (cctvDeviceItem.getDev_id().equals(entity.getDev_id())) {
                        cctvDeviceItem.setName(entity.getName());
                        cctvDeviceItem.setIsPair(entity.getIsPair());
                        cctvDeviceItem.setUsername(entity.getUsername());
                        cctvDeviceItem.setPassword(entity.getPassword());
                    }
                }
            }
            sortItems();
            adapter.replaceItems(items);
            EventBus.getDefault().post(new NameFlagHolder(entity.getDev_id(), true));
        } else if (requestCode == 2) {
            CameraDevice device = data.getParcelableExtra("onvif_device");
            for (ICCTVPair pair : items) {
                if (pair instanceof CameraDevice) {
                    CameraDevice disCameraDevice = (CameraDevice) pair;
                    // Matched by devUuid. The returned camera, not the list row, is written to the
                    // DAO here on the main thread.
                    if (disCameraDevice.getDevUuid().equals(device.getDevUuid())) {
                        disCameraDevice.setIsPair(device.getIsPair());
                        disCameraDevice.setUsername(device.getUsername());
                        disCameraDevice.setPassword(device.getPassword());
                        new OnvifCameraDAO().update(device);
                    }
                }
            }
            sortItems();
            adapter.replaceItems(items);
            EventBus.getDefault().post(new EmptyModelC());
        }
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // Drops queued 291 and 3 messages before the handler reference is cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        presenter.stopDiscovery();
        if (presenter != null) {
            presenter = null;
        }

        // 注销网关的onvif搜索回调
        CCTVDeviceManager.getInstance().unregisterCallback(searchListener);
        searchListener = null;

        EventBus.getDefault().unregister(this);
        Logger.info(TAG, "EventBus unregister");
        dismissProgress();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkInfoHolder networkInfoHolder) {
        Logger.info(TAG, "网络变化..");
        NetworkInfo networkInfo = networkInfoHolder.networkInfo;
        // On reconnect both result lists are cleared, but only ONVIF discovery restarts here. Any
        // other state clears the gateway results through updateSearchResults(null).
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            deviceList.setDevices(null);
            deviceList.setOnvifDevices(null);
            presenter.discoverCameras();
        } else {
            updateSearchResults(null);
        }
    }

    public void startRefreshAnimation() {
        // Reset and clear first so a repeated tap restarts the spin from its first frame.
        refreshAnimation.reset();
        refreshButton.clearAnimation();
        refreshButton.startAnimation(refreshAnimation);
    }

    public void stopRefreshAnimation() {
        refreshAnimation.reset();
        refreshButton.clearAnimation();
    }

    @Override
    public void onCameras(List<CameraDevice> cameraDevices) {
        // Saves the discovered cameras, then replaces any entries equal to a paired camera from
        // the DAO with the DAO's copy and moves them to the end. For example, discovered [A, B]
        // with paired [B, C] becomes [A, B, C], with B and C taken from the DAO.
        Logger.info(TAG, "notifysize:" + cameraDevices.size());
        List<CameraDevice> merged = new ArrayList<>(cameraDevices);
        new OnvifCameraDAO().update(merged);
        List<CameraDevice> pairedDeviceList = new OnvifCameraDAO().getPairedDeviceList();

        // 去除已配对数据
        merged.removeAll(pairedDeviceList);
        // 将已配对的数据添加到末尾
        merged.addAll(pairedDeviceList);
        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The main executor may run this after onDestroy, when the handler is already
                // null.
                if (destroyed) return;
                deviceList.setOnvifDevices(merged);
                Message message = handler.obtainMessage();
                message.what = 291;
                // ActivityHandler case 291 merges this list into `items`.
                message.obj = merged;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onCameraListEnd() {
        // The end of the camera list closes this screen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onCameraPaired(String id, String error) {
        // Both arguments are ignored; every call shows the same failure toast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText("配对失败");
            }
        });
    }

    // true once the activity has been destroyed
    @Override
    public boolean isValid() {
        return destroyed;
    }

    /**
     * Runs on the looper it was created on and reaches the activity only through the weak
     * reference, skipping work once the activity has been collected.
     */
    static class ActivityHandler extends Handler {
        WeakReference<OnvifCameraDiscoveryActivity> activityRef;

        public ActivityHandler(OnvifCameraDiscoveryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OnvifCameraDiscoveryActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                // Message 3 carries uuid, jid and serialno in its data Bundle and repeats
                // revokePairing with them.
                case 3:
                    Bundle data = msg.getData();
                    String get_uuid = data.getString("uuid");
                    String get_jid = data.getString("jid");
                    String get_serialno = data.getString("serialno");
                    Logger.info(TAG, "重发解除配对.." + get_uuid + "jid = " +get_jid+ "serialno = " + get_serialno );
                    activity.revokePairing(get_uuid,get_jid,get_serialno);
                    break;
                case 291:
                    // Removing before adding replaces entries that compare equal instead of
                    // duplicating them. For example, items [header, A(old), X] and message list
                    // [A(new), D] give [header, X, A(new), D] before sorting.
                    activity.items.removeAll((Collection<? extends ICCTVPair>) msg.obj);
                    activity.items.addAll((Collection<? extends ICCTVPair>) msg.obj);
                    activity.sortItems();
                    activity.adapter.replaceItems(activity.items);
                    break;
            }
        }
    }

    private void reconnectRemote() {
        Logger.info(TAG, "start ACTION_RECONNECT_REMOTE");

        // Nothing is sent to the service unless the stored login flag is true.
        if (!LoginPrefs.getBoolean2("IsLogin", false)) return;

        Intent intent = new Intent(context, RoosterConnectionService.class);
        intent.setAction("reconnect_remote");   // ACTION_RECONNECT_REMOTE
        startService(intent);
    }

    ActivityHandler handler;

    /**
     * For each saved CCTV device, an open connection (found in the cache by address) supplies the
     * current name from the SDK, which is written back to the DAO. Devices without a connection
     * are connected with their stored username and password decrypted first. The list is rebuilt
     * on the main executor once every device has been handled.
     */
    private void refreshDevices() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This local presenter shadows the ONVIF presenter field and is used only for
                // connecting here.
                DeviceConnectPresenter presenter = new DeviceConnectPresenter(OnvifCameraDiscoveryActivity.this, null);
                DeviceConnectionCache cache = DeviceConnectionCache.getInstance();
                CCTVSDKJni cctvSdkJni = CCTVSDKJni.getInstance();
                CCTVSDKDeviceDAO dao = new CCTVSDKDeviceDAO();
                List<CCTVDevicesEntity> list = dao.getAll();
                for (CCTVDevicesEntity entity : list) {
                    Integer connectId = cache.getConnectId(entity.getAddress());

                    if (connectId != null) {
                        entity.setName(cctvSdkJni.getDeviceName(connectId));
                        dao.update(entity);
                    } else {
                        presenter.connect(entity, true, PortalManager.getInstance().decryptString(context, entity.getUsername()),
                                PortalManager.getInstance().decryptString(context, entity.getPassword()));
                    }
                }
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        rebuildItemList();
                    }
                });
            }
        });
    }

    // 自己向对面发送的ACL请求
    public void sendAclRequest(final String jid) {
        // Without a connection to the configured server host, only a toast is shown and no
        // progress appears.
        if (!xmppBinder.isConnected(GatewaySelector.serverHost)) {
            ToastUtils.showToast(R.string.cloud_offline_warning);
            return;
        }

        showProgress();

        Logger.info(TAG, "aclRequest 来了");

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Sends the decrypted friendly name and the stored portal uuid with the bind
                // request. Both callbacks return early once the activity is destroyed, so no
                // dialog is shown on a dead screen.
                RpcRequestBuilder.sendAclBind(xmppBinder, jid,
                        PortalManager.getInstance().decryptString(context, PreferenceManager.getDefaultSharedPreferences(context).getString("friendly_name", "")),
                        prefs.getString("own_portal_uuid", "0"), new ResponseCallback() {
                            @Override
                            public void onException(Exception e) {
                                Logger.warn(TAG, "aclRequest onException" + Log.getStackTraceString(e));
                                if(destroyed){
                                    return;
                                }
                                dismissProgress();
                                String error = ExceptionMessageUtil.getExceptionMessage(e, getString(R.string.connect_fail));
                                // 增加错误文案
                                if (error.contains("service-unavailable")) {
                                    error = getResources().getString(R.string.device_no_vpn);
                                }
                                DialogHelper.showMessage(context, error, R.string.ok_btn, null);
                            }

                            @Override
                            public void onResponse(String response) {
                                Logger.info(TAG, "aclRequest onResponse");
                                if(destroyed){
                                    return;
                                }
                                dismissProgress();
                            }
                        });
            }
        });
    }

    public void revokePairing(final String uuid, final String jid,final String serialno) {
        if (!xmppBinder.isConnected(GatewaySelector.serverHost)) {
            ToastUtils.showToast(R.string.cloud_offline_warning);
            return;
        }
        // onReceiveRevokeDeviceEvent dismisses this progress when a revoke event arrives.
        showProgress();
        ThreadPoolManager.getInstance().execute(new RevokeRunnable(OnvifCameraDiscoveryActivity.this, uuid, jid, serialno));
    }

    public void dismissProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    public void showProgress() {
        // Created once, then reused by later calls.
        if (progressHud == null) {
            progressHud = LoadingDialogs.createLoadingDialog(context, getString(R.string.please_wait));
        }
        progressHud.show();
    }

    /**
     * Sorts by pair state descending, then priority ascending, then view type descending, then
     * display name ignoring case. For example, with equal pair state and priority 2, a header
     * (type 1) against a device (type 0) gives type = 0 - 1 = -1, so the header comes first.
     */
    private void sortItems() {
        if (items == null || items.isEmpty()) {
            Logger.info(TAG, "sort items, but items is null or isEmpty");
            return;
        }
        Collections.sort(items, new Comparator<ICCTVPair>() {
            @Override
            public int compare(ICCTVPair lhs, ICCTVPair rhs) {
                int count = lhs.getPriority() - rhs.getPriority();
                int rhsState = rhs.pairState() - lhs.pairState();
                int type = rhs.getViewType() - lhs.getViewType();

                if (rhsState != 0) {
                    return rhsState;
                } else if (count != 0) {
                    return count;
                } else if (type != 0) {
                    return type;
                } else {
                    return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
                }
            }
        });
    }

    /**
     * The DAO write runs on the caller's thread, which is the search callback's thread when
     * results come from the gateway; only the rebuild moves to the main executor.
     */
    private void updateSearchResults(List<CCTVDevicesEntity> cctvSearchLists) {
        deviceList.setDevices(cctvSearchLists);
        CCTVSDKDeviceDAO sdkDao = new CCTVSDKDeviceDAO();
        sdkDao.update(cctvSearchLists);
        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                rebuildItemList();
            }
        });
    }

    /**
     * Rebuilds `items` from scratch: four headers with priorities 2, 2, 3 and 4 mark the sections,
     * then stored discovery entries, unpaired gateway devices, paired SDK devices and ONVIF
     * cameras follow, and everything is sorted and handed to the adapter. Must run on the main
     * thread, since it changes `items` and the adapter.
     */
    private void rebuildItemList() {
        items.clear();

        DeviceBean cctvAvaliableHeaderCCTV = new DeviceBean(2, true, context.getResources().getString(R.string.available_cctv_device), 1, "");
        cctvAvaliableHeaderCCTV.setPriority(2);
        items.add(cctvAvaliableHeaderCCTV);

        DeviceBean cctvAvaliableHeader = new DeviceBean(0, true, context.getResources().getString(R.string.available_cctv), 1, "");
        cctvAvaliableHeader.setPriority(2);
        items.add(cctvAvaliableHeader);

        DeviceBean onvifAvaliableheader = new DeviceBean(0, true, context.getResources().getString(R.string.available_onvif_cctv), 1, "");
        onvifAvaliableheader.setPriority(3);
        items.add(onvifAvaliableheader);

        DeviceBean otherCCTVHeader = new DeviceBean(0, true, context.getResources().getString(R.string.connet_remote_other_camare), 1, "");
        otherCCTVHeader.setPriority(4);
        items.add(otherCCTVHeader);

        DiscoveryDeviceDAO discoveryDeviceDAO = new DiscoveryDeviceDAO();

        List<DiscoveryDeviceEntity> cctvDiscoveryDeviceEntities = discoveryDeviceDAO.getAllCCTVDiscovery();
        Logger.info(TAG, "cctvDiscoveryDeviceEntities = " + cctvDiscoveryDeviceEntities.toString());
        List<String> pairedDevIds = new ArrayList<>();
        List<String> ignoredDevIds = new ArrayList<>();
        for (DiscoveryDeviceEntity entity : cctvDiscoveryDeviceEntities) {
            Logger.info(TAG, "CCTVDiscoveryDeviceEntity  = " + entity.getIsAvailable() + " "+ entity.getIsPair() );
            // A discovery entry gets a row when it is paired (2) or available.
            if(entity.getIsPair()==2||entity.getIsAvailable()) {
                DeviceBean discoveryDevice = new DeviceBean(entity.getIsPair(), false, entity.getName(), 0, entity.getSerialno(),
                        entity.getJid() ,entity.getUuid(),entity.getSerialno(),entity.getLocalAccount());
                discoveryDevice.setPriority(2);
                items.add(discoveryDevice);
            }

            if (entity.getIsPair() == 2) {
                Logger.info(TAG, "add pairedDevIds = " + entity.getSerialno());
                // Both id lists hold only the last fifteen characters of each serial number.
                pairedDevIds.add(CallUtils.lastFifteenChars(entity.getSerialno()));

            }
            if (entity.getIsAvailable()) {
                ignoredDevIds.add(CallUtils.lastFifteenChars(entity.getSerialno()));
            }
        }
        deviceList.setBlockedIds(pairedDevIds);
        deviceList.setIgnoredIds(ignoredDevIds);

        // SDK devices whose ids match a paired discovery entry lose their cached connection, and
        // then their records are deleted.
        List<CCTVDevicesEntity> removes = new CCTVSDKDeviceDAO().getDeviceIn(pairedDevIds);
        for (CCTVDevicesEntity item : removes) {
            DeviceConnectionCache.getInstance().removeConnect(item.getAddress());
        }

        // The delete is skipped when no discovery entry is paired.
        if (pairedDevIds.size() != 0) {
            new CCTVSDKDeviceDAO().deleteByDevIds(pairedDevIds);
        }
        List<CCTVDevicesEntity> paired = new CCTVSDKDeviceDAO().getPairedDeviceList();
        // The extra devices and the blocked and ignored ids are set before getFilteredDevices
        // reads them.
        deviceList.setExtraDevices(paired);
        List<CCTVDevicesEntity> filteredDeviceList = deviceList.getFilteredDevices();
        items.addAll(filteredDeviceList);
        List<CameraDevice> onvifDevices = deviceList.getOnvifDevices();
        items.addAll(onvifDevices);

        sortItems();

        adapter.replaceItems(items);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRosterListEvent(RefreshRosterListEvent event) {
        Logger.info(TAG, "RefreshRosterListEvent");
        rebuildItemList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowHasBeenRevokeEvent(TwoStringHolder holder) {
        Logger.info(TAG, "ShowHasBeenRevokeEvent");
        // Forwards the holder's two strings in reversed order: second first, then first.
        CCTVDeviceManager.getInstance().postPairResult(holder.second, holder.first);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRevokeDeviceEvent(AclRevokeResult event) {
        Logger.info(TAG, "onReceiveRevokeDeviceEvent 来了");


        dismissProgress();
        String uuid = null;
        // Without a result the event label is the uuid. A status other than 0 or 257 shows the
        // error and leaves uuid null, so the method stops. Otherwise the uuid comes from the
        // result data.
        if (event.result == null) {
            uuid = event.label;
        }else if(event.result.getStatus()!=0&&event.result.getStatus()!= 257) {
            DialogHelper.showMessage(context, event.result.getErrorMsg(), R.string.ok_btn, null);
        }else{
            uuid = event.result.getData().getUuid();
        }
        if (uuid == null) {
            Logger.warn(TAG, "uuid is null");
            return;
        }
        Logger.info(TAG, "解除配对的uuid= " + uuid);
        DiscoveryDeviceDAO discoveryDeviceDAO = new DiscoveryDeviceDAO();
        DiscoveryDeviceEntity deviceEntity = discoveryDeviceDAO.getDiscoveryDeviceByUuid(uuid);
        // Holds the revoked device's serial number when the DAO knows the uuid; otherwise it stays
        // empty and is posted as is.
        List<String> ignoreIds = new ArrayList<>();
        if (deviceEntity != null) {
            ignoreIds.add(deviceEntity.getSerialno());
        }
        CCTVDeviceManager.getInstance().handleRevokeDevice(uuid);
        // Rebuilds from the DAOs, then shows cached gateway results again or starts a new search
        // if there are none.
        rebuildItemList();
        restoreSearchResults(this);
        EventBus.getDefault().post(new StringListHolder(ignoreIds));
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDiscoveryDeviceEvent(DiscoveryResult event) {
        // The result data is logged before the label check, so every DiscoveryResult is read here,
        // whatever its label.
        Logger.info(TAG, "onReceiveDiscoveryDeviceEvent 来了" + event.result.getData().toString());
        // Only discovery results whose label ends with this suffix change the list.
        if (event.label.endsWith("sunell")){
            DiscoveryDeviceEntity entity = event.result.getData();
            DeviceBean discoveryDevice = new DeviceBean(entity.getIsPair(), false, entity.getName(), 0, entity.getSerialno(),
               entity.getJid(), entity.getUuid(),entity.getSerialno(),entity.getLocalAccount() );
            discoveryDevice.setPriority(2);
            // delete repeated device
            for (int i = items.size() - 1; i >= 0; i--) {
                ICCTVPair pair = items.get(i);
                Logger.info(TAG,"Pair = "+pair);
                if (pair instanceof DeviceBean ) {
                    DeviceBean deviceBean = (DeviceBean) pair;
                    if (deviceBean.getIp().equals(discoveryDevice.getIp())) {
                        discoveryDevice.setPairState(deviceBean.getPairState());
                        items.remove(i);
                    }
                }
                if (pair instanceof CCTVDevicesEntity) {
                    CCTVDevicesEntity cEntity = (CCTVDevicesEntity) pair;
                    if (cEntity.getDev_id().equals(discoveryDevice.getSerialno())) {
                        if (cEntity.getIsPair() != 2 || discoveryDevice.getPairState() == 2) {
                            items.remove(i);
                        }
                    }
                }
            }
            Logger.info(TAG,"discoveryDevice = "+discoveryDevice.getPairState());
            items.add(discoveryDevice);

            sortItems();
            adapter.replaceItems(items);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveGetCCTVDeviceEvent(DataResult event) {
        Logger.info(TAG, "onReceiveGetCCTVDeviceEvent 来了");
        // Status 0 rebuilds the list; a failure shows a toast only when the event's flag is set.
        if (event.result.getStatus() == 0) {
            rebuildItemList();
        } else {
            if (event.flag) {
                ToastUtils.showToast(R.string.connect_fail);
            }
        }
    }


    /**
     * Created in initData and nulled in onDestroy; registerSearchListener passes it to every new
     * search.
     */
    private CCTVDeviceManager.DiscoveryCallback searchListener = null;

    private void registerSearchListener() {
        CCTVDeviceManager.getInstance().searchDevices(searchListener);
    }


    int retryCount = 0;

    /**
     * Cached gateway results are shown at once without a new search; a search starts only when the
     * cache is null or empty.
     */
    private void restoreSearchResults(OnvifCameraDiscoveryActivity activity) {
        List<CCTVDevicesEntity> cctvSearchLists = CCTVDeviceManager.getInstance().getLocalDevices();
        if (cctvSearchLists != null && cctvSearchLists.size() > 0) {
            Logger.info(TAG, "cctvSearchLists =1 " + cctvSearchLists.toString());
            updateSearchResults(cctvSearchLists);
            Logger.info(TAG, "cctvDevicesEntities = " + cctvSearchLists.toString());
            return;
        }
        registerSearchListener();
    }

}
