/*
 * Shows one CCTV device channel's remote recordings for a chosen day in a grid, with
 * pull-to-refresh, paging on scroll and a month calendar that marks days with footage. Requests go
 * out over the host activity's connection on pool threads. The record list and play results come
 * back as EventBus events handled on the main thread. Playing a clip takes three steps: a click
 * sends a stop-live-stream request, then a view-record request for the tapped item, which sets
 * fetchCount to 1. The play-result event then opens the detail activity, and its return sends a
 * stop-view-record request. The state shared across these steps is fromStart,
 * startSecond/endSecond, selectedIndex, fetchCount and progressDialog.
 */
package com.zenrevo.welcome.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.zenrevo.welcome.adapter.VideoHistoryAdapter;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.callback.ConnectionProvider;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteDeviceEntity;
import com.zenrevo.welcome.cctv.bean.CCTVRemoteRecordTimeLineBean;
import com.zenrevo.welcome.cctv.bean.IVideoHistory;
import com.zenrevo.welcome.customview.FooterView;
import com.zenrevo.welcome.customview.FrameSwipeRefreshLayout;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.fragment.alarm.CalendarSchemeFragment;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.TimeUtils;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util2.ClickThrottle;
import com.zenrevo.welcome.xmpp.ResponseCallback;
import com.zenrevo.welcome.xmpp.RoosterConnectionService;
import com.zenrevo.welcome.xmpp.result.CctvRemotePlayRecordResult;
import com.zenrevo.welcome.xmpp.result.RecordListResult;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Builds on CalendarSchemeFragment, which supplies buildSchemeMap for turning a month's timeline
 * records into calendar marks.
 */
