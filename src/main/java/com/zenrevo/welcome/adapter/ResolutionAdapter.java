package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.base.BaseListAdapter;
import com.zenrevo.welcome.cctv.bean.IResolution;

/**
 * Lists IResolution items by display name, one row per item from the base adapter.
 */
public class ResolutionAdapter extends BaseListAdapter<IResolution> {
    public ResolutionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResolutionViewHolder holder = null;

        if (convertView == null) {
            // Passing parent with attach set to false lets the row's layout params apply while the
            // list adds the view itself.
            convertView = inflater.inflate(R.layout.item_cctv_resolution, parent, false);

            holder = new ResolutionViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_profileName);
            convertView.setTag(holder);
        } else {
            holder = (ResolutionViewHolder) convertView.getTag();
        }

        IResolution profile = items.get(position);
        holder.nameText.setText(profile.getDisplayName());

        return convertView;
    }

    static class ResolutionViewHolder {
        TextView nameText;
    }
}
