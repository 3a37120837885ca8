/*
 * Hosts two tabs for adding a device to the room passed in the intent: tab 0 shows a
 * ScanCodeFragment and tab 1 a ManualCodeFragment, both in R.id.layout_container. initViews styles
 * tab 0 as selected and initData opens tab 0, so the first screen and the highlighted button
 * agree. Each fragment is created once, on first use, with the room in its arguments. Later
 * switches only hide and show the existing instances, so each keeps its state.
 */
package com.zenrevo.welcome.activity.buildhouse;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.buildhouse.base.BaseBuildHouseActivity;
import com.zenrevo.welcome.fragment.buildhouse.ManualCodeFragment;
import com.zenrevo.welcome.fragment.buildhouse.ScanCodeFragment;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;

public class GWAddDeviceActivity extends BaseBuildHouseActivity
        implements View.OnClickListener {

    /**
     * Tab buttons whose background and text colors onClick swaps to mark the active tab.
     */
    Button roomTabButton;
    Button deviceTabButton;

    /**
     * Created lazily by showFragment and null until its tab is first shown; the field name aside,
     * it holds the scan fragment.
     */
    private ScanCodeFragment roomFragment;
    private ManualCodeFragment deviceFragment;
    private BuildingRoomEntity room;

    @Override
    protected void initViews() {
        setTitleRes(R.string.add_device_states, true);

        roomTabButton = findViewById(R.id.room_tab_button);
        roomTabButton.setOnClickListener(this);
        roomTabButton.setBackgroundResource(R.color.c_tab_selected);
        roomTabButton.setTextColor(getResources().getColor(R.color.c_fff));

        deviceTabButton = findViewById(R.id.device_tab_button);
        deviceTabButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void initData() {
        // Must be read before the first showFragment call, because that call copies the room into
        // the new fragment's arguments.
        room = getIntent().getParcelableExtra("room");
        showFragment(0);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.room_tab_button:
                roomTabButton.setBackgroundResource(R.color.c_tab_selected);
                deviceTabButton.setBackgroundResource(R.color.c_fff);
                roomTabButton.setTextColor(getResources().getColor(R.color.c_fff));
                deviceTabButton.setTextColor(getResources().getColor(R.color.c_31a0ea));
                showFragment(0);
                break;
            case R.id.device_tab_button:
                roomTabButton.setBackgroundResource(R.color.c_fff);
                deviceTabButton.setBackgroundResource(R.color.c_tab_selected);
                roomTabButton.setTextColor(getResources().getColor(R.color.c_31a0ea));
                deviceTabButton.setTextColor(getResources().getColor(R.color.c_fff));
                showFragment(1);
                break;
            // This is the last case in the switch, so the missing break has no effect.
            case R.id.back:
                finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hides every fragment that already exists, then adds the requested one on first use or shows
     * it, all in one transaction. Positions other than 0 and 1 leave both hidden. For example,
     * calling 1 and then 0 hides the manual fragment and shows the scan fragment created at
     * startup.
     */
    public void showFragment(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (roomFragment != null) {
            fragmentTransaction.hide(roomFragment);
        }
        if (deviceFragment != null) {
            fragmentTransaction.hide(deviceFragment);
        }
        if (position == 0) {
            if (roomFragment == null) {
                roomFragment = new ScanCodeFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("room", room);
                roomFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.layout_container, roomFragment);
            } else {
                fragmentTransaction.show(roomFragment);
            }
        } else if (position == 1) {
            if (deviceFragment == null) {
                deviceFragment = new ManualCodeFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("room", room);
                deviceFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.layout_container, deviceFragment);
            } else {
                fragmentTransaction.show(deviceFragment);
            }
        }
        // commit schedules the transaction on the main thread, so the fragment change appears
        // after this call returns rather than during it.
        fragmentTransaction.commit();
    }
}
