// Stand-in for the non-served library SmartRefreshLayout 1.x (com.scwang.smartrefresh): a vertical
// layout that wraps its one content view with a header above and a footer below. Pulling the content
// down past the header's height (when it can't scroll up) starts a refresh; pulling it up (when it
// can't scroll down and a load-more listener is set) starts a load. autoRefresh starts a refresh
// without a pull. The listeners are called on each start; finishRefresh and finishLoadMore end the
// state. Headers and footers come from the default creators set by the app (MyApp), else the classic
// text ones.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.a.a;
import com.scwang.smartrefresh.layout.a.g_2;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.b_2;
import com.scwang.smartrefresh.layout.api.f_2;
import com.scwang.smartrefresh.layout.api.j;
import com.scwang.smartrefresh.layout.c.d_2;
import com.scwang.smartrefresh.layout.c.e_2;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static b_2 headerCreator;
    private static a footerCreator;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private g_2 header;
    private f_2 footer;
    private View content;
    private RefreshState state = RefreshState.None;
    private d_2 refreshListener;
    private e_2 refreshLoadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableNestedScroll = true;
    private boolean enableAutoLoadMore = true;
    private boolean enableOverScrollBounce = true;
    private boolean noMoreData;
    private boolean appBarExpanded = true;
    private boolean appBarCollapsed = true;
    private float dragRate = 0.5f;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(b_2 creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(a creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
            content.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        ensureHeaderAndFooter();
        // A CoordinatorLayout content: refresh only while its AppBarLayout is expanded, load more
        // only while it is collapsed.
        com.scwang.smartrefresh.layout.d.c_2.a(content, () -> this, (expanded, collapsed) -> {
            appBarExpanded = expanded;
            appBarCollapsed = collapsed;
        });
    }

    private void ensureHeaderAndFooter() {
        if (header == null) {
            setHeaderView(headerCreator != null ? headerCreator.a(getContext(), this) : new ClassicsHeader(getContext()));
        }
        if (footer == null) {
            footer = footerCreator != null ? footerCreator.a(getContext(), this) : new ClassicsFooter(getContext());
            View view = footer.getView();
            view.setVisibility(GONE);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void setHeaderView(g_2 newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        View view = header.getView();
        view.setVisibility(GONE);
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void setState(RefreshState newState) {
        ensureHeaderAndFooter();
        RefreshState old = state;
        state = newState;
        header.onStateChanged(this, old, newState);
        footer.onStateChanged(this, old, newState);
        boolean headerShown = newState == RefreshState.PullDownToRefresh || newState == RefreshState.ReleaseToRefresh
                || newState == RefreshState.Refreshing;
        boolean footerShown = newState == RefreshState.PullUpToLoad || newState == RefreshState.ReleaseToLoad
                || newState == RefreshState.Loading || noMoreData;
        header.getView().setVisibility(headerShown ? VISIBLE : GONE);
        footer.getView().setVisibility(footerShown ? VISIBLE : GONE);
    }

    private boolean canRefresh() {
        return enableRefresh && appBarExpanded;
    }

    private boolean canLoadMore() {
        return enableLoadMore && !noMoreData && appBarCollapsed && refreshLoadMoreListener != null;
    }

    private void startRefresh() {
        if (noMoreData) {
            noMoreData = false;
            footer.setNoMoreData(false);
        }
        setState(RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.d(this);
        } else if (refreshLoadMoreListener != null) {
            refreshLoadMoreListener.d(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        if (refreshLoadMoreListener != null) {
            refreshLoadMoreListener.b(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || state != RefreshState.None) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canRefresh() && !content.canScrollVertically(-1)) {
                    dragging = true;
                    setState(RefreshState.PullDownToRefresh);
                    return true;
                }
                if (dy < -touchSlop && canLoadMore() && !content.canScrollVertically(1)) {
                    dragging = true;
                    setState(RefreshState.PullUpToLoad);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // The pull only changes states and shows or hides the header or footer. Nothing follows
        // the finger, and dragRate only scales the distance compared with the threshold. The
        // library moves the content and header by the drag and animates them back.
        float distance = (ev.getY() - downY) * dragRate;
        int threshold = Math.max(header.getView().getHeight(), (int) (60 * getResources().getDisplayMetrics().density));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh) {
                    RefreshState next = distance >= threshold ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh;
                    if (next != state) {
                        setState(next);
                    }
                } else if (state == RefreshState.PullUpToLoad || state == RefreshState.ReleaseToLoad) {
                    RefreshState next = -distance >= threshold ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad;
                    if (next != state) {
                        setState(next);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else if (state == RefreshState.ReleaseToLoad && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoadMore();
                } else {
                    setState(RefreshState.None);
                }
                return true;
            default:
                return true;
        }
    }

    // finishLoadMore
    @Override
    public j a() {
        if (state == RefreshState.Loading) {
            setState(RefreshState.LoadFinish);
            setState(RefreshState.None);
        }
        return this;
    }

    // finishLoadMore after the given delay in milliseconds
    @Override
    public j b(int delayed) {
        handler.postDelayed(this::a, delayed);
        return this;
    }

    // finishLoadMoreWithNoMoreData: the footer shows its no-more-data label and loading stops
    // until the next refresh.
    @Override
    public j c() {
        a();
        ensureHeaderAndFooter();
        footer.setNoMoreData(true);
        noMoreData = true;
        setState(RefreshState.None);
        return this;
    }

    @Override
    public j d(g_2 component) {
        return setRefreshHeader(component);
    }

    @Override
    public RefreshLayout setRefreshHeader(g_2 newHeader) {
        setHeaderView(newHeader);
        return this;
    }

    // drag rate: how far the content moves for each pixel pulled
    @Override
    public j e(float value) {
        dragRate = value;
        return this;
    }

    // autoRefresh: the state changes now; the listener is called from the main looper.
    @Override
    public boolean f() {
        if (state != RefreshState.None || !enableRefresh) {
            return false;
        }
        // Refreshing is set at once, so the header appears with no motion. The library's
        // autoRefresh first animates the header open and only then enters the refreshing state and
        // calls the listener.
        setState(RefreshState.Refreshing);
        handler.post(() -> {
            if (state == RefreshState.Refreshing) {
                startRefresh();
            }
        });
        return true;
    }

    // setEnableRefresh
    @Override
    public j g(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    // setEnableAutoLoadMore (kept; loading starts on a pull here)
    @Override
    public j h(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    // setOnRefreshLoadMoreListener
    @Override
    public j i(e_2 listener) {
        refreshLoadMoreListener = listener;
        refreshListener = null;
        return this;
    }

    // finishRefresh
    @Override
    public j j() {
        if (state == RefreshState.Refreshing) {
            // RefreshFinish lasts no time here: the header is hidden in the same call. The
            // library's finishRefresh keeps the header's finished look for a short delay and
            // animates it away. The load-more finish in a() behaves the same way.
            setState(RefreshState.RefreshFinish);
            setState(RefreshState.None);
        }
        return this;
    }

    // setEnableOverScrollBounce (kept; this stand-in does not bounce)
    @Override
    public j q(boolean enabled) {
        enableOverScrollBounce = enabled;
        return this;
    }

    // setEnableLoadMore
    @Override
    public j r(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    // setOnRefreshListener
    @Override
    public j s(d_2 listener) {
        refreshListener = listener;
        return this;
    }

    // setEnableNestedScroll
    @Override
    public j t(boolean enabled) {
        enableNestedScroll = enabled;
        setNestedScrollingEnabled(enabled);
        return this;
    }
}
