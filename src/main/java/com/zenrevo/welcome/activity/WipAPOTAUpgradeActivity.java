/*
 * Shows a pull-to-refresh list of firmware upgrade entries and passes user actions to
 * FirmwareUpgradePresenter2, which reports back through the UpgradeController methods. The
 * presenter is built in initData. It gets the remote binder in onXmppConnected and loads devices
 * only after that. The first load also shows the refresh spinner. loadUpgradeList copies results
 * into upgradeEntities, the list the adapter shows and the click handlers index by position. An
 * upgrade tap opens a loading dialog while release notes are queried, and startUpgrade closes it
 * before showing the notes. A cancel tap opens a dialog that starts the upgrade unless a matching
 * entry is still busy.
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
import com.zenrevo.welcome.adapter.UpgradeAdapter;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.k.contract.UpgradeController;
import com.zenrevo.welcome.presenter.FirmwareUpgradePresenter2;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.FrameSwipeRefreshLayout;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.dialog.UpgradeDialog;
import com.zenrevo.welcome.sdk.bean.ACReleaseNodesBean;
import com.zenrevo.welcome.sdk.bean.ACUpgradeEntity;
import com.zenrevo.welcome.util2.DialogHelper;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * 固件升级Activity
 */
public class WipAPOTAUpgradeActivity extends Base2Activity implements UpgradeController {

  /**
   * Backing list for the adapter and for the position lookups in the click handlers.
   * loadUpgradeList clears and refills it in place and never replaces the reference.
   */
  private List<ACUpgradeEntity> upgradeEntities = new ArrayList<>();
  /**
   * Cleared after the first loadDevices in onXmppConnected. A later reconnection then only
   * refreshes the binder and does not reload the list on its own.
   */
  private boolean firstLoad = true;
  private FrameSwipeRefreshLayout refreshLayout;
  private ImageView backButton;
  private TextView titleView;
  private RecyclerView recyclerView;
  private Button actionButton;
  /**
   * Created on the first showProgress call and reused for every later one.
   */
  private KProgressHUD progressDialog;

  private FirmwareUpgradePresenter2 presenter;
  private UpgradeAdapter adapter;

