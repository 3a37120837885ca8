/*
 * Shows a ringtone list that mixes header rows with selectable ringtone rows. Items with a
 * negative type are headers (view type 0), built from the head layout with its image hidden; all
 * others are ringtone rows (view type 1), whose icon depends on getId(). Because getViewTypeCount
 * returns 2, ListView hands getView a recycled view of the same kind, which the tag casts depend
 * on.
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
import com.zenrevo.welcome.sdk.bean.RingtoneBean;

import java.util.List;

public class RingtoneAdapter extends BaseAdapter {
    Context context;
    /**
     * Public and held by reference; outside changes appear on the next getView.
     */
    public List<RingtoneBean> ringtones;

    public RingtoneAdapter(Context context, List<RingtoneBean> list) {
        this.context = context;
        ringtones = list;
    }

    public int getCount() {
        return this.ringtones.size();
    }

    public Object getItem(int position) {
        return this.ringtones.get(position);
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        // For example, type -1 maps to 0 (header) and type 0 maps to 1 (ringtone row).
        return ringtones.get(position).getType() < 0 ? 0 : 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView =convertView;
        RingtoneViewHolder holder;
        HeaderViewHolder headerViewHolder;
        if (getItemViewType(position) == 0) {
            if (itemView != null) {
                headerViewHolder = (HeaderViewHolder) itemView.getTag();
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.device_list_head_item, parent,
                        false);
                headerViewHolder = new HeaderViewHolder(itemView);
                itemView.setTag(headerViewHolder);

            }

            // Headers show only the item's title.
            headerViewHolder.titleText.setText(this.ringtones.get(position).getTitle());
        } else {
            if (itemView == null) {
                itemView = LayoutInflater.from(this.context).inflate(R.layout.ringtone_list_item, null);
                holder = new RingtoneViewHolder(itemView);
                itemView.setTag(holder);
            } else {
                holder = (RingtoneViewHolder) itemView.getTag();
            }

            // Id 0 shows modify_rename, and any other id, for example 5, shows modify_rename_on.
            holder.iconView.setBackgroundResource(ringtones.get(position).getId() == 0 ? R.drawable
                    .modify_rename : R.drawable.modify_rename_on);
            holder.nameText.setText(this.ringtones.get(position).getTitle());
        }
        return itemView;
    }

    static class HeaderViewHolder {
        TextView titleText;

        HeaderViewHolder(View itemView) {
            titleText = itemView.findViewById(R.id.device_list_head_item_device_text);
            // The image is hidden once, when the header is created; recycled headers keep that
            // state because they only come back as headers.
            itemView.findViewById(R.id.device_list_head_item_image).setVisibility(View.GONE);
        }
    }

    /**
     * Every item reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public static class RingtoneViewHolder {
        public TextView nameText;
        public ImageView iconView;

        public RingtoneViewHolder(View itemView) {
            nameText = itemView.findViewById(R.id.ringtone_item_name);
            iconView = itemView.findViewById(R.id.ringtone_item_state);
        }
    }

}
