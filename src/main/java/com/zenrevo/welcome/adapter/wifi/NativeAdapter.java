/*
 * Binds native entries to rows whose only bound part is a checked or unchecked marker.
 */
package com.zenrevo.welcome.adapter.wifi;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.wifipanelBean.NativeBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class NativeAdapter extends BaseQuickAdapter<NativeBean, BaseViewHolder> {
    public NativeAdapter(int layoutResId, List<NativeBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NativeBean item) {
        // The marker is set as the view's background, not its image, for both states.
        if (item.isSelect()) {
            helper.setBackgroundRes(R.id.iv_selected, R.drawable.icon_checked);
        } else {
            helper.setBackgroundRes(R.id.iv_selected, R.drawable.icon_unchecked);
        }
    }
}
