/*
 * Plays a camera's video stream and lets the user switch between the stream profiles the camera
 * reports. The camera description comes in through the fragment arguments and is read in
 * initListeners, where the message handler is also created. requestProfiles shows a loading dialog
 * and fetches the profiles on a pool thread. The result is posted back to ProfileHandler on the
 * main thread, which replaces resolutionList, picks a default index and calls selectResolution.
 * selectResolution plays the chosen profile's URI and records the choice on the camera list.
 * onDestroyView clears the handler, so results that arrive after that are dropped.
 */
package com.zenrevo.welcome.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.callback.LifecycleListener;
import com.zenrevo.welcome.cctv.bean.IResolution;
import com.zenrevo.welcome.cctv.onvif.CameraList;
import com.zenrevo.welcome.cctv.onvif.CameraProfile;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.fragment.video.BasePlayerFragment;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OnvifResolutionFragment extends BasePlayerFragment {

    private CameraList cameraList;
    private List<IResolution> resolutionList = new ArrayList<>();

    private LifecycleListener presenter;

    private int selectedIndex;
    private ProfileHandler handler;

    /**
     * Keeps only a weak reference, so a pending message does not keep a destroyed fragment alive.
     * The check that f.handler is still this handler drops messages once onDestroyView has cleared
     * the handler.
     */
    static class ProfileHandler extends Handler{
        WeakReference<OnvifResolutionFragment> fragmentRef;
        ProfileHandler(OnvifResolutionFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OnvifResolutionFragment f = fragmentRef.get();
            if(f == null || f.handler != this) return;

            switch (msg.what){
                case 291: // MSG_GET_PROFILE
                    List<IResolution> _profiles = (List<IResolution>) msg.obj;
                    f.resolutionList.clear();
                    f.resolutionList.addAll(_profiles);
                    Logger.debug(TAG, "MSG_GET_PROFILE mResolutionList size " + f.resolutionList.size());
                    // The default choice is picked by count: three profiles select index 1, the
                    // middle one. Any other count selects index 0. For an empty list,
                    // selectResolution then logs an out-of-range error and plays nothing.
                    if (_profiles.size() != 3) {
                        f.selectedIndex = 0;
                    } else {
                        f.selectedIndex = 1;
                    }
                    f.selectResolution(f.selectedIndex);  //默认选高清
                    // Runs after selectResolution has called chooseProfile, so it applies the rate
                    // that the camera list reports after the choice.
                    f.onSlide(f.cameraList.getRate());
                    break;
            }
        }
    }

    /**
     * The device is stored under "device" so that initListeners can read it back, including after
     * the fragment is recreated from its arguments.
     */
    public static OnvifResolutionFragment newInstance(CameraList device){
        OnvifResolutionFragment f = new OnvifResolutionFragment();
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        f.setArguments(args);
        return f;
    }
    @Override
    public List<IResolution> getResolutions() {
        Logger.debug(TAG, "getResolutionList size " + resolutionList.size());
        // Returns the live list rather than a copy, and ProfileHandler clears and refills that
        // same list.
        return resolutionList;
    }

    @Override
    protected void initListeners() {
        // Must exist before requestProfiles runs, because the background task reads this field and
        // skips sending when it is null.
        handler = new ProfileHandler(this);
        cameraList = getArguments().getParcelable("device");
        Logger.debug(TAG, "rtsp:" + cameraList.getRtspUri());

        Logger.debug(TAG, "Onvif Width = "+ cameraList.getWidth());
        // The host activity must implement LifecycleListener, or this cast throws.
        presenter = (LifecycleListener) getActivity();

        eventsView.setVisibility(View.GONE);
    }

    @Override
    protected void retryPlay() {
        requestProfiles();
    }

    @Override
    protected void initData() {
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestProfiles();
            }
        });
    }




    /**
     * 切换分辨率
     *
     * @param selectionPosition 分辨率下标
     */
    @Override
    public void selectResolution(int selectionPosition) {
        Logger.debug(TAG, "onvif selectionPosition = " + selectionPosition);
        // An index outside the list only logs the problem, and selectedIndex keeps its previous
        // value.
        if (selectionPosition >= 0 && selectionPosition < resolutionList.size()) {
            selectedIndex = selectionPosition;
            // Every entry in the list must be a CameraProfile for this cast to succeed.
            CameraProfile onvifResolution = (CameraProfile) resolutionList.get(selectionPosition);
            playUrl(onvifResolution.getUri());
            onSlide(onvifResolution.getRate());
            this.cameraList.chooseProfile(onvifResolution);
        } else {
            Logger.error(TAG, "selectResolution " + selectionPosition + " mResolutionList size=" + resolutionList.size());
        }
    }

    public void requestProfiles() {
        // While the loading dialog is visible, a second request is ignored, which stops taps on
        // the cover from starting overlapping fetches.
        if(progressHud != null && progressHud.isShowing())return;

        progressHud = LoadingDialogs.createLoadingDialog(getActivity(), MyApp.appContext.getString(R.string.setting_loading_tip));
        progressHud.show();

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // getProfiles runs on the pool thread, so it does not hold up the UI.
                List<? extends IResolution> profiles = cameraList.getProfiles();

                // The field is read once into a local, so onDestroyView nulling it between the
                // check and the send cannot cause a null dereference.
                ProfileHandler h = handler;
                if(h == null)return;
                h.sendMessage(h.obtainMessage(291, profiles));
                Logger.debug(TAG, "sendMessage MSG_GET_PROFILE profiles size " + profiles.size());
            }
        });
    }

    @Override
    public String getResolutionLabel() {
        // Until profiles are loaded, or when the index is invalid, the label falls back to the
        // camera's own size, for example width 1280 and height 720 give "1280x720".
        if(resolutionList.size() > 0 && selectedIndex >= 0 && selectedIndex < resolutionList.size()){
            return resolutionList.get(selectedIndex).getDisplayName();
        }else
            return cameraList.getWidth() + "x" +cameraList.getHeight();
    }

    @Override
    public void onDestroyView() {
        if(handler != null){
            // Pending messages are removed first, and the field is then nulled. This stops both
            // the worker's send and ProfileHandler's identity check from delivering late results
            // to a dead view.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }
}
