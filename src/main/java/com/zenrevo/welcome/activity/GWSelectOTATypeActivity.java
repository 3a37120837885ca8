/*
 * Shows the OTA upgrade entry screen: rows that open the device, old device, CCTV and WipAP
 * upgrade activities, plus indicator views that mark pending upgrades. The starting states come
 * from the "cctv", "global" and "ipgw" intent extras. After that, the global and IPGW indicators
 * follow onNeedUpgrade from callbacks registered with GlobalUpgradeManager and UpgradeManager, and
 * the CCTV indicator follows BooleanHolder events from EventBus. The AC indicator is recomputed
 * from ACUpgradeDAO on each resume. The callback and EventBus registrations made in initViews and
 * initData are undone in onDestroy.
 */
package com.zenrevo.welcome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.k.model.BooleanHolder;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.GlobalUpgradeManager;
import com.zenrevo.welcome.config.UpgradeManager;
import com.zenrevo.welcome.db.ACUpgradeDAO;
import com.zenrevo.welcome.sdk.bean.OTADeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GWSelectOTATypeActivity extends Base2Activity {

    private RelativeLayout deviceOtaLayout,oldDeviceOtaLayout;
    private View globalUpgradeView;
    private View ipgwUpgradeView;
    private RelativeLayout cctvLayout;
    private View cctvUpgradeView;
    private ImageView backButton;
    /**
     * Kept as fields so onDestroy can pass the same instances to removeOnShowCallback.
     */
    private GlobalUpgradeManager.OnShowCallback globalCallback;
    private UpgradeManager.OnShowCallback upgradeCallback;
    private View acUpgradeView;
    private RelativeLayout wipApLayout;

    /**
     * Each visibility setter switches between VISIBLE and GONE, so a hidden indicator takes no
     * space in the layout.
     */
    private void setCctvVisible(boolean visible) {
        cctvUpgradeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setGlobalVisible(boolean visible) {
        globalUpgradeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setIpgwVisible(boolean visible) {
        ipgwUpgradeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setAcUpgradeVisible(boolean visible) {
        acUpgradeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initViews() {
        TextView textTitle = (TextView) findViewById(R.id.header2_tv_title);
        textTitle.setText(R.string.ota_upgrade);
        backButton = (ImageView) findViewById(R.id.header2_iv_back);
        deviceOtaLayout = (RelativeLayout) findViewById(R.id.select_device_ota);
        oldDeviceOtaLayout = (RelativeLayout) findViewById(R.id.select_old_device_ota);
        globalUpgradeView = findViewById(R.id.global_upgrade);
        ipgwUpgradeView = findViewById(R.id.ipgw_upgrade);
        cctvLayout = (RelativeLayout) findViewById(R.id.select_cctv_ota);
        cctvUpgradeView = findViewById(R.id.cctv_upgrade);
        wipApLayout = (RelativeLayout)findViewById(R.id.select_wip_ap_ota);
        acUpgradeView = findViewById(R.id.ac_upgrade);
        // Unless the "isWelcomeIp" preference is true, the CCTV and wipAp rows are hidden. Their
        // listeners are still set in initListeners, but a GONE row cannot be tapped.
        if (!LoginPrefs.getBoolean2("isWelcomeIp", false)) {
            cctvLayout.setVisibility(View.GONE);
            wipApLayout.setVisibility(View.GONE);
        }
        // Registered here and unregistered in onDestroy. onCCTVNeedUpdateEvent is the only
        // subscriber method.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // The extras default to false, so a launch without them starts with the CCTV, global and
        // IPGW indicators hidden until a callback or event shows them.
        boolean isCCTVUpgrade = getIntent().getBooleanExtra("cctv", false);
        setCctvVisible(isCCTVUpgrade);
        boolean isGlobalUpgrade = getIntent().getBooleanExtra("global", false);
        boolean isIpgwUpgrade = getIntent().getBooleanExtra("ipgw", false);
        setGlobalVisible(isGlobalUpgrade);
        setIpgwVisible(isIpgwUpgrade);
        // Only onNeedUpgrade does anything. All other events are ignored. Both callbacks are added
        // to their managers below, and onDestroy removes them.
        globalCallback = new GlobalUpgradeManager.OnShowCallback() {
            @Override
            public void onNeedUpgrade(boolean needUpgrade) {
                setGlobalVisible(needUpgrade);
            }

            @Override
            public void onShowNewVerDialog() {

            }

            @Override
            public void onDownloadprogress(OTADeviceBean OTADeviceBean, int progress) {

            }

            @Override
            public void onStartupdatenow(OTADeviceBean OTADeviceBean, String downloadUrl, String localMD5) {

            }

            @Override
            public void startGetProgress(OTADeviceBean data) {

            }

            @Override
            public void onUpdatelist(List<OTADeviceBean> updateList) {

            }

            @Override
            public void onUpdatelistTimeout() {

            }

            @Override
            public void onSenddetail(String msgId, String rom) {

            }

            @Override
            public void onReportdone(String msgId, String rom, String retry) {

            }

            @Override
            public void onReportfailed(String msgId, String rom) {

            }

            @Override
            public void onStartdownloadnow(OTADeviceBean OTADeviceBean) {

            }
        };

        upgradeCallback = new UpgradeManager.OnShowCallback() {
            @Override
            public void onShowNewVersionDialog(ConfigParser configParser, String currentVersion, DialogInterface.OnClickListener continueListener) {

            }

            @Override
            public void onShowStartUpgrade(UpgradeManager.IPGWUpgradeStatus status) {

            }

            @Override
            public void onShowUpgraderesult(ConfigParser configParser, int retry, ArrayList<UpgradeManager.IPGWUpgradeStatus> upgradeResult) {

            }

            @Override
            public void onUpdatenotify(List<UpgradeManager.IPGWUpgradeStatus> statusList) {

            }

            @Override
            public void onNeedUpgrade(boolean needUpgrade) {
                setIpgwVisible(needUpgrade);
            }

            @Override
            public void onUpdatenotifyTimeout(List<UpgradeManager.IPGWUpgradeStatus> statusList) {

            }

            @Override
            public void onUpdateresultTimeout(List<UpgradeManager.IPGWUpgradeStatus> statusList) {

            }
        };
        // From here until onDestroy, the managers can reach this screen through onNeedUpgrade.
        GlobalUpgradeManager.getInstance().addOnShowCallback(globalCallback);
        UpgradeManager.getInstance().addOnShowCallback(upgradeCallback);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Request codes are 0 for device, 1 for old device and 2 for CCTV. Only 0 and 1 are read
        // in onActivityResult, and the wipAp screen is started without a result.
        cctvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(GWSelectOTATypeActivity.this, CCTVOTAUpgradeActivity.class);
                startActivityForResult(intent2, 2);
            }
        });
        wipApLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(GWSelectOTATypeActivity.this,WipAPOTAUpgradeActivity.class));
            }
        });
        deviceOtaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(GWSelectOTATypeActivity.this, DeviceOTAUpgradeActivity.class);
                startActivityForResult(intent2, 0);
            }
        });

        oldDeviceOtaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(GWSelectOTATypeActivity.this, OldDeviceOTAUpgradeActivity.class);
                startActivityForResult(intent2, 1);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_ota_type_gw;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled sub-screens leave the indicators as they are.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The result for code 0 drives the global indicator through its "global" extra, and code 1
        // drives the IPGW indicator through "ipgw". Code 2 matches no case.
        switch (requestCode) {
            case 0:
                setGlobalVisible(data.getBooleanExtra("global", false));
                break;
            case 1:
                setIpgwVisible(data.getBooleanExtra("ipgw", false));
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, where setVisibility must run. A true
     * holder.value shows the CCTV indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCCTVNeedUpdateEvent(BooleanHolder holder) {
        setCctvVisible(holder.value);
    }

    @Override
    protected void onDestroy() {
        // Removes both callbacks and the EventBus registration before the superclass teardown, so
        // no manager or event reaches this activity's views after it is destroyed.
        GlobalUpgradeManager.getInstance().removeOnShowCallback(globalCallback);
        UpgradeManager.getInstance().removeOnShowCallback(upgradeCallback);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any stored AC upgrade record shows the indicator, and an empty table hides it. Running
        // this in onResume picks up changes made on screens opened from here.
        setAcUpgradeVisible(!ACUpgradeDAO.loadAll().isEmpty());
    }
}
