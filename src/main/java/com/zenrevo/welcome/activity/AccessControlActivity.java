/*
 * Shows the user's access-control devices in a grouped grid and, on a tap, sends a gateway relay
 * command, places a SIP video call or opens the door screen. The presenter reloads devices on
 * resume, on SIP registration changes and on pull-to-refresh, and returns them through
 * updateAccessControlDeviceList. That callback rebuilds groupList into up to four non-empty groups
 * (bound cylinders, standalone cylinders, relay stations, outdoor stations) and hands it to the
 * grid adapter. When the door screen returns, every cached camera connection is stopped and
 * removed. A RegistrationListener is added to the SIP core in initData and removed in onDestroy,
 * both on a background thread.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.request.AccessControlManager;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.AccessControlGridAdapter;
import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.callback.AccessControlListener;
import com.zenrevo.welcome.presenter.DeviceDiscoveryPresenter;
import com.zenrevo.welcome.util.CallUtils;
import com.zenrevo.welcome.util.DeviceUuidUtil;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.config.ACGroupItem;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.AdapterUser;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.IAccessControlItem;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.config.PollService;
import com.zenrevo.welcome.config.PollServiceTrigger;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.DialogHelper;
import com.common.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.c.d_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.linphone.abb.AbbGatewayItem;
import org.linphone.abb.PortalManager;
import org.linphone.core.Address;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * 门禁设备列表
 */
public class AccessControlActivity extends Base2Activity implements View.OnClickListener, AccessControlListener {

    private RefreshLayout refreshLayout;
    private ImageView backButton;
    private RecyclerView deviceRecyclerView;
    private AccessControlGridAdapter gridAdapter;
    private DeviceDiscoveryPresenter presenter;
    /**
     * Backing list of the grid adapter, holding only group headers with their sub-items;
     * refreshGroupData rebuilds it in place rather than replacing it.
     */
    private List<MultiItemEntity> groupList = new ArrayList<>();
    /**
     * Also read at tap time: a tapped ACDeviceEntity whose serial number matches an entry here is
     * marked as bound to an IPC.
     */
    List<IAccessControlItem> cylindersBindWithIpc = new ArrayList<>();
    List<IAccessControlItem> cylindersStandalone = new ArrayList<>();
    List<IAccessControlItem> outdoorStationList = new ArrayList<>();
    List<IAccessControlItem> relayStationList = new ArrayList<>();
    /**
     * Kept as a field so onDestroy removes the same listener instance that initData added.
     */
    private CoreListenerStub coreListener;

    /**
     * Identity values filled by initUserInfo and passed to the presenter once XMPP connects.
     */
    private String friendlyName;
    private String ownPortalUuid;
    /**
     * Stays null unless the stored SIP user name is longer than the GRUU plus one separator
     * character.
     */
    private String loginUserName;
    private String deviceId;

    @Override
    protected void preInit() {
    }

    @Override
    public boolean isValid() {
        return destroyed;
    }

    @Override
    protected void onXmppConnected() {
        String id = null;
        // Gives the presenter the XMPP binder and the identity read in initUserInfo, before the
        // base class handles the connection.
        presenter.setRemoteParamsAll(xmppBinder, id, ownPortalUuid, loginUserName, deviceId, friendlyName);
        super.onXmppConnected();
    }

