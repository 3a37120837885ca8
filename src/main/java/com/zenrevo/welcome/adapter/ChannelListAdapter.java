/*
 * Lists channels as one text line each. The line is the channel's display name, or a title
 * formatted from its channel id when the name is null or empty, followed by a status word. Status
 * text is looked up only for CCTVSDKChannelInfoBean channels.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.base.BaseListAdapter;
import com.zenrevo.welcome.cctv.bean.CCTVSDKChannelInfoBean;
import com.zenrevo.welcome.cctv.bean.IChannel;
import com.zenrevo.welcome.util2.TitleFormatter;

public class ChannelListAdapter extends BaseListAdapter<IChannel> {

    public ChannelListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;
        ChannelViewHolder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.channel_item, parent, false);
            holder = new ChannelViewHolder();
            holder.nameView = v.findViewById(R.id.channel_nick_name);
            v.setTag(holder);
        } else {
            holder = (ChannelViewHolder) v.getTag();
        }

        IChannel channel = getItem(pos);
        // Status codes not matched below, and channels of any other class, leave the status empty.
        // The line then ends with the title and a trailing space.
        String status = "";
        if (channel instanceof CCTVSDKChannelInfoBean) {
            switch (channel.getStatus()) {
                case 0:
                    status = context.getResources().getString(R.string.Con);
                    break;
                case 0x1001:
                    status = context.getResources().getString(R.string.Con_enter);
                    break;
                case 0x1002:
                    status = context.getResources().getString(R.string.DisCon_Enter);
                    break;
                case 0x1003:
                    status = context.getResources().getString(R.string.video_record_state_disconnected);
                    break;
                case 0x1004:
                    status = context.getResources().getString(R.string.Con_limited);
                    break;
            }
        }
        // Example: a channel with no display name and status 0 shows the formatted title for its
        // id, a space, then the R.string.Con text.
        String title = channel.getDisplayName();
        if (title == null || title.length() == 0) {
            title = TitleFormatter.getInstance().formatTitle(context, channel.getChnID());
        }
        holder.nameView.setText(title + " " + status);
        return v;
    }

    static class ChannelViewHolder {
        TextView nameView;
    }
}