public class RecordListFragment extends CalendarSchemeFragment {
    private static final String TAG = RecordListFragment.class.getSimpleName();
    private FrameSwipeRefreshLayout refreshLayout;
    private GridView gridView;
    private VideoHistoryAdapter recordAdapter;
    /**
     * The adapter is built over this same list, so the event handler only has to clear or append
     * here and then call notifyDataSetChanged to update the grid.
     */
    private List<IVideoHistory> historyList;
    private FooterView footerView;
    private CCTVRemoteDeviceEntity device;
    private String channelId;
    private String streamId;
    /**
     * Tells onReceiveGetRecordListEvent whether the answer replaces the list (true) or appends a
     * page (false). Set just before each request.
     */
    private boolean fromStart;
    private SharedPreferences preferences;
    private TextView dateText;
    private ImageButton calendarToggle;
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    /**
     * Date text of the day last highlighted in the calendar; shown while the calendar is open.
     */
    private String selectedDateText;
    /**
     * Starts as today's date, but a tapped calendar day overwrites it, so the header goes back to
     * the loaded day when the calendar is closed.
     */
    private String todayText;
    /**
     * Epoch seconds for the loaded day, from midnight to the next midnight. Zero means not yet
     * computed, and fetchRecordList refuses to send in that case.
     */
    private long startSecond;
    private long endSecond;
    private boolean hasLoadedRecords;
    private KProgressHUD progressDialog;
    private ConnectionProvider parentInterface;
    private Context context;
    /**
     * Becomes 1 only once the view-record request has been answered. The play-result handler opens
     * the player only at 1 and then resets it to 0, so a play event with no pending click opens
     * nothing.
     */
    private int fetchCount = 0;
    /**
     * Grid position of the record being played, or -1 when none. onActivityResult reads it to stop
     * that record.
     */
    private int selectedIndex = -1;
    private ClickThrottle clickGuard;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ConnectionProvider, because every request takes its connection
        // from getConnection. Any other host fails here at attach time instead of at the first
        // request.
        if (!(getActivity() instanceof ConnectionProvider)) {
            throw new IllegalStateException("Please implements IGetXMPPService");
        }
        parentInterface = (ConnectionProvider) getActivity();
        this.context = getActivity();
        Logger.info(TAG, "onAttach");
    }

    /**
     * Runs on the main thread. A from-start load clears the list before anything else, so a failed
     * day load leaves an empty grid. An empty page while paging hides the footer label to show
     * there is nothing more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveGetRecordListEvent(RecordListResult event) {
        Logger.info(TAG, "getRecordList   获取记录列表 成功回调");
        if (fromStart) {
            historyList.clear();
        } else {
            if (event.result.getData() == null || event.result.getData().getRecords() == null || event.result.getData().getRecords().size() == 0) {
                footerView.hideLabel();
            }
        }
        if (event.result.getStatus() == 0) {
            List<GetRecordListResponse.RecordsBean> recordsBeanList = event.result.getData().getRecords();
            if (recordsBeanList != null && !recordsBeanList.isEmpty()) {
                // Uses the records' own natural ordering, so the last item is the one whose end
                // time loadRecords pages from.
                Collections.sort(recordsBeanList);
                for (GetRecordListResponse.RecordsBean recordsBean : recordsBeanList) {
                    String startISO = recordsBean.getStart();
                    String endISO = recordsBean.getEnd();
                    // Start and end are rewritten as epoch-second strings, for example an end that
                    // parses to 1700050000 becomes "1700050000". loadRecords then needs only
                    // Long.parseLong on the last item. A parse result of 0 keeps the raw string,
                    // and paging stops at that item.
                    long start = CommonUtils.parseIsoToSeconds(startISO);
                    long end = CommonUtils.parseIsoToSeconds(endISO);
                    if (start != 0) {
                        recordsBean.setStart(start + "");
                    } else {
                        recordsBean.setStart(startISO);
                    }
                    if (end != 0) {
                        recordsBean.setEnd(end + "");
                    } else {
                        recordsBean.setEnd(endISO);
                    }
                }
                historyList.addAll(recordsBeanList);
            }
            recordAdapter.notifyDataSetChanged();
        } else {
            // The adapter is refreshed on failure too, because a from-start load has already
            // cleared the list.
            recordAdapter.notifyDataSetChanged();
            ToastUtils.showToast(event.result.getErrorMsg());
        }
    }


    /**
     * Answer to the view-record request sent by playRecord. Any result first dismisses the loading
     * dialog that was shown when the item was clicked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveReqViewRecordEvent(CctvRemotePlayRecordResult event) {
        Logger.info(TAG, "请求录像.." + fetchCount);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (event.result.getStatus() == 0) {
            // Opens the player only when playRecord's callback has set fetchCount to 1, and resets
            // it after launching so the same result can't open it twice.
            if (fetchCount == 1) {
                Intent intent = new Intent(context, VideoHistoryDetailActivity.class);
                intent.putExtra("type", 2);
                // channelId must be a numeric string here, or Integer.parseInt throws.
                intent.putExtra("channel", Integer.parseInt(channelId));
                intent.putExtra("device", (Parcelable) device);
                ArrayList<IVideoHistory> historyArrayList = new ArrayList<>();
                // The result data itself is passed as the single video in the list, so it must
                // implement IVideoHistory.
                historyArrayList.add((IVideoHistory) event.result.getData());
                intent.putExtra("video", historyArrayList);
                // Request code 1 is what onActivityResult checks to send the matching
                // stop-view-record request.
                startActivityForResult(intent, 1);
                fetchCount = 0;
            }
        } else {
            ToastUtils.showToast(TextUtils.isEmpty(event.result.getErrorMsg()) ? "" : event.result.getErrorMsg());
        }
    }

    /**
     * Needs bindViews to have run, because it sets the adapter and the date text. Also needs the
     * arguments from newInstance, since getArguments is used without a null check.
     */
    private void initData() {
        clickGuard = new ClickThrottle();
        preferences = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);
        Bundle bundle = getArguments();
        device = bundle.getParcelable("device");
        channelId = bundle.getString("channel_id", "");
        streamId = bundle.getString("stream_id", "");
        historyList = new ArrayList<>();
        recordAdapter = new VideoHistoryAdapter(MyApp.appContext, historyList);
        gridView.setAdapter(recordAdapter);

        Calendar calendar = Calendar.getInstance();
        todayText = CommonUtils.formatLocalDate(calendar.getTimeInMillis());
        dateText.setText(todayText);

        // Mutates calendar to the next midnight, which is harmless because todayText has already
        // been formatted from it.
        updateTimestamps(calendar);
        // First load replaces the empty list with the whole current day.
        loadRecords(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        gridView = rootView.findViewById(R.id.grid_view);
        footerView = rootView.findViewById(R.id.footer_view);
        // The footer is shown only once paging starts in loadRecords, and hidden again when a
        // request fails.
        footerView.setVisibility(View.GONE);
        dateText = rootView.findViewById(R.id.date_text);
        calendarToggle = rootView.findViewById(R.id.calendar_toggle);
        calendarView = rootView.findViewById(R.id.calendarView);
        calendarLayout = rootView.findViewById(R.id.calendarLayout);
    }

    /**
     * The argument keys must match the ones initData reads back.
     */
    public static RecordListFragment newInstance(CCTVRemoteDeviceEntity device, String channelId, String streamId) {
        RecordListFragment fragment = new RecordListFragment();
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        args.putString("channel_id", channelId);
        args.putString("stream_id", streamId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_video_record, container, false);
        // The order matters. Views are bound before listeners reference them, and EventBus is
        // registered before initData sends the first request so its result event is not missed.
        // onDestroyView unregisters.
        bindViews(rootView);
        setListeners();
        EventBus.getDefault().register(this);
        parentInterface = (ConnectionProvider) getActivity();
        initData();
        return rootView;
    }

    private void setListeners() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the selected day from the start, replacing the list.
                loadRecords(true);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Drops clicks that ClickThrottle judges too close together, so rapid taps do not
                // start several play sequences.
                if (clickGuard.isTooFrequent()) {
                    return;
                }

                // Remembered so the callbacks and onActivityResult can find the tapped record
                // after the background work.
                selectedIndex = position;
                if (progressDialog == null) {
                    progressDialog = LoadingDialogs.createLoadingDialog(context, RecordListFragment.this.getString(R.string.in_progress));
                }
                progressDialog.show();
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // First step of playback: the stop-live-stream request. Success and
                        // failure both go on to openSelectedRecord, so a failed stop still plays
                        // the clip. isAdded skips the work once the fragment is detached.
                        requestRecordUrl(device.getDevices_uuid(), device.getSerialno(), channelId, streamId, device.getJid(), new ResponseCallback() {
                            @Override
                            public void onResponse(String s) {
                                if (!isAdded()) {
                                    return;
                                }
                                openSelectedRecord();
                            }

                            @Override
                            public void onException(Exception e) {
                                if (!isAdded()) {
                                    return;
                                }
                                openSelectedRecord();
                            }

                        });
                    }
                });
            }
        });


        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Pages in only when scrolling settles with the last row visible, and not
                    // while a pull-to-refresh or day load is still running.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (refreshLayout.isRefreshing()) {
                            return;
                        }
                        loadRecords(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        calendarToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the calendar requests the shown month's timeline so days with footage
                // get marked. The header then switches to the highlighted day, and closing
                // restores the loaded day.
                if (calendarLayout.getVisibility() == View.GONE) {
                    calendarLayout.setVisibility(View.VISIBLE);
                    com.haibin.calendarview.Calendar calendar = calendarView.getSelectedCalendar();
                    int year = calendar.getYear();
                    int month = calendar.getMonth();
                    Logger.info("选择的", year + " --------- " + month);
                    fetchTimeline(year, month);
                    dateText.setText(selectedDateText);
                } else {
                    calendarLayout.setVisibility(View.GONE);
                    dateText.setText(todayText);
                }
            }
        });

        // 选择监听
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Every selection updates the header, but only a real tap (isClick) loads that
                // day. It makes the day the loaded one, recomputes the second bounds, sets
                // fromStart so the list is replaced, and closes the calendar.
                selectedDateText = CommonUtils.formatLocalDate(calendar.getTimeInMillis());
                dateText.setText(selectedDateText);
                if (isClick) {
                    todayText = selectedDateText;
                    Calendar dateCal = Calendar.getInstance();
                    dateCal.setTimeInMillis(calendar.getTimeInMillis());
                    updateTimestamps(dateCal);
                    refreshLayout.setRefreshing(true);
                    fromStart = true;
                    fetchRecordList(startSecond, endSecond);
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
                Logger.info(TAG, "onMonthChange " + year + "-" + month);
                // Paging the calendar to another month fetches that month's marks.
                fetchTimeline(year, month);
            }
        });

    }

    /**
     * Runs the timeline request on a pool thread for the month's range from TimeUtils. The parsed
     * records go through buildSchemeMap into the calendar's scheme dates. Failures and non-zero
     * status are ignored, so existing marks stay as they were.
     */
    public void fetchTimeline(int year, int month) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RpcRequestBuilder.sendRecordTimeline(parentInterface.getConnection(), device.getDevUuid(),
                        device.getSerialno(),
                        String.valueOf(TimeUtils.getMonthStartSeconds(year, month)),
                        String.valueOf(TimeUtils.getMonthStartSecondsZeroBased(year, month)),
                        channelId,
                        0,
                        device.getJid(),
                        preferences.getString("own_portal_uuid", "0"),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                if (!isAdded()) {
                                    return;
                                }
                                // The anonymous TypeToken subclass keeps the generic type
                                // argument, so Gson can fill in the nested timeline bean instead
                                // of a plain map.
                                Type type = new TypeToken<CCTVBaseIQResponse<CCTVRemoteRecordTimeLineBean>>() {
                                }.getType();
                                CCTVBaseIQResponse<CCTVRemoteRecordTimeLineBean> iqResponse = new Gson().fromJson(response, type);
                                if (iqResponse.getStatus() == 0 && iqResponse.getData() != null) {
                                    CCTVRemoteRecordTimeLineBean bean = iqResponse.getData();
                                    List<String> records = bean.getRecords();
                                    if (records != null) {
                                        Map<String, com.haibin.calendarview.Calendar> schemes = buildSchemeMap(records);
                                        calendarView.setSchemeDate(schemes);
                                    }
                                }
                            }

                            @Override
                            public void onException(Exception e) {
                            }
                        });
            }
        });
    }


    /**
     * Sends the stop-live-stream request for the given device, camera and stream; the caller's
     * callback decides what follows.
     */
    private void requestRecordUrl(String devicesUuid, String serialnoOfDevice, String camId, String streamId, String jid,
                                  ResponseCallback callback) {
        RpcRequestBuilder.sendStopLiveStream(parentInterface.getConnection(), devicesUuid,
                serialnoOfDevice,
                camId,
                streamId,
                jid,
                preferences.getString("own_portal_uuid", "0"), callback);
    }

    private void openSelectedRecord() {
        // Bounds-checked because a refresh may have replaced the list between the click and this
        // callback. With no valid index the dialog is dismissed and nothing plays.
        if (selectedIndex >= 0 && selectedIndex < historyList.size()) {
            playRecord((GetRecordListResponse.RecordsBean) historyList.get(selectedIndex));
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            Logger.warn(TAG, "mSelectedIndex " + selectedIndex + " mHistoryList.size() " + historyList.size());
        }
    }

    /**
     * Second step of playback: the view-record request with the record's stream type, id and
     * converted start/end. Success only sets fetchCount to 1 and leaves the dialog up, because the
     * player is opened by onReceiveReqViewRecordEvent. Failure dismisses the dialog.
     */
    private void playRecord(final GetRecordListResponse.RecordsBean object) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RpcRequestBuilder.sendViewRecord(parentInterface.getConnection(), device.getDevices_uuid(),
                        device.getSerialno(),
                        channelId,
                        object.getStreamtype(),
                        object.getRecordingId(),
                        object.getStart(),
                        object.getEnd(),
                        device.getJid(),
                        preferences.getString("own_portal_uuid", "0"),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                if (!isAdded()) {
                                    return;
                                }
                                hasLoadedRecords = true;
                                fetchCount = 1;
                                Logger.info(TAG, "count = " + fetchCount);
                            }

                            @Override
                            public void onException(Exception e) {
                                if (!isAdded()) {
                                    return;
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                        });
            }
        });

    }

    /**
     * Sends the stop-view-record request for a record once its player returns. Both outcomes are
     * ignored.
     */
    private void sendRecordRequest(final GetRecordListResponse.RecordsBean object) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RpcRequestBuilder.sendStopViewRecord(parentInterface.getConnection(), device.getDevices_uuid(),
                        device.getSerialno(),
                        channelId,
                        object.getStreamtype(),
                        object.getRecordingId(),
                        object.getStart(),
                        object.getEnd(),
                        device.getJid(),
                        preferences.getString("own_portal_uuid", "0"),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                            }

                            @Override
                            public void onException(Exception e) {
                            }
                        });
            }
        });
    }

    /**
     * Integer division truncates to whole seconds, for example 1700000000999 ms becomes
     * 1700000000.
     */
    public void fetchRecordListMillis(long startMillis, long endMillis) {
        fetchRecordList(startMillis / 1000L, endMillis / 1000L);
    }

    /**
     * Mutates the given calendar. startSecond is that day's midnight, and endSecond is the next
     * day's midnight, usually 86400 seconds later. Adding DAY_OF_YEAR rolls over month and year
     * ends. Leftover milliseconds on the start are dropped by the division by 1000.
     */
    private void updateTimestamps(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        startSecond = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        endSecond = calendar.getTimeInMillis() / 1000;
        Logger.info(TAG, "updateRecordTimestamp mSelectStartSecond:" + startSecond + "---mSelectEndSecond：" + endSecond);
    }

    /**
     * From start, it loads the whole selected day, computing the bounds first if still unset.
     * Otherwise it pages from the last item's end up to the day's end.
     */
    public void loadRecords(boolean fromStart) {
        Logger.info(TAG, "getVideoRecordingList");
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        this.fromStart = fromStart;
        if (fromStart) {
            if (startSecond == 0 || endSecond == 0) {
                updateTimestamps(Calendar.getInstance());
            }
            fetchRecordList(startSecond, endSecond);
        } else {
            if (recordAdapter.getCount() > 0) {
                long latestEndTimestamp;
                try {
                    // Works only if the event handler converted the end to epoch seconds. A raw
                    // string ends paging here and stops the spinner.
                    latestEndTimestamp = Long.parseLong(((GetRecordListResponse.RecordsBean) recordAdapter.getItem(recordAdapter.getCount() - 1)).getEnd());
                } catch (NumberFormatException e) {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    return;
                }
                // Fetches more only if the day extends past the last loaded end. For example,
                // endSecond 1700086400 with a last end of 1700050000 requests
                // 1700050000..1700086400. Otherwise the day is fully loaded and the spinner stops.
                if (endSecond > latestEndTimestamp) {
                    if (footerView.getVisibility() != View.VISIBLE) {
                        footerView.setVisibility(View.VISIBLE);
                        footerView.showLabel();
                    }
                    fetchRecordList(latestEndTimestamp, endSecond);
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            } else if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Sends the record-list request for the given second range. The callback only stops the
     * spinner or reports the error; the grid itself is filled by onReceiveGetRecordListEvent.
     */
    private void fetchRecordList(long mSelectStartSecond, long mSelectEndSecond) {
        Logger.info(TAG, "请求远程录像列表.");
        if (mSelectStartSecond == 0 || mSelectEndSecond == 0) {
            Logger.warn(TAG, "getRecordList startDate:" + mSelectStartSecond + " endDate:" + mSelectEndSecond);
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        Logger.info(TAG, "getRecordList startDate:" + mSelectStartSecond + " endDate:" + mSelectEndSecond);

        // Checked on the calling thread so the spinner can stop at once when no connection is
        // available.
        if (parentInterface == null || parentInterface.getConnection() == null) {
            Logger.warn(TAG, "getRecordList mParent == null  || mParent.getXMPPService()");
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Read again on the pool thread into a local, because onDestroyView may clear
                // parentInterface after the first check. The UI reset is posted to the main thread
                // through a view.
                ConnectionProvider provider = parentInterface;
                if (provider == null) {
                    Logger.warn(TAG, "getRecordList parent is null");
                    if (calendarLayout != null) {
                        calendarLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                                ToastUtils.showToast(ExceptionMessageUtil.getExceptionMessage(new Exception("getRecordList parent is null"), getString(R.string.permission_denied)));
                            }
                        });
                    }
                    return;
                }
                RoosterConnectionService.RoosterServiceApi connection = provider.getConnection();
                if (connection == null) {
                    if (calendarLayout != null) {
                        calendarLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                                ToastUtils.showToast(ExceptionMessageUtil.getExceptionMessage(new Exception("getRecordList parent is null"), getString(R.string.permission_denied)));
                            }
                        });
                    }
                    return;
                }

                RpcRequestBuilder.sendRecordList(connection, device.getDevices_uuid(),
                        device.getSerialno(), mSelectStartSecond + "", mSelectEndSecond + "", channelId, 0, device.getJid(),
                        preferences.getString("own_portal_uuid", "0"), new ResponseCallback() {
                            @Override
                            public void onResponse(String response) {
                                if (!isAdded()) {
                                    return;
                                }
                                Logger.info(TAG, "getRecordList  请求成功");
                                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onException(Exception e) {
                                if (!isAdded()) {
                                    return;
                                }
                                Logger.info(TAG, "getRecordList  失败");
                                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                                // A failed page hides the footer so it does not keep showing a
                                // load in progress.
                                footerView.setVisibility(View.GONE);

                                ToastUtils.showToast(ExceptionMessageUtil.getExceptionMessage(e, getString(R.string.permission_denied)));
                            }
                        });
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from the player launched in onReceiveReqViewRecordEvent. It stops
        // that record's playback and clears the selection.
        if (requestCode == 1) {
            if (selectedIndex != -1) {
                sendRecordRequest((GetRecordListResponse.RecordsBean) historyList.get(selectedIndex));
                selectedIndex = -1;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the register in onCreateView so events stop reaching a fragment with no views.
        EventBus.getDefault().unregister(this);
        if (parentInterface != null) {
            // Clearing the provider makes background tasks in fetchRecordList bail out instead of
            // sending.
            parentInterface = null;
        }
        if (calendarToggle != null) {
            calendarToggle = null;
        }
        Logger.info(TAG, "销毁onDestroyView = " + fetchCount);
        super.onDestroyView();
    }
}
