/*
 * Declares a screen that only gives Base2Activity the pairing layout; its view, data and listener
 * setup methods are all empty.
 */
package com.zenrevo.welcome.activity;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;

public class LoginDesApPairing extends Base2Activity {
    @Override
    protected void initViews() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pairing_activity_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
