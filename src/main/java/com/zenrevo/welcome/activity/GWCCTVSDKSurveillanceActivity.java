/*
 * Runs a CCTV surveillance screen: it reads the device, credentials and channel from the launching
 * Intent, places a live-video fragment and a device/control fragment in two containers, and
 * forwards presenter callbacks to them. Playback results go to liveFragment, while alarm and
 * record results go to controlFragment. startPlayback starts an SDK live session directly for
 * devices of type 1; for other types it first loads the channel list, which onChannels then
 * handles. A single loading dialog is shown by startPlayback and dismissed by the success, error
 * and channel callbacks and by onDestroy. The favourite button toggles a FavoriteManager entry
 * keyed by device id and channel number.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.BaseSurveillantActivity;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.cctv.bean.CCTVSDKRecordBean;
import com.zenrevo.welcome.cctv.bean.IChannel;
import com.zenrevo.welcome.callback.CctvListener;
import com.zenrevo.welcome.callback.ChannelListListener;
import com.zenrevo.welcome.callback.LifecycleListener;
import com.zenrevo.welcome.callback.Supplier;
import com.zenrevo.welcome.core.event.FinishCCTVSurveillanceEvent;
import com.zenrevo.welcome.presenter.CCTVPresenter;
import com.zenrevo.welcome.presenter.CameraChannelPresenter;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.customview.SlidingPanel;
import com.zenrevo.welcome.favorite.FavoriteBean;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.fragment.CctvDeviceFragment;
import com.zenrevo.welcome.fragment.CctvLiveFragment2;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GWCCTVSDKSurveillanceActivity extends BaseSurveillantActivity implements Supplier<CCTVPresenter>, LifecycleListener, CctvListener, View.OnClickListener, ChannelListListener {

    /**
     * 日志打印tag
     */
    private String logTag = getClass().getSimpleName();
    /**
     * 当前设备
     */
    private CCTVDevicesEntity device;
    /**
     * 当前的播放通道号
     */
    private int channelNumber;
    /**
     * 通道名称
     */
    private String channelName;
    /**
     * 当前选中的位置
     */
    private int listPosition;
    /**
     * Stream index passed to the live fragment; nothing in this class assigns it, so it keeps
     * Java's default of 0.
     */
    private int streamIndex;
    /**
     * 加载进度条
     */
    private KProgressHUD loadingDialog;
    /**
     * 返回按钮
     */
    private ImageView backButton;
    /**
     * 收藏按钮
     */
    public ImageButton collectButton;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 账号
     */
    private String userName;
    /**
     * 密码
     */
    private String password;

    /**
     * Intent flag "is_save" (default false), passed with userName and password to startSdkLive.
     */
    private boolean isSave;
    /**
     * Null when the layout has no R.id.sliding_panel; every use in this class checks for null
     * first.
     */
    private SlidingPanel slidingPanel;
    private ImageView panelImageButton;
    /**
     * Returned through get() to Supplier callers, and its permissions are cleared in onDestroy.
     */
    private CCTVPresenter surveillancePresenter;

    /**
     * 播放的通道
     */
    private CCTVSDKChannelInfoBean channelInfo;
    /**
     * Receives the alarm and record callbacks and is refreshed in onClosed.
     */
    private CctvDeviceFragment controlFragment;
    /**
     * 视频播放的fragment
     */
    private CctvLiveFragment2 liveFragment;
    /**
     * Used only by startPlayback to load the channel list of devices whose type is not 1.
     */
    private CameraChannelPresenter playbackPresenter;
    /**
     * Set at the start of onDestroy. startPlayback and isValid check it so that late
     * callbacks do no work.
     */
    protected boolean destroyed2;

    /**
     * Reads titleView and collectButton, so initViews must already have bound them.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        device = intent.getParcelableExtra("device");
        isSave = intent.getBooleanExtra("is_save", false);
        userName = intent.getStringExtra("user_name");
        password = intent.getStringExtra("user_pwd");
        // Defaults apply when the extras are missing: channel 1 and list position -1.
        channelNumber = intent.getIntExtra("chn", 1);
        channelName = intent.getStringExtra("chn_name");
        listPosition = intent.getIntExtra("position", -1);
        channelInfo = intent.getParcelableExtra("channel");

        surveillancePresenter = new CCTVPresenter(context, this);
        playbackPresenter = new CameraChannelPresenter(context, this);
        // Falls back to the device name when the channel name is null or empty.
        titleView.setText(!TextUtils.isEmpty(channelName) ? channelName : device.getName());
        setupFragments();
        // Paired with unregister in onDestroy; the registration lets FinishCCTVSurveillanceEvent
        // close this screen.
        EventBus.getDefault().register(this);
        refreshCollectIcon();
    }

    /**
     * Builds both fragments from the Intent values. It uses two separate transactions, and since
     * commit is asynchronous the fragments are not attached yet when this returns.
     */
    private void setupFragments() {
        //视频播放fragment
        liveFragment = CctvLiveFragment2.newInstance(device, channelNumber, streamIndex);
        // Only hands the panel over when the layout provides one.
        if (slidingPanel != null) {
            liveFragment.setSlidingPanel(slidingPanel);
        }
        FragmentTransaction ft_l = getSupportFragmentManager().beginTransaction();
        ft_l.replace(R.id.fl_surveillance_screen, liveFragment);
        ft_l.commit();
        controlFragment = CctvDeviceFragment.newInstance(device, channelNumber);
        FragmentTransaction ft_c = getSupportFragmentManager().beginTransaction();
        ft_c.replace(R.id.vp_pids, controlFragment);
        ft_c.commit();
    }

    @Override
    public void onChannels(List<IChannel> list) {
        Logger.log(logTag, "onGetChannels");
        hideLoading();
        // listPosition from the Intent selects the entry; for example, position 2 plays the third
        // channel in the returned list.
        channelInfo = (CCTVSDKChannelInfoBean) list.get(listPosition);
        // Live playback starts only when the channel state equals 4098; any other state shows a
        // "not online" toast instead.
        if (channelInfo.getState() == 4098) {
            if (liveFragment != null) {
                liveFragment.startSdkLive(userName, password, isSave);
            }
        } else {
            ToastUtils.showToast(getString(R.string.chn_state_not_online));
        }
    }

    @Override
    protected void initViews() {
        slidingPanel = (SlidingPanel) findViewById(R.id.sliding_panel);
        panelImageButton = (ImageView) findViewById(R.id.go_button);
        titleView = (TextView) findViewById(R.id.tv_title);
        collectButton = (ImageButton) findViewById(R.id.ib_right);
        collectButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        collectButton.setVisibility(View.VISIBLE);
        backButton = (ImageView) findViewById(R.id.iv_back);
        // The panel needs the toggle image to be attached when it exists.
        if (slidingPanel != null) {
            slidingPanel.setImgbtn(panelImageButton);
        } else {
            LinearLayout ll_surveillance = (LinearLayout) findViewById(R.id.ll_surveillance);
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_right:
                toggleCollect();
                break;
            case R.id.iv_back:
                // When the sliding panel is open, back only collapses it and leaves the activity
                // open.
                if (slidingPanel != null && slidingPanel.isOpened()) {
                    collapsePanel();
                    return;
                }
                // Sets RESULT_OK before leaving so the caller sees a success result.
                setResult(RESULT_OK);
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the favourite for the current device and channel: it deletes the entry if one exists
     * and inserts it otherwise, then redraws the icon.
     */
    private void toggleCollect() {
        // Without a device id there is no key to store, so it shows a toast and changes nothing.
        if (device == null || TextUtils.isEmpty(device.getDev_id())) {
            ToastUtils.showToast(getString(R.string.no_persimmion));
            return;
        }
        // The channel number is stored as a string sub-address; for example, channel 3 becomes
        // "3".
        boolean isCollected = FavoriteManager.getInstance().existsByDevUUIDAndSubAddr(device.getDev_id(), channelNumber + "");
        FavoriteBean favoriteBean = new FavoriteBean(device.getDev_id(), FavoriteBean.TYPE_DEVICE, channelNumber + "");
        if (isCollected) {
            FavoriteManager.getInstance().deleteByDevUUIDAndSubAddr(favoriteBean.devUUID, favoriteBean.subAddr);
        } else {
            FavoriteManager.getInstance().insertOrReplace2(favoriteBean);
        }
        refreshCollectIcon();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title bar is hidden only in landscape on non-tablets; portrait always shows it
        // again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            if (!isTablet){
                findViewById(R.id.rl_title).setVisibility(View.GONE);
            }
        } else {
            // 竖屏
            findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
        }
        Logger.log(logTag, "onConfigurationChanged");
    }

    @Override
    protected void onXmppConnected() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gwcctv_sdk_surveillance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Disables keep-screen-on before the base onCreate runs.
        setKeepScreenOn(false);
        super.onCreate(savedInstanceState);
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Set first so any callback that arrives during the rest of teardown sees the flag.
        destroyed2 = true;
        EventBus.getDefault().unregister(this);
        Logger.log(logTag, "onDestroy");
        hideLoading();
        if (surveillancePresenter != null) {
            surveillancePresenter.clearPermissions();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishCCTVSurveillanceEvent(FinishCCTVSurveillanceEvent event) {
        finish();
    }

    @Override
    public void collapsePanel() {
        if (slidingPanel != null) {
            slidingPanel.close();
            // Closing the panel gives orientation control back to the sensor.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.logWarning("ivan VideoCallActivity keycode " + keyCode);
        // Back is handled here in the same way as the back button, except that no result is set;
        // it returns false after handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (slidingPanel != null && slidingPanel.isOpened()) {
                collapsePanel();
            } else {
                onBackPressed();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Settings and playback callbacks from here down to onNameError are forwarded to liveFragment;
     * some of them also dismiss the loading dialog.
     */
    @Override
    public void onSettingValue(int value) {
        liveFragment.onSettingValue(value);
    }

    @Override
    public void onValueSet(int result) {
        Logger.log(logTag, "sdk停止播放成功");
        if (liveFragment != null) {
            liveFragment.onValueSet(result);
        }
    }

    @Override
    public void onNameSet(String errMsg) {
        Logger.log(logTag, "sdk停止播放错误");
        if (liveFragment != null) {
            liveFragment.onNameSet(errMsg);
        }
    }

    @Override
    public void onIntSet(int handle) {
        Logger.log(logTag, "onSdkStartSuccess");
        Logger.log(logTag, "sdk播放成功");
        if (liveFragment != null) {
            liveFragment.onIntSet(handle);
        }
        // A successful start ends the wait, so the dialog is dismissed after the fragment is
        // notified.
        hideLoading();
    }

    @Override
    public void onSettingError(String errorMsg) {
        liveFragment.onSettingError(errorMsg);
        Logger.log(logTag, "sdk播放错误");
        hideLoading();
    }

    @Override
    public void onNameError(String errorMsg) {
        liveFragment.onNameError(errorMsg);
    }

    @Override
    public void onAlarmList(boolean result, List<CCTVSDKAlarmBean> list, String err_msg) {
        controlFragment.onAlarmList(result, list, err_msg);
        // On tablets, a non-empty alarm list also notifies the live fragment, in addition to the
        // control fragment.
        if (isTablet && list != null && list.size() > 0) {
            liveFragment.notifyAlarms();
        }
    }

    @Override
    public void onAlarmFailed(boolean result, String errMsg) {
        controlFragment.onAlarmFailed(result, errMsg);
    }

    @Override
    public void onRecordList(boolean result, List<CCTVSDKRecordBean> list) {
        controlFragment.onRecordList(result, list);
    }

    @Override
    public void onRecordFailed(boolean result, String errMsg) {
        controlFragment.onRecordFailed(result, errMsg);
    }

    /**
     * A channel-list failure ends the loading state and shows the error text appended to a
     * localized prefix.
     */
    @Override
    public void onChannelError(String errorMsg) {
        Logger.log(logTag, "onGetChannelError");
        hideLoading();
        ToastUtils.showToast(context.getResources().getString(R.string.tip_fetch_channel_error) + " " + errorMsg);
    }

    @Override
    public CCTVPresenter get() {
        return surveillancePresenter;
    }

    /**
     * Does nothing once destroyed. Type-1 devices start SDK live playback straight away; other
     * types load their channels by address, and onChannels then decides whether to start.
     */
    public void startPlayback() {
        if (destroyed2) {
            return;
        }
        showLoading();
        if (device.getType() != 1) {
            if (playbackPresenter != null) {
                playbackPresenter.loadDeviceChannels(device.getAddress());
            }
        } else {
            if (liveFragment != null) {
                liveFragment.startSdkLive(userName, password, isSave);
            }
        }
    }

    public void showLoading() {
        // An already visible dialog is reused, so repeated calls never stack dialogs; otherwise a
        // new one replaces the reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = LoadingDialogs.createLoadingDialog(GWCCTVSDKSurveillanceActivity.this, getString(R.string.please_wait));
        loadingDialog.show();
    }

    /**
     * Opens the sliding panel, locks the orientation with NOSENSOR and reloads the control
     * fragment's data; collapsePanel undoes the panel and orientation changes.
     */
    @Override
    public void onClosed() {
        if (slidingPanel != null) {
            slidingPanel.open();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        controlFragment.refreshData();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean isValid() {
        return destroyed2;
    }

    /**
     * Sets the icon and a tag of 1 (favourite) or 0 (not favourite) from the FavoriteManager entry
     * for this device id and channel.
     */
    private void refreshCollectIcon() {
        if (FavoriteManager.getInstance().existsByDevUUIDAndSubAddr(device.getDev_id(), channelNumber + "")) {
            collectButton.setImageResource(R.drawable.icon_favorite_selected);
            collectButton.setTag(Integer.valueOf(1));
        } else {
            collectButton.setImageResource(R.drawable.icon_favorite_disable);
            collectButton.setTag(Integer.valueOf(0));
        }
    }
}
