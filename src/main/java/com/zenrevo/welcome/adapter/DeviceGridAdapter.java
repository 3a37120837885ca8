/*
 * Shows devices in a grid, with collapsible group headers (item type 1) and device cells (item
 * type 3) on top of the quick-adapter library's multi-item support. convert binds both kinds. For
 * a device it sets the cell size, the name, status and icon, and attaches the delete and click
 * handlers. Deleting asks for confirmation, removes the device through the matching DAO or
 * DeviceManager call on a pool thread, then returns to the main thread to drop the row and any
 * group left empty. The editMode flag decides whether delete buttons show, and setEditMode rebinds
 * every cell to apply a change.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ScreenUtil;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.GroupItem;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.db.DESDeviceDAO;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.manager.DeviceManager;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;

import java.util.List;

public class DeviceGridAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter<com.common.library.adapter.base.entity.MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {

    /**
     * Width in pixels of one grid cell, computed once in the constructor; device cells are set to
     * three quarters of this height.
     */
    private int itemSize;
    private boolean editMode;
    private OnGridItemClickListener listener;

    public DeviceGridAdapter(Context context, List<com.common.library.adapter.base.entity.MultiItemEntity> data, boolean shortOrientation, boolean editMode) {
        super(data);
        addItemType(1, R.layout.grid_group_item_cell);
        addItemType(3, R.layout.grid_device_item_cell);
        int numColumns = shortOrientation ? 4 : 2;
        // For example, a 1080 px wide screen with a 16 px margin and 4 columns gives (1080 - 16*4)
        // / 4 = 254 px, so each device cell is 254*3/4 = 190 px tall.
        itemSize = (ScreenUtil.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * numColumns) / numColumns;
        this.editMode = editMode;
    }

    /**
     * Walks from the end backwards so removing an entry does not shift the indices still to be
     * visited. Only group items with no sub-items are dropped, and the whole list is then redrawn.
     */
    public void removeEmptyGroups() {
        List<com.common.library.adapter.base.entity.MultiItemEntity> data = getData();
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i).getItemType() != 1) {
                continue;
            }
            if (!((GroupItem) data.get(i)).hasSubItem()) {
                data.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, com.common.library.adapter.base.entity.MultiItemEntity item) {
        // Any item type other than 1 is bound as a device and cast to IDevice, so every non-group
        // entry in the data must implement IDevice.
        if (holder.getItemViewType() != 1) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = itemSize * 3 / 4;
            holder.itemView.setLayoutParams(lp);

            IDevice device = (IDevice) item;
            holder.setTextColor(R.id.device_name, mContext.getResources().getColor(R.color.black_mid));
            // The library's setGone shows the view when the flag is true and hides it (GONE) when
            // false, so the delete button appears only in edit mode.
            holder.setGone(R.id.device_delete, editMode);
            // Gives "name—gateway" when a gateway name exists, and the plain name when that name
            // is null or empty.
            holder.setText(R.id.device_name, TextUtils.isEmpty(device.getGetwayName()) ? device.getName() : device.getName() + "—" + device.getGetwayName());

            if (device instanceof AdapterDev) {
                int status = ((AdapterDev)device).getConnectStatus();
                // Status 1 shows the connecting animation and 2 shows the error image; any other
                // value hides the indicator.
                if (status == 1) {
                    holder.setGone(R.id.device_connecting, true);
                    holder.setImageResource(R.id.device_connecting, R.drawable.connecting_anim);
                } else if (status == 2) {
                    holder.setGone(R.id.device_connecting, true);
                    holder.setImageResource(R.id.device_connecting, R.drawable.connecting_error);
                } else {
                    holder.setGone(R.id.device_connecting, false);
                }
            } else if (device instanceof CCTVDevicesEntity) {
                Logger.log(com.chad.library.adapter.base.BaseQuickAdapter.TAG, device.toString());
                holder.setGone(R.id.device_connecting, false);
                // Offline cameras get a darker grey name. Online ones are set back to the default
                // colour, because a recycled cell may still carry the grey.
                if (((CCTVDevicesEntity) device).isOnline()) {
                    holder.setTextColor(R.id.device_name, mContext.getResources().getColor(R.color.black_mid));
                } else {
                    holder.setTextColor(R.id.device_name, mContext.getResources().getColor(R.color.gray_dark));
                }
            } else if (device instanceof CCTVRemoteDeviceEntity) {
                holder.setGone(R.id.device_connecting, false);
            } else if (device instanceof ACDeviceEntity) {
                holder.setGone(R.id.device_connecting, false);
                // The gateway name for this entry comes from the DAO by serial number and replaces
                // the name set above, so it is always joined with the dash, even when the lookup
                // result is empty.
                String gateway = ACDeviceDAO.getInstance().getWipApName(((ACDeviceEntity) device).getSerialNumber());
                holder.setText(R.id.device_name,
                        device.getName() + "—" + gateway);
            }

            holder.getView(R.id.device_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showAlert(mContext, mContext.getString(R.string.del_device), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete call runs on a pool thread and off the main thread. The
                            // adapter data is only changed afterwards, on the main executor.
                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (device instanceof AdapterDev) {
                                        DESDeviceDAO.getInstance().deleteDevice((AdapterDev)device);
                                    } else if (device instanceof ACDeviceEntity) {
                                        ACDeviceEntity acDevice = (ACDeviceEntity) device;
                                        // Devices whose type id is 2 are deleted with both their
                                        // wipap serial and their own serial; the rest need only
                                        // their serial.
                                        if (acDevice.getDeviceTypeId() == 2) {
                                            DeviceManager.getInstance().deleteWipapDevice(acDevice.getWipapSerialNumber(),
                                                    acDevice.getSerialNumber());
                                        } else {
                                            DeviceManager.getInstance().deleteDevice(acDevice.getSerialNumber());
                                        }
                                    } else {
                                        String uuid = device.getDevUuid();
                                        DeviceManager.getInstance().deleteDevice(uuid);
                                    }
                                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The position is looked up in the data when the callback
                                            // runs, since rows may have moved or been rebound meanwhile.
                                            int position = mData.indexOf(device);
                                            if (position >= 0) {
                                                remove(position);
                                            }
                                            // Removing a device can leave its group with no
                                            // sub-items, so the groups are pruned after each
                                            // delete.
                                            removeEmptyGroups();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RecyclerView reports NO_POSITION (-1) here while an update to the data is
                    // still pending.
                    int position = holder.getAdapterPosition();
                    // Clicks whose position is negative or not below mData.size() are ignored.
                    if (position < 0 || position >= mData.size()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onItemClick(v, device);
                    }
                }
            });

            // A resource id of 0 means the device has no image of its own, so a generic
            // unknown-device picture is shown instead.
            if (device.getImageResId() != 0) {
                holder.setImageResource(R.id.device_pic, device.getImageResId());
            } else {
                holder.setImageResource(R.id.device_pic, R.drawable.unknown_dev);
            }
        } else {
            GroupItem group = (GroupItem) item;
            holder.setText(R.id.empty_title, group.title);
            // The arrow drawable follows the group's current expanded state, and each click
            // toggles that state at the row's current position.
            holder.setImageResource(R.id.go_expand, group.isExpanded() ? R.drawable.expanded_down : R.drawable.spread_down);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position < 0 || position >= mData.size()) {
                        return;
                    }
                    if (group.isExpanded()) {
                        // Collapsing or expanding adds or removes the group's sub-items just below
                        // this position in the list.
                        collapse(position);
                    } else {
                        expand(position);
                    }
                }
            });
        }
    }

    public interface OnGridItemClickListener {
        void onItemClick(View view, IDevice device);
    }

    /**
     * Only one listener is kept, and a later call replaces it. With no listener set, clicks on
     * device cells do nothing.
     */
    public void setOnGridItemClickListener(OnGridItemClickListener l) {
        listener = l;
    }

    /**
     * A full redraw is needed because each bound cell reads editMode only when convert runs.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
