/*
 * Shows the activity_intrusion layout with the header's back arrow hidden. The preInit, initData,
 * initListeners and onResume overrides add no behavior, and the click handler only reads the view
 * id.
 */
package com.zenrevo.welcome.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;

public class IntrusionActivity extends Base2Activity implements View.OnClickListener {

    private void initIntrusionView() {
        TextView textTitle = (TextView) findViewById(R.id.header2_tv_title);
        // The arrow gets this activity as its listener but is hidden right after, so no back
        // control appears. The title view is looked up and left unchanged.
        ImageView imageView = (ImageView)findViewById(R.id.header2_iv_back);
        imageView.setOnClickListener(this);
        imageView.setVisibility(View.GONE); }


    public IntrusionActivity() {
        new Handler();
    }

    @Override
    protected void preInit() {
    }

    @Override
    protected void initViews() {
        initIntrusionView();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intrusion;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