  /**
   * Scans the current list for an entry with the same serial number whose device type id is 1 and
   * whose request-progress flag is set. For example, a busy entry with the same serial but type id
   * 2 is ignored. An empty list gives false. The argument's serial is dereferenced, so the
   * argument must not be null.
   */
  private boolean isRequestInProgress(ACUpgradeEntity entity) {
    for (ACUpgradeEntity model : upgradeEntities) {
      if (entity.getWipapSerialNumber().equals(model.getWipapSerialNumber())) {
        if (model.getDeviceTypeId() == 1) {
          if (model.isRequestProgress()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * The null and isShowing checks let this be called whether or not showProgress ever ran.
   */
  private void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  private void stopRefreshing() {
    if (refreshLayout != null && refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }
  }

  private void showUpdateDialog(ACUpgradeEntity entity) {
    new UpgradeDialog(
            this,
            getString(R.string.firmware_upgrade_dialog_info, entity.getNewVersion(), entity.getName()),
            R.string.upgrade,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Checked when the button is pressed, not when the dialog opened, so a request
                // that started in between still blocks the upgrade.
                if (isRequestInProgress(entity)) {
                  ToastUtils.showToast(R.string.downloading_firmware_cannot_upgrade);
                  return;
                }
                // Read into a local so the null check and the call use the same reference.
                FirmwareUpgradePresenter2 p = presenter;
                if (p == null) {
                  Logger.warn(tag, "showUpdateDialog presenter is null");
                  return;
                }
                p.startUpgrade(entity);
              }
            },
            false,
            true)
        .show();
  }

  private void showProgress() {
    if (progressDialog == null) {
      progressDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.loading));
    }
    progressDialog.show();
  }

  @Override
  public void loadUpgradeList(List<ACUpgradeEntity> modelList) {
    // A null result leaves the list empty, and the spinner is stopped in either case.
    upgradeEntities.clear();
    if (modelList != null) {
      upgradeEntities.addAll(modelList);
    }
    adapter.replaceItems(upgradeEntities);
    stopRefreshing();
  }

  @Override
  public boolean isUpgrading() {
    return destroyed;
  }

  @Override
  public void startUpgrade(ACUpgradeEntity entity, ACReleaseNodesBean nodesBean) {
    // Closes the loading dialog opened by onUpgradeClick before the release notes are shown.
    dismissProgress();
    DialogHelper.showFullDialog(
        this, entity.getName(), nodesBean.getDescription(), R.string.upgrade, null, true, null, false);
  }

  @Override
  protected void onXmppConnected() {
    super.onXmppConnected();

    FirmwareUpgradePresenter2 p = presenter;
    if (p == null) {
      Logger.warn(tag, "onXMPPServiceConnected presenter is null");
      return;
    }
    p.setRemoteParams(xmppBinder);
    if (firstLoad) {
      // Turned on explicitly so the first automatic load shows the same spinner a swipe would.
      refreshLayout.setRefreshing(true);
      p.loadDevices();
      firstLoad = false;
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_ap_ota_upgrade;
  }

  @Override
  protected void initViews() {
    backButton = findViewById(R.id.backhome_btn);
    titleView = findViewById(R.id.title_tx);
    actionButton = findViewById(R.id.btn_ota_action);
    recyclerView = findViewById(R.id.ap_ota_listview);
    refreshLayout = findViewById(R.id.swipe_layout);
  }

  @Override
  protected void initData() {
    titleView.setText(R.string.firmware_upgrade);
    actionButton.setText(R.string.firmware_upgrade_start_upgrade);
    prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
    presenter = new FirmwareUpgradePresenter2(this, this);
    presenter.onCreate();
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    adapter = new UpgradeAdapter(this);
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void initListeners() {
    backButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        });

    adapter.setOnItemClickListener(
        new UpgradeAdapter.UpgradeItemListener() {
          @Override
          public void onUpgradeClick(int position) {
            // The dialog is shown first, and each early return below dismisses it. On the query
            // path it stays up until the presenter calls startUpgrade.
            showProgress();
            final ACUpgradeEntity entity1 = upgradeEntities.get(position);
            // Versions are compared ignoring case, so "V1.2" against "v1.2" counts as up to date
            // and nothing is queried.
            if (entity1.getSoftwareVersion().equalsIgnoreCase(entity1.getNewVersion())) {
              Logger.warn(tag, "onInfoClicked the new version is the same as the old one");
              dismissProgress();
              return;
            }
            FirmwareUpgradePresenter2 p = presenter;
            if (p == null) {
              Logger.warn(tag, "onInfoClicked presenter is null");
              dismissProgress();
              return;
            }
            p.queryFirmwareNotes(entity1);
          }

          @Override
          public void onCancelClick(int position) {
            final ACUpgradeEntity entity = upgradeEntities.get(position);

            // Same up-to-date test as onUpgradeClick. Here it only skips the dialog, because no
            // loading dialog was opened.
            if (entity.getSoftwareVersion().equalsIgnoreCase(entity.getNewVersion())) {
              Logger.warn(tag, "onInfoClicked the new version is the same as the old one");
              return;
            }
            showUpdateDialog(entity);
          }
        });
    refreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            Logger.info(tag, "onRefresh");
            FirmwareUpgradePresenter2 p = presenter;
            if (p == null) {
              Logger.warn(tag, "onRefresh presenter is null");
              return;
            }
            p.loadDevices();
          }
        });
  }

  @Override
  protected void onDestroy() {
    FirmwareUpgradePresenter2 p = presenter;
    if (p != null) {
      // Pending progress queries are cancelled before the presenter's own teardown, and both
      // happen before super.onDestroy.
      p.cancelProgressQueries();
      p.onDestroy();
    }
    super.onDestroy();
  }

  @Override
  public void selectGateway(String errorMessage) {
    Logger.info(tag, "handleError message:" + errorMessage);
    // Stops the spinner so a failed load does not leave it running, then shows the message in a
    // confirm dialog.
    stopRefreshing();
    DialogHelper.showConfirm(this, errorMessage, null);
  }
}
