/*
 * Builds a door-lock panel with three parts: a slide-to-unlock control, a pager of live camera
 * pages for cameras bound to the device, and an unlock success animation. Sliding either unlocks
 * or asks the presenter to flip the device's office mode, depending on which mode button is
 * selected. Results come back through the public methods handleModifyModeResult,
 * showUnlockSuccess, updateTimerList and onXmppConnected. setPresenter must be called before
 * onCreate, because onCreate, initViews and initViewPager all read the presenter. With several
 * cameras, the pager adds a copy of the last camera in front and a copy of the first camera at the
 * end, and jumps off those copies so paging wraps around.
 */
package com.zenrevo.welcome.fragment;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.GWACDeviceTypeDoorActivity;
import com.zenrevo.welcome.building.layout.BuildingDataHelper;
import com.zenrevo.welcome.config.AcConfig;
import com.zenrevo.welcome.k.contract.DetailController;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.customview.SlideUnlockView;
import com.zenrevo.welcome.customview.UnlockGroupView;
import com.zenrevo.welcome.customview.UnlockTimeView;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.TimerProgramData;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class UnlockFragment extends Fragment {

    private static final String TAG = UnlockFragment.class.getSimpleName();

    /**
     * Read from the presenter in onCreate. When this is false the camera pager controls stay
     * hidden, even if bound cameras exist.
     */
    private boolean deviceBindIpc;

    private View rootView;

    private RelativeLayout successLayout;
    private ImageView unlockAnimImage;
    private AnimationDrawable unlockAnimation;
    private ImageView successImage;
    private View exitView;

    private Button individualModeButton;
    private Button groupModeButton;
    private UnlockTimeView timeView;
    private UnlockGroupView groupView;

    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;

    private RelativeLayout lockLayout;
    private SlideUnlockView slideUnlockView;

    // Camera part
    private ViewPager cameraPager;
    private TextView nameText;
    private TextView pageIndexText;
    private LinearLayout infoLayout;
    private ImageView nextButton;
    private ImageView prevButton;
    /**
     * Null until initViewPager finds bound cameras. With more than one camera it holds pageCount +
     * 2 pages, with the wrap copies at index 0 and at index pageCount + 1.
     */
    private List<CctvLiveFragment> pageFragments;
    /**
     * The number of real cameras, not counting the wrap copies.
     */
    private int pageCount;
    /**
     * An adapter position, not a camera index. Values 0 and pageCount + 1 point at wrap copies
     * when there is more than one camera.
     */
    private int currentPage;

    // Unlock lock mode(office mode or individual mode)
    private int officeMode;
    /**
     * 0 means the individual button is selected and 1 means the group button is selected.
     * setLockMode turns any other value into 0.
     */
    private int lockMode;

    private KProgressHUD progressHud;

    private DetailController presenter;

    /**
     * Keeps the two mode buttons, the group view, the timer view, the lock slider and the slider
     * block image consistent with lockMode.
     */
    private void applyLockMode() {
        boolean groupSelected = lockMode == 1;

        individualModeButton.setSelected(!groupSelected);
        groupModeButton.setSelected(groupSelected);

        groupView.setVisibility(groupSelected ? View.VISIBLE : View.GONE);

        if (groupSelected) {
            // In group mode, the expanded state the group view already had decides whether the
            // timer view or the slider is shown.
            showGroupView(groupView.isExpanded());
        } else {
            timeView.setVisibility(View.GONE);
            lockLayout.setVisibility(View.VISIBLE);
        }
        updateSlideBlock();
    }

    /**
     * "Hidden" here only means not attached to an activity. updateTimerList uses it to skip
     * updates that arrive while detached.
     */
    private boolean isFragmentHidden() {
        return !isAdded();
    }

    /**
     * Find Bound ipc
     *
     * @param sensorDeviceSerialNo sensor serial number
     * @param wipapDeviceSerialNo  wiapp device serial number
     */
    private List<String> findBoundIpcDevices(String sensorDeviceSerialNo, String wipapDeviceSerialNo) {
        Logger.debug(TAG, "findBoundIPCDevice sensorDeviceSerialNo=" + sensorDeviceSerialNo);

        // A blank sensor serial returns null, which initViewPager treats the same as having no
        // bound cameras.
        if (CommonUtils.isBlank(sensorDeviceSerialNo)) {
            return null;
        }

        ACDeviceDAO acDeviceDAO = ACDeviceDAO.getInstance();
        List<String> lstCameraSerialNo = acDeviceDAO.getActuatorBySensor(sensorDeviceSerialNo);
        if (lstCameraSerialNo.size() == 0) {
            Logger.debug(TAG, "no bound IPC device found");
            return null;
        }

        // A camera is kept only if it is also registered under the same wipap serial number.
        List<ACDeviceEntity> lstLanCameraDevice = acDeviceDAO.getDeviceByWipApSerialNumber(wipapDeviceSerialNo);
        List<String> lstBoundIpc = new ArrayList<>();
        for (String cameraSn : lstCameraSerialNo) {
            String typeCode = BuildingDataHelper.getInstance().extractTypeCode(cameraSn);
            // Only serials whose extracted type code is "06" are considered.
            if ("06".equals(typeCode)) {
                for (ACDeviceEntity lanDevice : lstLanCameraDevice) {
                    // The contains check drops repeated serials. For example, bound serials [A, A,
                    // B] that are all registered give [A, B].
                    if (lanDevice.getSerialNumber().equals(cameraSn) && !lstBoundIpc.contains(cameraSn)) {
                        lstBoundIpc.add(cameraSn);
                        break;
                    }
                }
            }
        }

        return lstBoundIpc;
    }


    /**
     * Page Adapter class
     */
    private class CameraPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        /**
         * This is the same list object as pageFragments, so positions here match the indexes that
         * the page listener uses.
         */
        private List<CctvLiveFragment> fragments;

        public CameraPagerAdapter(FragmentManager fm, List<CctvLiveFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }

    public UnlockFragment() {
        // Required empty public constructor
    }

    /**
     * Set Event Listeners
     */
    private void setListeners() {
        // Tapping toggles the expansion state and then shows either the timer view or the slider
        // to match.
        groupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupView.setExpanded(!groupView.isExpanded());
                showGroupView(groupView.isExpanded());
            }
        });

        // set unlock button event listener
        slideUnlockView.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {
            @Override
            public void onReset() {}

            @Override
            public void onDrag() {}

            @Override
            public void onUnlock(boolean success) {
                // The slider is reset at once so it can be used again.
                if (success) {
                    slideUnlockView.reset();

                    // Individual mode unlocks directly. Otherwise the opposite of the current
                    // office mode is requested: officeMode 1 sends 0, and any other value sends 1.
                    // The progress dialog shown here is dismissed in handleModifyModeResult.
                    if (lockMode == 0) {
                        presenter.unLock();
                    } else {
                        showProgress();
                        int modeValue = officeMode == 1 ? 0 : 1;
                        presenter.modifyLockMode(modeValue);
                    }
                }
            }
        });

        // set View changed event listener
        cameraPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * This method will be invoked when the current page is scrolled, either as part
             * of a programmatically initiated smooth scroll or a user initiated touch scroll.
             *
             * @param position Position index of the first page currently being displayed.
             *                 Page position+1 will be visible if positionOffset is nonzero.
             * @param positionOffset Value from [0, 1) indicating the offset from the page at position.
             * @param positionOffsetPixels Value in pixels indicating the offset from position.
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            /**
             * This method will be invoked when a new page becomes selected. Animation is not
             * necessarily complete.
             *
             * @param position Position index of the new selected page.
             */
            @Override
            public void onPageSelected(int position) {
                // No pages exist when the pager was never built.
                if (pageFragments == null) {
                    return;
                }

                Logger.debug(TAG, "addOnPageChangeListener onPageSelected pager:" + position + "  currentItem:" + currentPage);
                // Reads currentPage before it is overwritten, so the page being left is told it is
                // hidden before the new one is shown.
                CctvLiveFragment frag = pageFragments.get(currentPage);
                frag.onPageHidden();

                currentPage = position;
                updatePageInfo();
            }

            /**
             * Called when the scroll state changes. Useful for discovering when the user
             * begins dragging, when the pager is automatically settling to the current page,
             * or when it is fully stopped/idle.
             *
             * @param state The new scroll state.
             */
            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.debug(TAG, "addOnPageChangeListener onPageScrollStateChanged state:" + state);
                // A single camera has no wrap copies, so there is nothing to jump from.
                if (pageFragments == null || pageFragments.size() == 1) {
                    return;
                }

                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // When dragging starts on a wrap copy, the pager jumps without animation
                        // to the real page showing the same camera. For example, with pageCount 3,
                        // position 4 goes to 1 and position 0 goes to 3.
                        if (currentPage == pageCount + 1) {
                            // Rollback to the first viewpager when its index is 1 out of viewpager's count
                            cameraPager.setCurrentItem(1, false);
                        } else if (currentPage == 0) {
                            cameraPager.setCurrentItem(pageCount, false);
                        }
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // The same jump is made once scrolling settles, so the pager never rests
                        // on a copy.
                        if (currentPage == 0) {
                            // Jump to the last real page when its index is 0
                            cameraPager.setCurrentItem(pageCount, false);
                        } else if (currentPage == pageCount + 1) {
                            cameraPager.setCurrentItem(1, false);
                        }
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    default:
                        break;
                }
            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With pageCount 3, pressing next on item 3 gives 4, which equals pageCount + 1,
                // so the pager goes to item 1.
                int nextItem = cameraPager.getCurrentItem() + 1;

                if (nextItem == pageCount + 1) {
                    cameraPager.setCurrentItem(1);
                } else if (nextItem == 0) {
                    cameraPager.setCurrentItem(pageCount);
                } else {
                    cameraPager.setCurrentItem(nextItem);
                }
            }
        });

        this.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With pageCount 3, pressing previous on item 1 gives 0, so the pager goes to item
                // 3, the last real camera.
                int nextItem = cameraPager.getCurrentItem() - 1;

                if (nextItem == pageCount + 1) {
                    cameraPager.setCurrentItem(1);
                } else if (nextItem == 0) {
                    cameraPager.setCurrentItem(pageCount);
                } else {
                    cameraPager.setCurrentItem(nextItem);
                }
            }
        });

        individualModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLockMode(0);
            }
        });

        groupModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLockMode(1);
            }
        });
    }

    private void initViews() {
        successLayout = rootView.findViewById(R.id.lay_success);
        unlockAnimImage = rootView.findViewById(R.id.iv_unlocked);
        // The image in the layout must be an AnimationDrawable for this cast to succeed. The
        // animation is only started on a successful unlock.
        unlockAnimation = (AnimationDrawable) unlockAnimImage.getDrawable();
        successImage = rootView.findViewById(R.id.iv_success);
        exitView = rootView.findViewById(R.id.txt_exit);

        individualModeButton = rootView.findViewById(R.id.btn_office_mode);
        groupModeButton = rootView.findViewById(R.id.btn_group_mode);
        timeView = rootView.findViewById(R.id.view_timer);
        groupView = rootView.findViewById(R.id.view_unlock_group);

        loadingImage = rootView.findViewById(R.id.iv_loading);
        // The loading animation starts as soon as the view is built.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }

        lockLayout = rootView.findViewById(R.id.lay_lock);
        slideUnlockView = rootView.findViewById(R.id.slide_unlock_view);

        prevButton = rootView.findViewById(R.id.btn_previous);
        nextButton = rootView.findViewById(R.id.btn_next);
        cameraPager = rootView.findViewById(R.id.pager_camera);
        nameText = rootView.findViewById(R.id.txt_name);
        pageIndexText = rootView.findViewById(R.id.txt_page_index);
        infoLayout = rootView.findViewById(R.id.lay_info);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
        // Landscape counts as the tablet layout, which gets a larger top margin, wider padding and
        // a white background behind the camera name.
        if (isTabletLayout()) {
            layoutParams.topMargin = 40;
            infoLayout.setPadding(10, 0, 10, 0);
            infoLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            layoutParams.topMargin = 20;
            infoLayout.setPadding(2, 0, 2, 0);
            infoLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        }
        infoLayout.setLayoutParams(layoutParams);

        // If the device is null, the method returns before the mode buttons and the slider block
        // are set.
        if (presenter != null) {
            if (presenter.getDevice() == null) {
                Logger.error(TAG, "initView presenter.getDevice() is null");
                return;
            }
            officeMode = presenter.getDevice().getOfficeMode();
        }
        // Each new view starts in individual mode, whatever was selected before.
        lockMode = 0;

        applyLockMode();
        updateSlideBlock();
    }

    /**
     * Set up the camera pages for the Cctv devices bound to the device
     */
    private void initViewPager() {
        if (presenter == null) {
            return;
        }

        if (presenter.getDevice() == null) {
            Logger.error(TAG, "initViewPager presenter.getDevice() is null");
            return;
        }
        List<String> lstBoundIpcSn = findBoundIpcDevices(
                presenter.getDevice().getSerialNumber(), presenter.getDevice().getWipapSerialNumber());

        // The camera name, the index and both arrows are hidden when IPC binding is off or no
        // bound camera was found.
        if (!deviceBindIpc || lstBoundIpcSn == null || lstBoundIpcSn.isEmpty()) {
            infoLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        } else {
            pageFragments = new ArrayList<>();
            pageCount = lstBoundIpcSn.size();

            // A single camera gets one page with no wrap copies, and the arrows and page index are
            // hidden.
            if (lstBoundIpcSn.size() == 1) {
                pageIndexText.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);

                for (int i = 0; i < pageCount; i++) {
                    CctvLiveFragment frag = new CctvLiveFragment();
                    frag.setCctvDeviceSerialNo(lstBoundIpcSn.get(i));
                    pageFragments.add(frag);
                }
                CameraPagerAdapter pagerAdapter = new CameraPagerAdapter(getChildFragmentManager(), pageFragments);
                cameraPager.setAdapter(pagerAdapter);
                currentPage = 0;
            } else {
                // This loop builds pageCount + 2 pages. For example, cameras [A, B, C] give pages
                // [C, A, B, C, A].
                for (int i = 0; i <= (pageCount + 1); i++) {
                    CctvLiveFragment frag = new CctvLiveFragment();

                    if (i == 0) {
                        // The first page is the last one
                        frag.setCctvDeviceSerialNo(lstBoundIpcSn.get(pageCount - 1));
                    } else if (i == pageCount + 1) {
                        // The last page is the first one
                        frag.setCctvDeviceSerialNo(lstBoundIpcSn.get(0));
                    } else {
                        // The index of Camera serial number is 1 greater than that of viewpager
                        frag.setCctvDeviceSerialNo(lstBoundIpcSn.get(i - 1));
                    }
                    pageFragments.add(frag);
                }
                CameraPagerAdapter pagerAdapter = new CameraPagerAdapter(getChildFragmentManager(), pageFragments);
                cameraPager.setAdapter(pagerAdapter);
                // The pager starts on item 1, the first real camera.
                currentPage = 1;
                cameraPager.setCurrentItem(1);
            }
            updatePageInfo();
        }
    }

    private boolean isTabletLayout() {
        return ActivityUtil.isLandscape(getContext());
    }

    private void showProgress() {
        // The dialog is created once and reused for every later show.
        if (progressHud == null) {
            progressHud = LoadingDialogs.createLoadingDialog(getActivity(), getString(R.string.setting_loading_tip));
        }
        progressHud.show();
    }



    /**
     * Play a scale and fade animation on the given view
     */
    private static void playScaleAnimation(View v) {
        // Scales the view from 1x to 15x around its centre while changing its alpha, both over
        // 1500 ms with one shared interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 15.0f,
                1.0f, 15.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1500);
        scaleAnimation.setRepeatMode(0);
        animationSet.addAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 2f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setRepeatMode(0);
        animationSet.addAnimation(alphaAnimation);
        v.startAnimation(animationSet);
    }

    public static UnlockFragment newInstance() {
        return new UnlockFragment();
    }


    private void setLockMode(int value) {
        lockMode = value == 1 ? 1 : 0;
        applyLockMode();
    }

    /**
     * Unlock successfully
     */
    private void playUnlockAnimation() {

        // Timeline: the success image grows for 1.3 s, then is swapped for the success layout and
        // its frame animation, and that layout is hidden at 3 s. Posting on timeView runs both
        // steps on the UI thread.
        successImage.setVisibility(View.VISIBLE);
        playScaleAnimation(successImage);

        timeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                successImage.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                unlockAnimation.start();
            }
        }, 1300);

        timeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                successLayout.setVisibility(View.GONE);
            }

        }, 3000);
    }

    /**
     * update page list
     */
    private void updatePageInfo() {
        int currentItem = currentPage;

        // With several cameras, a wrap copy is mapped to its real page. For example, with
        // pageCount 3, position 4 becomes 1 and position 0 becomes 3, so the index text reads
        // "1/3" or "3/3".
        if (pageCount > 1) {
            if (currentItem == pageCount + 1) { // out of range
                currentItem = 1;
            } else if (currentItem == 0) {
                currentItem = pageCount;
            }
        }

        Logger.debug(TAG, "addOnPageChangeListener onPageSelected currentItem:" + currentItem);
        // Needs pageFragments to be built, and is only called after initViewPager or a page change
        // has found them non-null.
        CctvLiveFragment frag = pageFragments.get(currentItem);
        frag.onPageShown();

        String cctvDeviceSerialNo = frag.getCctvDeviceSerialNo();
        ACDeviceDAO acDeviceDAO = ACDeviceDAO.getInstance();
        String camNameStr = acDeviceDAO.getDisplayName(cctvDeviceSerialNo);
        nameText.setText(camNameStr);
        pageIndexText.setText(currentItem + "/" + pageCount);
    }

    /**
     * Update exit button
     */
    private void updateExitButton() {
        // In landscape the exit view is hidden. Otherwise it closes the panel, which needs the
        // host to be a GWACDeviceTypeDoorActivity.
        if (isTabletLayout()) {
            exitView.setVisibility(View.GONE);
            return;
        }

        exitView.setVisibility(View.VISIBLE);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GWACDeviceTypeDoorActivity) getActivity()).closePanel();
            }
        });

    }

    private void updateSlideBlock() {
        // Individual mode always uses the plain block. Group mode shows one of two blocks
        // depending on whether officeMode is 1.
        if (lockMode == 0) {
            slideUnlockView.setSlideUnlockBlock(R.drawable.slide_unlock_block);
        } else {
            if (officeMode == 1) {
                slideUnlockView.setSlideUnlockBlock(R.drawable.slide_unlock_office_mode_false);
            } else {
                slideUnlockView.setSlideUnlockBlock(R.drawable.slide_unlock_office_mode_true);
            }
        }
    }

    /**
     * Show group unlock settings view
     */
    private void showGroupView(boolean isOpen) {
        // The timer view and the lock slider are never shown together.
        if (isOpen) {
            lockLayout.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
        } else {
            lockLayout.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Dismiss the progress dialog if it is showing
     */
    public void dismissProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    /**
     * Modify unlock mode result
     *
     * @param isSuccess status(true: success, false: failed)
     */
    public void handleModifyModeResult(boolean isSuccess) {
        dismissProgress();
        if (isSuccess) {
            // AcConfig.lockByMyself is a shared static flag. A toast appears only when it is set,
            // and it is then cleared so later results show no toast. officeMode still holds the
            // old value here, so 1 selects the group message, matching the 0 that was requested.
            if (AcConfig.lockByMyself) {
                AcConfig.lockByMyself = false;
                if (officeMode == 1) {
                    ToastUtils.showToast(getString(R.string.modify_mode_to_group_success));
                } else {
                    ToastUtils.showToast(getString(R.string.modify_mode_to_office_success));
                }
            }
            if (presenter != null) {
                if (presenter.getDevice() == null) {
                    Logger.error(TAG, "handleModifyModeResult presenter.getDevice() is null");
                    return;
                }
                // After a success, officeMode is refreshed from the device so that the next slide
                // requests the opposite mode again.
                officeMode = presenter.getDevice().getOfficeMode();
            }
            updateSlideBlock();
        } else {
            if (AcConfig.lockByMyself) {
                AcConfig.lockByMyself = false;
                if (officeMode == 1) {
                    ToastUtils.showToast(getString(R.string.modify_mode_to_group_fail));
                } else {
                    ToastUtils.showToast(getString(R.string.modify_mode_to_office_fail));
                }
            }
        }
    }

    public void showUnlockSuccess() {
        playUnlockAnimation();
    }

    /**
     * The screen is closing: the progress dialog goes and every camera page stops playing.
     */
    public void release() {
        // Dismisses the dialog and tells every page, wrap copies included, that it is hidden.
        dismissProgress();
        if (pageFragments != null) {
            for (CctvLiveFragment f : pageFragments) {
                f.onPageHidden();
            }
        }
    }

    /**
     * Fragment ActivityCreated callback method
     *
     * @param savedInstanceState saved instance state to restore instance
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The exit button is set up here because its click handler casts the host activity.
        updateExitButton();
    }

    public void updateTimerList(List<List<TimerProgramData>> lst) {
        // A timer list that arrives while the fragment is detached is ignored.
        if (isFragmentHidden()) {
            return;
        }
        Logger.debug(TAG, "Timer List = " + lst.toString());
        timeView.setPrograms(lst);
    }


    public void onXmppConnected(RoosterConnectionService.RoosterServiceApi service) {
        Logger.debug(TAG, "onXMPPServiceConnected");

        // Each camera page receives the service first, and then the presenter gets its remote
        // parameters and requests the timer program.
        if (pageFragments != null) {
            for (CctvLiveFragment f : pageFragments) {
                f.onXmppServiceConnected(service);
            }
        }

        if (presenter != null) {
            presenter.setRemoteParams(service);
            presenter.getTimerProgram();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the presenter has not been set by this point, deviceBindIpc stays false and the
        // camera pager is hidden.
        if (presenter != null) {
            deviceBindIpc = presenter.getIsDeviceBindIPC();
        }
    }

    /**
     * Must be called before the fragment is created, because onCreate and onCreateView read the
     * presenter.
     */
    public void setPresenter(DetailController detailPresenter) {
        presenter = detailPresenter;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An orientation change decides again whether the exit view is shown.
        updateExitButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: initViews finds the views that initViewPager and setListeners use.
        rootView = inflater.inflate(R.layout.fragment_unlock, container, false);

        initViews();

        initViewPager();

        setListeners();

        return rootView;
    }
}
