/*
 * Adapts a list of FloorEntity to a sliding list. The three layout hooks supply the content, left
 * and right layouts to BaseSlideAdapter, and getView reuses rows through a view holder stored in
 * the view tag. Each row shows the floor name and reports its two content buttons to a listener as
 * (position, 0) or (position, 1). Swipe direction per row depends on bothSwipeEnabled together
 * with the floor's name index.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.customview.listview.BaseSlideAdapter;
import com.zenrevo.welcome.customview.listview.SlideListView;
import com.zenrevo.welcome.sdk.bean.FloorEntity;

import java.util.List;

public class FloorListAdapter extends BaseSlideAdapter {

    /**
     * Held by reference, so changes the caller makes to the list show on the next getCount or
     * getView.
     */
    private List<FloorEntity> floors;

    /**
     * Defaults to false, so every row slides RIGHT only until setBothSwipeEnabled(true) is called.
     */
    private boolean bothSwipeEnabled;

    private FloorClickListener clickListener;

    public FloorListAdapter(Context context, List<FloorEntity> list) {
        super(context);
        floors = list;
    }

    @Override
    public int getCount() {
        return floors.size();
    }

    @Override
    public FloorEntity getItem(int position) {
        return floors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public int getContentLayoutId(int position) {
        return R.layout.floor_list_content_item;
    }

    @Override
    public int getLeftLayoutId(int position) {
        return R.layout.list_content_left_item;
    }

    @Override
    public int getRightLayoutId(int position) {
        return R.layout.list_content_right_item;
    }

    @Override
    public com.zenrevo.welcome.customview.listview.SlideListView.SlideBehavior getSlideBehavior(int position) {
        // BOTH needs both conditions: for example, nameIndex -1 with the flag true still gives
        // RIGHT.
        if(floors.get(position).getNameIndex()>=0&&bothSwipeEnabled){
            return SlideListView.SlideBehavior.BOTH;
        }else {
            return SlideListView.SlideBehavior.RIGHT;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FloorViewHolder holder ;
        if(convertView == null){
            // The row comes from the base adapter's createItemView and is then cached in the
            // holder.
            convertView = createItemView(position);
            holder = new FloorViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id
                    .floor_manage_content_text);
            holder.firstButton = (ImageButton) convertView.findViewById(R.id
                    .left_first_button);
            holder.secondButton = (ImageButton) convertView.findViewById(R.id
                    .left_second_button);
            // thirdButton is bound to content_second_button and fourthButton to
            // content_first_button; the click codes below follow these fields, not the id order.
            holder.thirdButton = (ImageButton) convertView.findViewById(R.id
                    .content_second_button);
            holder.fourthButton = (ImageButton) convertView.findViewById(R.id
                    .content_first_button);
            convertView.setTag(holder);
        }else {
            holder = (FloorViewHolder) convertView.getTag();
        }

        // Visibility and the icon are set on every bind because rows are recycled and may carry
        // another row's state.
        holder.firstButton.setVisibility(View.GONE);
        holder.secondButton.setVisibility(View.GONE);
        holder.thirdButton.setVisibility(View.VISIBLE);
        holder.thirdButton.setImageResource(R.drawable.list_delete_button_selector);

        FloorEntity entity= getItem(position);
        holder.nameText.setText(entity.getFloorName());


        // Listeners are reattached on every bind so the captured position matches the row
        // currently shown; code 0 comes from the button showing the delete icon.
        holder.thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks are ignored.
                if(clickListener!=null){
                    clickListener.onButtonClick(position,0);
                }
            }
        });
        holder.fourthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    clickListener.onButtonClick(position,1);
                }
            }
        });
        return convertView;
    }

    /**
     * Only the stored flag changes; rows pick up the new behaviour the next time getSlideBehavior
     * is called.
     */
    public void setBothSwipeEnabled(boolean bothSwipeEnabled) {
        this.bothSwipeEnabled = bothSwipeEnabled;
    }

    public interface FloorClickListener{
        void onButtonClick(int position,int id);
    }
    public void setOnListItemClickListener(FloorClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Caches the row's views so findViewById runs once per created row.
     */
    static class FloorViewHolder {
        TextView nameText;
        ImageButton firstButton;
        ImageButton secondButton;
        ImageButton thirdButton;
        ImageButton fourthButton;

    }

}
