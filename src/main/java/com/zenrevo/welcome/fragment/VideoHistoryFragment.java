/*
 * Lists a camera channel's recorded videos in a grid, with a calendar to pick the day and marks on
 * days that have recordings. requestRecords guards each request with the loading flag and routes
 * it by device type: type 1 devices use RemoteRecordPresenter and answer through the
 * RecordListener callbacks, other devices use the CCTVPresenter supplied by the host activity and
 * answer with an EventBus RecordListResult. Each answer clears loading, stops the swipe spinner on
 * refresh or hides the footer label on paging, and updates records, the list the adapter shows.
 * Calendar marks come from the presenter's loadRecordDates or from loadSchemeDates, which queries
 * the native SDK off the main thread.
 */
package com.zenrevo.welcome.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.VideoHistoryDetailActivity;
import com.zenrevo.welcome.activity.base.BaseXMPPActivity;
import com.zenrevo.welcome.adapter.VideoHistoryAdapter;
import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.callback.RecordListener;
import com.zenrevo.welcome.callback.RoosterCallback;
import com.zenrevo.welcome.callback.Supplier;
import com.zenrevo.welcome.cctv.bean.CCTVSDKRecordBean;
import com.zenrevo.welcome.cctv.bean.ChannelsBean;
import com.zenrevo.welcome.cctv.bean.IVideoHistory;
import com.zenrevo.welcome.cctv.bean.RecordDateListBean;
import com.zenrevo.welcome.customview.FooterView;
import com.zenrevo.welcome.customview.FrameSwipeRefreshLayout;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.db.CCTVRemoteDeviceDao;
import com.zenrevo.welcome.fragment.BaseHistoryFragment;
import com.zenrevo.welcome.presenter.CCTVPresenter;
import com.zenrevo.welcome.presenter.RemoteRecordPresenter;
import com.zenrevo.welcome.rpc.DeviceConnectionCache;
import com.zenrevo.welcome.sdk.bean.CCTVDevicesEntity;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.ClickThrottle;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.CctvRemotePlayRecordResult;
import com.zenrevo.welcome.xmpp.result.RecordListResult;
import com.zenrevo.welcome.xmpp.resp.GetRecordListResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class VideoHistoryFragment extends BaseHistoryFragment implements RecordListener,RoosterCallback {
    private final static String TAG = VideoHistoryFragment.class.getSimpleName();
    private View rootView;
    private FrameSwipeRefreshLayout swipeRefreshLayout;
    private GridView gridView;

    /**
     * Created on the first type 1 item click and set back to null when onReceiveReqViewRecordEvent
     * dismisses it, so each playback request gets a new dialog.
     */
    private KProgressHUD progressDialog;
    private VideoHistoryAdapter adapter;
    /**
     * True while a record request is outstanding; requestRecords returns early while it is set,
     * and the answer callbacks clear it again.
     */
    private boolean loading;
    private List<IVideoHistory> records = new ArrayList<>();
    private FooterView footerView;
    private CCTVDevicesEntity device;
    private int channel;
    private int lastVisibleItem;
    private int totalItems;
    /**
     * Whether the outstanding request replaces the list; onReceiveGetRecordListEvent reads it to
     * choose between clearing records and hiding the footer label.
     */
    private boolean refresh = true;
    /**
     * Stays 0 unless DeviceConnectionCache holds a connect id for the device address when initData
     * runs; it is passed to the native SDK and to the detail screen.
     */
    private int deviceHandle = 0;
    /**
     * 选中日期
     */
    private String selectedDate;
    private ClickThrottle clickFilter;

    private TextView dateText;
    private ImageButton toggleButton;

    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    /**
     * 历史记录页面显示的日期
     */
    private String currentDate;


    private RemoteRecordPresenter playbackPresenter;
    /**
     * Taken from the host activity in onAttach; get() is called only when a request is made.
     */
    private Supplier<CCTVPresenter> presenter;
    /**
     * The field initializer reads MyApp.appContext, so that context must already be set when the
     * fragment is constructed.
     */
    private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);

    /**
     * month is 1-based, as the calendar view reports it, so month - 1 gives the java.util.Calendar
     * index, e.g. month 1 becomes index 0. Start and end are the first and last day of that month,
     * and getActualMaximum makes short months end on their real last day.
     */
    private void loadSchemeDates(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);

        // 设置为该月的第一天
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        final String startTime = CommonUtils.formatTimestampDate(calendar.getTimeInMillis());

        // 设置为该月的最后一天
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        final String endTime = CommonUtils.formatTimestampDate(calendar.getTimeInMillis());

        // The native getPbDateList call runs on a pool thread; a null answer leaves the calendar
        // marks as they were.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String pbDateList = CCTVSDKJni.getInstance().getPbDateList(deviceHandle, channel, startTime, endTime);
                if (pbDateList == null) {
                    return;
                }
                Type type = new TypeToken<RecordDateListBean>() {
                }.getType();
                RecordDateListBean recordDateListBean = new Gson().fromJson(pbDateList, type);
                // A parsed bean without data adds no marks.
                if (recordDateListBean != null && recordDateListBean.getData() != null) {
                    List<String> data = recordDateListBean.getData();
                    final Map<String, com.haibin.calendarview.Calendar> map = buildSchemeMap(data);
                    // The marks are applied on the main executor, and only when isAdded() is true, the
                    // same check onMessage uses.
                    ThreadPoolManager.getInstance().getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                calendarView.setSchemeDate(map);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Runs from onCreateView after the views are found, since it writes dateText, and expects the
     * "device" and "channel" arguments that newInstance puts in; selectedDate and currentDate both
     * start as today.
     */
    private void initData() {
        clickFilter = new ClickThrottle();
        Bundle arguments = getArguments();
        device = (CCTVDevicesEntity) arguments.getParcelable("device");
        channel = arguments.getInt("channel");
        playbackPresenter = new RemoteRecordPresenter(device, this,preferences);

        Calendar calendar = Calendar.getInstance();

        selectedDate = CommonUtils.formatLocalDate(calendar.getTimeInMillis());
        currentDate = selectedDate;
        dateText.setText(selectedDate);

        // The presenter gets today's calendar before the first request; a calendar tap later
        // passes the chosen day the same way.
        playbackPresenter.updateRecordTimestamp(calendar);

        Integer connectId = DeviceConnectionCache.getInstance().getConnectId(device.getAddress());
        if (connectId != null) {
            deviceHandle = connectId;
        }
    }


    /**
     * Device and channel go into the arguments so initData can read them back, including after the
     * system recreates the fragment.
     */
    public static VideoHistoryFragment newInstance(CCTVDevicesEntity device, int channel) {
        VideoHistoryFragment fragment = new VideoHistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        args.putInt("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    private void setListeners() {
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the calendar loads marks for the month and shows currentDate, the day
                // last browsed; closing shows selectedDate again, the day whose records are
                // listed.
                if (calendarLayout.getVisibility() == View.GONE) {
                    calendarLayout.setVisibility(View.VISIBLE);

                    // Type 1 devices get dates through the presenter for the selected calendar's
                    // year and month; other devices query the SDK for calendarView's current year
                    // and month.
                    if(device.getType()==1){
                        com.haibin.calendarview.Calendar selectedCalendar = calendarView.getSelectedCalendar();
                        int year = selectedCalendar.getYear();
                        int month = selectedCalendar.getMonth();
                        playbackPresenter.loadRecordDates(year, month);
                    }else{
                        loadSchemeDates(calendarView.getCurYear(),calendarView.getCurMonth());
                    }

                    dateText.setText(currentDate);

                } else {
                    calendarLayout.setVisibility(View.GONE);
                    dateText.setText(selectedDate);
                }
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Any selection updates the shown date, but only when isClick is true does it
                // become selectedDate, reload records for that day and close the calendar.
                String date = CommonUtils.formatLocalDate(calendar.getTimeInMillis());
                currentDate = date;
                dateText.setText(date);
                if (isClick) {
                    selectedDate = date;

                    // The presenter takes a java.util.Calendar, so the view's calendar is
                    // converted through its millisecond time.
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTimeInMillis(calendar.getTimeInMillis());

                    playbackPresenter.updateRecordTimestamp(calendar1);

                    // The spinner is started here because requestRecords starts it only for type 1
                    // devices.
                    swipeRefreshLayout.setRefreshing(true);
                    requestRecords(true, selectedDate);


                    calendarLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
            }
        });

        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                Logger.d(TAG, "onMonthChange " + year + "-" + month);

                // Moving the calendar to another month reloads its marks with the same type split
                // as the toggle button.
                if(device.getType()==1){
                    playbackPresenter.loadRecordDates(year, month);
                }else{
                    loadSchemeDates(year,month);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // selectedDate is set in initData, so the loadRecords(true) branch, keyed on the
                // current time, is taken only when it is empty.
                if (TextUtils.isEmpty(selectedDate)) {
                    loadRecords(true);
                } else {
                    requestRecords(true, selectedDate);
                }
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling stops with the last item visible. It is
                // skipped while swipeRefreshLayout.isRefreshing() is true.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        return;
                    }
                    loadRecords(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // These two values are only logged; paging is decided from the view's own
                // positions in onScrollStateChanged.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                totalItems = totalItemCount;
                Logger.d(TAG, "onScroll lastVisibleItem=" + lastVisibleItem + " totalItems" + totalItems);
            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // ClickThrottle drops taps that follow the previous one too closely.
                if (clickFilter.isTooFrequent()) {
                    return;
                }
                Logger.d(TAG, "onItemClick " + position);
                // / 跳转到播放页面
                if (device.getType() == 1) {


                    // Type 1 devices fetch playback data first; the dialog stays up until
                    // onReceiveReqViewRecordEvent arrives.
                    if (progressDialog == null) {
                        progressDialog = LoadingDialogs.createLoadingDialog(getActivity(), getString(R.string.str_record_loading));
                    }
                    progressDialog.show();
                    playbackPresenter.jumpToHistoryPlayback((IVideoHistory) adapter.getHistory().get(position));

                } else {
                    // Other devices open the detail screen at once with the whole list and the
                    // tapped position; the cast requires getHistory() to return an ArrayList of
                    // Parcelable items.
                    Intent intent = new Intent(getContext(), VideoHistoryDetailActivity.class);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    List<IVideoHistory> list = adapter.getHistory();
                    intent.putExtra("type", 1);
                    intent.putExtra("handle", deviceHandle);
                    intent.putExtra("channel", channel);
                    intent.putParcelableArrayListExtra("video", (ArrayList<? extends Parcelable>) list);
                    intent.putExtra("pos", position);
                    getActivity().startActivity(intent);
                }
            }

        });
    }

    public void setCalendarExpanded(boolean isExpanded) {
    }

    @Override
    public void setTimes(long now, long timestamp) {
        // A timestamp later than now shows the footer label, once while it is hidden; otherwise
        // the load counts as finished and both loading and the spinner are cleared.
        if (timestamp > now) {
            if (footerView.getVisibility() != View.VISIBLE) {
                footerView.setVisibility(View.VISIBLE);
                footerView.showLabel();
            }
        } else {
            loading = false;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public RoosterConnectionService.RoosterServiceApi getConnection() {
        // Assumes the host is a BaseXMPPActivity; returns null while the fragment is detached.
        BaseXMPPActivity baseXMPPActivity = (BaseXMPPActivity) getActivity();
        if (baseXMPPActivity != null) {
            return baseXMPPActivity.xmppBinder;
        }
        return null;
    }

    @Override
    public void onRecordFailed(boolean isRefresh, String errorMsg) {
        // A failed refresh drops the old rows so the grid empties; a failed page keeps the rows
        // and only hides the footer label.
        loading = false;
        if (isRefresh) {
            records.clear();
            swipeRefreshLayout.setRefreshing(false);
        } else {
            footerView.hideLabel();
        }
        refreshAdapter();
    }

    @Override
    public void onMessage(Message message) {
        // what 1 carries record dates as a List<String> and is ignored once the fragment is
        // detached; what 2 carries error text. Other codes do nothing.
        switch (message.what) {
            case 1:
                if (!isAdded()) {
                    return;
                }
                List<String> dates = (List<String>) message.obj;
                Map<String, com.haibin.calendarview.Calendar> map = buildSchemeMap(dates);
                calendarView.setSchemeDate(map);
                break;
            case 2:
                swipeRefreshLayout.setRefreshing(false);

                String errorMessage = (String) message.obj;
                ToastUtils.showToast(errorMessage);
                break;
        }
    }

    @Override
    public boolean isConnected() {
        // Reports whether the fragment is currently attached to its activity.
        return isAdded();
    }

    @Override
    public void onMessageSent(Message message) {
        // Codes 1 and 3 only show the text; code 2 also ends the load and shows its text only when
        // it is non-empty.
        switch (message.what) {
            case 1:
                ToastUtils.showToast((String) message.obj);
                break;
            case 2:
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (!TextUtils.isEmpty((String) message.obj)) {
                    ToastUtils.showToast((String) message.obj);
                }
                break;
            case 3:
                ToastUtils.showToast((String) message.obj);
                break;
        }
    }

    public void loadRecords(boolean isRefresh) {
        // date stays null for type 1 paging and for paging an empty grid; the type 1 presenter
        // pages from the adapter's history instead.
        String date = null;
        if (isRefresh) {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            // A refresh is keyed on the current time, formatted as a timestamp date.
            date = CommonUtils.formatTimestampDate(System.currentTimeMillis());
        } else {// / 到达底部
            if (device.getType() != 1) {
                if (adapter.getCount() > 0) {
                    // The cast requires the last item to be a CCTVSDKRecordBean. Paging takes that
                    // record's start time and steps one month back, e.g. a record from the fifth
                    // month yields a date in the fourth.
                    CCTVSDKRecordBean recordBean = (CCTVSDKRecordBean) adapter.getHistory().get(adapter.getCount() - 1);
                    Calendar calendar = Calendar.getInstance();
                    long timeInMillis = CommonUtils.parseDateTimeOrZeroMillis(recordBean.getS_time());
                    calendar.setTimeInMillis(timeInMillis);
                    calendar.add(Calendar.MONTH, -1);
                    date = CommonUtils.formatTimestampDate(calendar.getTimeInMillis());
                    footerView.showLabel();
                }
            }
        }
        requestRecords(isRefresh, date);
    }

    public void requestRecords(boolean isRefresh, String date) {
        Logger.d(TAG, "请求sdk录像记录列表.");
        // Only one request runs at a time: a call made while loading is set is dropped, whatever
        // its date.
        if (this.loading == true) {
            return;
        }
        this.loading = true;
        // The first call creates the adapter and binds it to the grid; loadRecords(false) relies
        // on the adapter existing by then.
        refreshAdapter();

        this.refresh = isRefresh;
        if (device.getType() == 1) {
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            // The current history is passed so the presenter can page on from it.
            playbackPresenter.loadRecords(isRefresh, adapter.getHistory());
        } else {
            // The answer to this request arrives as a RecordListResult event, handled in
            // onReceiveGetRecordListEvent.
            presenter.get().getRecordList(isRefresh, device.getAddress(), channel, date);
        }
    }

    /**
     * 收到后台的录像记录列表。
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveGetRecordListEvent(RecordListResult event) {
        // Delivered on the main thread. On refresh the list is cleared before the status is
        // checked, so a failed or empty refresh leaves an empty grid.
        loading = false;
        if (refresh) {
            records.clear();
            adapter.notifyDataSetChanged();
        } else {
            footerView.hideLabel();
        }
        swipeRefreshLayout.setRefreshing(false);
        if (event.result == null) {
            return;
        }
        if (event.result.getStatus() == 0) {
            List<GetRecordListResponse.RecordsBean> recordList = event.result.getData().getRecords();
            if (recordList != null && !recordList.isEmpty()) {
                // Records are put in RecordsBean's own ordering before their times are converted.
                Collections.sort(recordList);
                for (GetRecordListResponse.RecordsBean recordsBean : recordList) {
                    String startValue = recordsBean.getStart();
                    String endValue = recordsBean.getEnd();
                    // Each ISO start and end becomes a count of seconds in string form; a value
                    // that parses to 0 keeps its original text, e.g. an unparseable start stays as
                    // received.
                    long startToSeconds = CommonUtils.parseIsoToSeconds(startValue);
                    long endToSeconds = CommonUtils.parseIsoToSeconds(endValue);
                    if (startToSeconds != 0) {
                        recordsBean.setStart(startToSeconds + "");
                    } else {
                        recordsBean.setStart(startValue);
                    }
                    if (endToSeconds != 0) {
                        recordsBean.setEnd(endToSeconds + "");
                    } else {
                        recordsBean.setEnd(endValue);
                    }
                }
                records.addAll(recordList);
            }
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showToast(event.result.getErrorMsg());
        }
    }

    /**
     * The adapter gets the application context and wraps records directly, so later changes to
     * records show after notifyDataSetChanged.
     */
    public void refreshAdapter() {
        if (adapter == null) {
            adapter = new VideoHistoryAdapter(MyApp.appContext, records);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveReqViewRecordEvent(CctvRemotePlayRecordResult event) {
        // The dialog is dismissed and dropped before the status check, so a failed answer still
        // ends the wait.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        if (event.result.getStatus() != 0) {
            ToastUtils.showToast(event.result.getErrorMsg());
            return;
        }
        // The detail screen gets the first stored channel id for the remote device's serial
        // number, which needs at least one channel with a numeric id.
        List<ChannelsBean> allChannelsBean = CCTVRemoteDeviceDao.getInstance().getAllChannelsBean(playbackPresenter.remoteDevice.getSerialno());
        Intent intent = new Intent(getActivity(), VideoHistoryDetailActivity.class);
        // type 2 marks this playback path, as opposed to type 1 sent by the grid click.
        intent.putExtra("type", 2);
        intent.putExtra("channel", Integer.parseInt(allChannelsBean.get(0).getChannelid()));//通道
        intent.putExtra("device", (Parcelable) playbackPresenter.remoteDevice);

        ArrayList<IVideoHistory> list = new ArrayList<>();
        list.add((IVideoHistory) event.result.getData());
        intent.putExtra("video", list);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Pairs with unregister in onDestroyView, so events arrive only while the view exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.fragment_video_history,
                container, false);
        swipeRefreshLayout = (FrameSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        gridView = (GridView) rootView.findViewById(R.id.GridView);
        // When the view is rebuilt, the existing adapter and its records are attached to the new
        // grid.
        if (adapter != null) {
            gridView.setAdapter(adapter);
        }
        footerView = (FooterView) rootView.findViewById(R.id.footer_view);
        footerView.hideLabel();
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        toggleButton = (ImageButton) rootView.findViewById(R.id.toggle_calendar);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        calendarLayout = (CalendarLayout) rootView.findViewById(R.id.calendarLayout);

        // initData must run before the first loadRecords(true), because requestRecords reads
        // device and playbackPresenter.
        setListeners();
        initData();
        loadRecords(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Removes the root view from its parent container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Supplier, or attaching throws IllegalStateException.
        if (getActivity() instanceof Supplier) {
            presenter = (Supplier<CCTVPresenter>) getActivity();
        } else {
            throw new IllegalStateException("Please implement IGetPresenter");
        }
    }

    @Override
    public void onRecordList(boolean isRefresh, List<CCTVSDKRecordBean> recordBeens) {
        // A refresh replaces the rows and paging appends them; a null list adds nothing but still
        // ends the load.
        loading = false;
        if (isRefresh) {
            records.clear();

            swipeRefreshLayout.setRefreshing(false);
        } else {
            footerView.hideLabel();
        }


        if (recordBeens != null) {
            records.addAll(recordBeens);
        }

        refreshAdapter();
    }
}
