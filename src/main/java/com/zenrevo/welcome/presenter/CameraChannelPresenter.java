/*
 * Loads channel lists for one view from four kinds of source and hands each result to the
 * ChannelListListener as a List<IChannel> through onChannels, or as an error string through
 * onChannelError. The sources are the live CCTV SDK, locally stored favourites, ONVIF camera
 * streams and stored remote-device records. The two SDK methods do their work inside the model's
 * callback and call the view from there. The other methods read on the ThreadPoolManager pool, or
 * on the caller's thread, and post to its main executor. They skip that post when view.isValid()
 * returns true. The presenter holds only the view and the two models built in the constructor, so
 * its methods can be called in any order.
 */
package com.zenrevo.welcome.presenter;

import android.content.Context;

import com.zenrevo.welcome.callback.CameraDiscoveryApi;
import com.zenrevo.welcome.callback.CameraSdk;
import com.zenrevo.welcome.callback.ChannelListListener;
import com.zenrevo.welcome.callback2.DataCallback;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.cctv.bean.IChannel;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.cctv.onvif.CameraList;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.db.CCTVSDKChannelDAO;
import com.zenrevo.welcome.db.ChannelRemoteBeanDAO;
import com.zenrevo.welcome.db.OnvifCameraDAO;
import com.zenrevo.welcome.sdk.model.CCTVSDKModel;
import com.zenrevo.welcome.sdk.model.OnvifCameraOperationModel;
import com.zenrevo.welcome.util.ErrorCodeUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class CameraChannelPresenter extends BasePresenter {

    private static final String TAG = "n";
    private ChannelListListener view;
    /**
     * Used by the two SDK methods for live channel queries by device address.
     */
    private CameraSdk cctvModel;
    /**
     * Used only by loadCameraChannels to fetch stream URLs for an ONVIF camera.
     */
    private CameraDiscoveryApi onvifModel;

    public CameraChannelPresenter(Context context, ChannelListListener view) {
        super(context);
        this.view = view;
        cctvModel = new CCTVSDKModel();
        onvifModel = new OnvifCameraOperationModel();
    }

    /**
     * Starts from the stored collection for this address and user, not from the live list. Live
     * channels that are not collected are dropped, and collected channels the device no longer
     * reports keep their stored name and state. Example: collected chn 1 and 3, live chn 1 and 2,
     * gives 1 with the live name and state and 3 with its stored values.
     */
    public void loadCollectedChannels(final String address, final String userName) {
        Logger.log(TAG, "收藏sdk 列表 ==");
        cctvModel.getAllChannelInfo(address, new CameraSdk.ChannelInfoListener() {
            @Override
            public void onResponse(List<CCTVSDKChannelInfoBean> channelList) {

                // A null live list ends the call without telling the view, unlike loadDeviceChannels.
                if (channelList == null) {
                    return;
                }

                Logger.log(TAG, "channelList = " + channelList);
                List<CCTVSDKChannelInfoBean> channels = CCTVSDKChannelDAO.getCollectionBean(address, userName);
                for (CCTVSDKChannelInfoBean channel : channels) {
                    for (CCTVSDKChannelInfoBean bean : channelList) {
                        // Each collected channel is checked against every live one, so if the live
                        // list repeats a chn, the last match sets the name and state.
                        if (channel.getChn() == bean.getChn()) {
                            channel.setName(bean.getName());
                            channel.setState(bean.getState());
                        }
                    }
                }
                List<IChannel> iChannels = new ArrayList<>();
                iChannels.addAll(channels);
                // Runs on whatever thread the SDK model uses for its callback, with no hop to the
                // main executor and no isValid check.
                view.onChannels(iChannels);
            }

            @Override
            public void onChannelError(int code) {
                view.onChannelError(ErrorCodeUtil.getErrorMessage(code));
            }
        });
    }

    /**
     * The view always receives the live list, whether or not the stored rows were replaced.
     */
    public void loadDeviceChannels(final String address) {
        cctvModel.getAllChannelInfo(address, new CameraSdk.ChannelInfoListener() {
            @Override
            public void onResponse(List<CCTVSDKChannelInfoBean> channelList) {

                if (channelList == null) {
                    Logger.log(TAG, "channelList == null");
                    view.onChannelError("");
                    return;
                }

                // Replace the stored channels when none are stored or the device reports more
                List<CCTVSDKChannelInfoBean> channels = CCTVSDKChannelDAO.getChannels(address);
                // Example: 4 stored and 8 live replaces the rows. 4 stored and 4 live, or 4 stored
                // and 2 live, keeps the stored rows, yet the view still gets the live 4 or 2.
                if (channels.size() == 0 || channelList.size() > channels.size()) {
                    for (CCTVSDKChannelInfoBean bean : channelList) {
                        // The address is stamped on each bean before saving, so
                        // getChannels(address) finds these rows on the next call.
                        bean.setAddress(address);
                    }
                    // Deleting before adding keeps old and new rows for the address from
                    // coexisting.
                    CCTVSDKChannelDAO.delete(channels);
                    CCTVSDKChannelDAO.addAll(channelList);
                }
                List<IChannel> iChannels = new ArrayList<>();
                iChannels.addAll(channelList);
                view.onChannels(iChannels);
            }

            @Override
            public void onChannelError(int code) {
                view.onChannelError(ErrorCodeUtil.getErrorMessage(code));
            }
        });
    }

    /**
     * The success callback carries no data, so the channels are read back from the camera object
     * that getRtspUrl filled, using the camera's own stored credentials.
     */
    public void loadCameraChannels(final CameraDevice camera) {
        onvifModel.getRtspUrl(camera, camera.getUsername(), camera.getUserPassword(), new DataCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the camera's stream list before it is read on the next line.
                        camera.resetCameraLists();
                        List<CameraList> lists = camera.getCameraLists();
                        final List<IChannel> iChannels = new ArrayList<>();
                        iChannels.addAll(lists);
                        // When isValid() returns true, the method returns without posting anything
                        // to the view.
                        if (view.isValid()) {
                            return;
                        }

                        // The list is built on the pool thread and handed to the view through the
                        // main executor.
                        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                view.onChannels(iChannels);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFail(String version, String errorMsg) {
                // Failures reach the view directly on the model's callback thread, without an
                // isValid check.
                view.onChannelError(errorMsg);
            }
        });
    }

    /**
     * The DAO read runs on the caller's thread, keyed by the device UUID, and only the view call
     * is posted to the main executor.
     */
    public void loadFavouriteOnvifCameras(CameraDevice camera) {
        List<CameraList> cameraLists = new OnvifCameraDAO().getFavouriteCameraLists(camera.getDevUuid());
        Logger.log(TAG, "收藏onvif列表  = " + cameraLists.size());
        final List<IChannel> iChannels = new ArrayList<>();
        iChannels.addAll(cameraLists);

        if (view.isValid()) {
            return;
        }
        ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                view.onChannels(iChannels);
            }
        });
    }

    /**
     * Reads the stored channels of a remote device on the pool and posts them to the main
     * executor, unless isValid() returns true.
     */
    public void loadRemoteChannels(final String deviceId) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ChannelsBean> channels = CCTVRemoteDeviceDao.getInstance().getAllChannelsBean(deviceId);
                final List<IChannel> iChannels = new ArrayList<>();
                iChannels.addAll(channels);

                if (view.isValid()) {
                    return;
                }

                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        view.onChannels(iChannels);
                    }
                });
            }
        });
    }

    /**
     * Same flow as loadRemoteChannels, but it reads only the channels stored as favourites for the
     * device.
     */
    public void loadFavoriteChannels(final String deviceId) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ChannelsBean> channels = ChannelRemoteBeanDAO.getFavoritesChannelList(deviceId);
                Logger.log("SelectChannelPresenter", "channels = " + channels.size());
                final List<IChannel> iChannels = new ArrayList<>();
                iChannels.addAll(channels);
                if (view.isValid()) {
                    return;
                }
                ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        view.onChannels(iChannels);
                    }
                });
            }
        });
    }

}
