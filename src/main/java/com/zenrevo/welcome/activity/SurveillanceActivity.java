/*
 * Shows the user's devices in a grouped grid, merging gateway configuration devices, discovered
 * cameras and remote CCTV entries into the shared devices list. Presenter callbacks, EventBus
 * events and Linphone registration changes either call presenter3.reload or merge entries through
 * addDevices, and each path ends in refreshAdapter, which groups devices into onvifDevices and
 * shows a copy of it. A pull to refresh asks GlobalIP gateways to refresh, forces a poll, reloads
 * remote data and reconnects stored CCTV SDK devices. initData must create both presenters before
 * lifecycle and refresh callbacks use them, and onDestroy undoes the listener and EventBus
 * registrations.
 */
package com.zenrevo.welcome.activity;

import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.BaseDeviceListActivity;
import com.zenrevo.welcome.adapter.DeviceGridAdapter;
import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.callback.AccessControlListener;
import com.zenrevo.welcome.callback.DeviceListListener;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.IAccessControlItem;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.config.PollService;
import com.zenrevo.welcome.config.PollServiceTrigger;
import com.zenrevo.welcome.db.CCTVSDKDeviceDAO;
import com.zenrevo.welcome.k.model.EmptyModelC;
import com.zenrevo.welcome.k.model.StringListHolder;
import com.zenrevo.welcome.presenter.DeviceConnectPresenter;
import com.zenrevo.welcome.presenter.DeviceDiscoveryPresenter;
import com.zenrevo.welcome.presenter.DeviceListPresenter;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.AccessParams;
import com.zenrevo.welcome.xmpp.result.DataResult;
import com.zenrevo.welcome.xmpp.result.EmptyMessage;
import com.common.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.abb.AbbGatewayItem;
import org.linphone.abb.PortalManager;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

