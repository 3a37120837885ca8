/*
 * Lists DeviceBean items, showing each one's display name and IP in a single row layout.
 * setDevices copies the given beans into the adapter's own list and refreshes. Later changes to
 * the caller's list do not show until setDevices is called again. Item ids are positions.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter2 extends BaseAdapter {
    private static final String TAG = DeviceListAdapter2.class.getSimpleName();

    private List<DeviceBean> devices = new ArrayList<>();
    private Context context;

    public DeviceListAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public DeviceBean getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears before adding so the list holds exactly the given beans. A null argument makes addAll
     * throw after the clear, leaving the list empty.
     */
    public void setDevices(List<DeviceBean> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        Logger.l(TAG, "position=" + position + " type=" + getItem(position).getViewType());
        return getItem(position).getViewType();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        DeviceViewHolder holder = null;
        Logger.l(TAG, "" + position);
        // Text colors and the hidden pair state are set once, when the row is inflated. All rows
        // use the same values, so recycled rows keep them and each bind only updates the two
        // texts.
        if (v == null) {
            holder = new DeviceViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.adapter_auto_item, parent, false);
            holder.nameView = (TextView) v.findViewById(R.id.device_name);
            holder.ipView = (TextView) v.findViewById(R.id.device_ip);
            holder.pairStateView = (TextView) v.findViewById(R.id.device_pair_state);

            holder.ipView.setTextColor(context.getResources().getColor(R.color.default_font_color));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.default_font_color));

            holder.pairStateView.setVisibility(View.INVISIBLE);
            v.setTag(holder);
        } else {
            holder = (DeviceViewHolder) v.getTag();
        }

        DeviceBean device = getItem(position);
        holder.nameView.setText(device.getDisplayName());
        holder.ipView.setText(device.getIp());

        return v;
    }



    static class DeviceViewHolder {
        TextView nameView;
        TextView ipView;
        TextView pairStateView;
    }
}
