/*
 * Guide screen that pages between two ScanFragment instances under a two-dot indicator. The
 * fragments are created with modes 1 and 3 and share the type from the intent. initData builds the
 * indicator beans first, because their count sets the grid's column count, then the indicator
 * adapter, the pages and the toolbar. A page-change listener keeps the title and the selected dot
 * matched to the visible page. Permission results are passed on to every attached fragment.
 */
package com.zenrevo.welcome.activity.wifipanel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.PanelBaseActivity;
import com.zenrevo.welcome.adapter.wifi.FragmentTabAdapter;
import com.zenrevo.welcome.adapter.wifi.NativeAdapter;
import com.zenrevo.welcome.fragment.scan.BaseFragment;
import com.zenrevo.welcome.fragment.scan.ScanFragment;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.wifipanelBean.NativeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面Activity
 */
public class PanelConfigWifiGuideActivity extends PanelBaseActivity implements View.OnClickListener{
    private ImageView backButton;

    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private List<BaseFragment> fragments;

    private TextView titleText;

    private RecyclerView indicatorList;
    private NativeAdapter indicatorAdapter;
    /**
     * One bean per page; the select flag decides which dot is highlighted.
     */
    private List<NativeBean> nativeBeans;
    /**
     * Passed unchanged to both fragments.
     */
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panel_config_guide;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initObservers() {

    }

    @Override
    protected void initData() {
        // Falls back to 4 when the caller supplies no type extra.
        type= getIntent().getIntExtra("type",4);
        viewPager = findViewById(R.id.view_pager);
        titleText = findViewById(R.id.tv_title);

        indicatorList = findViewById(R.id.ind_list);
        nativeBeans = createNativeBeans();
        // The span count equals the bean count, 2, so the dots sit side by side in one row.
        indicatorList.setLayoutManager(new GridLayoutManager(context, nativeBeans.size()));

        initIndicator();
        initFragments();
        initTitleBar();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection updates the indicator; scroll callbacks are ignored.
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updateIndicator(int position){
        // Page 0 gets the common title and any other page gets the hotspot title, which with two
        // pages means page 1.
        if(position==0){
            titleText.setText(R.string.common_config);
        }else{
            titleText.setText(R.string.hotspot_config);
        }
        for(int i=0;i<nativeBeans.size();i++){
            if(i==position){
                nativeBeans.get(i).setSelect(true);
            }else{
                nativeBeans.get(i).setSelect(false);
            }
        }
        // The same list is passed back and notifyDataSetChanged is called so the dots redraw with
        // the new flags.
        indicatorAdapter.setNewData(nativeBeans);
        indicatorAdapter.notifyDataSetChanged();

    }

    private List<NativeBean> createNativeBeans() {
        nativeBeans = new ArrayList<>();
        // The first dot starts selected to match the pager's initial page 0.
        nativeBeans.add(new NativeBean(true));
        nativeBeans.add(new NativeBean(false));
        return nativeBeans;
    }


    private void initTitleBar() {
        TextView titleView = findViewById(R.id.tv_toolbar_title);
        titleView.setText(R.string.wifi_connection_prompt);
        backButton = findViewById(R.id.iv_toolbar_leftIcon);
        backButton.setImageResource(R.drawable.back_icon);
        backButton.setOnClickListener(this);
    }

    private void initFragments(){
        // Clearing instead of appending keeps exactly two pages if this runs again.
        if(fragments==null){
            fragments = new ArrayList<>();
        }else{
            fragments.clear();
        }
        fragments.add(ScanFragment.newInstance(1,type));
        fragments.add(ScanFragment.newInstance(3,type));
        // Page order here matches the indicator order and the title choice in updateIndicator.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    private void initIndicator(){
        indicatorAdapter = new NativeAdapter(R.layout.item_ind_view,nativeBeans);
        indicatorList.setAdapter(indicatorAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_toolbar_leftIcon:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.log("dev","权限");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity receives the permission result, so it is forwarded to each attached
        // fragment; null entries are skipped.
        List<Fragment> list = getSupportFragmentManager().getFragments();//获取当前已经添加到activity中的fragmet，并将结果回调给对应的fragment
        if(list==null){
            return;
        }
        for (Fragment fragment : list){
            if(fragment!=null){
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


}
