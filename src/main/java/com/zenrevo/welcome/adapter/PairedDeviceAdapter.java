/*
 * Adapts a replaceable list of PairedDeviceBean to list-view rows, showing name, uuid, state and
 * an icon picked from the select flag, while reusing recycled views.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.sdk.bean.PairedDeviceBean;

import java.util.List;

public class PairedDeviceAdapter extends BaseAdapter {
    /**
     * Must be non-null; getCount calls size on it directly.
     */
    private List<PairedDeviceBean> devices;
    private Context context;

    public PairedDeviceAdapter(Context context, List<PairedDeviceBean> devices) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public PairedDeviceBean getItem(int position) {
        return devices.get(position);
    }

    /**
     * The new list is kept by reference; the caller notifies the adapter.
     */
    public void setDevices(List<PairedDeviceBean> devices) {
        this.devices = devices;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            // Inflated without a parent, so the layout params on the item layout's root are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.bluetooth_scanlist_item, null);
        }
        PairedDeviceBean device = getItem(position);
        ((TextView) view.findViewById(R.id.device_name)).setText(device.getName());
        ((TextView) view.findViewById(R.id.device_addr)).setText(device.getUuid());
        ((TextView) view.findViewById(R.id.device_state)).setText(device.getState());
        // A select value of 0 picks modify_rename; any other value keeps modify_rename_on.
        int iconResId = R.drawable.modify_rename_on;
        if (device.getSelect() == 0) {
            iconResId = R.drawable.modify_rename;
        }
        ((ImageView) view.findViewById(R.id.ringtone_item_state)).setBackgroundResource(iconResId);
        return view;
    }
}
