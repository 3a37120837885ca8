/*
 * Shows a month calendar above an expandable list of history events, which it loads page by page
 * through HistoryPresenter; the presenter reports back through the HistoryListener methods
 * implemented here. loadHistory either restarts from the newest events with no paging cursor or
 * appends a page after lastEvent, and isLoading blocks overlapping requests until onHistoryList or
 * onHistoryError clears it. In single-device mode a CallStateListener is added to the Linphone
 * core on a background thread in onResume and removed in onPause. When a call reaches early media,
 * the listener resolves the calling device and asks the presenter for that device's local history.
 * onCreateView must run before the other lifecycle methods, because it creates the presenter, the
 * views and prefs that they use.
 */
package com.zenrevo.welcome.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.PhotoHistoryDetailActivity;
import com.zenrevo.welcome.adapter.HistoryEventsAdapter;
import com.zenrevo.welcome.application.MyApp;
import com.zenrevo.welcome.callback.HistoryListener;
import com.zenrevo.welcome.config.AdapterDev;
import com.zenrevo.welcome.config.CallInfoModel;
import com.zenrevo.welcome.config.ConfigParser;
import com.zenrevo.welcome.config.HistoryEvents;
import com.zenrevo.welcome.customview.FooterView;
import com.zenrevo.welcome.customview.FrameSwipeRefreshLayout;
import com.zenrevo.welcome.customview.LoadingDialogs;
import com.zenrevo.welcome.customview.datepicker.MonthDateView;
import com.zenrevo.welcome.k.config.GatewaySelector;
import com.zenrevo.welcome.presenter.HistoryPresenter;
import com.zenrevo.welcome.util.LogUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util2.DialogHelper;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.core.Call;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

