/*
 * Feeds a slidable list with blacklist entries; the base class builds each row from content, left
 * and right layouts, and every row reports the same slide behaviour. getView reuses rows through a
 * holder stored in the view's tag, fills the name and detail from the shared list, and wires the
 * delete button to report the row position with action code 3.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.GWBlackListActivity;
import com.zenrevo.welcome.customview.listview.BaseSlideAdapter;
import com.zenrevo.welcome.customview.listview.SlideListView;

import java.util.List;

public class BlackListAdapter extends BaseSlideAdapter {

    /**
     * The caller's list is kept by reference, so changes to it appear the next time the list asks
     * for a count or a row.
     */
    public List<GWBlackListActivity.BlackListEntry> items;
    /**
     * Set to RIGHT in the constructor, and no shown code changes it, so every position returns the
     * same behaviour.
     */
    private SlideListView.SlideBehavior swipeDirection;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * action is a code chosen by the tapped control; the delete button passes 3.
         */
        void onItemClick(int position, int action);
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView detailView;
        public ImageButton deleteButton;
    }

    public BlackListAdapter(Context context, List<GWBlackListActivity.BlackListEntry> items) {
        super(context);
        this.items = items;
        swipeDirection = SlideListView.SlideBehavior.RIGHT;
    }

    @Override
    public SlideListView.SlideBehavior getSlideBehavior(int position) {
        return swipeDirection;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row returns the same id, 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position is copied into a final local so the anonymous click listener below can
        // capture it.
        final int pos = position;
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            // The base class builds the row for this position from the layout ids returned further
            // down.
            view = createItemView(position);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.blacklist_name);
            holder.detailView = (TextView) view.findViewById(R.id.blacklist_detail);
            holder.deleteButton = (ImageButton) view
                    .findViewById(R.id.blacklist_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.nameView.setText(items.get(position).name);
        holder.detailView.setText(items.get(position).detail);
        // The click listener is replaced on every bind so that a recycled row reports its current
        // position, not the one it was first built for.
        holder.deleteButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time; if none is set, the tap does
                        // nothing.
                        if (listener != null) {
                            listener.onItemClick(pos, 3);
                        }
                    }
                });

        return view;
    }

    public void setOnlListItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLeftLayoutId(int position) {
        return R.layout.blacklist_item_left;
    }

    @Override
    public int getRightLayoutId(int position) {
        return R.layout.blacklist_item_right;
    }

    @Override
    public int getContentLayoutId(int position) {
        return R.layout.blacklist_item_content;
    }
}
