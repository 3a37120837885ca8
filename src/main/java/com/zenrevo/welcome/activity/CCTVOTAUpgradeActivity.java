/*
 * Shows the firmware-upgrade list for CCTV devices and tracks each device's download and upgrade
 * progress. The presenter fetches data over the XMPP binder and reports back through the
 * FirmwareListListener callbacks. Those callbacks rewrite the shared devices list, sort it by name
 * and hand it to the adapter on the UI thread. Progress is polled in a loop: refreshDelayed posts
 * startUpgrade, the presenter replies through onFirmwareListPage, and that schedules the next poll
 * while a device is still downloading or upgrading. CCTVOTADAO keeps in-progress devices so that a
 * reloaded list can resume polling them. EventBus is registered in initData and unregistered in
 * onDestroy, and presence events trigger a refresh of a single device.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.DeviceUpgradeAdapter;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.cctv.bean.CCTVFirmwaresBean;
import com.zenrevo.welcome.callback.FirmwareListListener;
import com.zenrevo.welcome.k.model.BooleanHolder;
import com.zenrevo.welcome.presenter.FirmwareUpgradePresenter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.FrameSwipeRefreshLayout;
import com.zenrevo.welcome.db.CCTVOTADAO;
import com.zenrevo.welcome.dialog.UpgradeDialog;
import com.zenrevo.welcome.sdk.bean.IOTADevice;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.xmpp.result.DiscoveryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:CCTV固件升级页面
 */
public class CCTVOTAUpgradeActivity extends Base2Activity implements FirmwareListListener {
    private ImageView backButton;
    private TextView titleText;
    private Button actionButton;
    private RecyclerView deviceRecycler;
    private DeviceUpgradeAdapter deviceAdapter;
    private FirmwareUpgradePresenter presenter;
    private FrameSwipeRefreshLayout refreshLayout;