public class DeviceHistoryFragment extends Fragment implements HistoryListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Also used as the log tag inside the static CallStateListener.
     */
    private static final String TAG = DeviceHistoryFragment.class.getSimpleName();
    private HistoryPresenter presenter;
    /**
     * Assigned in setupDaysWithThings and read in onResume for the stored gateway uuid.
     */
    SharedPreferences prefs;

    private ImageView prevMonthButton;
    private ImageView nextMonthButton;
    private TextView selectedYearText;
    private TextView selectedMonthText;
    private TextView todayButton;

    private MonthDateView monthDateView;

    private FrameSwipeRefreshLayout refreshLayout;
    private ExpandableListView historyList;
    /**
     * The list handed to historyAdapter at construction; every add, clear or remove here is
     * followed by a notify call on the adapter.
     */
    private List<HistoryEvents> historyEvents = new ArrayList<>();

    private FooterView footerView;
    private HistoryEventsAdapter historyAdapter;
    /**
     * Paging cursor: the last event of the most recent non-empty page, as received before
     * filtering, and reset to null on every refresh.
     */
    private HistoryEvents lastEvent = null;


    /**
     * True from the start of a request until its onHistoryList or onHistoryError callback, or
     * until an early return in loadHistory clears it.
     */
    private boolean isLoading = false;
    /**
     * Becomes false once a page comes back empty, which stops the scroll listener from asking for
     * more.
     */
    private boolean hasMore = true;


    /**
     * Set from the "is_one_device" argument in onCreateView; it chooses between whole-history mode
     * and call-driven single-device mode.
     */
    private boolean isOneDevice;

    private CallInfoModel callInfoModel;
    private CoreListenerStub callStateListener;
    private AdapterDev currentDev;
    /**
     * Set once a device has been resolved from a call, so repeated call-state changes do not fetch
     * local history again.
     */
    private boolean hasStartedCall;
    private KProgressHUD progressHud;


    /**
     * Copies the model's current device into currentDev, which loadHistory and onHistoryList read
     * to limit results to one device.
     */
    private AdapterDev refreshCurrentDev() {
        currentDev = callInfoModel.getCurrentDev();
        return currentDev;
    }

    /**
     * With refresh true, fetches the newest events with a null cursor; with refresh false, asks
     * for the page that follows lastEvent.
     */
    private void loadHistory(boolean refresh) {
        Logger.log(TAG, "mGettingData = " + isLoading);
        // A request is already in flight, so only the footer label is adjusted and this call is
        // dropped.
        if (isLoading) {
            if (refresh) {
                footerView.hideLabel();
            } else {
                Logger.log(TAG, "有更多1");
                footerView.showLabel();
            }

            Logger.log("HistoryManager", "has getting data ing");
            return;
        }
        // Set before any presenter call; every branch below that returns without calling the
        // presenter clears it again so later loads are not blocked.
        isLoading = true;


        if (refresh) {
            refreshLayout.setRefreshing(true);
            footerView.hideLabel();
        } else {
            refreshLayout.isRefreshing();
            Logger.log(TAG, "有更多2");
            footerView.showLabel();
        }

        Logger.log(TAG, "mIsOneDevice = " + isOneDevice);
        if (refresh) {
            // In single-device mode a refresh needs a resolved device; without one the flag and
            // the spinner are reset here, otherwise both would stay on.
            if (isOneDevice) {
                AdapterDev dev = currentDev;
                if (dev == null) {
                    Logger.log(TAG, "mCurrentDevice null");
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                    return;
                }
                this.lastEvent = null;
                // lastEvent was just set to null, so the device history also starts from the
                // newest event.
                presenter.getDeviceHistory(dev.getAddress(), refresh, this.lastEvent);
            } else {
                this.lastEvent = null;
                presenter.getHistory(refresh, null);
            }
        } else {
            // Falls back to the last displayed item when there is no cursor yet but the list
            // already holds events.
            if (this.lastEvent == null && historyEvents.size() > 0) {
                this.lastEvent = historyEvents.get(historyEvents.size() - 1);
            }
            HistoryEvents lastEvent = this.lastEvent;
            if (lastEvent != null) {
                // Load-more always goes through getHistory, in single-device mode too;
                // onHistoryList then filters the returned page by the device address.
                presenter.getHistory(refresh, lastEvent);
            } else {
                Logger.log(TAG, "mLastEvent is null");
                // There is nothing to page from, so the flag is cleared and a later scroll can try
                // again; the spinner is left as it is.
                isLoading = false;
            }
        }
    }

    /**
     * Also initialises prefs, which onResume reads, so this must run before onResume. The numbers are days of
     * the month that monthDateView marks as having events.
     */
    private void setupDaysWithThings() {
        prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.appContext);

        List<Integer> daysList = new ArrayList<>();
        daysList.add(10);
        daysList.add(12);
        daysList.add(15);
        daysList.add(16);
        monthDateView.setDaysHasThingList(daysList);
    }

    /**
     * Runs only in single-device mode; the listener keeps just a weak reference back to this
     * fragment.
     */
    private void initCallInfo() {
        callInfoModel = new CallInfoModel(this.getActivity());
        callStateListener = new CallStateListener(this);
    }


    /**
     * Must run before setListeners, which dereferences every view found here, including
     * refreshLayout at the end.
     */
    private void initViews(View root) {
        prevMonthButton = root.findViewById(R.id.main_last_month);
        nextMonthButton = root.findViewById(R.id.main_next_month);

        monthDateView = root.findViewById(R.id.monthDateView);

        selectedYearText = root.findViewById(R.id.tv_year);
        selectedMonthText = root.findViewById(R.id.tv_month);
        todayButton = root.findViewById(R.id.tv_today);

        monthDateView.setTextView(selectedYearText, selectedMonthText);
        // Tapping a date only shows a toast with the selected day.
        monthDateView.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate() {
                ToastUtils.showToast("点击了：" + monthDateView.getmSelDay());
            }
        });

        historyList = root.findViewById(R.id.list_view_history);
        historyAdapter = new HistoryEventsAdapter(this.getActivity(), historyEvents);
        historyList.setAdapter(historyAdapter);
        historyList.setDivider(null);
        // Expanding a group marks it as selected in the adapter, and invalidating the data forces
        // every row to redraw with the new selection.
        historyList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                Logger.log(TAG, "回调了 setOnGroupExpandListener");
                historyAdapter.setSelectedPosition(groupPosition);
                historyAdapter.notifyDataSetInvalidated();
            }
        });

        // Opens the photo detail screen for a child event that has an image path; children without
        // one are ignored.
        historyList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Logger.log(TAG, "回调了 onChildClick");
                ArrayList<HistoryEvents> images = new ArrayList<>();
                // groupPosition indexes historyEvents, and childPosition indexes that group's
                // linked events.
                HistoryEvents events = historyEvents.get(groupPosition).getLinkedEvents().get(childPosition);
                String imgPath = events.getImagePath();
                if (TextUtils.isEmpty(imgPath)) {
                    return false;
                }
                images.add(events);
                Intent intent = new Intent(DeviceHistoryFragment.this.getActivity(), PhotoHistoryDetailActivity.class);
                Bundle bundle = new Bundle();
                // Passes a one-element list under "image" and start index 0 under "position", so
                // the detail screen shows only this event.
                bundle.putParcelableArrayList("image", images);
                bundle.putInt("position", 0);
                intent.putExtras(bundle);
                DeviceHistoryFragment.this.getActivity().startActivity(intent);
                return false;
            }
        });

        // Added as a list footer, so the footer counts as the list's last position, which the
        // scroll listener relies on.
        footerView = new FooterView(this.getActivity());
        historyList.addFooterView(footerView);

        refreshLayout = root.findViewById(R.id.refresh_layout);


    }


    /**
     * The argument keys written here must match the ones onCreateView reads back.
     */
    public static DeviceHistoryFragment newInstance(boolean isOneDevice, int state, boolean isTable) {

        DeviceHistoryFragment fragment = new DeviceHistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_one_device", isOneDevice);
        args.putInt("state", state);
        args.putBoolean("isTable", isTable);
        fragment.setArguments(args);
        return fragment;
    }

    private void setListeners() {
        prevMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToastUtils.showToast("点击了：" + monthDateView.getmSelYear());
                ToastUtils.showToast("点击了：" + monthDateView.getmSelMonth());
                monthDateView.showPreviousMonth();
                // 设置当前上一个月是否有事情

                List<Integer> daysList2 = new ArrayList<>();
                daysList2.add(11);
                daysList2.add(12);
                daysList2.add(15);
                daysList2.add(19);
                monthDateView.setDaysHasThingList(daysList2);
            }
        });

        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToastUtils.showToast("点击了：" + monthDateView.getmSelYear());
                ToastUtils.showToast("点击了：" + monthDateView.getmSelMonth());

                monthDateView.showNextMonth();
                // 设置下一个月是否有事情
                List<Integer> daysList2 = new ArrayList<>();
                daysList2.add(6);
                daysList2.add(5);
                daysList2.add(9);
                daysList2.add(4);
                monthDateView.setDaysHasThingList(daysList2);
            }
        });

        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast("点击了：" + monthDateView.getmSelYear());
                ToastUtils.showToast("点击了：" + monthDateView.getmSelMonth());
                monthDateView.showToday();
                // 设置当前月份是否有事情
                List<Integer> daysList2 = new ArrayList<>();
                daysList2.add(9);
                daysList2.add(6);
                daysList2.add(5);
                daysList2.add(3);
                monthDateView.setDaysHasThingList(daysList2);
            }
        });

        // Pull-to-refresh is routed to onRefresh, which reloads from the newest event.
        refreshLayout.setOnRefreshListener(this);
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops with the last position visible; because
                // of the footer this is the footer row. Example: with 20 collapsed groups the
                // count is 21, and position 20 is the footer.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && !isLoading && hasMore) {

                    loadHistory(false);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Long-pressing a group offers to delete that event after a permission check; child
        // presses are only logged, and the press is never reported as consumed.
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                // 返回一个代表项目的特殊ID位置，该位置编码为位置类型和位置
                //更多信息可参考ExpandableListView.getPackedPositionForGroup()与ExpandableListView.getPackedPositionForChild()
                //利用ExpandableListView.getPackedPositionXXX()获取子或父Group的相关信息
                long pos = historyList.getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(pos);
                int groupPosition;
                int childPosition;
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) { // 判断是否为父条目
                    groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                    Logger.log(TAG, "表示当前选中项为父条目   位置:  " + groupPosition);
                    if (groupPosition >= historyEvents.size()) {
                        return false;
                    }
                    HistoryEvents event = historyEvents.get(groupPosition);
                    // The local id is split on '@' and the element after the first '@' is used as
                    // the domain; for "1001@gw" the domain is "gw", which selects the
                    // ConfigParser.
                    String strDomain = event.getFirstStringFromAllPayloads("local_id");
                    if (TextUtils.isEmpty(strDomain)) {
                        return false;
                    }
                    String strSplit[] = strDomain.split("@");


                    strDomain = strSplit[1];
                    ConfigParser parser = ConfigParser.findByDomain(strDomain);
                    Logger.logDebug(TAG, parser != null && parser.getUser() != null ? "数据不为null" : "获取的数据是null的");


                    // Deleting needs a parser with a user whose isRemovehistoryAuthorized is true;
                    // in any other case only a permission toast is shown.
                    if (parser == null || parser.getUser() == null || parser.getUser().isRemovehistoryAuthorized() == false) {

                        ToastUtils.showToast(R.string.im_delete_permission);

                    } else {

                        // The confirmation text appends the event's date-time and a question mark
                        // to the tip string.
                        String strDeleteEvent = MyApp.appContext.getResources().getString(R.string.history_tip_1) + event.getDateTimeString() + "?";

                        DialogHelper.showMessage(getActivity(), strDeleteEvent, R.string.history_tip_1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only when the dialog is confirmed; onHistoryEvent is the
                                // callback that removes an event from the list.
                                presenter.deleteHistoryEvent(event);
                            }
                        });
                    }


                } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) { // 判断是否为子条目
                    groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                    Logger.log(TAG, "当前子条目所在的Group   位置:  " + groupPosition);
                    childPosition = ExpandableListView.getPackedPositionChild(pos);
                    Logger.log(TAG, "当前子条目id   位置:  " + childPosition);
                }

                return false;
            }
        });
    }

    /**
     * Null-safe, so error callbacks can use it in any state.
     */
    private void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onPause() {
        // Removal runs on the same background pool as the addition in onResume, which keeps the
        // two core calls off the main thread.
        if (isOneDevice) {
            ThreadPoolManager.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    Core lc = LinphoneManager.getCoreOrNull();
                    if (lc != null) {
                        lc.removeListener(callStateListener);
                    }
                }
            });
        }
        super.onPause();
    }

    /**
     * Dismisses the sync HUD that onNoHistory shows, if it is still visible.
     */
    @Override
    public void onLoadStart() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("在哪里", getClass().getSimpleName());

        List<AdapterDev> allDevices = new ArrayList<>();
        // Whole-history mode refreshes on every resume; single-device mode waits for a call to
        // resolve a device instead.
        if (!isOneDevice) {
            refreshLayout.setRefreshing(true);
            loadHistory(true);
        }


        // prefs is guaranteed non-null here only because onCreateView calls setupDaysWithThings
        // first.
        if (prefs.getString("current_pair_gataway_uuid", null) != null) {
            GatewaySelector.selectByGatewayUuid(prefs.getString("current_pair_gataway_uuid", null));
        }


        // The listener is added again on every resume, which matches its removal on every pause.
        if (isOneDevice) {

            ThreadPoolManager.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    Core lc = LinphoneManager.getCoreOrNull();
                    if (lc != null) {
                        lc.addListener(callStateListener);
                    }
                }
            });
        }

    }

    @Override
    public void onLoadError(String error) {
        ToastUtils.showToast(error);
    }


    /**
     * Same path as a refresh started from code: the paging cursor is cleared and the newest events
     * are fetched.
     */
    @Override
    public void onRefresh() {
        loadHistory(true);
    }

    @Override
    public boolean isValid() {
        return !isAdded();
    }

    /**
     * Removes the event by equals, then redraws the list.
     */
    @Override
    public void onHistoryEvent(HistoryEvents events) {
        historyEvents.remove(events);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHistoryList(List<HistoryEvents> events, boolean refresh) {
        if (refresh) {
            historyEvents.clear();
        }
        isLoading = false;
        List<HistoryEvents> result = new ArrayList<>();
        if (isOneDevice && currentDev != null) {
            String matchAddrssFormat = presenter.stripSipPrefix(currentDev.getAddress());
            for (HistoryEvents items : events) {
                if (items.getPayload().contains(matchAddrssFormat)) {
                    result.add(items);
                }
            }
        } else {
            result.addAll(events);
        }

        // The cursor and hasMore come from the unfiltered page so paging keeps moving. Example: 10
        // events with 2 matches add 2 rows, lastEvent becomes the tenth event and hasMore stays
        // true.
        if (events.size() > 0) {
            lastEvent = events.get(events.size() - 1);
        }

        historyEvents.addAll(result);
        hasMore = events.size() != 0;

        historyAdapter.notifyDataSetChanged();
        stopRefreshing();

        if (hasMore) {
            Logger.log(TAG, "有更多3");
            footerView.hideLabel();
        } else {
            footerView.hideLabel();
        }
    }

    /**
     * Shows a sync HUD; onLoadStart dismisses it later.
     */
    @Override
    public void onNoHistory() {
        progressHud = LoadingDialogs.createLoadingDialog(this.getActivity(), MyApp.appContext.getResources().getString(R.string.synchro_data));
        progressHud.show();
    }


    /**
     * Reads the arguments, then creates the presenter, the views, the listeners and prefs in that
     * order. state stays -1 only when there are no arguments at all.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device_history, container, false);
        int state = -1;
        boolean isTable = false;
        if (this.getArguments() != null) {
            isOneDevice = this.getArguments().getBoolean("is_one_device");
            state = this.getArguments().getInt("state");
            isTable = this.getArguments().getBoolean("isTable");
        }

        this.presenter = new HistoryPresenter(this, MyApp.appContext);
        initViews(view);
        setListeners();
        setupDaysWithThings();

        if (isOneDevice) {
            initCallInfo();

            // Replays the core's current call into the listener so that a call already in progress
            // when the fragment opens still resolves the device.
            if (state != -1) {
                if (callStateListener != null) {
                    ThreadPoolManager.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            Core lc = LinphoneManager.getCoreOrNull();
                            if (lc != null) {
                                Call call = lc.getCurrentCall();
                                if (call != null) {
                                    callStateListener.onCallStateChanged(lc, call, call.getState(), "");
                                }
                            }
                        }
                    });
                }
            }

        }
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed before super.onDestroyView() runs.
        presenter.destroy();
        super.onDestroyView();
    }

    /**
     * The "no device history" error is not shown to the user, but it still ends the load and the
     * spinner.
     */
    @Override
    public void onHistoryError(String error) {

        if (!"no device history".equals(error)) {
            ToastUtils.showToast(error);
        }
        isLoading = false;
        stopRefreshing();
    }

    /**
     * Static and holding the fragment through a WeakReference, so the Linphone core's listener
     * list does not keep a strong reference to the fragment.
     */
    static class CallStateListener extends CoreListenerStub {

        WeakReference<DeviceHistoryFragment> fragmentRef;

        CallStateListener(DeviceHistoryFragment deviceHistoryFragment) {
            fragmentRef = new WeakReference<>(deviceHistoryFragment);
        }

        @Override
        public void onRegistrationStateChanged(Core lc, ProxyConfig proxy, RegistrationState state, String message) {

        }

        @Override
        public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
            if (lc == null) {
                LogUtil.logInfo(TAG, "onCallStateChanged lc == null");
                return;
            }
            if (call == null) {
                LogUtil.logInfo(TAG, "onCallStateChanged call == null");
                return;
            }


            // The fragment may already have been collected; in that case the event is ignored.
            DeviceHistoryFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            LogUtil.logInfo(TAG, "video call :Call state changed " + state.toString());
            // && binds tighter than ||, so this matches incoming early media, outgoing early
            // media, or Connected only when no current device is set yet.
            if (state == Call.State.IncomingEarlyMedia || state == Call.State.OutgoingEarlyMedia || state == Call.State.Connected && fragment.callInfoModel.getCurrentDev() == null) {
                String incommingAddr = call.getRemoteAddress().asStringUriOnly();
                // The remote URI becomes the model's current address; refreshCurrentDev then
                // resolves the device from the model.
                fragment.callInfoModel.setCurrentAddress(incommingAddr, Boolean.FALSE);

                AdapterDev currentDev = fragment.refreshCurrentDev();
                if (currentDev != null) {
                    // Local history is fetched only for the first resolved call; hasStartedCall
                    // stays true after that.
                    if (!fragment.hasStartedCall) {
                        fragment.presenter.getLocalDeviceHistory(currentDev.getAddress());
                    }
                    fragment.hasStartedCall = true;
                }

                LogUtil.logInfo("MSG_state == Call.State.CallIncomingEarlyMedia");
            } else if (state == Call.State.StreamsRunning) {
                LogUtil.logInfo("MSG_StreamsRunning");
            }

        }


        @Override
        public void onMessageReceived(Core lc, ChatRoom cr, ChatMessage message) {
        }
    }


}
