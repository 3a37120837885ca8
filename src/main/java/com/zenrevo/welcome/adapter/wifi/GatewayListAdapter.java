/*
 * Feeds a ListView with gateway rows and title rows, like GatewayAdapter, but gateway rows carry a
 * config area instead of a status text. Tapping that area stores the gateway's uuid in login
 * preferences and then starts the Wi-Fi guide. The config area is shown only for paired gateways,
 * so only those can start the guide. Views are recycled through a holder kept in each view's tag.
 */
package com.zenrevo.welcome.adapter.wifi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.wifipanel.UsageReporter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.LoginPrefs;
import com.zenrevo.welcome.config.GatewayItem;

import java.util.List;

public class GatewayListAdapter extends BaseAdapter {

    private Context context;
    private List<GatewayItem> items;

    public GatewayListAdapter(Context ctx, List<GatewayItem> items) {
        this.items = items;
        this.context = ctx;
    }

    @Override
    public GatewayItem getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<GatewayItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must be 0 or 1 to match the two view types reported below.
        return getItem(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        GatewayItemViewHolder viewHolder;
        View view;

        // Holders are filled per type: gateway rows set name, address and action fields, and title
        // rows set only the title and icon.
        if (convertView == null) {
            viewHolder = new GatewayItemViewHolder();
            if (type == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.item_gateway_name_addr, parent, false);
                viewHolder.nameView = (TextView) view.findViewById(R.id.tv_camera_name);
                viewHolder.addressView = (TextView) view.findViewById(R.id.tv_uuid);
                viewHolder.actionLayout = view.findViewById(R.id.ll_config);
            }
            else {
                view = LayoutInflater.from(context).inflate(R.layout.listview_items_title, parent, false);
                viewHolder.titleView = (TextView) view.findViewById(R.id.list_items_title);
                viewHolder.iconView = (ImageView) view.findViewById(R.id.add_icon);
            }
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (GatewayItemViewHolder) view.getTag();
        }

        GatewayItem item = getItem(position);

        // For title rows actionLayout is null, so no listener is attached.
        LinearLayout linearLayout = viewHolder.actionLayout;

        // The listener is set again on every bind so that a recycled row acts on the item it now
        // shows and not on the one it was first built for.
        if (linearLayout != null)
            linearLayout.setOnClickListener(v -> onItemClick(item, v));


        if (type == 0) {
            viewHolder.nameView.setText(item.name);
            // Paired gateways show the short UUID with the IP if known and expose the config area;
            // others show the full uuid and hide it.
            if (item.state == GatewayItem.GatewayState.PAIRED) {
                String leftText = item.shortUUID();
                if (item.localIPAddress != null)
                    leftText += " (" + item.localIPAddress + ")";
                viewHolder.addressView.setText(leftText);
                viewHolder.actionLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.addressView.setText(item.uuid);
                viewHolder.actionLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.iconView.setVisibility(View.INVISIBLE);
            viewHolder.titleView.setText(item.title);
        }
        return view;
    }

    /**
     * The uuid is saved under "configUuid" before the guide starts, so the guide can read the
     * chosen gateway from preferences.
     */
    private void onItemClick(GatewayItem item, View convertView) {
        Logger.log("dev", "点击的uuid==>" + item.uuid);
        LoginPrefs.putString("configUuid", item.uuid);
        UsageReporter.startWifiGuide(context, 5, 1);
    }

    public void setOnItemConfigListener(OnItemConfigListener onItemConfigListener) {
    }

    static class GatewayItemViewHolder {
        TextView nameView;
        TextView addressView;
        LinearLayout actionLayout;
        TextView titleView;
        ImageView iconView;
    }

    public interface OnItemConfigListener {
    }
}
