/*
 * Binds QR password entries to rows showing the name, the validity window and a selection marker.
 * Each time bound is formatted as "yyyy-MM-dd HH:mm:ss", or left blank when it is zero.
 */
package com.zenrevo.welcome.adapter.qrpwd;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adaption.bean.QRPwdResponse;
import com.zenrevo.welcome.util.ui.TimePickerHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class QRPwdAdapter extends BaseQuickAdapter<QRPwdResponse, BaseViewHolder> {
    public QRPwdAdapter(int layoutResId, List<QRPwdResponse> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, QRPwdResponse item) {
        helper.setText(R.id.tv_name, item.getName());
        long from = item.getFrom();
        // A zero start time is shown as an empty string instead of a formatted date.
        String fromTimeStr = from == 0 ? "" : TimePickerHelper.formatTimestamp(item.getFrom(), "yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.tv_from, fromTimeStr);
        long to = item.getTo();
        String toTimeStr = to == 0 ? "" : TimePickerHelper.formatTimestamp(item.getTo(), "yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.tv_to, toTimeStr);
        helper.setImageResource(R.id.bt_select, item.isSelect() ? R.drawable.icon_selected : R.drawable.icon_unselect);
        // The forever icon appears only for items whose type is 2.
        helper.setVisible(R.id.iv_forever_icon, item.getType() == 2);
        // Taps on the select button go to the adapter's child click listener, where the selection
        // is expected to be toggled.
        helper.addOnClickListener(R.id.bt_select);
    }
}
