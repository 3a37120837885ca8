/*
 * Binds Wi-Fi scan results to rows showing the network name, a Wi-Fi icon and a lock icon for WPA
 * networks.
 */
package com.zenrevo.welcome.adapter.wifi;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.zenrevo.welcome.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class WifiScanAdapter extends BaseQuickAdapter<ScanResult,  BaseViewHolder> {
    public WifiScanAdapter(int layoutResId, List<ScanResult> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScanResult item) {
        // Results with an empty SSID are not bound at all, so only named networks get their fields
        // set.
        if(!TextUtils.isEmpty(item.SSID)){
            helper.setGone(R.id.fl_no_password,false);
            helper.setText(R.id.tv_wifi_name,item.SSID);
            // The lock icon is shown when the capabilities string contains "WPA", which covers WPA
            // and WPA2 entries.
            helper.setGone(R.id.iv_password,item.capabilities.contains("WPA"));
            helper.setImageResource(R.id.iv_wifi,R.drawable.icon_wifi);
        }
    }
}
