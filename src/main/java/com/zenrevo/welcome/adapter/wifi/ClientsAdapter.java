/*
 * Binds bound app clients to rows, hiding the action area for the client whose uuid matches the
 * one stored locally as this device's own.
 */
package com.zenrevo.welcome.adapter.wifi;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.wifipanelBean.BindAppBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ClientsAdapter extends BaseQuickAdapter<BindAppBean.ClientsBean, BaseViewHolder> {
    private int type;
    public ClientsAdapter(int layoutResId, List<BindAppBean.ClientsBean> data, int type) {
        super(layoutResId, data);
        this.type=type;
    }

    @Override
    protected void convert(BaseViewHolder helper, BindAppBean.ClientsBean item) {
        // The stored uuid is read on every bind; when none is stored it is "", which is then
        // compared with each item's uuid.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String uuid=sharedPreferences.getString("own_portal_uuid","");
        // Only type 1 sets the friendly name and relabels the action as delete; other types keep
        // the layout's own texts.
        if(type==1){
            helper.setText(R.id.tv_camera_name,item.getFriendlyName());
            helper.setText(R.id.tv_issuing_to,R.string.delete);
        }
        // The action area is shown only for clients other than this device's own.
        helper.setGone(R.id.ll_action,!item.getUuid().equals(uuid));
        helper.addOnClickListener(R.id.ll_action);
    }
}
