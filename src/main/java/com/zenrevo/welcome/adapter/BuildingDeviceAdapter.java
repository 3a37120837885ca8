/*
 * Binds a list of BuildingDeviceEntity rows into slidable list items. BaseSlideAdapter builds each
 * row from the content, left and right layouts given here, and getView fills in the row's title,
 * serial line and action buttons. The adapter keeps the caller's list by reference, so count,
 * items and ids all read from that list directly. Button clicks go to a DeviceItemListener as a
 * position and an action code. The listener is read at click time, so it may be set after rows
 * exist.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.customview.listview.BaseSlideAdapter;
import com.zenrevo.welcome.customview.listview.SlideListView;
import com.zenrevo.welcome.sdk.bean.BuildingDeviceEntity;
import com.zenrevo.welcome.util.Logger;

import java.util.List;

public class BuildingDeviceAdapter extends BaseSlideAdapter {

    private List<BuildingDeviceEntity> buildings;
    private DeviceItemListener listener;
    /**
     * Slide behavior returned for every position. The constructor sets it to BOTH, and nothing
     * else in this class changes it.
     */
    private SlideListView.SlideBehavior slideMode;
    public BuildingDeviceAdapter(Context context, List<BuildingDeviceEntity> buildings) {
        super(context);
        this.buildings = buildings;
        slideMode = SlideListView.SlideBehavior.BOTH;

    }
    @Override
    public SlideListView.SlideBehavior getSlideBehavior(int position) {
        return slideMode;
    }

    @Override
    public int getCount() {
        return buildings.size();
    }

    @Override
    public long getItemId(int i) {
        // Uses the entity's own id rather than the position, so an id stays with its entity if the
        // list is reordered.
        return buildings.get(i).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        DeviceViewHolder2 holder;
        // A new row is built and its child views are looked up once. The holder is stored in the
        // view's tag, so recycled rows skip the lookups.
        if (v == null) {
            holder = new DeviceViewHolder2();
            v = createItemView(position);
            holder.iconView = (ImageView) v.findViewById(R.id.device_icon);
            holder.nameView = (TextView) v.findViewById(R.id.device_title);
            holder.snView = (TextView) v.findViewById(R.id.device_subtitle);
            // actionButtonA holds the device_action_d view and actionButtonC holds
            // device_action_a. The codes sent on click below are tied to the fields, not to the
            // view ids.
            holder.actionButtonA = (ImageButton) v.findViewById(R.id.device_action_d);
            holder.actionButtonC = (ImageButton) v.findViewById(R.id.device_action_a);
            holder.actionButtonB = (ImageButton) v.findViewById(R.id.device_action_b);
            v.setTag(holder);
        } else {
            holder = (DeviceViewHolder2) v.getTag();
        }

        // The icon is set to ic_invalid on every bind, whatever the device.
        holder.iconView.setImageResource(R.drawable.ic_invalid);
        BuildingDeviceEntity device = getItem(position);

        Logger.l("GWDeviceListAdapter","device.getDeviceType() = "+device.getDeviceType());
        // Types 1, 6 and 7 show the device name, or its number when the name is empty. Any other
        // type shows the type name and the number. Example: type 6 with an empty name and number
        // "A01" shows "A01"; type 2 with type name "Lock" shows "Lock A01".
        if (device.getDeviceType() == 1 ||
                device.getDeviceType() == 6 ||
                device.getDeviceType() == 7) {
            Logger.l("GWDeviceListAdapter","device.getDeviceType()1 = "+device.getName());
            holder.nameView.setText(TextUtils.isEmpty(device.getName())?device.getNumber():device.getName());
        } else {
            holder.nameView.setText(device.getTypeName() + " " + device.getNumber());
        }

        // Listeners are re-attached on each bind because the captured position changes when a row
        // is recycled. The null check runs at click time. This button reports code 3 and the next
        // one reports code 1.
        holder.actionButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(position, 3);
                }
            }
        });
        holder.actionButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(position, 1);
                }
            }
        });
        // The third button is hidden on every bind, so only codes 3 and 1 are ever sent from this
        // adapter.
        holder.actionButtonC.setVisibility(View.GONE);

        holder.snView.setText(device.getSn());
        return v;
    }

    @Override
    public int getContentLayoutId(int position) {
        return R.layout.device_custom_layout;
    }

    @Override
    public int getLeftLayoutId(int position) {
        return R.layout.project_list_item_view_a;
    }

    @Override
    public int getRightLayoutId(int position) {
        return R.layout.project_list_item_view_c;
    }



    @Override
    public BuildingDeviceEntity getItem(int position) {
        return buildings.get(position);
    }


    public void setOnlListItemClickListener(DeviceItemListener listener){
        this.listener = listener;
    }

    /**
     * Receives the row position and an action code, which is 3 or 1 from this adapter.
     */
    public interface DeviceItemListener{
        void onItemAction(int po, int type);
    }

    static class DeviceViewHolder2 {
        ImageView iconView;
        TextView nameView;
        TextView snView; // sn
        ImageButton actionButtonA;
        ImageButton actionButtonB;
        ImageButton actionButtonC;

    }
}
