/*
 * Shows firmware upgrade rows for ACUpgradeEntity items held by BaseRecyclerAdapter. Each bind
 * fills the title, name line and current version. It then sets which of the start icon, stop icon,
 * progress bar and status text are visible, in two steps. The icon status goes first, then the
 * first matching state among preparing, downloading, upgrading, rebooting, success and failure
 * overrides it. Taps on the start and stop icons go to the UpgradeItemListener that each holder
 * receives when it is created.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.base.BaseRecyclerAdapter;
import com.zenrevo.welcome.sdk.bean.ACUpgradeEntity;
import com.zenrevo.welcome.util.Logger;

public class UpgradeAdapter extends BaseRecyclerAdapter<ACUpgradeEntity, UpgradeAdapter.UpgradeViewHolder> {
    private UpgradeItemListener listener;

    public UpgradeAdapter(Context context) {
        super(context);
    }

    @Override
    public UpgradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.upgrade_item, parent, false);
        // The listener is passed into each new holder and kept there. setOnItemClickListener must
        // therefore be called before holders are created; holders made earlier keep the listener
        // they got.
        return new UpgradeViewHolder(view, listener);
    }

    public void setOnItemClickListener(UpgradeItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(UpgradeViewHolder holder, int position) {
        final ACUpgradeEntity device = items.get(position);

        // The serial number is shown when the name is empty.
        holder.titleView.setText(TextUtils.isEmpty(device.getName()) ? device.getSerialNumber() : device.getName());
        holder.subtitleView.setText(device.getWipapName());
        holder.versionView.setText(context.getString(R.string.device_current_version) + "：" + device.getSoftwareVersion());


        //set icon

        Logger.l("GWOTADeviceRecyclerAdapter", "device.getIconStatus() = " + device.getIconStatus());
        // Icon status 0 hides all four indicators and 1 shows both icons. Any other value leaves
        // the visibility from the row's last bind, until a state below sets it.
        switch (device.getIconStatus()) {
            case 0:
                holder.stopIcon.setVisibility(View.GONE);
                holder.startIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                break;
            case 1:
                holder.stopIcon.setVisibility(View.VISIBLE);
                holder.startIcon.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                break;
        }
        // The color is reset on every bind because the failure branch changes it and holders are
        // reused.
        holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.default_variant_color));
        if(device.isPreparing()) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.startIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.stopIcon.setVisibility(View.GONE);
            holder.statusView.setText("0%");
        } else if(device.isDownloading()) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.startIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.stopIcon.setVisibility(View.GONE);
            // Download fills the first fifth of the shown percentage: a progress of 50 shows 10%,
            // and 100 shows 20%.
            int progress = (int) (device.getProgress() * 0.2);
            holder.statusView.setText(progress + "%");
        } else if(device.isUpgrading()) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.startIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.stopIcon.setVisibility(View.GONE);
            // Upgrade fills the rest, starting at 20%: a progress of 50 shows 60%, and 100 shows
            // 100%. The cast truncates, so 33 gives 26 + 20 = 46%.
            int progress = (int) (device.getProgress() * 0.8) + 20;
            holder.statusView.setText(progress + "%");
        } else if(device.isRebooting()) {
            holder.statusView.setVisibility(View.GONE);
            holder.startIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.stopIcon.setVisibility(View.GONE);
        } else if(device.isUpgradeSuccess()) {
            holder.stopIcon.setVisibility(View.GONE);
            holder.startIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.update_complete);
        } else if(device.isUpgradeFailed()) {
            // Failure shows both icons again, so the start and stop taps are available, and colors
            // the status text with the accent color.
            holder.startIcon.setVisibility(View.VISIBLE);
            holder.stopIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(R.string.update_failed);
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.default_accent_color2));
        }
    }

    // ViewHolder
    static class UpgradeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView titleView;
        TextView subtitleView;
        TextView statusView;
        TextView versionView;
        ImageView startIcon;
        ImageView stopIcon;
        ProgressBar progressBar;
        private UpgradeItemListener listener;

        /**
         * Clicks on the item view also reach onClick, but only the start and stop icon ids call
         * the listener.
         */
        public UpgradeViewHolder(View v, UpgradeItemListener listener) {
            super(v);

            titleView = (TextView)v.findViewById(R.id.upgrade_device_title);
            subtitleView = (TextView)v.findViewById(R.id.upgrade_device_subtitle);
            versionView = (TextView)v.findViewById(R.id.device_current_version);
            statusView = (TextView)v.findViewById(R.id.device_status);
            startIcon = (ImageView)v.findViewById(R.id.img_start);
            stopIcon = (ImageView)v.findViewById(R.id.img_stop);
            progressBar = (ProgressBar)v.findViewById(R.id.progress);
            this.listener = listener;
            v.setOnClickListener(this);
            startIcon.setOnClickListener(this);
            stopIcon.setOnClickListener(this);
        }


        /**
         * getAdapterPosition gives the holder's position at click time rather than the position
         * from its last bind.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.img_start:
                        listener.onUpgradeClick(getAdapterPosition());
                        break;
                    case R.id.img_stop:
                        listener.onCancelClick(getAdapterPosition());
                        break;
                }
            }
        }
    }

    /**
     * Called with the adapter position of the row whose icon was tapped.
     */
    public interface UpgradeItemListener{

        void onUpgradeClick(int i);
        void onCancelClick(int i);
    }
}
