package com.zenrevo.welcome.customview.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Adapter of a SlideListView. Each row is built by createItemView from three layouts: the content
 * shown on top and the left and right layouts that a swipe uncovers. getSlideBehavior tells the
 * list which sides a row may open (both by default).
 */
public abstract class BaseSlideAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;

    public BaseSlideAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract int getContentLayoutId(int position);

    public abstract int getLeftLayoutId(int position);

    public abstract int getRightLayoutId(int position);

    public SlideListView.SlideBehavior getSlideBehavior(int position) {
        return SlideListView.SlideBehavior.BOTH;
    }

    /**
     * A new row holding the left, right and content layouts of this position; the caller looks its
     * views up with findViewById.
     */
    protected View createItemView(int position) {
        SlideListView.SlideItemLayout item = new SlideListView.SlideItemLayout(context);
        View left = inflater.inflate(getLeftLayoutId(position), item, false);
        View right = inflater.inflate(getRightLayoutId(position), item, false);
        View content = inflater.inflate(getContentLayoutId(position), item, false);
        item.setViews(content, left, right);
        return item;
    }
}
