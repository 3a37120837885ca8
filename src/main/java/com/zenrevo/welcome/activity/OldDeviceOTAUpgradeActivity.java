/*
 * Shows each gateway's firmware upgrade status in a pull-to-refresh list. loadUpgradeStatus only
 * asks UpgradeManager for all gateways; the results come back through upgradeCallback, which
 * onStart registers and onStop removes. That callback stores the status list, hands it to the
 * adapter and stops the spinner. A weakly held PollService listener reloads when gateways are
 * removed. The last needUpgrade value reported goes back to the caller as the "ipgw" extra, on
 * both the back button and the back key.
 */
package com.zenrevo.welcome.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.UpgradeListAdapter;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.PollService;
import com.zenrevo.welcome.config.PollServiceTrigger;
import com.zenrevo.welcome.config.UpgradeManager;
import com.zenrevo.welcome.customview.FrameSwipeRefreshLayout;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.linphone.abb.AbbGatewayItem;

public class OldDeviceOTAUpgradeActivity extends Base2Activity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView backButton;
    private UpgradeListAdapter upgradeAdapter;
    private RecyclerView recyclerView;
    private FrameSwipeRefreshLayout refreshLayout;
    private Handler handler = new Handler();
    /**
     * Package-visible so UpgradeItemClickListener can look up the tapped row by position. Each
     * result callback replaces it with the same list handed to the adapter.
     */
    List<UpgradeManager.IPGWUpgradeStatus> upgradeStatuses;
    private UpgradeManager.OnShowCallback upgradeCallback;
    private RefreshPollListener pollListener;
    /**
     * Last value from onNeedUpgrade; false until UpgradeManager reports one.
     */
    private boolean needUpgrade;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_old_ota_upgrade;
    }

    /***
     * 加载升级状态
     */
    private void loadUpgradeStatus() {
        UpgradeManager.getInstance().getAllIPGWs();
    }
    /**
     * Sets RESULT_OK with the flag. It is called before finish and before super.onBackPressed so
     * the result reaches the caller.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("ipgw", needUpgrade);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onRefresh() {
        // The reload runs on the pool, and the spinner is forced off after 2 s even if no callback
        // arrives. A callback that arrives earlier stops it sooner.
        ThreadPoolManager.runOnBackground(new Runnable() {
            @Override
            public void run() {
                loadUpgradeStatus();
            }
        });
        // 处于刷新状态时，无限等待结果的话，可以调用该方法结束刷新
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.upgrade_title);
        backButton = (ImageView) findViewById(R.id.back);
        recyclerView = (RecyclerView) findViewById(R.id.old_device_ota_upgrade);
        refreshLayout = (FrameSwipeRefreshLayout) findViewById(R.id.frame_swipe_refresh_layout);
    }

    @Override
    protected void initData() {
        // First load: the spinner is shown and capped at 5 s. Here loadUpgradeStatus is called
        // directly on this thread, not on the pool as in onRefresh.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        upgradeAdapter = new UpgradeListAdapter(OldDeviceOTAUpgradeActivity.this);
        recyclerView.setAdapter(upgradeAdapter);
        //开启下拉刷新
        refreshLayout.setRefreshing(true);
        // 处于刷新状态时，无限等待结果的话，可以调用该方法结束刷新
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 5000);
        refreshLayout.setOnRefreshListener(this);
        pollListener = new RefreshPollListener(this);
        loadUpgradeStatus();

    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnResult();
                finish();
            }
        });
    // Each list callback does the same steps: stop the spinner if it is running, keep the list,
    // replace the adapter items. onShowStartUpgrade instead updates one status in the adapter, and
    // the new-version dialog callback only logs.
    upgradeCallback = new UpgradeManager.OnShowCallback() {

            @Override
            public void onShowStartUpgrade(UpgradeManager.IPGWUpgradeStatus status) {
                upgradeAdapter.updateStatus(status);
            }

            @Override
            public void onShowNewVersionDialog(ConfigParser parser, String version, DialogInterface.OnClickListener listener) {
                Logger.l(tag, "onShowNewVersionDialog");
            }

            @Override
            public void onShowUpgraderesult(ConfigParser parser, int version, ArrayList<UpgradeManager.IPGWUpgradeStatus> statuses) {
                if( refreshLayout.isRefreshing() ){
                    refreshLayout.setRefreshing(false);
                }
                upgradeStatuses = statuses;
                upgradeAdapter.replaceItems(upgradeStatuses);
            }

            @Override
            public void onUpdatenotify(List<UpgradeManager.IPGWUpgradeStatus> statuses) {
                if( refreshLayout.isRefreshing() ){
                    refreshLayout.setRefreshing(false);
                }
                upgradeStatuses = statuses;
                upgradeAdapter.replaceItems(upgradeStatuses);
            }

            @Override
            public void onUpdatenotifyTimeout(List<UpgradeManager.IPGWUpgradeStatus> statuses) {
                if( refreshLayout.isRefreshing() ){
                    refreshLayout.setRefreshing(false);
                }
                upgradeStatuses = statuses;
                upgradeAdapter.replaceItems(upgradeStatuses);
            }

            @Override
            public void onUpdateresultTimeout(List<UpgradeManager.IPGWUpgradeStatus> statuses) {
                if( refreshLayout.isRefreshing() ){
                    refreshLayout.setRefreshing(false);
                }
                upgradeStatuses = statuses;
                upgradeAdapter.replaceItems(upgradeStatuses);
            }

            @Override
            public void onNeedUpgrade(boolean needUpgrade) {
                Logger.l(tag, "onNeedUpgrade()" +needUpgrade );
                // Qualified with the outer class because the parameter shadows the field.
                OldDeviceOTAUpgradeActivity.this.needUpgrade = needUpgrade;
            }
        };
        upgradeAdapter.setOnItemClickListener(new UpgradeItemClickListener(this));
    }

    @Override
    public void onBackPressed() {
        returnResult();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback and the poll listener are attached only while started. They are created in
        // initListeners and initData, which must run before onStart.
        UpgradeManager.getInstance().addOnShowCallback(upgradeCallback);
        PollService.instance().addListener(pollListener);
    }
    @Override
    protected void onStop() {
        UpgradeManager.getInstance().removeOnShowCallback(upgradeCallback);
        PollService.instance().removeListener(pollListener);
        super.onStop();
    }
    /**
     * Static and holding a WeakReference, so a listener still held by PollService does not keep a
     * finished activity alive. Once the activity is collected, ipgwRemoved returns without work;
     * only ipgwRemoved acts.
     */
    static class RefreshPollListener implements PollServiceTrigger {

        WeakReference<OldDeviceOTAUpgradeActivity> activityRef;
        RefreshPollListener(OldDeviceOTAUpgradeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void ipgwRemoved(List<AbbGatewayItem> gatewaysRemoved) {
            OldDeviceOTAUpgradeActivity activity=activityRef.get();
            if (activity==null){
                return;
            }
            activity.loadUpgradeStatus();
        }

        @Override
        public void okTrigger() {

        }

        @Override
        public void commonTrigger() {

        }
    }
}
