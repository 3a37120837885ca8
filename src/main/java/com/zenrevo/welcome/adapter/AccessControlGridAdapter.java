package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenrevo.welcome.config.ACGroupItem;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.IAccessControlItem;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ScreenUtil;
import com.zenrevo.welcome.db.ACDeviceDAO;
import com.zenrevo.welcome.rpc.CCTVDeviceManager;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.util2.ActivityUtil;

import com.chad.library.a.a.b_2;
import com.chad.library.a.a.c_2;
import com.common.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Multi-type grid with view types 1, 4 and 3, registered through F0 in the constructor. J switches
 * on the same keys.
 */
public class AccessControlGridAdapter extends com.chad.library.a.a.a<MultiItemEntity, c_2> {

    private int itemWidth;

    public AccessControlGridAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        this.y_2 = context;
        F0(1, 2131558576);
        F0(4, 2131558653);
        F0(3, 2131558531);
        // items per row: 3 in landscape, 2 on a portrait tablet, 1 on a portrait phone
        int spanCount = 3;
        if (ActivityUtil.isPortrait(y_2)) {
            spanCount = 1;
            if (ActivityUtil.isTablet(y_2)) {
                spanCount = 2;
            }
        }
        // Computed once at construction, so a rotation needs a new adapter. A 1080 px portrait
        // phone gets 1080, and 1080 px in landscape gets 360. Integer division drops any
        // remainder, so 1000 / 3 gives 333.
        this.itemWidth = ScreenUtil.getScreenWidth(context) / spanCount;
    }

    private OnGridItemClickListener itemClickListener;

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnGridItemClickListener {
        void onItemClick(View view, IAccessControlItem entity);
    }

    @Override
    protected void J(c_2 holder, MultiItemEntity multiItemEntity) {
        // Cases must match the keys passed to F0. An unmatched type binds nothing.
        switch (holder.l()) {
            case 1:
                ACGroupItem groupItem = (ACGroupItem) multiItemEntity;
                //3.标题处理
                holder.Y(2131362692, groupItem.title);
                holder.W(2131362211, groupItem.isExpanded() ? 2131230855 : 2131230848);
                //4.标题的点击展开
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.j();
                        // The group's current expanded state decides whether G or N runs.
                        if (groupItem.isExpanded()) {
                            G(position);
                        } else {
                            N(position);
                        }
                    }
                });
                break;
            case 4:
                final IAccessControlItem entity = (IAccessControlItem) multiItemEntity;
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                // Every grid item is forced to the same width so a row holds spanCount items.
                layoutParams.width = itemWidth;
                holder.itemView.setLayoutParams(layoutParams);
                holder.W(2131361980, 2131230866);
                if (entity instanceof ACDeviceEntity) {
                    Logger.log(b_2.M, "当前类型ACEntity " + entity);
                    ACDeviceEntity acDeviceEntity = (ACDeviceEntity) entity;
                    // The access point name is looked up on every bind.
                    String wifiDeviceName = ACDeviceDAO.getInstance().getWipApName(acDeviceEntity.getSerialNumber());
                    holder.Y(2131361982, acDeviceEntity.getName());
                    // An office mode of 1 picks one string; any other value picks the other.
                    holder.X(2131361979, acDeviceEntity.getOfficeMode() == 1 ? 2131821060 : 2131821089);
                    holder.Y(2131361981, wifiDeviceName);
                } else if (entity instanceof AdapterDev) {
                    AdapterDev adapterDev = (AdapterDev) entity;
                    holder.Y(2131361982, adapterDev.getClassDoor());
                    // The view is cleared explicitly so a recycled view shows no leftover text.
                    holder.Y(2131361979, "");
                    holder.Y(2131361981, adapterDev.getGetwayName());
                } else {
                    holder.Y(2131361982, entity.getClassDoor());
                    holder.Y(2131361981, entity.getModeClass());
                    holder.Y(2131361979, entity.getEventDate());
                }
                // The entity is captured per bind. The listener field is read at click time, so it
                // may be set after binding.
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
                if (entity3 instanceof AdapterDev) {
                    Logger.log(b_2.M, "当前类型getDeviceType == 5 " + entity3);
                    AdapterDev adapterDev = (AdapterDev) entity3;
                    holder.Y(2131361982, entity3.getClassDoor() + " - " + adapterDev.getGetwayName());
                    holder.Y(2131361981, "");
                    holder.W(2131361980, 2131231258);
                } else if (entity3 instanceof ACDeviceEntity && entity3.getDeviceType() == 6) {
                    Logger.log(b_2.M, "当前类型getDeviceType == 6 " + entity3);
                    ACDeviceEntity acDeviceEntity = (ACDeviceEntity) entity3;
                    String wifiDeviceName = ACDeviceDAO.getInstance().getWipApName(acDeviceEntity.getSerialNumber());
                    holder.Y(2131361982, acDeviceEntity.getName() + " - " + wifiDeviceName);
                    holder.Y(2131361981, CCTVDeviceManager.getInstance().buildDeviceName("ipc", acDeviceEntity.getSerialNumber(), ""));
                    holder.W(2131361980, 2131230926);
                } else if (entity3 instanceof ACDeviceEntity) {
                    Logger.log(b_2.M, "当前类型ACEntity " + entity3);
                    ACDeviceEntity acDeviceEntity = (ACDeviceEntity) entity3;
                    String wifiDeviceName = ACDeviceDAO.getInstance().getWipApName(acDeviceEntity.getSerialNumber());
                    holder.Y(2131361982, acDeviceEntity.getName() + " - " + wifiDeviceName);
                    holder.X(2131361981, acDeviceEntity.getOfficeMode() == 1 ? 2131821060 : 2131821089);
                    holder.W(2131361980, 2131230841);
                } else {
                    Logger.log(b_2.M, "当前类型未知");
                    holder.Y(2131361982, entity3.getClassDoor() + " - " + entity3.getEventDate());
                    holder.Y(2131361981, entity3.getModeClass());
                    // A class id of 1 picks one image; any other value picks the other.
                    holder.W(2131361980, entity3.getClassId() == 1 ? 2131230841 : 2131231000);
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
