/*
 * Shows alarms in a ListView that reloads on pull-to-refresh and loads the next page when scrolled
 * to the end. loadAlarms guards against overlap with isLoading and picks a start time: now for a
 * refresh, or the last shown item's start time for paging. It then, according to getLoadMode,
 * calls loadFromCache or asks isCacheAvailable. Results arrive through onAlarmList, which converts
 * them for onAlarmsLoaded, and failures through onAlarmFailed. Both post their UI updates on the
 * handler one second later and clear isLoading. Refresh results also store a read-time row on a
 * pool thread and then post a RefreshAlarmCountEvent.
 */
package com.zenrevo.welcome.fragment.alarm;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.AlarmAdapter;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.IAlarm;
import com.zenrevo.welcome.callback.AlarmListener;
import com.zenrevo.welcome.core.model.RefreshAlarmCountEvent;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.customview.FooterView;
import com.zenrevo.welcome.customview.FrameSwipeRefreshLayout;
import com.zenrevo.welcome.db.CCTVAlarmReadTimeDAO;
import com.zenrevo.welcome.sdk.bean.CCTVAlarmReadTimeEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses choose the load mode and the initial load, and may override the cache hooks. The
 * AlarmListener callbacks deliver the results.
 */
public abstract class AlarmListFragment extends Fragment implements AlarmListener {

    public FrameSwipeRefreshLayout refreshLayout;
    /**
     * serialNo plus a channel number identify the alarm source for read-time records. When channel
     * is 0, the number is parsed from channelText instead.
     */
    protected String serialNo;
    protected int channel;
    protected String channelText;
    protected String logTag = AlarmListFragment.class.getSimpleName();

    private ListView listView;
    public AlarmAdapter adapter;
    private FooterView footerView;
    /**
     * True from the start of a load until its posted result or failure runs, or until the view is
     * destroyed; while true, new loads are refused.
     */
    private boolean isLoading;
    /**
     * Created in onCreateView and nulled in onDestroyView. Every delayed UI update checks it, so results that
     * arrive after that are dropped.
     */
    private Handler handler;

    /**
     * Records whether the load in flight is a refresh, so that a pull during a load-more can turn
     * its spinner back off.
     */
    protected boolean isRefresh = true;

