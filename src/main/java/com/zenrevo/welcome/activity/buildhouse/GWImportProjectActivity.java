/*
 * Import screen that only supplies its layout; its view, data and listener setup hooks do nothing.
 */
package com.zenrevo.welcome.activity.buildhouse;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;

public class GWImportProjectActivity extends BaseBuildHouseActivity {

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.gw_activity_import_project;
    }
}
