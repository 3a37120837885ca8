/*
 * Lists gateway upgrade statuses using the same row layout as the OTA device list. Each bind sets
 * the gateway name from its config parser, shows the version only when it is non-empty, and
 * derives the controls from mStatus. CHECK_OK shows a download icon only when a new version is
 * known, UPGRADING shows status text and progress, and any other status hides both. updateStatus
 * finds an item with equals and rebinds just that row.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.base.BaseRecyclerAdapter;
import com.zenrevo.welcome.config.UpgradeManager;

public class UpgradeListAdapter extends BaseRecyclerAdapter<UpgradeManager.IPGWUpgradeStatus, UpgradeListAdapter.UpgradeViewHolder> {

    /**
     * Handed to each holder at creation, so it must be set before rows are created.
     */
    private OnItemClickListener listener;

    public UpgradeListAdapter(Context context) {
        super(context);
    }

    @Override
    public UpgradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ota_device_list_item, parent, false);
        return new UpgradeViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(UpgradeViewHolder holder, int position) {
        UpgradeManager.IPGWUpgradeStatus status = items.get(position);
        holder.nameText.setText(status.getConfigParser().getGatewayName());
        // Null and empty are treated alike; INVISIBLE keeps the row's spacing where GONE would
        // not.
        if (status.mCurrentVersion != null && status.mCurrentVersion.length() > 0) {
            holder.versionText.setVisibility(View.VISIBLE);
            holder.versionText.setText(context.getString(R.string.device_version)
                    + ":" + status.mCurrentVersion);
        } else {
            holder.versionText.setVisibility(View.INVISIBLE);
        }

        if (status.mStatus == UpgradeManager.IPGW_UPGRADE_STATUS_CHECK_OK) {
            // 有版本更新
            if (status.mNewVer != null && status.mNewVer.length() > 0) {
                // The right_third_button slot now shows a download icon, but its clicks still
                // arrive as onDeleteClick because the holder dispatches by view id.
                holder.deleteButton.setImageResource(R.drawable.ota_download);
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the button and keeps its space in the row.
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
            holder.progressBar.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
        } else if (status.mStatus == UpgradeManager.IPGW_UPGRADE_STATUS_UPGRADING) {
            // 升级中
            holder.statusText.setText(R.string.upgrading);
            holder.deleteButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
        }
        // Hidden on every bind, so onUpgradeClick cannot come from a visible control in this list.
        holder.upgradeButton.setVisibility(View.GONE);
    }

    static class UpgradeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView versionText;
        TextView statusText;
        ImageView upgradeButton;
        ImageView deleteButton;
        private OnItemClickListener listener;
        ProgressBar progressBar;

        public UpgradeViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            nameText = itemView.findViewById(R.id.header_text);
            versionText = itemView.findViewById(R.id.detail_text);
            statusText = itemView.findViewById(R.id.status_text);
            upgradeButton = itemView.findViewById(R.id.right_first_button);
            deleteButton = itemView.findViewById(R.id.right_third_button);
            progressBar = itemView.findViewById(R.id.progress_bar);
            this.listener = listener;

            // The row is registered, but only the two button ids lead to callbacks.
            itemView.setOnClickListener(this);

            upgradeButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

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
     * Matches with indexOf, which uses equals, and replaces the found element with the passed
     * object. For example, a match at index 2 sets items[2] and rebinds row 2; a status not found
     * is ignored, not added.
     */
    public void updateStatus(UpgradeManager.IPGWUpgradeStatus status) {
        int index = items.indexOf(status);
        if (index != -1) {
            items.set(index, status);
            notifyItemChanged(index);
        }
    }
}
