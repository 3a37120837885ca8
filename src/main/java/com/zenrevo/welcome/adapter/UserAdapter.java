/*
 * Shows users as a selectable row of name items followed by one extra "+" item at the end. The
 * adapter keeps its own copy of the users, and the count is users.size() + 1, so the last position
 * never maps into the list. A click reports the user, or null for the "+" item, and then selects
 * that position, while a long click reports real users only. selectedIndex decides which item is
 * drawn selected, and every change rebinds all rows.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.xmpp.resp.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    public interface OnUserClickListener {
        void onUserClick(UserInfo userInfo);
    }

    public interface OnUserLongClickListener {
        void onUserLongClick(UserInfo userInfo);
    }

    private Context context;
    public UserAdapter(Context context) {
        this.context = context;
    }

    protected List<UserInfo> users = new ArrayList<>();

    /**
     * Starts at 0, so the first item is drawn selected before any click; with no users, that is
     * the "+" item.
     */
    private int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private OnUserClickListener clickListener;
    private OnUserLongClickListener longClickListener;

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Selection is applied on every bind, so a recycled item view drops a stale selected
        // state.
        holder.itemView.setSelected(selectedIndex == position);
        // The last position shows "+"; with no users it is position 0 and the only item.
        if (position == getItemCount() - 1) {
            holder.nameView.setText("+");
        } else {
            UserInfo userInfo = users.get(position);
            holder.nameView.setText(userInfo.getUsername());
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.user_avatar_item, parent, false);
        return new UserViewHolder(view);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setUsers(List<UserInfo> users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // last item is the "+" entry
        return users.size() + 1;
    }

    public void setOnItemClickListener(OnUserClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnUserLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller's changes appear on the next rebind.
     */
    public List<UserInfo> getUsers() {
        return users;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView nameView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.user_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (clickListener != null) {
                if (position == getItemCount() - 1) {
                    // null tells the listener that the "+" item was pressed rather than a user.
                    clickListener.onUserClick(null);
                } else {
                    clickListener.onUserClick(users.get(position));
                }
            }
            // Selection moves to the clicked position even when no listener is set, and the "+"
            // item can be selected too.
            setSelectedIndex(position);
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (longClickListener != null) {
                // exclude the last item
                if (position != getItemCount() - 1) {
                    longClickListener.onUserLongClick(users.get(position));
                }
            }
            return false;
        }
    }
}
