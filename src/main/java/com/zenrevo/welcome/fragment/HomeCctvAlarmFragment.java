/*
 * Shows the home-screen alarm list in a ListView with pull-to-refresh. The host activity must
 * implement ConnectionProvider, which is checked in onAttach, because every request passes its
 * connection to AlarmPresenter.loadHomeAlarmList. Results return through onAlarmsLoaded or
 * onError, and both stop the refresh spinner. cancelPairedAlarms removes alarms for unpaired
 * devices from the list locally, without a new request.
 */
package com.zenrevo.welcome.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.AlarmAdapter;
import com.zenrevo.welcome.callback.AlarmFetchListener;
import com.zenrevo.welcome.callback.ConnectionProvider;
import com.zenrevo.welcome.cctv.bean.CCTVSDKAlarmBean;
import com.zenrevo.welcome.cctv.bean.IAlarm;
import com.zenrevo.welcome.customview.FrameSwipeRefreshLayout;
import com.zenrevo.welcome.presenter.AlarmPresenter;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.xmpp.resp.GetAlarmListResponse;

import java.util.ArrayList;
import java.util.List;

public class HomeCctvAlarmFragment extends Fragment implements AlarmFetchListener {
    private AlarmPresenter presenter;
    private static final String TAG = HomeCctvAlarmFragment.class.getSimpleName();

    private FrameSwipeRefreshLayout swipeRefreshLayout;
    private boolean isGettingData;//是否正在获取数据
    private ListView alarmListView;
    private AlarmAdapter alarmAdapter;
    private ConnectionProvider xmppService;

    /**
     * Depends on the presenter created in onCreateView and on the connection provider set in
     * onAttach. It does not check isGettingData before sending.
     */
    private void requestAlarmData() {
        Logger.debug(TAG, "mGettingData = " + isGettingData);
        presenter.loadHomeAlarmList(xmppService.getConnection());
    }

    private void initAdapterAndPresenter() {
        alarmAdapter = new AlarmAdapter(getActivity());
        alarmListView.setAdapter(alarmAdapter);
        presenter = new AlarmPresenter(getActivity(), this);
    }

    private void initViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        alarmListView = (ListView) view.findViewById(R.id.home_history_list);
    }

    private void initRefreshListener() {
        // A pull-to-refresh always sends a new request.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger.debug(TAG, "首页报警下来刷新..");
                isGettingData = false;
                requestAlarmData();
            }
        });
    }


    @Override
    public void onAlarmsLoaded(List<IAlarm> alarms) {
        isGettingData = false;
        swipeRefreshLayout.setRefreshing(false);
        alarmAdapter.replaceItems(alarms);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error("在哪里", getClass().getSimpleName());
    }

    /**
     * 取消配对刷新报警列表
     **/
    public void cancelPairedAlarms(List<String> serialNumbers) {
        Logger.debug(TAG, "取消配对刷新报警列表 --");
        List alarms = alarmAdapter.getItems();
        List currentAlarms = new ArrayList(alarms);
        for (String serialNumber :
                serialNumbers) {
            for (Object object : alarms) {
                if (object instanceof GetAlarmListResponse.AlarmsBean) {
                    GetAlarmListResponse.AlarmsBean alarm = (GetAlarmListResponse.AlarmsBean) object;
                    Logger.debug(TAG, "取消配对 1：" + alarm.getSerialNo());
                    if (serialNumber.equals(alarm.getSerialNo())) {
                        currentAlarms.remove(object);
                    }

                } else {
                    CCTVSDKAlarmBean alarmBean = (CCTVSDKAlarmBean) object;
                    Logger.debug(TAG, "取消配对 2：" + alarmBean.getDev_id());
                    if (serialNumber.equals(alarmBean.getDev_id())) {
                        currentAlarms.remove(object);
                    }
                }
            }
        }
        alarmAdapter.replaceItems(currentAlarms);
    }

    public void loadIfEmpty() {
        // Does nothing before onCreateView, while the adapter is null. It only shows the spinner
        // and fetches when the list is empty.
        if (alarmAdapter != null) {
            Logger.debug(TAG, "首页报警数量 = " + alarmAdapter.getCount());
            if (alarmAdapter.getCount() == 0) {
                swipeRefreshLayout.setRefreshing(true);
                requestAlarmData();
            }
        }

    }

    @Override
    public boolean isValid() {
        return !isAdded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ConnectionProvider) {
            xmppService = (ConnectionProvider) getActivity();
        } else {
            throw new IllegalStateException("HomeCCTVAlarmFragment parent activity must implements IGetXMPPService");
        }
    }

    @Override
    public void onError(String message) {
        // The spinner stops for every error, but messages containing the send-timeout text "发送超时"
        // are not shown as a toast.
        isGettingData = false;
        swipeRefreshLayout.setRefreshing(false);
        if (message.contains("发送超时")) {
            return;
        }
        ToastUtils.showToast(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The refresh listener is attached before the adapter and presenter exist, which is fine
        // because a refresh can only start once onCreateView has returned.
        View view = inflater.inflate(R.layout.fragment_home_cctv_alarm, container, false);
        initViews(view);
        initRefreshListener();
        initAdapterAndPresenter();
        return view;
    }
}
