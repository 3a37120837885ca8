/*
 * Runs the control screen for one door access device. An unlock/video fragment and a door-history
 * fragment share one AccessControlPresenter. The activity implements TimerView, which lets the
 * presenter push results back: history, record dates, unlock and mode outcomes, access checks and
 * timer plans. initViews must create the presenter before the toolbar setup, which reads the
 * favorite state, and before the fragments receive it. onCreate then calls presenter.onCreate. On
 * tablets, the history fragment is placed according to orientation and moved again on each
 * configuration change.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.request.AccessControlManager;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.k.contract.TimerView;
import com.zenrevo.welcome.presenter.AccessControlPresenter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.customview.SlidingPanel;
import com.zenrevo.welcome.fragment.DoorHistoryFragment;
import com.zenrevo.welcome.fragment.UnlockFragment;
import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.zenrevo.welcome.sdk.bean.TimerProgramData;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

public class GWACDeviceTypeDoorActivity extends Base2Activity implements View.OnClickListener , TimerView {


    private ImageView backButton;
    private UnlockFragment ipcFragment;
    private DoorHistoryFragment doorFragment;
    private SlidingPanel slidingPanel;
    private AccessControlPresenter presenter;
    private ImageButton favoriteButton;
    private ImageButton alarmButton;
    /**
     * The same value is passed to startActivityForResult and compared with the returned result
     * code in onActivityResult.
     */
    private int requestCode = 1;
    private KProgressHUD loadingDialog;
    /**
     * Written only by showTimerCount and read by the alarm-button click. After a check returns 1,
     * later taps open the temporary-user page directly. A result of 0 leaves the state at 0, so
     * the next tap checks again.
     */
    private int accessState = 0;//0=无效，1=有效，2=过期

    private void showLoading(){

        // The dialog is created once and then reused on each later show.
        if(loadingDialog == null) {
            loadingDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.loading_timer_plans));
        }
        loadingDialog.show();
    }
    private void initViews3() {
        TextView titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText(AccessControlManager.getInstance().getCurrentDisplayName());

        backButton = (ImageView) findViewById(R.id.battery_image);
        backButton.setVisibility(View.VISIBLE);

        favoriteButton = (ImageButton) findViewById(R.id.wifi_image);
        favoriteButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        favoriteButton.setVisibility(View.VISIBLE);
        // Only the starting icon is set here. Later changes go through the wifi_image click
        // handler.
        if(presenter.isFavorite()) {
            Logger.log(TAG,"设备已经收藏");
            updateFavoriteIcon(true);
        }else{
            Logger.log(TAG,"设备未收藏");
            updateFavoriteIcon(false);
        }
        alarmButton = (ImageButton) findViewById(R.id.login_image);
        alarmButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        alarmButton.setImageResource(R.drawable.security);
        alarmButton.setVisibility(View.VISIBLE);
    }

    private void initFragments() {
        doorFragment = DoorHistoryFragment.newInstance();
        doorFragment.setPresenter(this.presenter);
        Logger.log(TAG,"isTablet() = "+isNoNetwork());
        ipcFragment = UnlockFragment.newInstance();
        ipcFragment.setPresenter(this.presenter);
        // The two commits are asynchronous. updateFragmentLayout runs executePendingTransactions
        // on tablets, so these replaces are applied before its remove.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_frame_layout, ipcFragment);
        transaction.commit();

        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.content_layout, doorFragment);

        mFragmentTransaction.commit();

        updateFragmentLayout();
    }

    private void updateFragmentLayout() {
        // On phones nothing changes, and the history fragment stays in content_layout where
        // initFragments put it.
        if(ActivityUtil.isTablet(context)){

            FragmentTransaction removeFragment = getSupportFragmentManager().beginTransaction();
            removeFragment.remove(this.doorFragment);
            removeFragment.commit();
            // The removal is forced to complete before the add below. Adding a fragment that is
            // still attached would throw.
            getSupportFragmentManager().executePendingTransactions();
            // In portrait, history goes under the video in content_layout and the side container
            // is hidden. In landscape, history moves into the visible fragment_container.
            if (ActivityUtil.isPortrait(context)) {

                findViewById(R.id.fragment_container).setVisibility(View.GONE);
                FragmentTransaction addContentLayoutFragment = getSupportFragmentManager().beginTransaction();
                addContentLayoutFragment.add(R.id.content_layout, this.doorFragment);
                addContentLayoutFragment.commit();
            } else {

                findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

                FragmentTransaction addFragmentContentLayoutFragment = getSupportFragmentManager().beginTransaction();
                addFragmentContentLayoutFragment.add(R.id.fragment_container, this.doorFragment);
                addFragmentContentLayoutFragment.commit();
            }
        }
    }
    private void openTemporaryUserPage() {
        Intent intent = new Intent(this, ACTemporaryUserActivity.class);
        // Both serial numbers are needed by the temporary-user screen, and both come from the
        // presenter's current device.
        intent.putExtra("wipapSerialNumber", presenter.getDevice().getWipapSerialNumber());
        intent.putExtra("serialNumber", presenter.getDevice().getSerialNumber());
        startActivityForResult(intent, requestCode);
    }

    private void  updateFavoriteIcon(boolean isFavorite) {
        if (isFavorite) {
            favoriteButton.setImageResource(R.drawable.favorite);
        } else {
            favoriteButton.setImageResource(R.drawable.unfavorite);
        }
    }

    private void refreshDeviceStatus(){

        presenter.loadDeviceStatus();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.ac_device_type_door;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onXmppConnected() {
        // The binder goes to the presenter before the base handling and before either fragment is
        // told the connection is up.
        presenter.setRemoteParams(xmppBinder);
        super.onXmppConnected();
        doorFragment.onServiceConnected();
        ipcFragment.onXmppConnected(xmppBinder);
    }

    @Override
    protected void initViews() {
        // The presenter must exist before initViews3 and initFragments, because both use it.
        presenter = new AccessControlPresenter(this, this);
        initViews3();
        slidingPanel = (SlidingPanel) findViewById(R.id.fragment);
        initFragments();
        Logger.log(TAG, "设备信息 = "+presenter.getDevice().toString());
    }


    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only requestCode is compared here. A returned result code of 1 triggers a status reload,
        // and any other result code does nothing.
        if (resultCode == this.requestCode) {
            refreshDeviceStatus();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.battery_image:
                // Back first collapses an expanded panel. The activity finishes only when the
                // panel is already collapsed.
                if (slidingPanel != null && slidingPanel.isExpanded()) {
                    slidingPanel.collapse();
                } else {
                    finish();
                }
                break;
            case R.id.wifi_image:
                // Reads the stored state, writes its opposite and updates the icon at once,
                // without waiting for any result.
                boolean isCollect  = presenter.isFavorite();
                //收藏
                presenter.setFavorite(!isCollect);
                updateFavoriteIcon(!isCollect);
               break;
            case R.id.login_image:
                // For example, on the first tap accessState is 0, so a loading dialog appears and
                // the check starts. The answer arrives in showTimerCount, which stores it and acts
                // on it.
                switch (accessState){
                    case 0://如果没有查过有效期
                        showLoading();
                        presenter.checkAccess();
                        break;
                    case 2://过期
                        ToastUtils.showToast(R.string.access_fail);
                        Logger.log("鉴权失败","走的这里1");
                        break;
                    default://有效
                        openTemporaryUserPage();
                        break;
                }

                break;
            default:
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFragmentLayout();

        // Re-layout happens first. The empty-state refresh runs half a second later, after the
        // re-add committed above has had a chance to run.
        org.linphone.LinphoneThreads.postDelayed(new Runnable() {
            @Override
            public void run() {
                doorFragment.refreshEmptyState();
            }
        },500L);
        Logger.log(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");
        // The presenter must already have been created in initViews when this line is reached.
        presenter.onCreate();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, while the window still exists.
        hideLoading();
        super.onDestroy();
        presenter.onDestroy();
        // Clears this screen's disconnect callback on the shared JNI singleton when the activity
        // goes away.
        CCTVSDKJni.getInstance().setDisconnectCallback(null);
    }

    @Override
    public boolean isBusy() {
        return destroyed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Device status is reloaded on every resume, including the return from the temporary-user
        // page.
        refreshDeviceStatus();
    }

    @Override
    public void refresh() {
        alarmButton.setImageResource(R.drawable.security_alarm);
    }

    @Override
    public void showHistory(List<DesApHistoryEntity> historyList) {

        doorFragment.appendHistory(historyList);

    }
    @Override
    public void reload() {
        if (ipcFragment != null)
        {
            ipcFragment.release();
        }
        hideLoading();
        finish();
    }
    @Override
    public void setItemState(int state,boolean isSucceed) {
        // Codes 2, 319 and 562 each show a specific toast. Other codes show none, but still reach
        // the fragment handling below.
        switch (state){
            case 2:
                ToastUtils.showToast(getString(R.string.no_permission));
                break;
            case 319:
                ToastUtils.showToast(getString(R.string.time_not_sync));
                break;
            case 562://打开摄像头错误码
                ToastUtils.showToast(getString(R.string.open_camera_failed));
                break;
        }

        // A success with state 0 shows the unlock confirmation, and a success with any other state
        // does nothing. A failure always goes to the mode handler. For example, state 562 with
        // isSucceed false shows the camera toast and then calls handleModifyModeResult(false).
        if (ipcFragment != null) {
            if(isSucceed) {
                if(state == 0) {
                    //开锁成功
                    ipcFragment.showUnlockSuccess();
                }
            }else {
                ipcFragment.handleModifyModeResult(state == 0);
            }
        }else {
            Logger.log(TAG,"handleDeviceAttributeResult ipcFragment is null");
        }
    }

    @Override
    public void setLoading(boolean show) {
        doorFragment.onLoadFinished(show);
    }

    @Override
    public void showRecordList(List<String> list,boolean isSucceed) {
        doorFragment.setSchemeDates(list,isSucceed);
    }

    public void hideLoading() {

        if(loadingDialog!= null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    public void closePanel() {

        if(slidingPanel != null) {
            slidingPanel.close();
        }
    }

    @Override
    public void showTimerCount(int count) {

        // Stored first, so the alarm button's next tap uses this answer without checking again.
        accessState = count;
        switch (count){
            case 0://无权限
                ToastUtils.showToast(R.string.login_auth_fail);
                break;
            case 1://有权限
                openTemporaryUserPage();
                break;
            case 2://有效期过期
                ToastUtils.showToast(R.string.access_fail);
                Logger.log("鉴权失败","走的这里5");
                break;
        }
        // Closes the dialog that the alarm-button click opened before the check.
        hideLoading();
    }

    @Override
    public void showTimerPrograms(List<List<TimerProgramData>> data, boolean isSucceed) {
        // A failed load leaves the fragment's timer list unchanged.
        if (isSucceed) {
            ipcFragment.updateTimerList(data);
        }
    }
}