    @Override
    protected void initViews() {
        initTitleBar();
        deviceRecyclerView = findViewById(R.id.rv_device_list);
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.r(false);
        refreshLayout.s(new d_2() {
            @Override
            public void d(final RefreshLayout refreshLayout) {
                // The refresh work is posted to run later on the UI thread. pollTrigger is
                // registered before forcePoll so that poll's results reach it. Devices are then
                // reloaded with true (onResume passes false), and a local CCTV search is started.
                refreshLayout.getLayout().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(tag, "Update device list manually");
                        PollService.instance().addListener(pollTrigger);
                        PollService.instance().forcePoll();
                        presenter.loadAccessControlDevices(true);
                        updateLocalCctvDeviceList();
                    }
                });
                AccessControlActivity.this.refreshLayout.j();
            }
        });
    }

    protected void initListeners() {
        // backButton is assigned in initTitleBar, so initViews must have run before this or the
        // call fails on null.
        backButton.setOnClickListener(this);
    }

    protected void initData() {
        // Created first because onXmppConnected, onResume and RegistrationListener all call into
        // presenter.
        presenter = new DeviceDiscoveryPresenter(this, this);
        initDeviceGrid();
        initUserInfo();

        coreListener = new RegistrationListener(this);
        // The listener is added off the UI thread; if no SIP core exists at that moment, it is
        // never added.
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                Core lc = org.linphone.LinphoneManager.getCoreOrNull();
                if (lc != null) {
                    lc.addListener(coreListener);
                }
            }
        });

        updateLocalCctvDeviceList();
    }

    private void initDeviceGrid() {
        Logger.info(tag, "访问控制 = " + groupList.size());
        gridAdapter = new AccessControlGridAdapter(context, groupList);
        gridAdapter.setOnGridItemClickListener(new AccessControlGridAdapter.OnGridItemClickListener() {
            @Override
            public void onItemClick(View view, final IAccessControlItem item) {
                if (item instanceof AdapterDev) {
                    // Type 5 devices are not called: after the user confirms, a relay command goes
                    // to the device's gateway instead.
                    if (item.getDeviceType() == 5) {
                        DialogHelper.showMessage(AccessControlActivity.this, context.getString(R.string.video_call_confirm), R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AdapterDev dev = (AdapterDev) item;
                                // Nothing is sent when no gateway config matches the device's
                                // gateway UUID, or when no SIP core exists.
                                ConfigParser config = ConfigParser.findByUuid(dev.getGatewayUuid());
                                if (config != null) {
                                    Core lc = org.linphone.LinphoneManager.getCoreOrNull();
                                    if (lc == null) return;

                                    // mrange and allegro systems send the same command. The device
                                    // address is read with Integer.parseInt, which throws
                                    // NumberFormatException for a non-numeric address.
                                    if ("mrange".equals(config.getSystemType())) {
                                        GatewayCommander.getInstance().sendMrangeNotTnCallRelay(lc.getNativePtr(), config.getSipDomain(), Integer.parseInt(dev.getAddress()));
                                    } else if ("allegro".equals(config.getSystemType())) {
                                        GatewayCommander.getInstance().sendMrangeNotTnCallRelay(lc.getNativePtr(), config.getSipDomain(), Integer.parseInt(dev.getAddress()));
                                    } else if ("GlobalIP".equals(config.getSystemType())) {

                                    }
                                }
                            }
                        });
                    } else {
                        final AdapterDev adev = (AdapterDev) item;
                        Logger.info(tag, "适配器条目点击-->  AdapterDev");
                        ConfigParser configParser = ConfigParser.findByDomain(adev.getAddress().split("@")[1].split(":")[0]);
                        if (configParser == null) {
                            ToastUtils.showToast(R.string.not_support);
                            return;
                        }
                        AdapterUser user = configParser.getUser();
                        // Door devices need both device authorization and the user's surveillance
                        // right. Type 2 devices need the surveillance right, and external
                        // addresses need the conversation right. Anything else proceeds to the
                        // call.
                        if ((CallUtils.isDoorDeviceAddress(adev.getAddress()) && (!adev.isAuthorized() || !user.isSurveillanceAuthorized()))
                                || (adev.getType() == 2 && !user.isSurveillanceAuthorized())) {
                            // Not authorized => warn
                            showNoSurveillancePermission();
                        } else if (CallUtils.isExternalAddress(adev.getAddress()) && !user.isConversationAuthorized()) {
                            // Not authorized => warn
                            showNoConversationPermission();
                        } else {
                            // The call is placed off the UI thread. It is skipped silently when no
                            // SIP core exists or a call is already in progress.
                            ThreadPoolManager.runOnBackground(new Runnable() {
                                @Override
                                public void run() {
                                    Core lc = org.linphone.LinphoneManager.getCoreOrNull();
                                    if (lc != null && lc.getCallsNb() == 0) {
                                        String number = adev.getAddress();
                                        boolean localAddress = false;
                                        // Only addresses that exactly match a device known to
                                        // ConfigParser may be called; any other address shows "not
                                        // supported".
                                        for (IDevice device : ConfigParser.getAllDevices()) {
                                            if (number.equals(device.getAddress())) {
                                                localAddress = true;
                                                break;
                                            }
                                        }

                                        if (!localAddress) {
                                            ToastUtils.showToast(R.string.not_support);
                                            return;
                                        }

                                        Address address = Factory.instance().createAddress(number);
                                        // The callee sees the gateway's local id as the display
                                        // name when the gateway config is found by UUID.
                                        ConfigParser configParser = ConfigParser.findByUuid(adev.getGatewayUuid());
                                        if (configParser != null)
                                            address.setDisplayName(configParser.getlocalid());
                                        LogUtil.logInfo("video call :lc.invite start");
                                        lc.inviteAddress(address);
                                        LogUtil.logInfo("video call :lc.invite end");
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // Every item that is not an AdapterDev is cast to ACDeviceEntity, and the cast
                    // throws for any other type.
                    ACDeviceEntity acdev = (ACDeviceEntity) item;
                    AccessControlManager.getInstance().setCurrentDevice(acdev);
                    // Reset to false before the search, so a flag left by an earlier selection
                    // never carries over.
                    AccessControlManager.getInstance().setBoundWithIpc(false);
                    for (IAccessControlItem deviceEntity : cylindersBindWithIpc) {
                        ACDeviceEntity d = (ACDeviceEntity) deviceEntity;
                        if (d.getSerialNumber().equals(acdev.getSerialNumber())) {
                            AccessControlManager.getInstance().setBoundWithIpc(true);
                            break;
                        }
                    }
                    // Only type 2 opens the door screen; other types are just logged.
                    if (item.getDeviceType() == 2) {
                        openDoorActivity();
                    } else {
                        Logger.warn(tag, "device type not support: " + item.getDeviceType());
                    }
                }
            }
        });
        // Column count: 3 with no network, otherwise 2 on tablets and 1 on phones.
        int span = isNoNetwork() ? 3 : (ActivityUtil.isTablet(context) ? 2 : 1);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, span);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Group headers span the whole row
                boolean isHeadItem = gridAdapter.getItemViewType(position) == 1;
                // With 2 columns, a header takes both cells and devices take one each, so devices
                // sit two per row under a full-width header.
                return isHeadItem ? layoutManager.getSpanCount() : 1;
            }
        });
        deviceRecyclerView.setAdapter(gridAdapter);
        deviceRecyclerView.setLayoutManager(layoutManager);
    }

    private void initTitleBar() {
        TextView title = findViewById(R.id.txt_generic_title);
        title.setText(R.string.access_control);
        backButton = findViewById(R.id.img_back_arrow);
        // The arrow is hidden, so back navigation goes only through onBackPressed.
        backButton.setVisibility(View.GONE);
    }

    private void initUserInfo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        friendlyName = prefs.getString("friendly_name", "");
        ownPortalUuid = prefs.getString("own_portal_uuid", "");
        String gruu = PortalManager.getInstance().getGruu();
        String sipUsername = prefs.getString("sip_username", "");
        // Strips the GRUU and one separator from the end without checking that they match, e.g.
        // "user1_ab12" (10 chars) with GRUU "ab12" (4 chars) gives substring(0, 10 - 4 - 1 = 5) =
        // "user1".
        if (sipUsername != null && gruu != null && sipUsername.length() > gruu.length() + 1)
            loginUserName = sipUsername.substring(0, sipUsername.length() - gruu.length() - 1);
        Logger.info(tag, "Login portal user name: " + loginUserName);
        // Set Id
        deviceId = DeviceUuidUtil.getDeviceUuid(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_list_layout;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Groups are built only from the indoor, relay and two cylinder lists.
     */
    private void refreshGroupData(List<? extends IAccessControlItem> publicIndoorStations,
                                  List<? extends IAccessControlItem> publicRelayStations,
                                  List<? extends IAccessControlItem> cylindersStandalone,
                                  List<? extends IAccessControlItem> cylindersBindWithIPC,
                                  List<? extends IAccessControlItem> publicLiftList,
                                  List<? extends IAccessControlItem> publicGarageList) {

        Logger.info(tag, "refreshData");
        Logger.info(tag, "mGroupList size=" + groupList.size()
                + " mCylindersBindWithIPC size =" + cylindersBindWithIpc.size()
                + " mCylindersStandalone size=" + this.cylindersStandalone.size()
                + " mRelayStationList size=" + relayStationList.size()
                + " mOutdoorStationList size=" + outdoorStationList.size());

        // Every list is cleared before it is refilled, so repeated refreshes do not duplicate
        // items.
        groupList.clear();
        cylindersBindWithIpc.clear();
        // The parameter cylindersStandalone shadows the field, so the field needs "this.";
        // cylindersBindWithIPC differs from its field only by letter case.
        this.cylindersStandalone.clear();
        outdoorStationList.clear();
        relayStationList.clear();

        cylindersBindWithIpc.addAll(cylindersBindWithIPC);
        this.cylindersStandalone.addAll(cylindersStandalone);
        outdoorStationList.addAll(publicIndoorStations);
        relayStationList.addAll(publicRelayStations);
        Logger.info(tag, "mCylindersBindWithIPC = " + cylindersBindWithIpc.size());
        Logger.info(tag, "mCylindersStandalone = " + this.cylindersStandalone.size());
        Logger.info(tag, "mOutdoorStationList = " + outdoorStationList.size());
        Logger.info(tag, "mRelayStationList = " + relayStationList.size());
        ACGroupItem cylindersBindWithIpcGroup = new ACGroupItem();
        String title = context.getString(R.string.access_control_cylinder_type_1) + "&" + context.getString(R.string.access_control_cylinder_type_2);
        cylindersBindWithIpcGroup.title = title;
        // The groups hold the field lists themselves, so those lists must not be cleared while the
        // adapter shows them.
        cylindersBindWithIpcGroup.setSubItems(cylindersBindWithIpc);

        ACGroupItem cylindersStandaloneGroup = new ACGroupItem();
        cylindersStandaloneGroup.title = context.getString(R.string.access_control_cylinder_type_1);
        cylindersStandaloneGroup.setSubItems(this.cylindersStandalone);

        ACGroupItem relayStationListGroup = new ACGroupItem();
        relayStationListGroup.title = context.getResources().getString(R.string.access_control_vk4145);
        relayStationListGroup.setSubItems(relayStationList);
        ACGroupItem outdoorStationListGroup = new ACGroupItem();
        outdoorStationListGroup.title = context.getResources().getString(R.string.access_outdoor_station);
        outdoorStationListGroup.setSubItems(outdoorStationList);
        // Empty groups are left out, so no header appears without devices. The order is bound,
        // standalone, relay, then outdoor.
        if (cylindersBindWithIpcGroup.getSubItems().size() > 0)
            groupList.add(cylindersBindWithIpcGroup);
        if (cylindersStandaloneGroup.getSubItems().size() > 0)
            groupList.add(cylindersStandaloneGroup);
        if (relayStationListGroup.getSubItems().size() > 0)
            groupList.add(relayStationListGroup);
        if (outdoorStationListGroup.getSubItems().size() > 0)
            groupList.add(outdoorStationListGroup);

        // The adapter receives the rebuilt list and redraws, and every group is expanded so its
        // devices show under its header.
        gridAdapter.setNewData(groupList);
        gridAdapter.notifyDataSetChanged();
        gridAdapter.expandAll();

    }

    @Override
    public void onBackPressed() {
        // Back sends the user home through ActivityUtil instead of the default finish.
        ActivityUtil.goHome(this);
    }

    private void showNoConversationPermission() {
        DialogHelper.showTitledDialog(this,
                getString(R.string.no_permission_title),
                getString(R.string.no_permission_call), R.string.confirm, null);
    }

    private void showNoSurveillancePermission() {
        DialogHelper.showTitledDialog(this,
                getString(R.string.no_surveillance_permission_title),
                getString(R.string.no_permission_surveillance), R.string.confirm, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void openDoorActivity() {
        Intent intent = new Intent(context, GWACDeviceTypeDoorActivity.class);
        // Request code 0 is the one onActivityResult matches to tear down camera connections.
        startActivityForResult(intent, 0);
    }

    /**
     * Registered on each manual refresh. It removes itself on the second okTrigger and resets its
     * count, e.g. counts 1, then 2 (removed, reset to 0). onDestroy also removes it.
     */
    private PollServiceTrigger pollTrigger = new PollServiceTrigger() {
        private int okCount = 0;

        @Override
        public void okTrigger() {
            // Stop listening after the second successful poll
            okCount++;
            if (okCount == 2) {
                PollService.instance().removeListener(pollTrigger);
                okCount = 0;
            }
            Logger.info(tag, "okTrigger");
        }

        @Override
        public void ipgwRemoved(List<AbbGatewayItem> removals) {
            Logger.info(tag, "ipgwRemoved");
        }

        @Override
        public void commonTrigger() {
            Logger.info(tag, "commonTrigger");
        }

    };

    // 更新本地CCTV设备列表
    private void updateLocalCctvDeviceList() {
        Logger.info(tag, "updateLocalCCTVDeviceList");
        // Started from initData and from each manual refresh.
        CCTVDeviceManager.getInstance().searchDevices(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whenever the door screen returns, whatever its result code. On a pool thread it
        // stops each cached connection that has a handle and removes every cached entry.
        if (requestCode == 0) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ConcurrentMap<String, Integer> connectMap = DeviceConnectionCache.getInstance().getConnectMap();
                    if (connectMap != null) {
                        // ipc
                        Set<String> ids = connectMap.keySet();
                        Iterator<String> iterator = ids.iterator();
                        while (iterator.hasNext()) {
                            String deviceId = iterator.next();
                            Integer handle = connectMap.get(deviceId);
                            if (handle != null) {
                                CCTVSDKJni.getInstance().stop(handle);
                            }
                            // An entry is removed even when it has no handle, so the cache ends up
                            // empty of the ids seen here.
                            DeviceConnectionCache.getInstance().removeConnect(deviceId);
                        }
                    }
                }
            });
        }
    }

    protected void onDestroy() {
        // The listener is removed off the UI thread, matching how initData added it.
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                Core lc = org.linphone.LinphoneManager.getCoreOrNull();
                if (lc != null) {
                    lc.removeListener(coreListener);
                }

            }
        });
        if (PollService.instance() != null) {
            PollService.instance().removeListener(pollTrigger);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads without forcing (false), unlike the manual refresh, which passes true.
        presenter.loadAccessControlDevices(false);
        // The form manager receives this activity's fragment manager on every resume.
        com.lorrovia.sdk.ubform.UbFormManager.instance.setFragmentManager(getSupportFragmentManager());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter's start and stop follow the activity's onStart and onStop.
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    /**
     * Static nested class holding an explicit reference to the activity; on each SIP registration
     * change it reloads the device list.
     */
    static class RegistrationListener extends CoreListenerStub {

        private AccessControlActivity activity;

        RegistrationListener(AccessControlActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMessageReceived(Core lc, ChatRoom room, ChatMessage message) {
            super.onMessageReceived(lc, room, message);
        }

        @Override
        public void onRegistrationStateChanged(Core lc, ProxyConfig cfg, RegistrationState state, String smessage) {
            super.onRegistrationStateChanged(lc, cfg, state, smessage);
            // Skips the reload while the activity or its presenter is missing, e.g. before
            // initData has created the presenter.
            if (activity != null && activity.presenter != null) {
                activity.presenter.loadAccessControlDevices(false);
            } else {
                Logger.info("AccessControlActivity", "activity == null || activity.mPresenter == null");
            }
        }

    }

    @Override
    public void updateAccessControlDeviceList(List<? extends IAccessControlItem> publicIndoorStations,
                                              List<? extends IAccessControlItem> publicRelayStations,
                                              List<? extends IAccessControlItem> cylindersStandalone,
                                              List<? extends IAccessControlItem> cylindersBindWithIpc,
                                              List<? extends IAccessControlItem> publicLiftList,
                                              List<? extends IAccessControlItem> publicGarageList) {
        // Presenter callback that passes all six lists to refreshGroupData.
        refreshGroupData(publicIndoorStations, publicRelayStations, cylindersStandalone, cylindersBindWithIpc, publicLiftList, publicGarageList);
    }

}