public class SurveillanceActivity extends BaseDeviceListActivity implements DeviceListListener,
                                                                            AccessControlListener {
    private static final String TAG = SurveillanceActivity.class.getSimpleName();
    
    private RecyclerView recyclerView;
    private DeviceGridAdapter adapter;
    private CoreListenerStub coreListener;
    /**
     * onvifDevices receives the groups built by presenter3.buildGroups; gridDevices is the list
     * the adapter holds and is refilled from onvifDevices on every refresh.
     */
    private List<MultiItemEntity> onvifDevices = new ArrayList<>();
    private List<MultiItemEntity> gridDevices = new ArrayList<>();
    private RefreshLayout refreshLayout;
    
    private DeviceListPresenter presenter3;
    /**
     * Set true when a pull to refresh forces a poll, and back to false once pollTrigger has seen
     * its second successful poll.
     */
    private boolean polling;

    /**
     * Static and holding the activity only through a WeakReference, so the Linphone core it is
     * registered on does not keep a finished activity alive; only registration changes are acted
     * on.
     */
    static class WeakCoreListener extends CoreListenerStub {
        WeakReference<SurveillanceActivity> activityRef;

        WeakCoreListener(SurveillanceActivity sa) {
            this.activityRef = new WeakReference(sa);
        }

        @Override
        public void onMessageReceived(Core lc, ChatRoom room, ChatMessage message) {
        }

        @Override
        public void onCallStateChanged(Core lc, org.linphone.core.Call call, org.linphone.core
                .Call.State cstate, String message) {
        }

        @Override
        public void onRegistrationStateChanged(Core lc, org.linphone.core.ProxyConfig cfg,
                                               org.linphone.core.RegistrationState cstate, String
                                                       message) {
            SurveillanceActivity sa = activityRef.get();
            // The activity may already be collected when the core calls back; then nothing is
            // reloaded.
            if (sa == null) {
                return;
            }
            LogUtil.logWarning("SurveillanceActivity ***onRegistrationStateChanged:" + message);
            sa.presenter3.reload();
        }
    }

    private void initGrid() {
        // The adapter is given the same gridDevices list that refreshAdapter refills, plus the
        // current no-network state.
        adapter = new DeviceGridAdapter(context, gridDevices, isNoNetwork(), false);
        adapter.setOnGridItemClickListener(new DeviceGridAdapter.OnGridItemClickListener() {


            @Override
            public void onItemClick(View v, IDevice device) {
                // Clearing paramsPending stops later XMPP connects from loading remote CCTV params
                // until initData or onRefreshRosterListEvent sets it again.
                paramsPending = false;
                onDeviceItemClick(device, false);
            }
        });
        // Columns are 4 without network, otherwise 3 on tablets and 2 on phones; on a phone with
        // network, type-3 items sit two per row while other items span both cells.
        int spanCount = isNoNetwork() ? 4 : (ActivityUtil.isTablet(context) ? 3 : 2);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // Item type 3 takes a single cell, every other type spans the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 3 ? 1 : layoutManager.getSpanCount();
            }
        });

        // Both overrides below return one shared divider built from the divider_gray3 drawable,
        // created once per grid.
        me.dkzwm.itemdecorations.a.a_2 builder = new me.dkzwm.itemdecorations.b_2.b_3(this);
        builder.b(new me.dkzwm.itemdecorations.d.b_2() {

            private me.dkzwm.itemdecorations.c.c_2 divider = new me.dkzwm.itemdecorations.c.b_2(
                    androidx.core.content.ContextCompat.getDrawable(SurveillanceActivity.this, R.drawable.divider_gray3), true);

            @Override
            public me.dkzwm.itemdecorations.c.c_2 b(int index) {
                return divider;
            }

            @Override
            public me.dkzwm.itemdecorations.c.c_2 d(int index) {
                return divider;
            }
        });
        me.dkzwm.itemdecorations.b_2 h = (me.dkzwm.itemdecorations.b_2) builder.a();
        recyclerView.addItemDecoration(h);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initTitle(){
        TextView tv = findViewById(R.id.title_text);
        tv.setText(R.string.mainDashboardMenuDevices);
        ImageView mail = findViewById(R.id.mail_cme);
        mail.setVisibility(View.GONE);
    }

    public List<IDevice> devices = new ArrayList<>();

    private boolean paramsPending;

    private DeviceDiscoveryPresenter remoteHelper;


    /**
     * Entries equal to any incoming device are removed before the incoming ones are appended, so
     * re-adding a device replaces the old entry at the end instead of duplicating it, as far as
     * equals matches them.
     */
    public void addDevices(List<? extends IDevice> toAdd) {
        devices.removeAll(toAdd);
        devices.addAll(toAdd);
        refreshAdapter();
    }

    public void refreshAdapter() {
        // onvifDevices is cleared only in rebuildDeviceList, not here; the adapter's gridDevices
        // is always refilled from it afterwards.
        presenter3.buildGroups(onvifDevices,devices);
        gridDevices.clear();
        gridDevices.addAll(onvifDevices);
        if (adapter == null) {
            initGrid();
        } else {
            adapter.setNewData(gridDevices);
            adapter.notifyDataSetChanged();
        }
        // The first call builds the grid through initGrid and later calls hand the refilled list
        // to the existing adapter, so adapter is non-null here either way.
        adapter.expandAll();
    }

    /**
     * Replaces the whole list with ConfigParser.getAllDevices(), dropping cameras and remote
     * entries merged earlier; each device is logged with its name and type.
     */
    protected void loadDevicesFromConfig() {
        devices.clear();
        final List<IDevice> ipgwDevices = ConfigParser.getAllDevices();
        devices.addAll(ipgwDevices);
        for (int i= 0; i < devices.size(); i++){
            LogUtil.logWarning("***" + devices.get(i).getName() + " " + devices.get(i).getType());
        }
    }

    @Override
    protected void preInit() {
        
    }

    // Reloads the device list once the second successful poll has arrived
    private PollServiceTrigger pollTrigger = new PollServiceTrigger() {
        
        // Counts successful polls across calls: from 0 the first okTrigger only raises it to 1,
        // the second reaches 2, reloads the list, unregisters this trigger, clears polling and
        // resets count to 0 for the next forced poll.
        private int count;

        @Override
        public void commonTrigger() {
            Logger.log(TAG, "commonTrigger");
        }

        @Override
        public void okTrigger() {
            ++count;
            if (count == 2) {
                presenter3.reload();
                Logger.log(TAG, "获取onvif设备");
                // PollService may have no instance, so every access to it is null-checked.
                if (PollService.instance() != null) {
                    PollService.instance().removeListener(pollTrigger);
                }
                polling = false;
                count = 0;
            }
            Logger.log(TAG, "okTrigger");
        }

        @Override
        public void ipgwRemoved(List<AbbGatewayItem> removedIpgws) {
            Logger.log(TAG, "ipgwRemoved");
        }
    };

    @Override
    public boolean isValid() {
        return destroyed;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_surveillance2;
    }

    @Override
    protected void initViews() {
        // Default shared preferences are loaded before the views are wired.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        initTitle();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context));
        refreshLayout.r(false);
        // The refresh work is posted to the layout's view, so it runs on the main thread after the
        // callback returns.
        refreshLayout.s(new com.scwang.smartrefresh.layout.c.d_2() {
            @Override
            public void d(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        // Gateway commands and the forced poll run on a background thread; the
                        // presenter and sync calls below start at once on the main thread and do
                        // not wait for them.
                        ThreadPoolManager.runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                List<ConfigParser> ipgws = ConfigParser.all();
                                Core core = LinphoneManager.getCore();
                                for (ConfigParser ipgw : ipgws) {
                                    // Only gateways whose system type is GlobalIP get the
                                    // refresh-list command, and only while a Linphone core exists,
                                    // since its native pointer is passed along.
                                    if ("GlobalIP".equals(ipgw.getSystemType())
                                            && core != null) {
                                        GatewayCommander.getInstance().sendGlobalipRefreshList(
                                                core.getNativePtr(),
                                                ipgw.getlocalid(),
                                                ipgw.getSipDomain());
                                    }
                                }
                                if (PollService.instance() != null) {
                                    // Removing before adding keeps pollTrigger registered once
                                    // even when the user pulls to refresh several times before the
                                    // second poll arrives.
                                    PollService.instance().removeListener(pollTrigger);
                                    PollService.instance().addListener(pollTrigger);
                                    PollService.instance().forcePoll();
                                    polling = true;
                                }
                            }
                        });
                        // Remote CCTV loading uses xmppBinder as it is at this moment, which may
                        // not be connected yet.
                        remoteHelper.loadAccessControlDevices(true);
                        presenter3.loadCameras();
                        presenter3.loadRemoteCctv(xmppBinder);
                        syncCctvDevices();
                    }
                });
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onBackPressed() {
        ActivityUtil.goHome(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // initListeners runs first so coreListener exists before the background task below adds it
        // to the core.
        initListeners();
        remoteHelper = new DeviceDiscoveryPresenter(this, this);
        // presenter3 must exist before onResume, the refresh callback or any listener calls it.
        presenter3 = new DeviceListPresenter(this, this);
        
        // The core listener is added off the main thread; if no core exists yet, registration
        // changes are never heard.
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                Core core = LinphoneManager.getCore();
                if (core != null) {
                    core.addListener(coreListener);
                }
            }
        });
        Logger.log(TAG, "获取onvif设备");
        // Pairs with the unregister in onDestroy; the @Subscribe handlers below all run on the
        // main thread.
        EventBus.getDefault().register(this);
        // Marks remote CCTV params as still needed, so the first onXmppConnected loads them.
        paramsPending = true;
    }

    @Override
    public void onDeviceError(String errorString) {
        
    }

    /**
     * The parameter shadows the field: the list is rebuilt from configuration, grouped, then the
     * incoming devices replace equal entries. Example: config gives [G1, G2] and the call brings
     * [C1], so devices becomes [G1, G2, C1], and cameras merged earlier are gone until added
     * again.
     */
    @Override
    public void onDevices(List<IDevice> devices) {
        Logger.log(TAG, "添加onvif设备前：" + devices.size());
        loadDevicesFromConfig();
        rebuildDeviceList();
        this.devices.removeAll(devices);
        this.devices.addAll(devices);
        refreshAdapter();
        // Only acts while a pull to refresh is in progress, ending it once new devices arrive.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.j();
        }
    }

    @Override
    public void onCameraDevices(List<CameraDevice> cameras) {
        Logger.log(TAG, "onGetOnvifDevice end");
        addDevices(cameras);
    }

    private void rebuildDeviceList() {
        this.onvifDevices.clear();
        presenter3.buildGroups(this.onvifDevices, this.devices);
    }

    @Override
    protected void initListeners() {
        
        coreListener = new WeakCoreListener(this);
    }
    
    @Override
    protected void onDestroy() {
        // The core listener is removed on a background thread, as it was added in initData.
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                Core core = LinphoneManager.getCore();
                if (core != null) {
                    core.removeListener(coreListener);
                }
            }
        });
        
        // pollTrigger is unregistered so a pending poll cannot reload through presenter3 after the
        // activity is destroyed.
        if (PollService.instance() != null) {
            PollService.instance().removeListener(pollTrigger);
        }
        presenter3.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshGetCCTVOnvifDeviceEvent(EmptyModelC event){
        Logger.log(TAG, "onRefreshGetCCTVOnvifDeviceEvent");
        presenter3.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCCTVRemoteDeviceList(DataResult event){
        Logger.log(TAG, "ReceiveGetCCTVDeviceEvent = "+ event.result.getStatus() + " errormsg = "+event.result
                .getErrorMsg());
        // Any non-zero status is treated as failure and leaves the list unchanged.
        if(event.result.getStatus() != 0){
            return;
        }
        Logger.log(TAG, "设备列表 = "+event.result.getData().getDevices().size());
        for (CCTVRemoteDeviceEntity deviceEntity : event.result.getData().getDevices()) {
            Logger.log(TAG, "设备列表信息 = "+deviceEntity.toString());
        }
        // Remote devices are merged through addDevices, so entries equal to them are replaced.
        addDevices(event.result.getData().getDevices());
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter3.unregisterListener();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRemoveFromServerEvent(EmptyMessage event){
        Logger.log(TAG, "onReceiveRemoveFromServerEvent");
        presenter3.reload();
    }

    @Override
    protected void onXmppConnected() {
        super.onXmppConnected();
        // Remote CCTV params load on connect only while paramsPending is set, that is after
        // initData or a roster refresh and before any grid item is clicked.
        if (paramsPending && presenter3 != null) {
            presenter3.loadRemoteCctv(xmppBinder);
        }
        if (remoteHelper != null) {
            // The discovery presenter gets the connection on every connect.
            remoteHelper.setRemoteParams(xmppBinder);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePairedOrUnpairSuccessEvent(AccessParams event) {
        Logger.log(TAG, "onReceivePairedOrUnpairSuccessEvent serialNumber:" +
                event.primary + "  isPaired:" + event.enabled + " isRemote:" + event.visible);
        presenter3.reload();
    }

    /**
     * The six lists are not read; any access-control change just triggers a full reload.
     */
    @Override
    public void updateAccessControlDeviceList(List<? extends IAccessControlItem> localDoors,
                                              List<? extends IAccessControlItem> remoteDoors,
                                              List<? extends IAccessControlItem> localUnpaired,
                                              List<? extends IAccessControlItem> localPaired,
                                              List<? extends IAccessControlItem> remotePaired,
                                              List<? extends IAccessControlItem> remoteOwnDoors) {
        Logger.log(TAG, "updateAccessControlDeviceList");
        presenter3.reload();
    }

    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRosterListEvent(StringListHolder eventData) {
        Logger.log(TAG,"onRefreshRosterListEvent");
        List<String> serialnoList = eventData.items;
        // Iterates backwards so removing by index does not skip the next element; with removals at
        // indexes 2 and 0, index 0 still names the same device after index 2 goes.
        for (int i = devices.size() - 1; i >= 0; i--) {
            IDevice device = devices.get(i);
            // Only remote CCTV entries are matched, by serial number against the event's list.
            if (device instanceof CCTVRemoteDeviceEntity) {
                if (serialnoList.contains(((CCTVRemoteDeviceEntity) device).getSerialno())) {
                    Logger.log(TAG, "remove " + device);
                    Logger.log(TAG,"删除了 某个设备 \n" +eventData.toString());
                    devices.remove(i);
                }
            }
        }
        refreshAdapter();

        // Remote CCTV params are reloaded only when an XMPP binder is present; paramsPending is
        // set so a later connect loads them again too.
        RoosterConnectionService.RoosterServiceApi api = xmppBinder;
        if (api != null) {
            paramsPending = true;
            presenter3.loadRemoteCctv(api);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the activity returns to the foreground, including the first start.
        presenter3.reload();
        com.lorrovia.sdk.ubform.UbFormManager.instance.setFragmentManager(getSupportFragmentManager());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The discovery presenter follows the activity's start and stop, guarded in case it does
        // not exist yet.
        if (remoteHelper != null) {
            remoteHelper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (remoteHelper != null) {
            remoteHelper.onStop();
        }
    }

    // Refreshes names of already connected CCTV devices and reconnects the others
    private void syncCctvDevices(){
        // Runs on the shared pool since it reads the database and calls native CCTV SDK code.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A fresh connect presenter with no second argument is used for each pass.
                DeviceConnectPresenter connectPresenter = new DeviceConnectPresenter(SurveillanceActivity.this, null);
                DeviceConnectionCache deviceConnectionCache = DeviceConnectionCache.getInstance();
                CCTVSDKJni cctvsdkJni = CCTVSDKJni.getInstance();
                CCTVSDKDeviceDAO cctvsdkDeviceDAO = new CCTVSDKDeviceDAO();
                List<CCTVDevicesEntity> all = cctvsdkDeviceDAO.getAll();
                for (CCTVDevicesEntity cctvsdkDevice : all) {
                    // A cached connection id for the device address means it is already connected;
                    // its name is then read back from the SDK and saved to the database.
                    Integer connect = deviceConnectionCache.getConnectId(cctvsdkDevice.getAddress());
                    if (connect != null) {
                        String deviceName = cctvsdkJni.getDeviceName(connect);
                        cctvsdkDevice.setName(deviceName);
                        cctvsdkDeviceDAO.update(cctvsdkDevice);
                    } else {
                        // The stored user name and password are decrypted with PortalManager
                        // before the connection is attempted.
                        connectPresenter.connect(cctvsdkDevice, true,
                                PortalManager.getInstance().decryptString(context, cctvsdkDevice.getUsername()),
                                PortalManager.getInstance().decryptString(context, cctvsdkDevice.getPassword()));
                    }
                }
            }
        });
    }
}
