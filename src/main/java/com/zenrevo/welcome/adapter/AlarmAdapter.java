/*
 * Binds alarm records to list rows. getView inflates or reuses an item_alarm row and caches its
 * four text views in a holder stored as the row's tag. It then fills in the display name, a
 * main-type label, a sub-type label and a time text from the IAlarm at that position. Type codes
 * become labels through string resources, and a code with no case gives an empty label. The
 * inflater, context and getItem come from BaseListAdapter.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.base.BaseListAdapter;
import com.zenrevo.welcome.cctv.bean.IAlarm;

public class AlarmAdapter extends BaseListAdapter<IAlarm> {
    public AlarmAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmAdapter.AlarmViewHolder viewHolder = null;
        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // its views are looked up once. Otherwise the holder saved as the tag is reused, which
        // skips findViewById on every scroll.
        if (convertView == null) {
            // Passing false for attachToRoot lets the list attach the row itself, with the
            // parent's layout params still applied.
            convertView = inflater.inflate(R.layout.item_alarm, parent, false);
            viewHolder = new AlarmAdapter.AlarmViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.fragment_device_name);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.type_text);
            viewHolder.subTypeText = (TextView) convertView.findViewById(R.id.type_text2);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_alarm_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlarmViewHolder) convertView.getTag();
        }
        IAlarm item = getItem(position);

        viewHolder.title.setText(item.getDisplayName());

        // Every bound view is overwritten on each call, because recycled rows still hold the
        // previous item's text. Main-type codes 2, 3 or any code without a case leave the builder
        // empty, which clears the label.
        StringBuilder builder = new StringBuilder();
        switch (item.getIMainType()) {
            case 0:
                builder.append(context.getResources().getString(R.string.alarm_main_type_0));
                break;
            case 1:
                builder.append(context.getResources().getString(R.string.alarm_main_type_1));
                break;
            case 4:
                builder.append(context.getResources().getString(R.string.alarm_main_type_4));
                break;
            case 5:
                builder.append(context.getResources().getString(R.string.alarm_main_type_5));
                break;
            case 6:
                builder.append(context.getResources().getString(R.string.alarm_main_type_6));
                break;
        }

        viewHolder.typeText.setText(builder);

        // Starting from an empty string means a sub-type outside 1 to 12, such as 0, clears the
        // old label instead of leaving it in place.
        String alarmType = "";
        switch (item.getISubType()) {
            case 1:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_1);
                break;
            case 2:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_2);
                break;
            case 3:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_3);
                break;
            case 4:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_4);
                break;
            case 5:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_5);
                break;
            case 6:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_6);
                break;
            case 7:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_7);
                break;
            case 8:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_8);
                break;
            case 9:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_9);
                break;
            case 10:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_10);
                break;
            case 11:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_11);
                break;
            case 12:
                alarmType = context.getResources().getString(R.string.alarm_sub_type_12);
                break;
        }

        viewHolder.subTypeText.setText(alarmType);

        // A start of "08:00" and an end of "09:00" give "08:00 - 09:00". A null or empty end time
        // shows only the start time.
        if(item.getIEndTime()!=null && !TextUtils.isEmpty(item.getIEndTime())){
            viewHolder.timeText.setText(item.getIStartTime() + " - " + item.getIEndTime());
        }else{
            viewHolder.timeText.setText(item.getIStartTime());
        }

        return convertView;
    }

    /**
     * The holder is static, so it keeps no reference to the adapter. Its fields are filled only
     * when a row is first inflated.
     */
    static class AlarmViewHolder {
        TextView title;
        TextView typeText;
        TextView subTypeText;
        TextView timeText;
    }
}
