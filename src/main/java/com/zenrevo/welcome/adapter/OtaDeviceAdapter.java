/*
 * Shows over-the-air update devices as rows with name, version, status text, a progress bar and
 * upgrade and delete buttons. onBindViewHolder first sets control visibility from the icon status,
 * then lets the download, upgrade, success or failure state override it. The mark methods change
 * an item's state and notify that row, which triggers the rebind. Each holder stores the listener
 * it was created with, so setOnItemClickListener must be called before rows are created to reach
 * them.
 */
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
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.sdk.bean.IOTADevice;

public class OtaDeviceAdapter extends BaseRecyclerAdapter<IOTADevice, OtaDeviceAdapter.OtaViewHolder> {


    /**
     * Copied into each holder when it is created; later changes do not reach existing holders.
     */
    private OnItemClickListener listener;

    public OtaDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    public OtaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ota_device_list_item, parent, false);
        return new OtaViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(OtaViewHolder holder, int position) {
        // items, inflater and context are inherited from the base adapter.
        IOTADevice device = items.get(position);
        holder.nameText.setText(device.getName());
        holder.versionText.setText(context.getString(R.string.device_version) + "："
                + device.getSw_ver());
        // Reset on every bind because the failure branch paints the text red, and a recycled row
        // would otherwise keep that color.
        holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.color3));
        // Only zero progress clears the text; other values keep whatever a later branch writes, or
        // the recycled text.
        if (device.getProgress() == 0) {
            holder.statusText.setText("");
        }

        Logger.log("GWOTADeviceRecyclerAdapter", "device.getIconStatus() = " + device.getIconStatus());
        int status = device.getIconStatus();

        // Status 0 hides all three controls. Status 1 shows delete and upgrade. Status 2 shows the
        // bar and the upgrading text, and hides the delete and upgrade buttons. Any other value
        // changes nothing here.
        switch (status) {
            case 0:
                holder.deleteButton.setVisibility(View.GONE);
                holder.upgradeButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case 1:
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.upgradeButton.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                break;
            case 2:
                // 升级中
                holder.statusText.setText(R.string.upgrading);
                holder.deleteButton.setVisibility(View.GONE);
                holder.upgradeButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
        }


        // Checked after the switch so these states override its visibility choices. Example:
        // status 1, downloading, progress 40 and progress enabled gives "40%" with the bar shown
        // and delete hidden, while upgrade stays visible from status 1.
        if (device.isDownloading() || device.isUpgrading()) {

            Logger.log("GWOTADeviceRecyclerAdapter", "device.isDownloading()" + device.getName());
            // A negative progress is treated as a download failure and hides the bar.
            if (device.getProgress() < 0) {
                holder.statusText.setText(context.getString(R.string.download_fail));
                holder.progressBar.setVisibility(View.GONE);
            } else {
                if (device.isProgressEnable()) {
                    holder.statusText.setText(device.getProgress() + "%");
                } else {
                    holder.statusText.setText(R.string.upgrading);
                }
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            holder.deleteButton.setVisibility(View.GONE);
        } else if (device.isUpgradeSuccess()) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.upgradeButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusText.setText(R.string.uggrade_success);
        } else if (device.isUpgradeFailed()) {
            holder.progressBar.setVisibility(View.GONE);
            holder.statusText.setText(R.string.upgrade_failed);
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
    }

    /**
     * Caches the row's views and registers itself for clicks on the whole row and both buttons.
     * Row clicks match no case and are ignored.
     */
    static class OtaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView versionText;
        TextView statusText;
        ImageView upgradeButton;
        ImageView deleteButton;
        private OnItemClickListener listener;
        ProgressBar progressBar;

        public OtaViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            nameText = itemView.findViewById(R.id.header_text);
            versionText = itemView.findViewById(R.id.detail_text);
            statusText = itemView.findViewById(R.id.status_text);
            upgradeButton = itemView.findViewById(R.id.right_first_button);
            deleteButton = itemView.findViewById(R.id.right_third_button);
            progressBar = itemView.findViewById(R.id.progress_bar);
            this.listener = listener;

            itemView.setOnClickListener(this);

            upgradeButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // Without a listener, clicks do nothing. getAdapterPosition can return
            // RecyclerView.NO_POSITION (-1) for a holder that is no longer bound, and that value
            // is passed on unchecked.
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.right_first_button:
                        listener.onUpgradeClick(getAdapterPosition());
                        break;

                    case R.id.right_third_button:
                        listener.onDeleteClick(getAdapterPosition());
                        break;
                }
            }
        }
    }

    /**
     * Affects only holders created after this call.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * item click listener interface
     */
    public interface OnItemClickListener {
        /**
         * upgrade click callback
         *
         * @param position item position
         */
        void onUpgradeClick(int position);

        /**
         * delete click callback
         *
         * @param position item position
         */
        void onDeleteClick(int position);
    }

    /**
     * Position must be a valid index into items; notifyItemChanged rebinds only that row.
     */
    public void markDownloading(int position) {
        items.get(position).setStateDownloading();
        notifyItemChanged(position);
    }

    public void markUpgrading(int position) {
        items.get(position).setStateUpgrading();
        notifyItemChanged(position);
    }

    /**
     * Stores the new version as the current one and clears the pending version and progress, so
     * the rebind shows the new version with the success text.
     */
    public void markUpgradeSucceeded(int position, String version) {
        items.get(position).setSw_ver(version);
        items.get(position).setNew_ver(null);
        items.get(position).setProgress(0);
        items.get(position).setStateUpgradeSuccess();
        notifyItemChanged(position);
    }

    /**
     * Progress is reset to 0, and the rebind shows the failure text in red.
     */
    public void markUpgradeFailed(int position) {
        items.get(position).setProgress(0);
        items.get(position).setStateUpgradeFailed();
        notifyItemChanged(position);
    }
}
