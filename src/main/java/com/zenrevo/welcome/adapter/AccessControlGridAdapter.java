/*
 * Shows a grid of expandable group headers with access-control entries beneath them, and picks the
 * cell layout from each item's view type. A header's click uses the base adapter's expand and
 * collapse to show or hide its children. Entry cells of types 4 and 3 get one pixel width,
 * computed once in the constructor, and take their text from whichever concrete entity class they
 * hold. Some of those names come from lookups made on every bind. Entry clicks go to one optional
 * listener, which is read at click time, so it may be set before or after binding.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.config.ACGroupItem;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.IAccessControlItem;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ScreenUtil;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.util2.ActivityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Multi-type grid with view types 1, 4 and 3, registered through addItemType in the constructor.
 * convert switches on the same keys.
 */
public class AccessControlGridAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Pixel width given to every type 4 and type 3 cell, with the height left to the layout; it is
     * computed once, so a later rotation does not change it for this adapter instance.
     */
    private int itemWidth;

    public AccessControlGridAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        // mContext is set here so that the orientation and tablet checks below can use it while
        // the adapter is still being built.
        this.mContext = context;
        addItemType(1, R.layout.item_ac_group);
        addItemType(4, R.layout.item_ac_grid);
        addItemType(3, R.layout.item_ac_device);
        // items per row: 3 in landscape, 2 on a portrait tablet, 1 on a portrait phone
        int spanCount = 3;
        if (ActivityUtil.isPortrait(mContext)) {
            spanCount = 1;
            if (ActivityUtil.isTablet(mContext)) {
                spanCount = 2;
            }
        }
        // Integer division of the screen width: 1080 px in portrait on a phone gives 1080 / 1 =
        // 1080, and 2400 px in landscape gives 2400 / 3 = 800.
        this.itemWidth = ScreenUtil.getScreenWidth(context) / spanCount;
    }

    /**
     * Null until setOnGridItemClickListener is called; entry clicks made before then are dropped.
     */
    private OnGridItemClickListener itemClickListener;

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Receives the clicked view and its entity for entry cells (types 4 and 3) only; group headers
     * handle their own clicks to expand or collapse.
     */
    public interface OnGridItemClickListener {
        void onItemClick(View view, IAccessControlItem entity);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity multiItemEntity) {
        // Cases must match the keys passed to addItemType. An unmatched type binds nothing.
        switch (holder.getItemViewType()) {
            case 1:
                // The cast assumes every type 1 item is an ACGroupItem; any other class here
                // throws ClassCastException.
                ACGroupItem groupItem = (ACGroupItem) multiItemEntity;
                //3.标题处理
                holder.setText(R.id.group_title, groupItem.title);
                // The icon reflects the expansion state at bind time.
                holder.setImageResource(R.id.group_icon, groupItem.isExpanded() ? R.drawable.ic_group_expanded : R.drawable.ic_group_collapsed);
                //4.标题的点击展开
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position and expansion state are read when the click happens, not
                        // captured at bind, because expanding or collapsing a group above shifts
                        // the positions of the rows below it.
                        int position = holder.getAdapterPosition();
                        if (groupItem.isExpanded()) {
                            collapse(position);
                        } else {
                            expand(position);
                        }
                    }
                });
                break;
            case 4:
                final IAccessControlItem entity = (IAccessControlItem) multiItemEntity;
                // Only the width is overridden, so the cell fills its share of the row as computed
                // in the constructor.
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.width = itemWidth;
                holder.itemView.setLayoutParams(layoutParams);
                // The placeholder is set before the branches because none of them sets an icon, so
                // a recycled cell would otherwise keep the previous entity's image.
                holder.setImageResource(R.id.ac_item_icon, R.drawable.ic_image_placeholder);
                // ACDeviceEntity is tested before AdapterDev, and anything else falls back to the
                // plain interface getters.
                if (entity instanceof ACDeviceEntity) {
                    Logger.log(BaseQuickAdapter.TAG, "当前类型ACEntity " + entity);
                    ACDeviceEntity acDeviceEntity = (ACDeviceEntity) entity;
                    // The name is looked up by serial number on every bind and shown in the mode
                    // field.
                    String wifiDeviceName = ACDeviceDAO.getInstance().getWipApName(acDeviceEntity.getSerialNumber());
                    holder.setText(R.id.ac_item_name, acDeviceEntity.getName());
                    // An officeMode of 1 shows the "on" string and any other value shows "off";
                    // this cell's date view holds that text.
                    holder.setText(R.id.ac_item_date, acDeviceEntity.getOfficeMode() == 1 ? R.string.office_mode_on : R.string.office_mode_off);
                    holder.setText(R.id.ac_item_mode, wifiDeviceName);
                } else if (entity instanceof AdapterDev) {
                    AdapterDev adapterDev = (AdapterDev) entity;
                    holder.setText(R.id.ac_item_name, adapterDev.getClassDoor());
                    // The date is blanked so a recycled cell does not show a previous entity's
                    // date.
                    holder.setText(R.id.ac_item_date, "");
                    holder.setText(R.id.ac_item_mode, adapterDev.getGetwayName());
                } else {
                    holder.setText(R.id.ac_item_name, entity.getClassDoor());
                    holder.setText(R.id.ac_item_mode, entity.getModeClass());
                    holder.setText(R.id.ac_item_date, entity.getEventDate());
                }
                // The listener field is read at click time, so replacing it later affects cells
                // that are already bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, entity);
                        }
                    }
                });
                break;
            case 3:
                final IAccessControlItem entity3 = (IAccessControlItem) multiItemEntity;
                ViewGroup.LayoutParams layoutParams3 = holder.itemView.getLayoutParams();
                layoutParams3.width = itemWidth;
                holder.itemView.setLayoutParams(layoutParams3);
                // Order matters: AdapterDev comes first, then ACDeviceEntity with device type 6,
                // before the general ACDeviceEntity branch, which would otherwise also catch type
                // 6.
                if (entity3 instanceof AdapterDev) {
                    Logger.log(BaseQuickAdapter.TAG, "当前类型getDeviceType == 5 " + entity3);
                    AdapterDev adapterDev = (AdapterDev) entity3;
                    holder.setText(R.id.ac_item_name, entity3.getClassDoor() + " - " + adapterDev.getGetwayName());
                    // The mode text is cleared so a recycled cell does not keep an earlier
                    // entity's mode.
                    holder.setText(R.id.ac_item_mode, "");
                    holder.setImageResource(R.id.ac_item_icon, R.drawable.ic_adapter_door);
                } else if (entity3 instanceof ACDeviceEntity && entity3.getDeviceType() == 6) {
                    Logger.log(BaseQuickAdapter.TAG, "当前类型getDeviceType == 6 " + entity3);
                    ACDeviceEntity acDeviceEntity = (ACDeviceEntity) entity3;
                    String wifiDeviceName = ACDeviceDAO.getInstance().getWipApName(acDeviceEntity.getSerialNumber());
                    holder.setText(R.id.ac_item_name, acDeviceEntity.getName() + " - " + wifiDeviceName);
                    // For type 6, the mode field shows a name that CCTVDeviceManager builds from
                    // "ipc" and the serial number, instead of the office-mode text.
                    holder.setText(R.id.ac_item_mode, CCTVDeviceManager.getInstance().buildDeviceName("ipc", acDeviceEntity.getSerialNumber(), ""));
                    holder.setImageResource(R.id.ac_item_icon, R.drawable.ic_cctv_camera);
                } else if (entity3 instanceof ACDeviceEntity) {
                    Logger.log(BaseQuickAdapter.TAG, "当前类型ACEntity " + entity3);
                    ACDeviceEntity acDeviceEntity = (ACDeviceEntity) entity3;
                    String wifiDeviceName = ACDeviceDAO.getInstance().getWipApName(acDeviceEntity.getSerialNumber());
                    holder.setText(R.id.ac_item_name, acDeviceEntity.getName() + " - " + wifiDeviceName);
                    holder.setText(R.id.ac_item_mode, acDeviceEntity.getOfficeMode() == 1 ? R.string.office_mode_on : R.string.office_mode_off);
                    holder.setImageResource(R.id.ac_item_icon, R.drawable.ic_ac_door);
                } else {
                    Logger.log(BaseQuickAdapter.TAG, "当前类型未知");
                    holder.setText(R.id.ac_item_name, entity3.getClassDoor() + " - " + entity3.getEventDate());
                    holder.setText(R.id.ac_item_mode, entity3.getModeClass());
                    // A classId of 1 selects the standard door icon, and any other value selects
                    // the alternate one.
                    holder.setImageResource(R.id.ac_item_icon, entity3.getClassId() == 1 ? R.drawable.ic_ac_door : R.drawable.ic_ac_door_other);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, entity3);
                        }
                    }
                });
                break;
        }
    }


}
