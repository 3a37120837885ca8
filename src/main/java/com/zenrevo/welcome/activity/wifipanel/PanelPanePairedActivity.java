package com.zenrevo.welcome.activity.wifipanel;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.PanelBaseActivity;
import com.zenrevo.welcome.adapter.wifi.ClientsAdapter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.devicecommand.PairingCommand;
import com.zenrevo.welcome.pairing.listener.BindAppListener;
import com.zenrevo.welcome.pairing.listener.ConnectionStateListener;
import com.zenrevo.welcome.panel.request.PanelRequests;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.util2.KeepAliveManager;
import com.zenrevo.welcome.util2.NetworkPreferenceManager;
import com.zenrevo.welcome.util2.WifiScanCache;
import com.zenrevo.welcome.util2.WifiUtils;
import com.zenrevo.welcome.wifipanelBean.BindAppBean;
import com.zenrevo.welcome.wifipanelBean.PanelBaseResponse;
import com.zenrevo.welcome.wifipanelBean.WifiPanelScanBean;
import com.zenrevo.welcome.xmpp.result.StringPair;
import com.zenrevo.welcome.xmpp.resp.BaseIQResponse;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the app clients paired with a panel over XMPP and lets type-1 panels unpair them. Leaving
 * stops the keep-alive and resets the preferred network.
 */
public class PanelPanePairedActivity extends PanelBaseActivity implements View.OnClickListener, BindAppListener {

    private int panelType;
    private boolean skip;
    private List<BindAppBean.ClientsBean> pairedClients;
    private RecyclerView clientList;
    private String deviceIp;
    private String xmppPassword;
    private String wifiJid;
    private LinearLayout pairLayout;
    private ConnectionStateListener controller;
    private ClientsAdapter clientAdapter;
    private String ownPortalUuid;
    private int clickedPosition;
    private boolean firstLoad = true;
    private KProgressHUD progressDialog;

    /**
     * Does nothing when no dialog exists. Nulling the field lets the next showProgress create a
     * new dialog.
     */
    private void dismissProgress() {
        Log.e("panel_debug", "调用了关闭进度窗口===>" + System.currentTimeMillis());
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    private void clearSession() {
        KeepAliveManager.getInstance().stop();
        NetworkPreferenceManager.getInstance().resetPreferredNetwork(getApplicationContext());
    }

    private void setupAdapter() {
        clientAdapter = new ClientsAdapter(R.layout.item_paired_client, pairedClients, panelType);
        clientList.setAdapter(clientAdapter);
        clientAdapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> onItemChildClick(baseQuickAdapter, view, i));
    }

    /**
     * Uses the position captured when the dialog was built. The unpair response later removes the
     * row at clickedPosition, which holds the same tap.
     */
    private void unpairClient(int i, DialogInterface dialogInterface1, int i1) {
        showProgress(R.string.loading);
        controller.unpairClient(xmppBinder, PanelRequests.buildUuidOnlyRequest("unpairClient",
                clientAdapter.getItem(i).getUuid()));
    }

