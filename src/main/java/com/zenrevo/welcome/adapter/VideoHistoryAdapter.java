/*
 * Gives a grid of square cells for two kinds of video history entries. For local VideoHistoryBean
 * items, the thumbnail path (or, failing that, the video path) goes to ImageDisplayer. For remote
 * RecordsBean items, the image URL is fetched with AsyncImageLoader. Each cell's size is
 * recomputed from the display width on every bind, with a smaller share on tablets. A remote image
 * reaches the view only if the URL stored in the thumbnail's tag still matches.
 */
package com.zenrevo.welcome.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.cctv.bean.IVideoHistory;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.sdk.bean.VideoHistoryBean;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.AsyncImageLoader;
import com.zenrevo.welcome.util2.ImageDisplayer;
import com.zenrevo.welcome.xmpp.resp.GetRecordListResponse;

import java.util.List;

public class VideoHistoryAdapter extends BaseAdapter {

    Context context;

    /**
     * The caller's list is kept by reference, and getHistory returns that same list.
     */
    List<IVideoHistory> items;

    static class ViewHolder {
        ImageView thumbnailView;
        TextView nameView;
        RelativeLayout container;
    }

    private static final String TAG = VideoHistoryAdapter.class.getSimpleName();

    /**
     * Built with the application context so the loader does not hold on to the screen that created
     * the adapter.
     */
    private final AsyncImageLoader imageLoader;

    public VideoHistoryAdapter(Context context, List<IVideoHistory> items) {
        this.context = context;
        this.items = items;
        imageLoader = new AsyncImageLoader(context.getApplicationContext());
    }

    private int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Returns the full display width in pixels, not the width of the grid or its parent.
        return wm.getDefaultDisplay().getWidth();
    }

    public List<IVideoHistory> getHistory() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself is used as the row id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent; its layout params are set further down in this
            // method.
            view = LayoutInflater.from(context).inflate(R.layout.item_video_history, null);
            holder.thumbnailView = (ImageView) view
                    .findViewById(R.id.video_item_thumbnail);
            holder.thumbnailView
                    .setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.nameView = (TextView) view.findViewById(R.id.video_item_name);
            holder.container = (RelativeLayout) view.findViewById(R.id.video_item_container);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        final IVideoHistory history = items.get(i);

        int item_width = 0;
        int item_height = 0;
        // Tablet example: a 2048 px width gives (2048 / 4 - 20) / 3 = 164 px square. Phone
        // example: 1080 px gives (1080 - 20) / 3 = 353 px.
        if (ActivityUtil.isTablet(context)) {
            Logger.log(TAG, "平板设备" + holder.container.getWidth());
            item_width = (getDisplayWidth(context) / 4 - 20) / 3;
            item_height = (getDisplayWidth(context) / 4 - 20) / 3;
        } else {
            item_width = (getDisplayWidth(context) - 20) / 3;
            item_height = (getDisplayWidth(context) - 20) / 3;
        }
        Logger.log(TAG, "item_width = " + item_width);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                item_width, item_height);
        view.setLayoutParams(param);

        // The tag is cleared so that a remote load still running for a previous record cannot land
        // on this reused view.
        holder.thumbnailView.setTag(null);
        if (history instanceof VideoHistoryBean) {
            VideoHistoryBean videoHistoryBean = (VideoHistoryBean) history;
            // The thumbnail path is preferred, and the video path is used when no thumbnail path
            // is set.
            if (!TextUtils.isEmpty(videoHistoryBean.getThumbnailPath())) {
                Logger.log(TAG, "getThumbnailPath=" + videoHistoryBean.getThumbnailPath());
                ImageDisplayer.getInstance().displayPath(videoHistoryBean.getThumbnailPath(), holder.thumbnailView);
            } else {
                Logger.log(TAG, "getPath=" + videoHistoryBean.getPath());
                ImageDisplayer.getInstance().displayPath(videoHistoryBean.getPath(), holder.thumbnailView);
            }
        } else if (history instanceof GetRecordListResponse.RecordsBean) {
            final GetRecordListResponse.RecordsBean records = (GetRecordListResponse.RecordsBean) history;
            // The placeholder is shown first so a recycled cell does not show the previous
            // record's image while the new one loads.
            holder.thumbnailView.setImageResource(R.drawable.ic_image_placeholder);
            if (!TextUtils.isEmpty(records.getImageUrl())) {
                // The URL is stored in the tag before the load starts, so the callback can check
                // that the view still belongs to this record.
                holder.thumbnailView.setTag(records.getImageUrl());
                imageLoader.load(records.getImageUrl(),
                        new AsyncImageLoader.LoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap, String imageUrl) {
                                // the view may have been recycled for another record meanwhile
                                if (bitmap != null && imageUrl.equals(holder.thumbnailView.getTag())) {
                                    holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    holder.thumbnailView.setImageBitmap(bitmap);
                                }
                            }
                        });
            }
        }
        // Both kinds of entry take their caption from getDisplayname.
        holder.nameView.setText(history.getDisplayname());
        return view;
    }
}
