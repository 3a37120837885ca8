/*
 * Same two-tab project screen as the house-structure variant, but its first tab lists buildings
 * with BuildingListFragment and its second shows DeviceListFragment. Tab clicks restyle both
 * buttons and replace the fragment in frame_container, passing the project from the "project"
 * extra as an argument.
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
import com.zenrevo.welcome.fragment.buildhouse.BuildingListFragment;
import com.zenrevo.welcome.fragment.buildhouse.DeviceListFragment;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;

public class GWProjectDetailForFunctionalActivity extends BaseBuildHouseActivity {

    Button firstTabButton;
    Button secondTabButton;

    private ProjectEntity project;

    @Override
    protected void preInit() {
        // Must run before initViews, which reads the project's name for the title.
        project = getIntent().getParcelableExtra("project");
    }

    @Override
    protected void initViews() {
        setTitle(project.getProjectName());

        firstTabButton = (Button) findViewById(R.id.first_tab_button);
        // The first tab starts selected to match switchTab(0) below; the second keeps its layout
        // styling until a tab is clicked.
        firstTabButton.setBackgroundResource(R.drawable.tab_selected);
        firstTabButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));

        secondTabButton = (Button) findViewById(R.id.second_tab_button);
        switchTab(0);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // Attached here rather than where the buttons are found, so both buttons must already be
        // set. Each click gives its own button the selected look, resets the other, then switches
        // the tab.
        firstTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstTabButton.setBackgroundResource(R.drawable.tab_selected);
                secondTabButton.setBackgroundResource(R.color.tab_normal);
                firstTabButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                secondTabButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_color_black));
                switchTab(0);
            }
        });
        secondTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstTabButton.setBackgroundResource(R.color.tab_normal);
                secondTabButton.setBackgroundResource(R.drawable.tab_selected);
                firstTabButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.text_color_black));
                secondTabButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
                switchTab(1);
            }
        });
    }

    /**
     * Creates a fresh fragment each time and replaces the container's content; flags other than 0
     * and 1 commit an empty transaction.
     */
    public void switchTab(int flag){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(flag == 0) {
            Fragment buildingListFragment = new BuildingListFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("project", project);
            buildingListFragment.setArguments(bundle);
            transaction.replace(R.id.frame_container, buildingListFragment);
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
        return R.layout.gw_activity_project_detail_for_functional;
    }
}