    private void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        clickedPosition = i;
        // Only panel type 1 may unpair, the same type that shows the pair button.
        if (panelType == 1) {
            DialogHelper.showTwoButtonDialog(context, getResources().getString(R.string.unpair_client),
                    R.string.common_confirm,
                    (dialogInterface, i12) -> unpairClient(i, dialogInterface, i12),
                    (dialogInterface, i1) -> {});
        }
    }

    /**
     * The toolbar back arrow reports RESULT_OK to the caller. The hardware back path in
     * onBackConfirmed finishes without setting a result.
     */
    private void onExitConfirmed(DialogInterface dialogInterface1, int i1) {
        setResult(RESULT_OK);
        clearSession();
        finish();
    }

    private void onBackConfirmed(DialogInterface dialogInterface1, int i1) {
        clearSession();
        finish();
    }

    /**
     * While a dialog exists further calls do nothing, so only one spinner is ever shown until
     * dismissProgress runs.
     */
    private void showProgress(int resId) {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.createLoadingDialog(context, getResources().getString(resId));
            progressDialog.show();
        }
    }

    @Override
    public void onBindTextC(String message) {
        showToast(R.string.app_bind_json_error);
    }

    @Override
    public void onBindTextD(String message) {
        dismissProgress();
        showToast(R.string.app_bind_error);
    }

    /**
     * Credentials are re-read on every connection callback. When already connected, the clients
     * are requested at once. Otherwise connect is started, and onXMPPConnectionEvent issues the
     * request after authentication.
     */
    @Override
    protected void onXmppConnected() {
        wifiJid = LoginPrefs.getString3("wifi_jid", "");
        deviceIp = LoginPrefs.getString3("deviceIp", "");
        xmppPassword = LoginPrefs.getString3("xmpppwd", "");
        if (xmppBinder.isConnected(deviceIp)) {
            // The spinner is shown only for the first direct request.
            if (firstLoad) {
                showProgress(R.string.loading);
                firstLoad = false;
            }
            controller.getPairedClients(xmppBinder, PanelRequests.buildMethodRequest("getPairedClients"));
        } else {
            xmppBinder.connect(wifiJid, xmppPassword, deviceIp, 0);
        }
        super.onXmppConnected();
        // Gives the keep-alive the binder, which clearSession later stops.
        KeepAliveManager.getInstance().setXmppService(xmppBinder);
    }

    @Override
    protected void initViews() {
        controller = new PairingCommand(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panel_pane_paired;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initObservers() {

    }

    @Override
    protected void initData() {
        ownPortalUuid = PreferenceManager.getDefaultSharedPreferences(context).getString("own_portal_uuid", "");
        Logger.log(tag, "自己的uuid==>" + ownPortalUuid);
        EventBus.getDefault().register(this);
        // Type defaults to 1, which shows the pair button and enables unpairing.
        panelType = getIntent().getIntExtra("type", 1);
        skip = getIntent().getBooleanExtra("skip", false);
        ImageView backArrow = findViewById(R.id.iv_panel_pane_setting_back_arrow);
        TextView title = findViewById(R.id.tv_panel_pane_setting_title);
        pairLayout = findViewById(R.id.button_PairDevice);
        clientList = findViewById(R.id.list);
        pairLayout.setVisibility(panelType == 1 ? View.VISIBLE : View.GONE);
        backArrow.setImageResource(R.drawable.arrow_back_selector);
        backArrow.setOnClickListener(this);
        findViewById(R.id.rl_panel_setting_prompt).setOnClickListener(this);
        findViewById(R.id.rl_panel_setting_about).setOnClickListener(this);
        findViewById(R.id.rl_panel_setting_sort_out).setOnClickListener(this);
        title.setText(getIntent().getStringExtra("title"));
        clientList.setLayoutManager(new LinearLayoutManager(context));

        LoginPrefs.getString3("configUuid", "");
        WifiPanelScanBean scanBean = WifiScanCache.getInstance().getScanBean();
        // the sort-out entry is shown only when the scan state is unknown or 1
        boolean flag = true;
        if (scanBean.getSt() != null && scanBean.getSt() != 1) {
            flag = false;
        }
        if (!flag) {
            findViewById(R.id.rl_panel_setting_sort_out).setVisibility(View.GONE);
        }
        // Built before any client list has arrived. The first getPairedClients response refreshes
        // it.
        setupAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus was registered in initData and is unregistered here.
        xmppBinder.disconnect(deviceIp);
        EventBus.getDefault().unregister(this);
        // With skip set, the network whose SSID came in the "ssid" extra is removed and the
        // network listener cleared.
        if (skip) {
            NetworkPreferenceManager.getInstance().setListener(null);
            Logger.log("panel_debug", "onDestroy remove wifi ssid.");
            WifiUtils.getInstance(context).removeNetwork(getIntent().getStringExtra("ssid"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogHelper.showMessage(context, getResources().getString(R.string.exit_paired),
                    R.string.common_confirm,
                    (dialogInterface, i) -> onBackConfirmed(dialogInterface, i));
        }
        // Every back press shows the exit confirmation, and finishing is left to onBackConfirmed.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_panel_pane_setting_back_arrow:
                DialogHelper.showMessage(context, getResources().getString(R.string.exit_paired),
                        R.string.common_confirm,
                        (dialogInterface, i) -> onExitConfirmed(dialogInterface, i));
                break;
            case R.id.rl_panel_setting_prompt:
                UsageReporter.startProgramButton(context);
                break;
            case R.id.rl_panel_setting_about:
                UsageReporter.startCameraList(context);
                break;
            case R.id.rl_panel_setting_sort_out:
                UsageReporter.startOutdoorPwd(context);
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseEventIQ(BaseIQResponse baseIQResponse) {
        // A non-zero status leaves both the list and any progress dialog as they are.
        if (baseIQResponse.getMethod().equals("getPairedClients")) {
            if (baseIQResponse.getStatus() == 0) {
                dismissProgress();
                // The untyped response data is serialised and parsed again to map it onto
                // BindAppBean.
                String json = new Gson().toJson(baseIQResponse.getData());
                BindAppBean bindAppBean = new Gson().fromJson(json, BindAppBean.class);
                pairedClients = bindAppBean.getClients();
                Logger.log("panel_debug", "bind clients==>" + new Gson().toJson(pairedClients));
                if (clientAdapter == null) {
                    setupAdapter();
                } else {
                    // An existing adapter gets the new list instead of being rebuilt.
                    clientAdapter.setNewData(pairedClients);
                }
            }
        }
        if (baseIQResponse.getMethod().equals("unpairClient")) {
            if (baseIQResponse.getStatus() == 0) {
                dismissProgress();
                clientAdapter.remove(clickedPosition);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onXMPPConnectionEvent(StringPair stringPair) {
        Logger.log(tag, "xmpp连接结果==>" + stringPair.first + " action=" + stringPair.second
                + " Device IP=" + deviceIp);
        // Events for other device IPs are ignored. Only the authenticated action triggers a fresh
        // client request.
        if (deviceIp.equals(stringPair.first)) {
            if ("com.zenrevo.welcome.uiauthenticated".equals(stringPair.second)) {
                showProgress(R.string.loading);
                controller.getPairedClients(xmppBinder, PanelRequests.buildMethodRequest("getPairedClients"));
            }
        }
    }

    @Override
    public void onBindApp(BindAppBean bindAppBean) {

    }

    @Override
    public void onBindResponse(PanelBaseResponse baseResponse) {

    }
}
