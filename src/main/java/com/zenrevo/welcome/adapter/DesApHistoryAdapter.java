/*
 * Binds history rows to the notice_item layout of a RecyclerView. Each row shows a title, a
 * formatted time, an optional WIP name, a subject, HTML content and a nested attachment list. Each
 * row's expanded flag lives on its entity, so a click on the title toggles it and any later rebind
 * restores the same open or closed state. Rows arrive through replaceItems.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.zenrevo.welcome.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DesApHistoryAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter<com.common.library.adapter.base.entity.MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {
    /**
     * Used to build the nested layout managers and attachment adapters on each bind.
     */
    private Context context;

    public DesApHistoryAdapter(Context context, String host, String token) {
        // Passing null starts the adapter with no rows until replaceItems supplies them.
        super(null);
        List<com.common.library.adapter.base.entity.MultiItemEntity> items = new ArrayList<>();
        this.context = context;
        // Only view type 1 is registered, and convert binds nothing for any other type. The cast
        // in convert relies on type-1 items being DesApHistoryEntity.
        addItemType(1, R.layout.notice_item);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, final com.common.library.adapter.base.entity.MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case 1:
                final DesApHistoryEntity entity = (DesApHistoryEntity) item;
                holder.setText(R.id.notice_title, entity.getDisplayName());
                holder.setText(R.id.device_time, CommonUtils.formatTimestampSecondsDateTime(entity.getCreatetime()));

                // Hidden but still taking up space, unlike the views set gone below.
                holder.setVisible(R.id.wip_state_flag,false);

                if (!TextUtils.isEmpty(entity.getWipapName())) {
                    holder.setText(R.id.device_wip_name, entity.getWipapName());
                    // Passing true to setGone shows the view, and false removes it from the
                    // layout.
                    holder.setGone(R.id.device_wip_name, true);
                } else {
                    holder.setGone(R.id.device_wip_name, false);
                }


                // The upload view is always removed from these rows.
                holder.setGone(R.id.device_upload, false);

                holder.setText(R.id.txt_subject, entity.getSubject());

                // The content block is visible only while the entity is marked expanded.
                holder.setGone(R.id.layout_content, entity.isExpanded());
                // A literal "<>" pair is escaped before HTML parsing so it shows as text. Example:
                // "a<>b" becomes "a&lt;&gt;b", which displays as "a<>b".
                holder.setText(R.id.txt_content, Html.fromHtml(entity.getContent().replace("<>", "&lt;&gt;")));

                List<DesApHistoryEntity.AttachmentBean> attachmentBeans = entity.getAttachment();
                RecyclerView attachments = (RecyclerView) holder.getView(R.id.device_attachmentContainer);
                // A null or empty attachment list hides the whole container.
                if (attachmentBeans != null && !attachmentBeans.isEmpty()) {
                    attachments.setVisibility(View.VISIBLE);
                    // A fresh layout manager and adapter are built on every bind, so a recycled
                    // view never keeps another row's attachments.
                    attachments.setLayoutManager(new LinearLayoutManager(context));
                    AttachmentAdapter adapter = new AttachmentAdapter(context,attachmentBeans,entity.getWipapHostAddress());
                    attachments.setAdapter(adapter);
                } else {
                    attachments.setVisibility(View.GONE);
                }
                holder.getView(R.id.layout_title).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The flag is flipped on the entity, not only on the view, so the state
                        // survives recycling. The listener is replaced on each bind and captures
                        // the entity currently shown.
                        boolean ex = !entity.isExpanded();
                        entity.setExpanded(ex);
                        holder.setGone(R.id.layout_content, ex);
                    }
                });
                break;
        }
    }

    /**
     * Shows the given rows; the adapter keeps the list itself, so later changes to it show after
     * notifyDataSetChanged.
     */
    public void replaceItems(List<com.common.library.adapter.base.entity.MultiItemEntity> items) {
        setNewData(items);
    }


}
