/*
 * Shows the channel list of one CCTV device and opens live viewing for the channel the user taps.
 * initData reads the "device" extra, stores it in whichever of three fields matches its type and
 * sets the title from it. loadChannels then asks the presenter for channels of that kind, and the
 * presenter answers through onChannels or onChannelError, both of which stop the refresh spinner.
 * Channels load at start, on every resume and on swipe-to-refresh. A tap builds an intent for the
 * SDK or the ONVIF surveillance screen, chosen by which device field is set.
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
import com.zenrevo.welcome.callback.ChannelListListener;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.cctv.bean.IChannel;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.cctv.onvif.CameraList;
import com.zenrevo.welcome.customview.FrameSwipeRefreshLayout;
import com.zenrevo.welcome.presenter.CameraChannelPresenter;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.TitleFormatter;

import java.util.List;

public class GWCCTVCollectionSelectChannelActivity extends Base2Activity implements
        ChannelListListener {
    private TextView titleView;
    private FrameSwipeRefreshLayout refreshLayout;
    private ListView channelList;

    private ChannelListAdapter adapter;
    private CameraChannelPresenter presenter;

    private ImageView backButton;

    /**
     * At most one of these three is non-null, because the instanceof chain in initData sets only
     * one; every dispatch below checks them in the same order.
     */
    private CCTVDevicesEntity devicesEntity;
    private CCTVRemoteDeviceEntity remoteDeviceEntity;
    private CameraDevice cameraDevice;

    // Loads the channels of whichever kind of device was passed in
    private void loadChannels() {
        // If no device field is set, nothing is requested, so the spinner turned on in initData
        // stays on.
        if (devicesEntity != null) {
            presenter.loadCollectedChannels(devicesEntity.getAddress(),
                    devicesEntity.getDev_id());
        } else if (remoteDeviceEntity != null) {
            presenter.loadFavoriteChannels(remoteDeviceEntity.getSerialno());
        } else if (cameraDevice != null) {
            presenter.loadFavouriteOnvifCameras(cameraDevice);
        }
    }

    @Override
    public void onChannels(List<IChannel> channels) {
        // Both callbacks stop the spinner, whether initData or a swipe started it.
        refreshLayout.setRefreshing(false);
        // Items are replaced rather than appended, so repeated loads do not duplicate rows.
        adapter.replaceItems(channels);
    }

    @Override
    public void onChannelError(String errMsg) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showToast(context.getResources().
                getString(R.string.cctv_get_channel_failed) + " " + errMsg);
    }

    @Override
    public void onResume() {
        // Reloads whenever the screen returns to the foreground, for example after closing a
        // surveillance screen started from the list.
        super.onResume();
        loadChannels();
    }

    @Override
    public boolean isValid() {
        return destroyed;
    }

    @Override
    protected void preInit() {
        super.preInit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cctv_collection_select_channel_view;
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.back_bt);
        titleView = (TextView) findViewById(R.id.title);
        channelList = (ListView) findViewById(R.id.channel_list);
        refreshLayout = (FrameSwipeRefreshLayout) findViewById(R.id.refresh_layout);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The extra may be null or of another type; then no field is set and the title keeps its
        // layout text.
        Parcelable parcelable = intent.getParcelableExtra("device");
        if (parcelable instanceof CCTVDevicesEntity) {
            devicesEntity = (CCTVDevicesEntity) parcelable;
            titleView.setText(devicesEntity.getDisplayName());
        } else if (parcelable instanceof CCTVRemoteDeviceEntity) {
            remoteDeviceEntity = (CCTVRemoteDeviceEntity)parcelable;
            titleView.setText(remoteDeviceEntity.getName());
        } else if (parcelable instanceof CameraDevice) {
            cameraDevice = (CameraDevice)parcelable;
            titleView.setText(cameraDevice.getName());
        }

        adapter = new ChannelListAdapter(context);
        channelList.setAdapter(adapter);

        // The adapter must exist before loadChannels runs, because the presenter's results go to
        // onChannels, which fills it.
        presenter = new CameraChannelPresenter(this, this);
        refreshLayout.setRefreshing(true);
        loadChannels();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (devicesEntity != null) {
                    // For this device kind the adapter is expected to hold CCTVSDKChannelInfoBean
                    // items; the channel is passed both as a whole and as its number and display
                    // name.
                    CCTVSDKChannelInfoBean channel = (CCTVSDKChannelInfoBean) adapter.getItem(position);
                    Intent intent = new Intent(context, GWCCTVSDKSurveillanceActivity.class);
                    intent.putExtra("device", (Parcelable) devicesEntity);
                    intent.putExtra("channel", channel);
                    intent.putExtra("chn", channel.getChn());
                    intent.putExtra("chn_name", channel.getDisplayName());
                    intent.putExtra("position", position);
                    // Request code 1 marks the SDK screen; both ONVIF branches use 2.
                    startActivityForResult(intent, 1);
                } else if (remoteDeviceEntity != null) {
                    ChannelsBean channel = (ChannelsBean) adapter.getItem(position);
                    Intent intent = new Intent(context, GWCCTVOnvifSurveillanceActivity.class);
                    intent.putExtra("device", (Parcelable) remoteDeviceEntity);
                    intent.putExtra("channel_id", channel.getChannelid());
                    // The stream id is looked up from the device manager by the channel's serial
                    // number and channel id.
                    String onvifStreamId = CCTVDeviceManager.getInstance().getStreamId(channel.getChannels_Serialno(), channel.getChannelid());
                    intent.putExtra("stream_id", onvifStreamId);
                    String title = channel.getDisplayName();
                    // Without a display name, the title is built from the channel's chnID by
                    // TitleFormatter.
                    if (title == null) {
                        title = TitleFormatter.getInstance().formatTitle(context, channel.getChnID());
                    }
                    intent.putExtra("channel_name", title);
                    startActivityForResult(intent, 2);
                } else if (cameraDevice != null) {
                    CameraList camera = (CameraList)adapter.getItem(position);
                    Logger.log(tag, "Onvif 频道列表 = " + camera.getDevUuid());
                    Intent intent = new Intent(context, GWCCTVOnvifSurveillanceActivity.class);
                    // Here the tapped CameraList itself is passed as "device", not the parent
                    // cameraDevice.
                    intent.putExtra("device", camera);
                    String title = camera.getDisplayName();
                    if (title == null) {
                        title = TitleFormatter.getInstance().formatTitle(context, camera.getTokenOrDefault());
                    }
                    // getTokenOrDefault serves both as the channel id and as the source of the
                    // fallback title.
                    intent.putExtra("channel_id", camera.getTokenOrDefault());
                    intent.putExtra("channel_name", title);

                    startActivityForResult(intent, 2);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads the same device; the presenter callbacks stop the spinner.
                loadChannels();
            }
        });
    }
}
