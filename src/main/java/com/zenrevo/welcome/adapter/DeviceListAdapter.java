/*
 * Lists DeviceBean entries in a list view, either as group title rows (view type 1) or as device
 * rows showing name, address and a pairing status text. setDevices copies the given list into the
 * adapter's own list but does not notify the view, so the caller must call notifyDataSetChanged
 * afterwards. Each row keeps a view holder in its tag, and which holder fields are filled depends
 * on the view type the row was created for.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Owned list: setDevices replaces its contents rather than keeping the caller's list.
     */
    private List<DeviceBean> devices = new ArrayList<>();
    private static final String TAG = DeviceListAdapter.class.getSimpleName();

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public DeviceBean getItem(int position) {
        return devices.get(position);
    }

    /**
     * Clears, then copies; a null argument makes addAll throw after the old contents are already
     * gone.
     */
    public void setDevices(List<DeviceBean> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getViewType must return 0 or 1 to fit a view type count of 2; only 1 is treated as a
        // group row, and every other value as a device row.
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        Logger.log(TAG, position+"");
        int viewType = getItemViewType(position);
        if (convertView == null) {
            holder = new DeviceViewHolder();
            // Holder fields are filled only for the row's own layout, so the other set stays null.
            // Reuse works because the list hands back only a convertView of the same view type.
            if (viewType == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_group_item_cell, parent, false);
                holder.titleView = convertView.findViewById(R.id.empty_title);
                holder.arrowView = convertView.findViewById(R.id.go_expand);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
                holder.nameView = convertView.findViewById(R.id.name_text);
                holder.ipView = convertView.findViewById(R.id.ip_text);
                holder.statusView = convertView.findViewById(R.id.user_status_text);
            }
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        DeviceBean device = getItem(position);

        if (viewType == 1) {
            // INVISIBLE hides the arrow on group rows but keeps its space, so titles line up as in
            // the grid layout.
            holder.arrowView.setVisibility(View.INVISIBLE);
            holder.titleView.setText(device.getDisplayName());
        } else {
            holder.nameView.setText(device.getDisplayName());

            String ip;
            if (device.isLocal()) {
                ip = device.getIp();
            } else {
                String[] parts = device.getUuid().split("-");
                String oip = device.getIp();
                if (TextUtils.isEmpty(oip)) {
                    ip = device.getUuid();
                } else {
                    ip = parts[parts.length - 1] + "(" + oip + ")";
                }
            }
            holder.ipView.setText(ip);

            // States 0 and 1 share the confirm-first text, and state 2 shows the newly added text.
            int state = device.pairState();
            switch (state) {
                case 0:
                case 1:
                    holder.statusView.setText(R.string.accept_after_confirm);
                    break;
                case 2:
                    holder.statusView.setText(R.string.new_added_device);
                    break;
            }
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class DeviceViewHolder {
        TextView titleView;
        ImageView arrowView;

        TextView nameView;
        TextView ipView;
        TextView statusView;
    }
}
