/*
 * Feeds a ListView with a mix of gateway rows and title rows, chosen per item by its viewType.
 * getView inflates a layout and fills a holder only when no recycled view is given; otherwise it
 * reuses the holder stored in the view's tag. Gateway rows show name, an address line that depends
 * on pairing state, and a status text; title rows show only the title. setItems replaces the list
 * but does not refresh the view itself.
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
import com.zenrevo.welcome.config.GatewayItem;

import java.util.List;

public class GatewayAdapter extends BaseAdapter {

	private Context context;
	private List<GatewayItem> items;

	public GatewayAdapter(Context ctx, List<GatewayItem> items) {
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
		// The value must be 0 or 1, because getViewTypeCount reports two types and ListView
		// recycles views by this index.
		return getItem(position).viewType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		GatewayViewHolder viewHolder = null;
		View view;

		// A recycled view always matches this row's type, so its tagged holder has the fields this
		// branch needs.
		if (convertView == null) {
			viewHolder = new GatewayViewHolder();
			if (type == 0) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_items_name_addr_recon,
						parent, false);
				viewHolder.nameView = (TextView) view.findViewById(R.id.device_name);
				viewHolder.addressView = (TextView) view.findViewById(R.id.device_uuid);
				viewHolder.statusView = (TextView) view.findViewById(R.id.device_status);				
			}
			else {
				view = LayoutInflater.from(context).inflate(R.layout.listview_items_title,
						parent, false);
				viewHolder.titleView = (TextView) view.findViewById(R.id.list_items_title);
				viewHolder.iconView = (ImageView) view.findViewById(R.id.add_icon);
				
			}
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (GatewayViewHolder) view.getTag();
		}

		GatewayItem item = getItem(position);

		if (type == 0) {
			viewHolder.nameView.setText(item.name);
			if (item.state == GatewayItem.GatewayState.PAIRED) {
				// A paired gateway shows its short UUID plus the local IP when one is known, such
				// as "short (ip)"; other states show the full uuid.
				String leftText = item.shortUUID();
				if (item.localIPAddress != null)
					leftText += " (" + item.localIPAddress + ")";
				viewHolder.addressView.setText(leftText);
			} else {
				viewHolder.addressView.setText(item.uuid);
			}
			// PAIRABLE and REQUESTED both show the not-paired text; other states set no status
			// text here.
			switch (item.state)
			{
			case PAIRABLE:
			case REQUESTED:
				viewHolder.statusView.setText(R.string.gateway_not_paired);
				break;
			case PAIRED:
				viewHolder.statusView.setText(R.string.gateway_paired);
				break;
			}

		} else {
			// INVISIBLE hides the add icon but keeps its space, so title rows keep the same
			// layout.
			viewHolder.iconView.setVisibility(View.INVISIBLE);
			viewHolder.titleView.setText(item.title);
		}
		return view;
	}

	static class GatewayViewHolder {
		TextView nameView;
		TextView addressView;
		TextView statusView;
		TextView titleView;
		ImageView iconView;
	}
}
