/*
 * Adapts a list of BuildingRoomEntity to a sliding list. Layouts come from the BaseSlideAdapter
 * hooks, views are cached in a holder stored in the tag, and each row shows the room's display
 * name and device count. The four buttons report (position, 0 to 3) to the listener.
 * bothSwipeEnabled only controls whether the delete-icon button is visible, and slide behaviour is
 * left to the base class.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.customview.listview.BaseSlideAdapter;
import com.zenrevo.welcome.sdk.bean.BuildingRoomEntity;

import java.util.List;

public class RoomListAdapter extends BaseSlideAdapter {

    /**
     * Tag for the Logger calls in the fourth button's handler.
     */
    private static final String TAG = RoomListAdapter.class.getSimpleName(); 

    private List<BuildingRoomEntity> rooms;
    private RoomClickListener listener;
    /**
     * Defaults to false, which keeps the third button hidden.
     */
    private boolean bothSwipeEnabled;

    public RoomListAdapter(Context context, List<BuildingRoomEntity> list) {
        super(context);
        rooms = list;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public BuildingRoomEntity getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    

    @Override
    public int getContentLayoutId(int position) {
        return R.layout.room_list_content_item;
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
    public com.zenrevo.welcome.customview.listview.SlideListView.SlideBehavior getSlideBehavior(int
                                                                                                position) {
        // Delegates unchanged to BaseSlideAdapter.
        return super.getSlideBehavior(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give 0 and odd positions give 1, for example position 3 gives 1. Both
        // types use the same layouts, so the split only gives ListView separate recycling pools by
        // parity.
        return position%2==0?0:1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RoomViewHolder holder ;
        View view = convertView;
        if(view == null){
            holder = new RoomViewHolder();
            view = createItemView(position);
            ImageView icon = (ImageView) view.findViewById(R.id.room_manage_icon);
            holder.nameText = (TextView) view.findViewById(R.id.room_manage_title_text);
            holder.countText = (TextView) view.findViewById(R.id.text_device_count);
            holder.firstButton = (ImageButton) view.findViewById(R.id.left_first_button);
            holder.secondButton = (ImageButton) view.findViewById(R.id.left_second_button);
            holder.thirdButton = (ImageButton) view.findViewById(R.id.content_second_button);
            holder.fourthButton = (ImageButton) view.findViewById(R.id.content_first_button);
            view.setTag(holder);
        }else {
            holder = (RoomViewHolder) view.getTag();
        }

        // Only the first button is hidden here; the second and fourth keep whatever visibility the
        // layout gives them.
        holder.firstButton.setVisibility(View.GONE);
         holder.thirdButton.setImageResource(R.drawable.list_delete_button_selector);

        // The flag is read on every bind, so the caller must refresh the list after changing it.
        if (bothSwipeEnabled) {
            holder.thirdButton.setVisibility(View.VISIBLE);
        } else {
            holder.thirdButton.setVisibility(View.GONE);
        }

        // Listeners are reattached on every bind so each captured position matches the row shown.
        // The listener field is not null-checked, so setOnlListItemClickListener must be called
        // before any button can be clicked.
        if (holder.firstButton != null) {
            holder.firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(position, 0);
                }
            });
        }
        if (holder.secondButton != null) {
            holder.secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    listener.onButtonClick(position, 1);
                }
            });
        }

        if (holder.thirdButton != null) {
            holder.thirdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(position, 2);
                }
            });
        }

        if (holder.fourthButton != null) {
            holder.fourthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the list size and position before forwarding code 3.
                    Logger.w(TAG, "project大小" + rooms.size());
                    Logger.w(TAG, "project i" + position);
                    listener.onButtonClick(position, 3);
                }
            });
        }
        BuildingRoomEntity room = getItem(position);
        holder.nameText.setText(room.getDisplayName());
        // The count is placed before the string resource with a space, for example "4 " followed
        // by the resource text.
        holder.countText.setText(room.getDeviceCount()+" "+context.getString(R.string.room_device_cells_count));

        return view;

    }

    /**
     * Stores the flag only; visible rows change on their next bind.
     */
    public void setBothSwipeEnabled(boolean bothSwipeEnabled) {
        this.bothSwipeEnabled = bothSwipeEnabled;
    }

    public interface RoomClickListener{
        void onButtonClick(int position,int itemId);
    }

    /**
     * The single listener receives all four button codes.
     */
    public void setOnlListItemClickListener(RoomClickListener listener){
        this.listener = listener;
    }

    /**
     * Caches the row's views; the room icon is looked up at creation but not kept here.
     */
    static class RoomViewHolder {
        TextView nameText;
        TextView countText;
        ImageButton firstButton;
        ImageButton secondButton;
        ImageButton thirdButton;
        ImageButton fourthButton;

    }
}
