/*
 * Lists the channels of one device from the "device" extra and opens a surveillance screen for the
 * tapped channel. The extra may hold one of three device types. initData stores it in exactly one
 * matching field, and that field decides both how loadChannels fetches the list and which activity
 * and extras a tap opens. Loads start on entry and on pull-to-refresh, and their results arrive in
 * onChannels or onChannelError. For an SDK device with no cached connection handler, a tap logs in
 * again first. onDeviceSelected then opens the channel at the index remembered in selectedIndex.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.ChannelListAdapter;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.cctv.bean.IChannel;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.cctv.onvif.CameraList;
import com.zenrevo.welcome.callback.ChannelListListener;
import com.zenrevo.welcome.callback.ConnectionListener2;
import com.zenrevo.welcome.presenter.CameraChannelPresenter;
import com.zenrevo.welcome.presenter.DeviceConnectPresenter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.customview.FrameSwipeRefreshLayout;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.util2.TitleFormatter;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

import org.linphone.abb.PortalManager;

public class GWCCTVSelectChannelActivity extends Base2Activity implements ChannelListListener, ConnectionListener2 {

    private ImageView backButton;
    private TextView titleView;

    private FrameSwipeRefreshLayout refreshLayout;
    private ListView channelListView;

    private DeviceConnectPresenter devicePresenter;
    private CameraChannelPresenter onvifPresenter;

    /**
     * initData fills at most one of these three fields, according to the runtime type of the
     * extra.
     */
    private CCTVDevicesEntity selectedDevice;
    private CCTVRemoteDeviceEntity selectedRemoteDevice;
    private CameraDevice selectedCameraDevice;
    /**
     * Stays -1 until an SDK device channel is tapped. onDeviceSelected reads it, and it is passed
     * on as "position".
     */
    private int selectedIndex = -1;
    
    private ChannelListAdapter channelAdapter;
    private KProgressHUD loadingDialog;

    @Override
    protected void preInit() {
        super.preInit();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        channelListView = (ListView) findViewById(R.id.lv_channels);
        refreshLayout = (FrameSwipeRefreshLayout) findViewById(R.id.srl_refresh);
    }

    @Override
    protected void initData() {
        devicePresenter = new DeviceConnectPresenter(this, this);
        Intent getIntent = getIntent();
        Parcelable parcelable = getIntent.getParcelableExtra("device");
        if (parcelable instanceof CCTVDevicesEntity) {
            selectedDevice = (CCTVDevicesEntity) parcelable;
            titleView.setText(selectedDevice.getDisplayName());
        } else if (parcelable instanceof CCTVRemoteDeviceEntity) {
            selectedRemoteDevice = (CCTVRemoteDeviceEntity) parcelable;
            titleView.setText(selectedRemoteDevice.getName());
        } else if (parcelable instanceof CameraDevice) {
            selectedCameraDevice = (CameraDevice) parcelable;
            titleView.setText(selectedCameraDevice.getName());
        }
        channelAdapter = new ChannelListAdapter(context);
        channelListView.setAdapter(channelAdapter);
        onvifPresenter = new CameraChannelPresenter(GWCCTVSelectChannelActivity.this, this);
        // The refresh indicator is turned on before the first load. onChannels and onChannelError
        // turn it off.
        refreshLayout.setRefreshing(true);
        loadChannels();
    }

    private void loadChannels() {
        // When the extra matched none of the three types, no load starts and the indicator keeps
        // spinning.
        if (selectedDevice != null) {
            onvifPresenter.loadDeviceChannels(selectedDevice.getAddress());
        } else if (selectedRemoteDevice != null) {
            onvifPresenter.loadRemoteChannels(selectedRemoteDevice.getSerialno());
        } else if (selectedCameraDevice != null) {
            onvifPresenter.loadCameraChannels(selectedCameraDevice);
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedDevice != null) {
                    // Stored before connecting, because the reconnect path opens the channel later
                    // in onDeviceSelected using this index.
                    selectedIndex = position;
                    // With no cached handler for the device address, the tap logs in again and
                    // opening waits for onDeviceSelected. With a handler, the channel opens
                    // immediately.
                    if (DeviceConnectionCache.getInstance().getHandler(selectedDevice.getAddress()) == null) {
                        //重新登录
                        Logger.log(tag, "当前handler null");
                        // The stored user name and password are encrypted and are decrypted here
                        // before being passed to connect.
                        String ipcAccountName = PortalManager.getInstance().decryptString(context, selectedDevice.getUserName());
                        String ipcAccountPassword = PortalManager.getInstance().decryptString(context, selectedDevice.getPassword());
                        devicePresenter.connect(selectedDevice, false, ipcAccountName, ipcAccountPassword);
                    } else {
                        CCTVSDKChannelInfoBean channel = (CCTVSDKChannelInfoBean) channelAdapter.getItem(position);
                        openSurveillance(channel);
                    }
                } else if (selectedRemoteDevice != null) {
                    ChannelsBean channelsBean = (ChannelsBean) channelAdapter.getItem(position);
                    Intent intent = new Intent(context, GWCCTVOnvifSurveillanceActivity.class);
                    intent.putExtra("device", (Parcelable) selectedRemoteDevice);
                    intent.putExtra("channel_id", channelsBean.getChannelid());
                    // The stream id is looked up from the channel's serial number and channel id.
                    String stream_id = CCTVDeviceManager.getInstance().getStreamId(channelsBean.getChannels_Serialno(), channelsBean.getChannelid());
                    intent.putExtra("stream_id", stream_id);
                    Logger.log(tag, "channelsBean.getDisplayName() = " + channelsBean.getDisplayName());
                    String channelName = channelsBean.getDisplayName();
                    // A null or empty display name is replaced by a title formatted from the
                    // channel number.
                    if (channelName == null || channelName.length() == 0) {
                        channelName = TitleFormatter.getInstance().formatTitle(context, channelsBean.getChnID());
                    }
                    intent.putExtra("channel_name", channelName);
                    startActivity(intent);
                } else if (selectedCameraDevice != null) {
                    CameraList camera = (CameraList) channelAdapter.getItem(position);
                    Logger.log(tag, "Onvif " + camera.getDevUuid() + " 选中 = " + camera.getTokenOrDefault());
                    Intent intent = new Intent(context, GWCCTVOnvifSurveillanceActivity.class);
                    intent.putExtra("device", camera);
                    String channelName = camera.getDisplayName();
                    // Only a null name gets the formatted title here; an empty name is kept as is.
                    if (channelName == null) {
                        channelName = TitleFormatter.getInstance().formatTitle(context, camera.getTokenOrDefault());
                    }
                    intent.putExtra("channel_id", camera.getTokenOrDefault());
                    intent.putExtra("channel_name", channelName);
                    startActivity(intent);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadChannels();
            }
        });
    }

    @Override
    public void onChannels(List<IChannel> list) {
        refreshLayout.setRefreshing(false);
        channelAdapter.replaceItems(list);
    }

    @Override
    public void onChannelError(String errorMsg) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showToast(context.getResources().getString(R.string.tip_fetch_channel_error) + " " + errorMsg);
    }

    @Override
    public void onDeviceSelected(CCTVDevicesEntity cctvDevicesEntity) {
        // The entity argument is ignored. The channel comes from the adapter at the index saved
        // when the item was tapped.
        openSurveillance((CCTVSDKChannelInfoBean) channelAdapter.getItem(selectedIndex));
    }

    @Override
    public void onConnected() {
        // Returns early while a dialog is already showing, so reconnects never stack dialogs.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = LoadingDialogs.createLoadingDialog(GWCCTVSelectChannelActivity.this, getString(R.string.please_wait));
        loadingDialog.show();
    }

    @Override
    public void onDisconnected() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDeviceError(int error_code, String error_msg) {
        ToastUtils.showToast(error_msg);
    }

    private void openSurveillance(CCTVSDKChannelInfoBean channel) {
        // These keys match what GWCCTVSDKSurveillanceActivity.initData reads. No "user_name",
        // "user_pwd" or "is_save" is sent, so that screen gets null credentials and false.
        Intent intent = new Intent(context, GWCCTVSDKSurveillanceActivity.class);
        intent.putExtra("device", (Parcelable) selectedDevice);
        intent.putExtra("channel", channel);
        intent.putExtra("chn", channel.getChn());
        intent.putExtra("chn_name", channel.getDisplayName());
        intent.putExtra("position", selectedIndex);
        startActivity(intent);
    }


    @Override
    public boolean isValid() {
        return destroyed;
    }

    @Override
    protected void onXmppConnected() {
        // The binder is handed to the presenter before the base class continues its connected
        // handling.
        devicePresenter.setRemoteParams(xmppBinder);
        super.onXmppConnected();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gwcctv_select_channel;
    }

    @Override
    protected void onDestroy() {
        // The connection is always dropped when leaving this screen. The login activity does this
        // only when its stop flag is set.
        if (devicePresenter != null) {
            devicePresenter.disconnect();
        }
        super.onDestroy();
    }
}
