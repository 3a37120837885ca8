/*
 * Binds a multi-type list to history rows, filling only view type 1: each DesApHistoryEntity row
 * shows a name, a formatted creation time, an optional target name, a subject, HTML-rendered
 * content and an attachment list. A tap on the divider flips the expanded flag stored on the
 * entity itself. Because convert re-reads that flag on every bind, the expanded state stays with
 * the entity when rows are recycled.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class DesApHistoryAdapter2 extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Used to build the attachment list's layout manager and adapter on each bind.
     */
    private Context context;
    
    public DesApHistoryAdapter2(Context context, List<MultiItemEntity> entities) {
        super(entities);
        this.context = context;
        // Only type 1 is registered and handled in convert, so items of any other type get no
        // binding here.
        addItemType(1, R.layout.des_ap_history_content_item2);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                final DesApHistoryEntity entity = (DesApHistoryEntity) item;

                helper.setText(R.id.tvName, entity.getDisplayName());
                helper.setText(R.id.tvTime, CommonUtils.formatTimestampSecondsDateTime(entity.getCreatetime()));
                // The local-push label is always hidden for these rows, and tvFrom below always
                // receives false.
                helper.setVisible(R.id.tvLocalPush, false);
                if (!TextUtils.isEmpty(entity.getWipapName())) {
                    helper.setText(R.id.tvTo, entity.getWipapName());
                    helper.setGone(R.id.tvTo, true);
                } else {
                    helper.setGone(R.id.tvTo, false);
                }
                helper.setGone(R.id.tvFrom, false);
                helper.setText(R.id.tvSubject, entity.getSubject());
                // The second argument follows the entity's stored flag, so a recycled row shows
                // this entity's state rather than the previous one's.
                helper.setGone(R.id.llMessageDetail, entity.isExpanded());
                // getContent() must not be null. A bare "<>" is escaped so the HTML parser
                // receives it as literal text.
                String contentStr = entity.getContent().replace("<>", "&lt;&gt;");
                helper.setText(R.id.tvMessage, Html.fromHtml(contentStr));

                final List<DesApHistoryEntity.AttachmentBean> attachments = entity.getAttachment();

                RecyclerView attachmentRecyclerView = (RecyclerView) helper.getView(R.id.attachmentRecyclerView);
                // An empty or null list hides the view; otherwise a fresh manager and adapter are
                // built for this entity's list and host address, so a reused row never keeps
                // another entity's attachments.
                if (attachments == null || attachments.isEmpty()) {
                    attachmentRecyclerView.setVisibility(View.GONE);
                } else {
                    attachmentRecyclerView.setVisibility(View.VISIBLE);
                    attachmentRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                    AttachmentAdapter attachmentAdapter = new AttachmentAdapter(context, attachments, entity.getWipapHostAddress());
                    attachmentRecyclerView.setAdapter(attachmentAdapter);
                }

                // The listener is replaced on each bind and captures this entity, so the toggle
                // flips the correct record and then updates the visible row to match.
                helper.getView(R.id.divider).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean expanded = !entity.isExpanded();
                        entity.setExpanded(expanded);
                        helper.setGone(R.id.llMessageDetail, expanded);

                    }
                });


                break;
        }
    }
}
