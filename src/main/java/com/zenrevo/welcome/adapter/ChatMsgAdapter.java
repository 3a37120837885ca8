/*
 * Binds a list of chat messages to ListView rows, using one of two row layouts chosen by each
 * message's boolean getMsgType flag. getItemViewType and getView split on that same flag, so the
 * list only hands back a recycled row built from the matching layout. Each row keeps a
 * ChatViewHolder as its tag, so rebinding sets the date and text without looking the views up
 * again. The adapter keeps the list reference it is given rather than a copy.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.sdk.bean.ChatMsgEntity;

import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {

    /**
     * The list passed in becomes the backing data directly, so getCount and getView read the
     * caller's current contents.
     */
    public ChatMsgAdapter(Context context, List<ChatMsgEntity> coll) {
        mMessages = coll;
        mInflater = LayoutInflater.from(context);
    }

    private List<ChatMsgEntity> mMessages;

    private LayoutInflater mInflater;

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types match the two layouts in getView: 0 for messages whose flag is true (left
        // layout) and 1 for the rest (right layout).
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isMsgFrom = mMessages.get(position).getMsgType();
        if (isMsgFrom) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        ChatMsgEntity zxMessage = mMessages.get(position);
        boolean isMsgFrom = zxMessage.getMsgType();
        if (convertView == null) {
            if (isMsgFrom) {
                convertView = mInflater.inflate(R.layout.chat_msg_left_item, null);
            } else {
                convertView = mInflater.inflate(R.layout.chat_msg_right_item, null);
            }
            holder = new ChatViewHolder();
            holder.dateView = convertView.findViewById(R.id.chat_time);
            holder.textView = convertView.findViewById(R.id.chat_msg);
            convertView.setTag(holder);
        } else {
            // A recycled row already holds the views found when it was first inflated, and its
            // type matches this position's layout.
            holder = (ChatViewHolder) convertView.getTag();
        }
        holder.dateView.setText(zxMessage.getDate());
        holder.textView.setText(zxMessage.getText());
        return convertView;
    }

    static class ChatViewHolder {
        public TextView dateView;
        public TextView textView;
    }
}
