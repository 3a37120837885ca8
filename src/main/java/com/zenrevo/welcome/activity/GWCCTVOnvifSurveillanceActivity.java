/*
 * Shows one camera's live stream, choosing the player from the "device" Parcelable in the
 * launching intent. A CameraList gets an OnvifResolutionFragment, and a CCTVRemoteDeviceEntity
 * gets the remote detail player plus a pager overlay placed in R.id.container. initData and
 * initListeners depend on the views found in initViews, so initViews must run first. Long presses
 * on the sliding panel, or on the plain player container when there is no panel, open a
 * full-screen options popup that can open a resolution popup. Rotation rebuilds whichever of these
 * popups is open, and resuming dismisses both. Favorite state is keyed by device UUID plus channel
 * id. EventBus registration spans initData to onDestroy so that a FinishCCTVSurveillanceEvent can
 * close the screen.
 */
package com.zenrevo.welcome.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.BaseSurveillantActivity;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.onvif.CameraList;
import com.zenrevo.welcome.callback.ConnectionProvider;
import com.zenrevo.welcome.callback.LifecycleListener;
import com.zenrevo.welcome.callback.StatusListener;
import com.zenrevo.welcome.core.event.FinishCCTVSurveillanceEvent;
import com.zenrevo.welcome.presenter.CCTVPresenter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ScreenUtil;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.customview.SlidingPanel;
import com.zenrevo.welcome.dialog.ResolutionPopup;
import com.zenrevo.welcome.favorite.FavoriteBean;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.fragment.CctvPagerFragment;
import com.zenrevo.welcome.fragment.GWCCTVRemoteSurveillanceDetailPlayerFragment;
import com.zenrevo.welcome.fragment.OnvifResolutionFragment;
import com.zenrevo.welcome.fragment.alarm.AlarmCalendarFragment;
import com.zenrevo.welcome.fragment.video.BasePlayerFragment;
import com.zenrevo.welcome.fragment.video.ResolutionListener;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GWCCTVOnvifSurveillanceActivity extends BaseSurveillantActivity implements StatusListener, LifecycleListener, ConnectionProvider, View.OnClickListener {
    private String logTag = GWCCTVOnvifSurveillanceActivity.class.getSimpleName();
    /**
     * The same object as cameraList or remoteDevice, seen through IDevice; the title and favorite
     * lookups read its name and UUID.
     */
    private IDevice device;
    /**
     * Null when the layout has no sliding_layout view. In that case llPlayerContainer is looked up
     * instead, and this null check decides how gestures and popup anchors are wired throughout the
     * class.
     */
    private SlidingPanel slidingPanel;
    private ImageView panelButton;
    private TextView titleView;
    /**
     * Its tag mirrors the stored favorite state: 1 when favorited, 0 when not.
     */
    public ImageButton collectButton;
    private ImageView closeButton; // 关闭按钮
    /**
     * At most one of cameraList and remoteDevice is set by initData, according to the Parcelable's
     * runtime type. addFragments tests cameraList first.
     */
    private CameraList cameraList;
    private CCTVRemoteDeviceEntity remoteDevice;
    /**
     * Player fragment hosted in R.id.plContent. Every player action is routed by instanceof checks
     * on it, so a new player type needs a branch in each of those places.
     */
    private Fragment currentFragment;
    /**
     * Assigned only for a remote device, and left null for an ONVIF camera list.
     */
    private AlarmCalendarFragment overlayFragment;
    /**
     * Kept as fields so rotation can dismiss and rebuild them and onResume can dismiss them.
     */
    private PopupWindow optionsPopup, sharePopup;
    /**
     * channelId, streamId and channelName come straight from intent extras and may be null.
     */
    private String channelId;
    private String streamId;
    private String channelName;

    private LinearLayout llPlayerContainer;
    /**
     * Written only by showOptionsPopup, and only while it is still true.
     */
    public boolean isShowLayout = true;

    @Override
    protected int getLayoutId() {
        return R.layout.gw_cctv_onvif_surveillance_layout;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        // Called ahead of super.onCreate, so the flag is already set by the time the base class's
        // onCreate runs.
        setKeepScreenOn(false);
        super.onCreate(paramBundle);
    }

    /**
     * Builds the player for whichever source initData found, then commits the player and the
     * optional overlay in two separate transactions.
     */
    private void addFragments() {
        if (cameraList != null) {
            currentFragment = OnvifResolutionFragment.newInstance(cameraList);
            if (slidingPanel != null)
                ((BasePlayerFragment) currentFragment).setSlidingPanel(slidingPanel);
            if (llPlayerContainer != null) {
                // For an ONVIF camera list, the container's second child is hidden and only the
                // first remains visible.
                llPlayerContainer.getChildAt(1).setVisibility(View.GONE);
            }

        } else if (remoteDevice != null) {
            // The remote player receives the channel and stream ids, which may be null, exactly as
            // they came from the intent.
            currentFragment = GWCCTVRemoteSurveillanceDetailPlayerFragment.newInstance(remoteDevice, channelId, streamId);
            if (slidingPanel != null)
                ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).setSlidingPanel(slidingPanel);
            overlayFragment = CctvPagerFragment.newInstance(remoteDevice, channelId, streamId);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.plContent, currentFragment);
        fragmentTransaction.commit();

        // No second transaction is made when overlayFragment was never assigned, which is the
        // camera-list case.
        if (overlayFragment != null) {
            FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
            fragmentTransaction2.replace(R.id.container, overlayFragment);
            fragmentTransaction2.commit();
        }
    }

    /**
     * parent is the anchor view. showCollection toggles the tv_collect row, and mode is the
     * resolution label shown on tv_share_people.
     */
    private void showOptionsPopup(View parent, boolean showCollection, String mode) {
        // Once an ONVIF player has set this to false, later calls skip the block, so the flag
        // stays false. For example, true with an OnvifResolutionFragment becomes false, and every
        // later call leaves it alone.
        if (isShowLayout) {
            if (currentFragment instanceof OnvifResolutionFragment) {
                isShowLayout = false;
            } else {
                isShowLayout = true;
            }
        }
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_options, null);
        TextView tvCollect = (TextView) popupView.findViewById(R.id.tv_collect);
        ImageView imgCancel = (ImageView) popupView.findViewById(R.id.img_cancel);
        TextView tvShare = (TextView) popupView.findViewById(R.id.tv_share_people);
        tvShare.setText(mode);
        tvCollect.setVisibility(showCollection ? View.VISIBLE : View.GONE);
        // The popup is sized to the whole screen and shown centered, so its own background is the
        // tap target for dismissal. Because the size is fixed here, rotation has to rebuild it.
        int width = ScreenUtil.getScreenWidth(context);
        int height = ScreenUtil.getScreenHeight(context);
        optionsPopup = new PopupWindow(popupView, width, height);
        optionsPopup.setOutsideTouchable(true);
        optionsPopup.setFocusable(true);
        // A PopupWindow only reacts to outside touches when it has a background drawable, hence
        // the empty BitmapDrawable.
        optionsPopup.setBackgroundDrawable(new BitmapDrawable());
        optionsPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // img_cancel asks the current player for a screenshot before closing the popup.
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null cameraList means addFragments created an OnvifResolutionFragment,
                // which is what makes the cast here hold.
                if (cameraList != null) {
                    ((OnvifResolutionFragment) currentFragment).saveScreenshot();
                } else if (remoteDevice != null) {
                    if (currentFragment instanceof GWCCTVRemoteSurveillanceDetailPlayerFragment) {
                        ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).takeScreenshot();
                    }
                }
                optionsPopup.dismiss();
            }
        });

        // The collect entry only closes the popup and does not touch favorites. Favorites are
        // toggled through collectButton instead.
        tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPopup.dismiss();
            }
        });

        // Opens the resolution chooser on the panel, or on the container when there is no panel.
        // currentFragment must implement ResolutionListener, or the cast throws.
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPopup.dismiss();
                sharePopup = ResolutionPopup.showResolutionPopup(context, slidingPanel != null ? slidingPanel : llPlayerContainer, (ResolutionListener) currentFragment);
            }
        });

        // Tapping anywhere on the full-screen backdrop closes the popup.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPopup.dismiss();
            }
        });

    }

    /**
     * 设置收藏状态图标
     */
    private void refreshCollectState() {
        // 保证有一个非null值
        String subAddr = channelId == null ? "1" : channelId;
        // Lookup key is (device UUID, channelId), with "1" used when there is no channel. For
        // example, channel "3" checks (uuid, "3"). device must already be assigned, so this runs
        // after initData sets it.
        boolean isFavorite = FavoriteManager.getInstance().existsByDevUUIDAndSubAddr(device.getDevUuid(), subAddr);
        Logger.log(logTag, "远程NVR收藏图标 = " + isFavorite);
        // Both the icon and the tag are set together, so the tag always matches the icon that is
        // shown.
        if (isFavorite) {
            collectButton.setImageResource(R.mipmap.icon_collected);
            collectButton.setTag(1);
        } else {
            collectButton.setImageResource(R.mipmap.icon_collent);
            collectButton.setTag(0);
        }
    }

    /**
     * 切换收藏状态
     */
    public void onCollectClicked() {
        // The toast does not stop the method. The code after it still dereferences device.
        if (device == null) {
            ToastUtils.showToast(getString(R.string.play_no_device));
        }
        // A CameraList is stored as TYPE_GROUP and anything else as TYPE_DEVICE. subAddr follows
        // the same null-to-"1" rule in both branches, matching refreshCollectState.
        int type = FavoriteBean.TYPE_DEVICE;
        String subAddr;
        if (device instanceof CameraList) {
            CameraList camera = (CameraList) device;
            type = FavoriteBean.TYPE_GROUP;
            subAddr = channelId == null ? "1" : channelId;
        } else {
            subAddr = channelId == null ? "1" : channelId;
        }
        // The bean is built before the existence check. Its devUUID and subAddr serve as the
        // delete key, or the whole bean is inserted.
        FavoriteBean favorite = new FavoriteBean(device.getDevUuid(), type, subAddr);
        boolean isFavorite = FavoriteManager.getInstance().existsByDevUUIDAndSubAddr(device.getDevUuid(), subAddr);
        // Toggles the favorite: an existing entry is deleted, otherwise one is inserted or
        // replaced. The refresh afterwards re-reads the store, so the icon shows what was actually
        // saved.
        if (isFavorite) {
            FavoriteManager.getInstance().deleteByDevUUIDAndSubAddr(favorite.devUUID, favorite.subAddr);
        } else {
            FavoriteManager.getInstance().insertOrReplace2(favorite);
        }
        refreshCollectState();
    }

    @Override
    public RoosterConnectionService.RoosterServiceApi getConnection() {
        // Hands out the XMPP service binder held by the base activity.
        return xmppBinder;
    }

    @Override
    public void collapsePanel() {
        if (slidingPanel != null) {
            slidingPanel.collapse();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    protected void onXmppConnected() {
        Logger.log(logTag, "监控列表链接xmpp");
        // On each XMPP connection, the overlay reloads its data and the remote player is notified
        // so it can use the service.
        if (overlayFragment != null)
            overlayFragment.updateData();
        if (currentFragment instanceof GWCCTVRemoteSurveillanceDetailPlayerFragment) {
            ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).onXmppServiceConnected();
        }
    }

    @Override
    public void finish() {
        // Runs on every finish path, including the FinishCCTVSurveillanceEvent one, before the
        // activity goes away.
        if (currentFragment instanceof OnvifResolutionFragment) {
            ((OnvifResolutionFragment) currentFragment).resetErrorCount();
        }
        super.finish();
    }

    @Override
    protected void initViews() {
        // Each of these lookups may return null if the current layout lacks the view.
        // collectButton and closeButton are dereferenced right away or later in initListeners.
        slidingPanel = (SlidingPanel) findViewById(R.id.sliding_layout);
        panelButton = (ImageView) findViewById(R.id.imgbtn);
        titleView = (TextView) findViewById(R.id.title);
        collectButton = (ImageButton) findViewById(R.id.btn_collect);
        collectButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        collectButton.setVisibility(View.VISIBLE);
        closeButton = (ImageView) findViewById(R.id.iv_close);

        // With a panel, the handle image is attached to it. Without one, the plain container
        // becomes the player host.
        if (slidingPanel != null) {
            slidingPanel.setImgbtn(panelButton);
        } else {
            llPlayerContainer = (LinearLayout) findViewById(R.id.llPlayerContainer);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The device extra decides the whole screen; its runtime type selects the branch below.
        Parcelable parcel = intent.getParcelableExtra("device");
        channelId = intent.getStringExtra("channel_id");
        streamId = intent.getStringExtra("stream_id");
        Logger.log(logTag, "mChannelId:" + channelId + " mStreamId:" + streamId);
        channelName = intent.getStringExtra("channel_name");
        if (parcel instanceof CameraList) {
            cameraList = (CameraList) parcel;
            // A camera list passed in here is marked online before any player uses it.
            cameraList.setOnline(true);
        } else if (parcel instanceof CCTVRemoteDeviceEntity) {
            remoteDevice = (CCTVRemoteDeviceEntity) parcel;
        }

        // The cast is unconditional, so the Parcelable must implement IDevice.
        device = (IDevice) parcel;
        // The channel name wins as title, and the device name is used only when channel_name is
        // null or empty.
        titleView.setText(!TextUtils.isEmpty(channelName) ? channelName : device.getName());
        new CCTVPresenter(context, this);
        // Fragments are added before the favorite refresh. Both depend on device, cameraList or
        // remoteDevice having been set just above.
        addFragments();
        refreshCollectState();

        // Registered after setup. onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * baseScale never changes, so currentScale equals the scale factor of the current pinch step.
     */
    private float baseScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float currentScale = 1.0f;

    @Override
    protected void initListeners() {
        collectButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // For example, a factor of 1.5 gives currentScale 1.5 and a zoom call. A factor of
                // exactly 1.0 equals baseScale and is skipped.
                currentScale = baseScale * detector.getScaleFactor();
                Logger.log(logTag, "平板手势值 = " + currentScale);
                if (currentFragment != null) {
                    if (currentFragment instanceof GWCCTVRemoteSurveillanceDetailPlayerFragment && currentScale != baseScale) {
                        Logger.log(logTag, "平板缩放事件");
                        ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).handleDeviceZoom(currentScale);
                    }
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // When the pinch ends, the remote player resets its zoom tracking, ready for the
                // next gesture.
                if (currentFragment != null) {
                    if (currentFragment instanceof GWCCTVRemoteSurveillanceDetailPlayerFragment) {
                        ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).resetZoomState();
                    }
                }
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true here is required for the detector to deliver onScale events for
                // this gesture.
                return true;
            }
        });
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap only affects the remote player, which is asked to request focus.
                if (currentFragment != null) {
                    if (currentFragment instanceof GWCCTVRemoteSurveillanceDetailPlayerFragment) {
                        Logger.log(logTag, "平板双击事件");
                        ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).requestFocus();
                    }
                }
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // This detector is fed only by the container touch listener below, so these
                // callbacks fire only in the layout without a sliding panel.
                Logger.log(logTag, "平板长按");
                if (currentFragment instanceof OnvifResolutionFragment) {
                    Logger.log(logTag, "GWCCTVOnvifSurveilanceDetasilPlayerFragment");
                    // The player's media controller is hidden first, so it does not sit over the
                    // popup.
                    if (((OnvifResolutionFragment) currentFragment).mediaController != null && ((OnvifResolutionFragment) currentFragment).mediaController.isShowing()) {
                        ((OnvifResolutionFragment) currentFragment).mediaController.hide();
                    }
                    showOptionsPopup(llPlayerContainer, false, ((OnvifResolutionFragment) currentFragment).getResolutionLabel());
                } else if (currentFragment instanceof GWCCTVRemoteSurveillanceDetailPlayerFragment) {
                    Logger.log(logTag, "GWCCTVRemoteSurveillanceDetailPlayerFragment");
                    if (((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).mediaController != null && ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).mediaController.isShowing()) {
                        ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).mediaController.hide();
                    }
                    showOptionsPopup(llPlayerContainer, false, ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).getResolutionLabel());
                }
                super.onLongPress(e);
            }
        });

        // In the panel layout, the panel reports long presses itself. In the other layout, the
        // container gets long-click and touch listeners.
        if (slidingPanel != null) {
            slidingPanel.setOnLongPressListener(new SlidingPanel.OnLongPressListener() {
                @Override
                public void onLongPress() {
                    Logger.log(logTag, " mSlidingPanel onLongPress");
                    if (currentFragment instanceof OnvifResolutionFragment) {
                        Logger.log(logTag, "GWCCTVOnvifSurveilanceDetasilPlayerFragment");
                        if (((OnvifResolutionFragment) currentFragment).mediaController != null && ((OnvifResolutionFragment) currentFragment).mediaController.isShowing()) {
                            ((OnvifResolutionFragment) currentFragment).mediaController.hide();
                        }
                        showOptionsPopup(slidingPanel, false, ((OnvifResolutionFragment) currentFragment).getResolutionLabel());
                    } else if (currentFragment instanceof GWCCTVRemoteSurveillanceDetailPlayerFragment) {
                        Logger.log(logTag, "GWCCTVRemoteSurveillanceDetailPlayerFragment");
                        if (((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).mediaController != null && ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).mediaController.isShowing()) {
                            ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).mediaController.hide();
                        }
                        showOptionsPopup(slidingPanel, false, ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).getResolutionLabel());
                    }
                }
            });
        } else {
            llPlayerContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Logger.log(logTag, "监听远程长按..");
                    if (currentFragment instanceof OnvifResolutionFragment) {
                        Logger.log(logTag, "GWCCTVOnvifSurveilanceDetailPlayerFragment");
                        if (((OnvifResolutionFragment) currentFragment).mediaController != null && ((OnvifResolutionFragment) currentFragment).mediaController.isShowing()) {
                            ((OnvifResolutionFragment) currentFragment).mediaController.hide();
                        }
                        // Only this ONVIF long-click path passes showCollection as true; every
                        // other caller passes false.
                        showOptionsPopup(v, true, ((OnvifResolutionFragment) currentFragment).getResolutionLabel());
                    } else if (currentFragment instanceof GWCCTVRemoteSurveillanceDetailPlayerFragment) {
                        Logger.log(logTag, "GWCCTVRemoteSurveillanceDetailPlayerFragment");
                        if (((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).mediaController != null && ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).mediaController.isShowing()) {
                            ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).mediaController.hide();
                        }
                        showOptionsPopup(v, false, ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).getResolutionLabel());
                    }
                    return true;
                }
            });
            llPlayerContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every event goes to the pinch detector and then the gesture detector, and is
                    // consumed by returning true.
                    scaleDetector.onTouchEvent(event);
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_collect:
                onCollectClicked();
                break;
            case R.id.iv_close:
                // Close first collapses an expanded panel. Only when the panel is collapsed or
                // absent does it set RESULT_OK and go back.
                if (slidingPanel != null && slidingPanel.isExpanded()) {
                    collapsePanel();
                } else {
                    setResult(RESULT_OK);
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape, phones hide the function buttons while tablets keep them. Portrait always
        // shows them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isTablet) {
                findViewById(R.id.llFunctionButtons).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.llFunctionButtons).setVisibility(View.VISIBLE);
        }

        // The options popup was sized for the old screen, so it is closed and rebuilt for the new
        // width and height with the same player label.
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
            if (currentFragment instanceof OnvifResolutionFragment) {
                Logger.log(logTag, "GWCCTVOnvifSurveilanceDetailPlayerFragment");
                showOptionsPopup(slidingPanel == null ?
                        llPlayerContainer : slidingPanel, false, ((OnvifResolutionFragment) currentFragment).getResolutionLabel());
            } else if (currentFragment instanceof GWCCTVRemoteSurveillanceDetailPlayerFragment) {
                Logger.log(logTag, "GWCCTVRemoteSurveillanceDetailPlayerFragment");
                showOptionsPopup(slidingPanel == null ?
                        llPlayerContainer : slidingPanel, false, ((GWCCTVRemoteSurveillanceDetailPlayerFragment) currentFragment).getResolutionLabel());
            }
        }
        // The resolution popup is likewise rebuilt on the current anchor view.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            sharePopup = ResolutionPopup.showResolutionPopup(context, slidingPanel == null ? llPlayerContainer : slidingPanel, (ResolutionListener) currentFragment);
        }
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread and goes through the finish
     * override.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishCCTVSurveillanceEvent(FinishCCTVSurveillanceEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        Logger.log(logTag, "onDestroy");
        // Matches the registration in initData, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Popups still open when the activity resumes are closed rather than rebuilt.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        if (optionsPopup != null && optionsPopup.isShowing()) {
            optionsPopup.dismiss();
        }
    }

    @Override
    public void onClosed() {
        // Expanding the panel locks orientation with NOSENSOR until collapsePanel restores SENSOR.
        // The overlay, if any, refreshes either way.
        if (slidingPanel != null) {
            slidingPanel.expand();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        if (overlayFragment != null)
            overlayFragment.refreshData();
    }
}
