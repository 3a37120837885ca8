/*
 * Shows a mixed list of ICCTVPair items in two row layouts. The view type comes from the item: a
 * DeviceBean supplies its own type, and every other item is type 0. Type 0 rows show name, address
 * and pair state from whichever of CCTVDevicesEntity, CameraDevice or DeviceBean the item is.
 * Other rows show only a DeviceBean's name, with the icon hidden. One holder class serves both
 * layouts, and each row fills only the fields of its own layout.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.base.BaseListAdapter;
import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.config.ICCTVPair;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.util.Logger;

public class CctvListAdapter extends BaseListAdapter<ICCTVPair> {

    public CctvListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A DeviceBean's getViewType must return 0 or 1 to fit the two types declared above. Only a
     * DeviceBean can yield a type other than 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof DeviceBean) {
            DeviceBean bean = (DeviceBean) getItem(position);
            return bean.getViewType();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        CctvViewHolder holder = null;
        int type = getItemViewType(position);

        // The layout is chosen once per new view. ListView reuses a view only for the same type,
        // so a recycled holder has the fields this type's branch fills.
        if (v == null) {
            holder = new CctvViewHolder();
            if (type == 0) {
                v = LayoutInflater.from(context).inflate(R.layout.adapter_auto_item, parent, false);
                holder.nameView = v.findViewById(R.id.device_name);
                holder.addressView = v.findViewById(R.id.device_ip);
                holder.pairStateView = v.findViewById(R.id.device_pair_state);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.aboutus_tuodevice_item, parent, false);
                holder.deviceNameView = v.findViewById(R.id.load_other_device);
                holder.deviceIcon = v.findViewById(R.id.img_device_icon);
            }
            v.setTag(holder);
        } else {
            holder = (CctvViewHolder) v.getTag();
        }
        final IDevice bean = (IDevice) getItem(position);
        if (type == 0) {
            // The three checks are independent. An item matching more than one is written by each
            // in turn, and the last one wins. Every branch shows "paired" only when its state
            // equals 2.
            if (getItem(position) instanceof CCTVDevicesEntity) {
                CCTVDevicesEntity device = (CCTVDevicesEntity) getItem(position);
                holder.nameView.setText(device.getDisplayName());
                holder.addressView.setText(device.getAddress());
                holder.pairStateView.setText(device.isPair == 2 ? R.string.status_paired : R.string.status_unpair);
                Logger.l(tag, "CCTVDevicesEntity = " + device.getDisplayName() + "ip = " + device.getAddress());
            }

            if (getItem(position) instanceof CameraDevice) {
                CameraDevice device = (CameraDevice) getItem(position);
                holder.nameView.setText(device.getName());
                // An empty or null service URL clears the address text.
                holder.addressView.setText(!TextUtils.isEmpty(device.getServiceURL()) ? device.getServiceURL() : null);
                holder.pairStateView.setText(device.pairState() == 2 ? R.string.status_paired : R.string.status_unpair);
            }

            if (getItem(position) instanceof DeviceBean) {
                DeviceBean device = (DeviceBean) getItem(position);
                holder.nameView.setText(device.name);
                holder.addressView.setText(device.uuid);
                holder.pairStateView.setText(device.getPairState() == 2 ? R.string.status_paired : R.string.status_unpair);
                Logger.l(tag, "PairACDesEntity = " + device.name + "ip = " + device.ip);
            }
        } else {
            // Only a DeviceBean can have a type other than 0, so this cast holds for every row
            // that reaches here.
            DeviceBean pairAc = (DeviceBean) getItem(position);
            holder.deviceIcon.setVisibility(View.INVISIBLE);
            holder.deviceNameView.setText(pairAc.name);
        }

        return v;
    }

    static class CctvViewHolder {
        TextView nameView;
        TextView addressView;
        TextView pairStateView;

        TextView deviceNameView;
        ImageView deviceIcon;
    }
}
