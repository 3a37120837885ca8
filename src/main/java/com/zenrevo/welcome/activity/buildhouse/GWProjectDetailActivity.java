/*
 * Shows one project in two tabs, each a fragment placed in frame_container. The project comes from
 * the "project" extra in preInit and is handed to the fragment on screen through its arguments.
 * initViews finds and styles the tab buttons and opens the first tab. A tab click restyles both
 * buttons so only the chosen one looks selected, then swaps the fragment.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.fragment.buildhouse.DeviceListFragment;
import com.zenrevo.welcome.fragment.buildhouse.HouseStructureFragment;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

public class GWProjectDetailActivity extends BaseBuildHouseActivity implements View.OnClickListener{

    Button firstTabButton;
    Button secondTabButton;

    private ProjectEntity project;

    @Override
    protected void preInit() {
        // Read before initViews, which uses the project's name for the title and passes the
        // project to the fragments.
        project = getIntent().getParcelableExtra("project");
    }

    @Override
    protected void initViews() {
        setTitle(project.getProjectName());
        initTabs();
        switchTab(0);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // button_left finishes the screen. Each tab case gives the chosen button the selected
        // drawable and white text, and resets the other to tab_normal with black text.
        switch (v.getId()){
            case R.id.button_left:
                finish();
                break;
            case R.id.first_tab_button:
                firstTabButton.setBackgroundResource(R.drawable.tab_selected);
                secondTabButton.setBackgroundResource(R.color.tab_normal);
                firstTabButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                secondTabButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_color_black));
                switchTab(0);
                break;
            case R.id.second_tab_button:
                firstTabButton.setBackgroundResource(R.color.tab_normal);
                secondTabButton.setBackgroundResource(R.drawable.tab_selected);
                firstTabButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_color_black));
                secondTabButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                switchTab(1);
                break;
        }
    }

    public void initTabs() {
        firstTabButton = (Button) findViewById(R.id.first_tab_button);
        firstTabButton.setOnClickListener(this);
        // Only the first button gets the selected look here because initViews opens tab 0; the
        // second keeps its layout styling until a tab is clicked.
        firstTabButton.setBackgroundResource(R.drawable.tab_selected);
        firstTabButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));

        secondTabButton = (Button) findViewById(R.id.second_tab_button);
        secondTabButton.setOnClickListener(this);
    }

    /**
     * Builds a new fragment on every call and replaces whatever is in frame_container, so a tab
     * keeps no fragment state between switches. Flag 0 shows HouseStructureFragment and flag 1
     * shows DeviceListFragment; any other value commits a transaction that changes nothing.
     */
    public void switchTab(int flag){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(flag == 0) {
            Fragment houseStructureFragment = new HouseStructureFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("project", project);
            houseStructureFragment.setArguments(bundle);
            transaction.replace(R.id.frame_container, houseStructureFragment);
        } else if(flag == 1) {
            Fragment deviceListFragment = new DeviceListFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("project", project);
            deviceListFragment.setArguments(bundle);
            transaction.replace(R.id.frame_container, deviceListFragment);
        }
        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gw_activity_project_detail;
    }
}
