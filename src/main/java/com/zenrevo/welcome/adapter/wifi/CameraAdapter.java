/*
 * Binds camera entries to rows with their display text and an optional camera icon.
 */
package com.zenrevo.welcome.adapter.wifi;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.wifipanelBean.CameraShowBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CameraAdapter extends BaseQuickAdapter<CameraShowBean, BaseViewHolder> {
    public CameraAdapter(int layoutResId, List<CameraShowBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CameraShowBean item) {
        helper.setText(R.id.tv_camera_name, item.getShowText());
        // The icon is shown when isShowCameraImg is true and set to GONE otherwise.
        helper.setGone(R.id.iv_icon, item.isShowCameraImg());
    }
}
