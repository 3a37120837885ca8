/*
 * Hosts three pages in a ViewPager (device history in multi-device mode, the CCTV alarm list and
 * AP history) and keeps them in sync with three radio tabs in both directions. Checking a tab
 * moves the pager, and selecting a page calls selectTab, which checks the matching tab and asks
 * the page to load or refresh. The "landscape" argument hides the header views, while in portrait
 * a touch on the pager container tells the host activity to close. The second and third tabs are
 * hidden unless the "isWelcomeIp" login preference is set.
 */
package com.zenrevo.welcome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.callback.LifecycleListener;
import com.zenrevo.welcome.customview.ControlScrollViewPager;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;

import java.util.ArrayList;
import java.util.List;

public class HomePagerFragment extends Fragment {


    private boolean isLandscape;

    private ControlScrollViewPager viewPager;

    //Tab元素
    private RadioButton firstTab;
    private RadioButton secondTab;
    private RadioButton thirdTab;

    /**
     * The three child fragments are created once in initViews and handed to the pager adapter as
     * these same instances.
     */
    private DeviceHistoryFragment historyFragment;
    private HomeCctvAlarmFragment listFragment;
    private ApHistoryFragment thirdFragment;

    /**
     * Needs the arguments set by newInstance; getArguments is read without a null check.
     */
    private void initViews(View view) {

        isLandscape = getArguments().getBoolean("landscape");

        View vv_pager = view.findViewById(R.id.ll_pager);
        TextView labelTxt = view.findViewById(R.id.txt_label);
        ImageView logoTag = view.findViewById(R.id.logo_tag);
        TextView titleTxt = view.findViewById(R.id.txt_title);
        if (isLandscape) {
            labelTxt.setVisibility(View.GONE);
            logoTag.setVisibility(View.GONE);
            titleTxt.setVisibility(View.GONE);
        } else {
            // In portrait, any touch on ll_pager calls onClosed() on the host and is consumed. The
            // host must implement LifecycleListener.
            vv_pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    ((LifecycleListener) (getActivity())).onClosed();
                    return true;
                }
            });
        }
        viewPager = view.findViewById(R.id.viewPager);

        firstTab = view.findViewById(R.id.radio_home);
        firstTab.setClickable(true);
        // Multi-device history with state -1, so it does not inspect the current call; the
        // orientation is passed as isTable.
        historyFragment = DeviceHistoryFragment.newInstance(false, -1, this.isLandscape);
        listFragment = new HomeCctvAlarmFragment();
        thirdFragment = new ApHistoryFragment();

        // Only checked=true moves the pager, so the unchecked events fired for the other tabs are
        // ignored.
        firstTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    viewPager.setCurrentItem(0);
            }
        });

        secondTab = view.findViewById(R.id.radio_list);
        secondTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    viewPager.setCurrentItem(1);
            }
        });


        thirdTab = view.findViewById(R.id.radio_history);
        thirdTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    viewPager.setCurrentItem(2);
            }
        });

        // Swipes route through selectTab. The tab's checked listener then asks for the page
        // already shown, so the pair does not loop.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectTab(position);
            }
        });

        // Hiding the tabs does not remove their pages; the pager still has three items.
        boolean isEnable = LoginPrefs.getBoolean2("isWelcomeIp", false);
        if (!isEnable) {
            secondTab.setVisibility(View.GONE);
            thirdTab.setVisibility(View.GONE);
        }

    }


    public void onPageSelected() {


    }

    /**
     * The flag is stored under "landscape", which initViews reads back.
     */
    public static HomePagerFragment newInstance(boolean isLandscape) {

        Bundle args = new Bundle();
        args.putBoolean("landscape", isLandscape);
        HomePagerFragment fragment = new HomePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("在哪里", getClass().getSimpleName());
    }

    /**
     * Forwards the list to the alarm page's cancelPairedAlarms when that page exists.
     */
    public void setDeviceList(List<String> mList) {
        HomeCctvAlarmFragment listFragment = this.listFragment;
        if (listFragment != null) {
            listFragment.cancelPairedAlarms(mList);
        }
    }

    /**
     * Wraps the three prebuilt fragments in a FragmentPagerAdapter on the child fragment manager,
     * then syncs the tab with the pager's current item, which is 0 on a fresh pager.
     */
    public void setupPager(int index) {

        //通过ViewPager的adapter绑定 Fragment

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(historyFragment);
        fragmentList.add(listFragment);
        fragmentList.add(thirdFragment);

        Fragment[] tmpArray = new Fragment[fragmentList.size()];

        fragmentList.toArray(tmpArray);
        MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager(),
                tmpArray);

        viewPager.setAdapter(adapter);
        selectTab(viewPager.getCurrentItem());

    }


    /**
     * getItem returns the stored instances. FragmentPagerAdapter only calls it when the manager
     * holds no fragment for that position yet.
     */
    static class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private Fragment[] fragments;

        public MainPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }

    /**
     * Checks the tab for a page index; indexes outside 0 to 2 do nothing. Arriving on page 1 loads
     * the alarm list if it is empty, and arriving on page 2 triggers a refresh each time.
     */
    public void selectTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                firstTab.setChecked(true);
                break;
            case 1:
                secondTab.setChecked(true);
                if (listFragment != null) {
                    listFragment.loadIfEmpty();
                }
                break;
            case 2:
                thirdTab.setChecked(true);
                if (thirdFragment != null) {
                    thirdFragment.triggerRefresh();
                }
                break;
        }
    }


    /**
     * thirdFragment is created in initViews, so this must be called after onCreateView.
     */
    public void forwardConnectionState(RoosterConnectionService.RoosterServiceApi serviceHack) {

        thirdFragment.bindXmppService(serviceHack);
    }

    public void switchToPage(int http_to_cam) {
        // Only index 1 (the alarm list) is acted on; any other value is ignored.
        if (http_to_cam == 1) {
            viewPager.setCurrentItem(http_to_cam);
            selectTab(viewPager.getCurrentItem());
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // initViews must run before setupPager, which uses the pager and the fragments it creates.
        View view = inflater.inflate(R.layout.fragment_home_pager, container, false);
        initViews(view);
        setupPager(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null) {
            viewPager = null;
        }
    }
}