    private void setupAdapter() {
        adapter = new AlarmAdapter(MyApp.appContext);
        listView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh);
        listView = (ListView) view.findViewById(R.id.listView);
        footerView = new FooterView(getActivity());
        footerView.hideLabel();
        // bindViews runs before setupAdapter, so the footer is in place before the adapter is set.
        listView.addFooterView(footerView);
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAlarms(true);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the list has stopped at its last row
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading) {
                    loadAlarms(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on a pool thread and records a read time only for refresh results. It then schedules
     * the RefreshAlarmCountEvent dispatch on the handler's thread one second later.
     */
    protected void addReadTimeRecord(final boolean refresh, final String serialNumber, final int channelNumber, final String time) {
        // A call with refresh false does nothing at all, so paging never records a read time or
        // refreshes the count.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    Logger.log(logTag, "addReadTime (serialno:" + serialNumber + ",channel:" + channelNumber + ",time)");
                    CCTVAlarmReadTimeDAO reaTimeDAO = new CCTVAlarmReadTimeDAO();
                    reaTimeDAO.add(new CCTVAlarmReadTimeEntity(null, serialNumber, channelNumber, time));

                    // The field is copied because onDestroyView, on the UI thread, may null it
                    // while this runs on a pool thread.
                    Handler h = handler;
                    if (h != null) {
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new RefreshAlarmCountEvent());
                            }
                        }, 1000);
                    }
                }
            }
        });
    }


    /**
     * refresh true reloads from now and replaces the list. refresh false appends the page after
     * the last shown item.
     */
    public void loadAlarms(boolean refresh) {
        Logger.log(logTag, "getAlarmList" + adapter.getCount());
        Logger.log(logTag, "mGettingData = " + isLoading);
        if (isLoading) {
            // A pull during a load-more would leave the spinner on; a refresh in flight keeps it.
            if (refresh && !isRefresh) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        isLoading = true;
        isRefresh = refresh;

        String lastTime = null;
        if (refresh) {
            refreshLayout.setRefreshing(true);
            // A refresh always starts from the current time, formatted to the string form the
            // loaders take.
            lastTime = CommonUtils.formatTimestampDateTime(Calendar.getInstance().getTimeInMillis());
        } else {
            // With an empty list, paging leaves lastTime null and shows no footer label.
            if (adapter.getCount() > 0) {
                IAlarm lastData = (IAlarm) adapter.getItem(adapter.getCount() - 1);
                lastTime = lastData.getIStartTime();
                footerView.showLabel();
            }
        }
        // In mode 1, loadFromCache is called with the start time. In mode 2, a missing cache
        // reports a null result at once so that isLoading clears. In any other mode, or when the
        // mode 2 cache is available, nothing here ends the load; isLoading stays true until a
        // result or failure callback runs or the view is destroyed.
        if (getLoadMode() == 1) {
            loadFromCache(refresh, lastTime, 1);
        } else if (getLoadMode() == 2) {
            if (!isCacheAvailable(lastTime, 1)) {
                onAlarmsLoaded(refresh, null);
            }
        }
    }

    protected void onAlarmsLoaded(final boolean refresh, final List<IAlarm> items) {
        Handler h = handler;
        if (h != null) {
            // The update is delayed by 1000 ms, and a handler of null, which means the view is
            // gone, drops it.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                    if (refresh) {
                        if (items != null) {
                            // Only a null list keeps the old rows. An empty list replaces them
                            // with nothing.
                            adapter.replaceItems(items);
                        }
                        refreshLayout.setRefreshing(false);
                    } else {
                        if (items != null) {
                            if (adapter.getCount() > 0) {
                                // The next page starts at the last shown item's time, so skip that item
                                IAlarm lastItem = (IAlarm) adapter.getItem(adapter.getCount() - 1);
                                // Relies on IAlarm equality. For example, if the last row starts
                                // at time T, the next page is fetched from T and returns that row
                                // again, so it is removed before appending.
                                if (items.contains(lastItem)) {
                                    Logger.log(logTag, "lastItem = " + lastItem);
                                    items.remove(lastItem);
                                }
                            }
                            adapter.addItems(items);
                        }
                        footerView.hideLabel();
                    }
                }
            }, 1000);
        }
    }


    /**
     * Used to load on demand: it refreshes only when the adapter exists and holds no rows.
     */
    public void refreshIfEmpty() {
        if (adapter != null && adapter.getCount() == 0) {
            Logger.log(logTag, "switchsdkAlarm = " + adapter.getCount());
            loadAlarms(true);
        }
    }

    protected abstract void loadInitialData();

    protected abstract int getLoadMode();

    /**
     * The default reports no cache, so in mode 2 every load ends at once with a null result.
     */
    protected boolean isCacheAvailable(String time, long duration) {
        return false;
    }

    /**
     * The default is empty; in mode 1, a subclass must override this and report back, or isLoading
     * never clears.
     */
    protected void loadFromCache(boolean refresh, String time, long duration) {

    }

    @Override
    public void onAlarmList(final boolean refresh, List<CCTVSDKAlarmBean> list, final String time) {
        Logger.log(logTag, "getAlarmList " + list);
        if (list != null) {
            Logger.log(logTag, "" + list.size());
            // Read time is recorded only for a non-null list. For example, channel 0 with
            // channelText "3" records channel 3, and non-numeric text makes parseInt throw.
            addReadTimeRecord(refresh, serialNo, channel == 0 ? Integer.parseInt(channelText) : channel, time);
        }
        // A null list becomes an empty one, so a refresh that returns null clears the adapter.
        List<IAlarm> iAlarmList = new ArrayList<IAlarm>();
        if (list != null) {
            iAlarmList.addAll(list);
        }
        onAlarmsLoaded(refresh, iAlarmList);
    }

    @Override
    public void onAlarmFailed(final boolean refresh, String msg) {
        Handler h = handler;
        if (h != null) {
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refresh) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        footerView.hideLabel();
                    }
                    isLoading = false;
                }
            }, 1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarmmessage, container, false);
        bindViews(view);
        setupListeners();
        setupAdapter();
        // Created before loadInitialData so that results from the first load can be posted. It
        // runs on the thread that called onCreateView.
        handler = new Handler();
        loadInitialData();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Drops every pending UI update and clears isLoading, so a recreated view can start
            // loading again.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            isLoading = false;
        }
        super.onDestroyView();
    }
}