    /**
     * Serial numbers whose progress is already being polled; restoreUpgradeProgress checks it so
     * that a reload does not start a second polling loop for the same device.
     */
    private List<String> upgradingSerials;
    /**
     * Devices shown by the adapter, kept sorted by name; every entry is cast to CCTVFirmwaresBean,
     * so only that type may be added.
     */
    private List<IOTADevice> devices;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_ota_upgrade;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.topbar_left_image);
        titleText = findViewById(R.id.topbar_text);
        actionButton = findViewById(R.id.topbar_right_btn);
        deviceRecycler = findViewById(R.id.upgrade_device_recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
    }

    @Override
    protected void initData() {
        upgradingSerials = new ArrayList<>();
        devices = new ArrayList<>();
        titleText.setText(R.string.device_firmware_update_title);
        actionButton.setText(R.string.common_report);
        prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
        deviceRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        deviceAdapter = new DeviceUpgradeAdapter(this);
        deviceRecycler.setAdapter(deviceAdapter);
        presenter = new FirmwareUpgradePresenter(this, this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestUpgradeList();
            }
        });
        deviceAdapter.setOnItemClickListener(new DeviceUpgradeAdapter.OnItemActionListener() {
            @Override
            public void onFirstActionClick(int position) {
                // The position comes from the adapter, which was last filled from this same list,
                // so the index lines up with devices.
                final CCTVFirmwaresBean bean = (CCTVFirmwaresBean) devices.get(position);
                //版本详情
                showMessageDialog(bean.getName(), CCTVFirmwaresBean.handleNewVersion(bean.getNewfwver()) + '\n' + bean.getChangelog());
            }

            @Override
            public void onSecondActionClick(final int position) {
                final CCTVFirmwaresBean firmwaresBean = (CCTVFirmwaresBean) devices.get(position);
                //立即升级
                UpgradeDialog dialog = new UpgradeDialog(CCTVOTAUpgradeActivity.this,//升级提示框
                        getString(R.string.device_upgrade_confirm, CCTVFirmwaresBean.handleNewVersion(firmwaresBean.getNewfwver()), firmwaresBean.getName()),
                        R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter shows the download state at once; the actual result arrives
                        // later through onFirmwareItem.
                        deviceAdapter.startDownload(position);
                        // The firmware bean, not the position, is sent so that the reply can be
                        // matched back by its serial number.
                        presenter.upgradeFirmware(xmppBinder, firmwaresBean);
                    }
                }, false, true);
                dialog.show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Release once and null the field; requestUpgradeList, startUpgrade and the presence
        // handler all check for null, so any late calls become no-ops.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onXmppConnected() {
        // If a pull-to-refresh is already running, a reconnect does not send a second list
        // request.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        refreshLayout.setRefreshing(true);
        //发送获取列表
        Logger.info(tag, "getAllUpgradeList");
        requestUpgradeList();
    }


    /**
     * Nothing is sent until both the presenter and the XMPP binder exist, so a swipe before
     * connecting does nothing and the next onXmppConnected makes the request.
     */
    private void requestUpgradeList() {
        //发送获取列表
        if (presenter != null && xmppBinder != null)
            presenter.getAllUpgrade(xmppBinder);
    }


    @Override
    public void onError(final String error) {
        Logger.info(tag, "onError " + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A "service-unavailable" reply is treated as the device being offline and shown
                // as a dialog; any other error text is shown as a toast.
                if (error.contains("service-unavailable")) {
                    String message = getResources().getString(R.string.device_not_online);
                    DialogHelper.showMessage(context, message, R.string.common_ok, null);
                } else {
                    ToastUtils.showToast(error);
                }
            }
        });
    }

    /**
     * 显示提示dialog
     *
     * @param title        标题名
     * @param errorMessage 提示内容
     */
    private void showMessageDialog(final String title, final String errorMessage) {
        DialogHelper.showFullDialog(CCTVOTAUpgradeActivity.this,
                title, errorMessage, R.string.common_ok, null, true, null, false);
    }

    /**
     * 监听设备状态变更的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePresenceChangedEvent(DiscoveryResult discoveryResult) {
        // Only presence results whose label ends with this fixed suffix and whose status is 0
        // cause the device's upgrade info to be fetched again; the answer arrives in
        // onFirmwareDone.
        if (discoveryResult.label.endsWith("sunell") && discoveryResult.result.getStatus() == 0) {
            if (presenter != null && xmppBinder != null)
                presenter.getUpgradeForOneDevice(discoveryResult.result.getData().getSerialno(), xmppBinder);
        }
    }

    /**
     * Sorts in place by name through a null-tolerant comparison, so devices without a name still
     * sort without throwing.
     */
    private void sortDevices() {
        Collections.sort(devices, new Comparator<IOTADevice>() {
            @Override
            public int compare(IOTADevice device, IOTADevice t1) {
                return ResourceUtil.getInstance().compareNullable(device.getName(), t1.getName());
            }
        });
    }

    @Override
    public synchronized void onFirmwareListLoaded(List<CCTVFirmwaresBean> firmwaresBeanList) {
        // The list is cleared first, so a null result leaves an empty list rather than stale
        // entries.
        devices.clear();
        if (firmwaresBeanList != null) {
            Logger.info(tag, "onGetAllUpgradeList firmwaresBeanList size:" + firmwaresBeanList.size() + "\n firmwaresBeanList:" + firmwaresBeanList.toString());
            devices.addAll(firmwaresBeanList);
        }
        sortDevices();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.replaceItems(devices);
                refreshLayout.setRefreshing(false);
            }
        });
        // Runs after every full reload because the new beans carry no progress state; cached
        // progress is copied onto them here.
        restoreUpgradeProgress();

    }

    private void restoreUpgradeProgress() {
        Logger.info(tag, "getFirmwareProgressInfoFromCache mDeviceList= " + devices.size());
        CCTVOTADAO cctvDownloadUpgradingDAO = new CCTVOTADAO();
        // Loads every device recorded as still downloading or upgrading, which onFirmwareListPage
        // updates and removes.
        List<CCTVFirmwaresBean> cctvDownloadingOrUpgradingList = cctvDownloadUpgradingDAO.loadAll();
        Logger.info(tag, "getFirmwareProgressInfoFromCache cctvDownloadingOrUpgradingList = " + cctvDownloadingOrUpgradingList.toString());
        for (IOTADevice iotaDevice : devices) {
            CCTVFirmwaresBean firmwaresBean = (CCTVFirmwaresBean) iotaDevice;
            for (CCTVFirmwaresBean firmwaresBeanDownLoading : cctvDownloadingOrUpgradingList) {
                // Matches by serial number; the break below stops at the first cached record for
                // each device.
                if (firmwaresBean.getSerialno().equals(firmwaresBeanDownLoading.getSerialno())) {
                    Logger.info(tag, "getFirmwareProgressInfoFromCache firmwaresBean= " + firmwaresBean.toString());
                    Logger.info(tag, "getFirmwareProgressInfoFromCache mUpgradingList= " + upgradingSerials.size() + " contains=" + upgradingSerials.contains(firmwaresBean.getSerialno()));
                    //说明正在升级中
                    if (!upgradingSerials.contains(firmwaresBean.getSerialno())) {
                        upgradingSerials.add(firmwaresBean.getSerialno());//添加到正在升级的设备列表中
                        startUpgrade(firmwaresBean);//去获取进度
                    }
                    // The cached status is copied even when polling is already running, so the row
                    // shows its in-progress state straight away.
                    firmwaresBean.setStatus(firmwaresBeanDownLoading.getStatus());
                    // This may run off the UI thread, so the adapter is notified through the main
                    // executor.
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            deviceAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
        }
    }


    @Override
    public synchronized void onFirmwareDone(CCTVFirmwaresBean firmwaresBean) {
        Logger.info(tag, "onGetUpgrade bean:" + firmwaresBean.toString() + "\nmDeviceList:" + devices.toString());
        // Iterates over a snapshot so that removing the old entry does not disturb the loop.
        for (IOTADevice iotaDevice : new ArrayList<>(devices)) {
            CCTVFirmwaresBean cctvFirmwaresBean = (CCTVFirmwaresBean) iotaDevice;
            if (cctvFirmwaresBean.getSerialno().equals(firmwaresBean.getSerialno())) {
                devices.remove(cctvFirmwaresBean);
                break;
            }
        }
        // The fresh bean replaces the old one with the same serial, or is appended if none
        // matched, and is then re-sorted into position.
        devices.add(firmwaresBean);
        sortDevices();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.replaceItems(devices);
            }
        });
    }

    /**
     * 获取最新的升级进度
     */
    public void startUpgrade(CCTVFirmwaresBean cctvFirmwaresBean) {
        if (null != presenter)
            presenter.getFirmwareProgress(xmppBinder, cctvFirmwaresBean);
    }

    @Override
    public void onFirmwareItem(final CCTVFirmwaresBean firmwaresBean, boolean successful) {
        // Returns -1 when the bean is no longer in devices, for example after a reload replaced
        // it; nothing is updated then.
        final int index = devices.indexOf(firmwaresBean);
        Logger.info(tag, "固件升级被点击的图片位置 = " + index + " bean:" + firmwaresBean.toString() + "\nmDeviceList:" + devices.toString());
        if (index != -1) {
            if (successful) {
                // A successful command marks the serial as tracked and polls at once (delay 0) to
                // begin the progress loop.
                upgradingSerials.add(firmwaresBean.getSerialno());
                refreshDelayed(firmwaresBean, 0);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceAdapter.onUpgradeFailed(index);
                    }
                });
            }
        } else {
            Logger.warn(tag, firmwaresBean.toString() + " not found in mDeviceList");
        }
    }

    /**
     * When restart is true, each returned bean is merged into the matching device by serial
     * number. When it is false, the first bean is polled again after 5 s.
     */
    @Override
    public void onFirmwareListPage(List<CCTVFirmwaresBean> firmwaresBeanList, boolean restart) {
        if (restart) {
            for (CCTVFirmwaresBean pDev : firmwaresBeanList) {//返回的设备进度 状态 状态图标
                Logger.info(tag, "pdev = " + pDev.toString());
                for (IOTADevice iotaDevice : devices) {
                    CCTVFirmwaresBean sDev = (CCTVFirmwaresBean) iotaDevice;
                    if (sDev.getSerialno().equals(pDev.getSerialno())) {
                        sDev.setCurfwver(pDev.getCurfwver());
                        sDev.setStatus(pDev.getStatus());
                        sDev.setIconStatus(pDev.getIconStatus());
                        // Progress is a byte count out of fwsize; a zero size skips the percentage
                        // and the completion check, which avoids dividing by zero.
                        if (pDev.getFwsize() != 0) {
                            Logger.info(tag, sDev.getSerialno() + " 升级progress = " + ((pDev.getProgress() * 1.0f / pDev.getFwsize()) * 100) + "--pDev.getStatus():" + pDev.getStatus() + "--pDev.getProgress():" + pDev.getProgress() + "--pDev.getFwsize():" + pDev.getFwsize());
                            // Converted to a percentage and truncated; for example, progress 970
                            // of fwsize 1000 gives 97.
                            sDev.setProgress((int) ((pDev.getProgress() * 1.0f / pDev.getFwsize()) * 100));
                            CCTVOTADAO cctvDownloadUpgradingDAO = new CCTVOTADAO();
                            cctvDownloadUpgradingDAO.update(sDev);
                            // Counts as finished when above 100%, or at 97% or more with status 1.
                            // In the example above, 97 with status 1 is snapped to 100 and the
                            // cache entry is removed.
                            if (sDev.getProgress() > 100 || (sDev.getProgress() >= 97 && sDev.getStatus() == 1)) {//接近完成时视为已完成
                                sDev.setProgress(100);
                                sDev.setIconStatus(0);
                                // Setting pDev's status to 0 also affects the
                                // isDownloading/isUpgrading check below, which is how polling
                                // stops for a finished device.
                                pDev.setStatus(0);
                                CCTVOTADAO cctvOTADAO = new CCTVOTADAO();
                                cctvOTADAO.deleteBySerialNumber(sDev.getSerialno());
                                boolean hasInfo = false;
                                // After a completion, looks for any device whose current version
                                // still differs from its processed new version, and posts that
                                // result as a BooleanHolder.
                                for (IOTADevice iotaDevice2 : devices) {
                                    CCTVFirmwaresBean cctvDev = (CCTVFirmwaresBean) iotaDevice2;
                                    if (!cctvDev.getCurfwver().equals(CCTVFirmwaresBean.handleNewVersion(cctvDev.getNewfwver()))) {
                                        hasInfo = true;
                                        break;
                                    }
                                }
                                EventBus.getDefault().post(new BooleanHolder(hasInfo));
                            }
                        }
                        Logger.info(tag, "升级中--" + pDev.getStatus());
                        break;
                    }
                }
                Logger.info(tag, "pDev.isDownloading = " + pDev.isDownloading() + "pDev.isUpgrading() " + pDev.isUpgrading());
                // Polling continues every 5 s only while the device reports downloading or
                // upgrading.
                if (pDev.isDownloading() || pDev.isUpgrading()) {
                    refreshDelayed(pDev, 5000);
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.notifyDataSetChanged();
                }
            });
        } else {
            refreshDelayed(firmwaresBeanList.get(0), 1000 * 5);
        }
    }

    /**
     * Posting through the RecyclerView runs startUpgrade on the UI thread after the delay in
     * milliseconds.
     */
    public void refreshDelayed(final CCTVFirmwaresBean firmwaresBean, long delayTime) {
        deviceRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpgrade(firmwaresBean);
            }
        }, delayTime);
    }

    /**
     * Returns the destroyed flag as it stands.
     */
    @Override
    public boolean isValid() {
        return destroyed;
    }
}
