/*
 * Binds one row per inner list of TimerProgramData, handing each list to a LengthView together
 * with two widths read from dimension resources. setData keeps the outer list by reference and
 * refreshes the whole view; until it is called, the adapter reports no rows. Clicking a row
 * reports the bound position to the listener set with setOnItemClickListener.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.customview.lengthview.LengthView;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.sdk.bean.TimerProgramData;

import java.util.List;

public class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.TimerViewHolder> {

    private Context context;
    private List<List<TimerProgramData>> data;

    /**
     * Both widths are fixed at construction: scaleLength uses the 30 variant on tablets and the 60
     * variant otherwise, while baseLength is the same on both.
     */
    private final float baseLength;
    private final float scaleLength;

    public TimerAdapter(Context context) {
        this.context = context;
        Resources res = context.getResources();
        baseLength = res.getDimension(R.dimen.lengthViewTimeGridWidth);
        if (ActivityUtil.isTablet(context)) {
            scaleLength = res.getDimension(R.dimen.lengthViewTimeGridWidth30);
        } else {
            scaleLength = res.getDimension(R.dimen.lengthViewTimeGridWidth60);
        }
    }

    public void setData(List<List<TimerProgramData>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any data
        // arrives.
        return data == null ? 0 : data.size();
    }

    public interface OnTimerItemClickListener {
        void onItemClick(int position);
    }

    private OnTimerItemClickListener listener;

    public void setOnItemClickListener(OnTimerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TimerViewHolder holder, final int position) {
        List<TimerProgramData> timers = data.get(position);
        Logger.log("JZVD", "Adapter timers = " + timers.toString());
        holder.lengthView.setTimerData(timers, scaleLength, baseLength);
        // The listener gets the position captured at bind time, which holds because the only data
        // change here, setData, rebinds every row.
        holder.lengthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public TimerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.timer_list_item_cell, parent, false);
        return new TimerViewHolder(view);
    }

    static class TimerViewHolder extends RecyclerView.ViewHolder {
        private LengthView lengthView;

        public TimerViewHolder(View view) {
            super(view);
            lengthView = (LengthView) view.findViewById(R.id.timer_length_view);
        }
    }
}
