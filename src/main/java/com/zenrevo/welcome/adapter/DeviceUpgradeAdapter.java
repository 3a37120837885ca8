package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.base.BaseRecyclerAdapter;
import com.zenrevo.welcome.sdk.bean.IOTADevice;
import com.zenrevo.welcome.util.Logger;

/**
 * Binds one row per IOTADevice. The icon-status switch sets a baseline layout, and the state flags
 * checked after it override that baseline.
 */
public class DeviceUpgradeAdapter extends BaseRecyclerAdapter<IOTADevice,DeviceUpgradeAdapter.DeviceViewHolder> {
    private DeviceUpgradeAdapter.OnItemActionListener listener;

    public interface OnItemActionListener {
        void onFirstActionClick(int position);
        void onSecondActionClick(int position);
    }

    public DeviceUpgradeAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(DeviceUpgradeAdapter.OnItemActionListener listener) {
        this.listener = listener;
    }
    /**
     * position must be a valid index into items, or this throws.
     */
    public void startDownload(int position){
        items.get(position).setStateDownloading();
        notifyItemChanged(position);
    }
    /**
     * Progress goes back to 0 together with the failed state, so the next bind clears the status
     * text before writing the failure message.
     */
    public void onUpgradeFailed(int position){
        items.get(position).setProgress(0);
        items.get(position).setStateUpgradeFailed();
        notifyItemChanged(position);
    }
    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_device_upgrade, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        IOTADevice device = items.get(position);

        // Set device name and firmware version
        holder.nameText.setText(device.getName());
        holder.versionText.setText(context.getString(R.string.current_firmware)+"："+device.getSw_ver());

        // Default text color
        holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.Light_Blue_2));
        // Status text is cleared only when progress is 0. Otherwise a recycled row keeps its old
        // text until a branch below sets new text.
        if(device.getProgress() == 0){
            holder.statusText.setText("");
        }
        Logger.debug("GWOTADeviceRecyclerAdapter", "device.getIconStatus() = " + device.getIconStatus());
        // Icon status values other than 0, 1 and 2 change nothing here, so a recycled holder keeps
        // its previous visibility.
        switch (device.getIconStatus()) {
            case 0:
                // Hide all UI components
                holder.secondActionIcon.setVisibility(View.GONE);
                holder.firstActionIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
                break;

            case 1:
                // Show two icons
                holder.secondActionIcon.setVisibility(View.VISIBLE);
                holder.firstActionIcon.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
                break;

            case 2:
                // Hide icons, show progress bar and status text
                holder.secondActionIcon.setVisibility(View.GONE);
                holder.firstActionIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.upgrading);
                break;
        }

        // Additional UI logic based on status flags
        if (device.isDownloading() || device.isUpgrading()) {
            // Show download or upgrade progress
            Logger.debug("GWOTADeviceRecyclerAdapter","device.isDownloading()"+device.getName());
            // A negative progress shows the download-fail text and hides the bar. For example, -1
            // shows GWDownloadFail.
            if(device.getProgress() < 0){
                holder.statusText.setText(context.getString(R.string.GWDownloadFail));
                holder.progressBar.setVisibility(View.GONE);
            }else{
                // A progress of 45 shows "45%". With progress display disabled, only the upgrading
                // text appears.
                if(device.isProgressEnable()){
                    holder.statusText.setText(device.getProgress()+"%");
                }else{
                    holder.statusText.setText(R.string.upgrading);
                }
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            holder.statusText.setVisibility(View.VISIBLE);
            holder.secondActionIcon.setVisibility(View.GONE);
            holder.firstActionIcon.setVisibility(View.GONE);
        }  else if (device.isUpgradeSuccess()) {
            holder.secondActionIcon.setVisibility(View.GONE);
            holder.firstActionIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.UpgradeSuccess);
        }else if(device.isUpgradeFailed()){
            holder.secondActionIcon.setVisibility(View.VISIBLE);
            holder.firstActionIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.update_failed);
            // Red is set only here. Every bind first resets the color to Light_Blue_2, so recycled
            // rows do not stay red.
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red));
        }

        // Set click listeners
        holder.firstActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives clicks. A null listener makes both icons do nothing.
                if (listener != null) {
                    listener.onFirstActionClick(position);
                }
            }
        });

        holder.secondActionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSecondActionClick(position);
                }
            }
        });

    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, versionText, statusText;
        ImageView firstActionIcon ,secondActionIcon;
        ProgressBar progressBar;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            versionText = itemView.findViewById(R.id.tv_firmware_version);
            statusText = itemView.findViewById(R.id.tv_status);
            firstActionIcon = itemView.findViewById(R.id.iv_first_action);
            secondActionIcon = itemView.findViewById(R.id.iv_second_action);
            progressBar = itemView.findViewById(R.id.pb_upgrade);
        }
    }
}
