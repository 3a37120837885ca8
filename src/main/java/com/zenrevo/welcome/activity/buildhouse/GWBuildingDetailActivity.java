/*
 * Shows one building. It reads the building ProjectEntity from the intent, uses its name as the
 * title, and places a HouseStructureFragment that receives the same entity under the "project"
 * argument key.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.fragment.buildhouse.HouseStructureFragment;
import com.zenrevo.welcome.sdk.bean.ProjectEntity;
import com.zenrevo.welcome.util2.ActivityUtil;

public class GWBuildingDetailActivity extends BaseBuildHouseActivity {

    private ProjectEntity buildingEntity;
    @Override
    protected void preInit() {
        // initViews dereferences this entity for the title, so the "building" extra must be
        // present.
        buildingEntity = getIntent().getParcelableExtra("building");
    }

    @Override
    protected void initViews() {
        setTitle(buildingEntity.getProjectName());
        // The fragment is added only when the container is empty, so a fragment the
        // FragmentManager restored after recreation is not added a second time.
        if ((HouseStructureFragment) getSupportFragmentManager().findFragmentById(R.id.ll_houseStructure_container) == null) {
            Fragment fragment = HouseStructureFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable("project",buildingEntity);
            fragment.setArguments(bundle);
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.ll_houseStructure_container);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buidling_detail;
    }
}
