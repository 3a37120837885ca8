/*
 * Shows a device's history for one chosen day as a paged list, with a calendar for picking the day
 * and marks on the dates given to setSchemeDates. setPresenter must be called before onCreateView,
 * because the adapter is built from the presenter's device while the views are set up. Requests go
 * out through presenter.getHistoryEvent with a page index and requestDate. Results come back
 * through appendHistory, onLoadFinished and setSchemeDates, which update the list, the paging
 * counters and the calendar marks. The fields isRefresh, pageIndex, pageSize and loadedCount link
 * the two list callbacks to those results: they decide whether a response replaces or extends the
 * list and whether another page is requested.
 */
package com.zenrevo.welcome.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.adapter.DesApHistoryAdapter;
import com.zenrevo.welcome.k.contract.DetailController;
import com.zenrevo.welcome.sdk.bean.DesApHistoryEntity;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.common.library.adapter.base.entity.MultiItemEntity;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.scwang.smartrefresh.layout.api.j;
import com.scwang.smartrefresh.layout.c.e_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorHistoryFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = DoorHistoryFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private j refreshLayout;
    /**
     * Backing list handed to the adapter on every append; it is cleared only when isRefresh is
     * set.
     */
    private List<MultiItemEntity> historyItems = new ArrayList();
    private DesApHistoryAdapter adapter;
    private RelativeLayout containerLayout;
    private java.util.Calendar calendar;
    private String requestDate;//请求的日期
    private String displayedDate;//展示的日期

    /**
     * Last date the user actually clicked, which is shown again when the calendar is closed;
     * displayedDate also follows dates selected without a click.
     */
    private String selectedDate;
    private TextView dateText;//展示当前日期的文字
    private int pageIndex = 0;
    private boolean isRefresh = false;
    /**
     * Number of items received since the last reset; it is compared with pageSize to decide
     * whether another page exists.
     */
    private int loadedCount = 0;
    /**
     * Item count expected if every loaded page was full; it grows by 10 for each successful
     * next-page load and returns to 10 after a successful reset.
     */
    private int pageSize = 10;
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private ImageButton calendarButton;
    /**
     * Keyed by the marked Calendar's toString(), so the same date given twice keeps one entry.
     */
    private Map<String, Calendar> schemeDates = new HashMap<>();
    private DetailController presenter;

    /**
     * Does nothing when no presenter has been set, so loads before setPresenter are dropped
     * silently.
     */
    private void loadHistory(int pageIndex) {
        Logger.debug(TAG, "getMessages presenter:" + presenter);
        if (presenter == null) return;
        presenter.getHistoryEvent(pageIndex, requestDate);

    }

    /**
     * Must run while the fragment is attached, since the mark color is read through getActivity().
     */
    private Calendar createSchemeDate(int year, int month, int day) {
        Calendar date = new Calendar();
        date.setYear(year);
        date.setMonth(month);
        date.setDay(day);
        date.setSchemeColor(getActivity().getResources().getColor(R.color.calendar_scheme_color));
        date.setScheme("x");
        return date;
    }

    /**
     * The adapter stays null if the presenter or its device is missing, and refreshEmptyState then
     * returns without doing anything.
     */
    private void initAdapter() {
        Logger.debug(TAG, "initAdapter presenter:" + presenter);
        if (presenter == null) return;
        if (presenter.getDevice() == null) {
            Logger.error(TAG, "initAdapter presenter.getDevice() is null");
            return;
        }
        Logger.debug(TAG, "serialNumber:" + presenter.getDevice().getSerialNumber() + ", displayname:" + presenter.getDevice().getDisplayName() + ", name:" + presenter.getDevice().getName());
        adapter = new DesApHistoryAdapter(getActivity(), presenter.getDevice().getSerialNumber(), presenter.getDevice().getName());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * requestDate and the two display dates come from the same instant in two formats: one for the
     * presenter request, one for the screen.
     */
    private void initDate() {
        if (calendar == null) {
            calendar = java.util.Calendar.getInstance();
        }
        //设置初始值
        requestDate = CommonUtils.formatTimestampDate(calendar.getTimeInMillis());
        String localDate = CommonUtils.formatLocalDate(calendar.getTimeInMillis());
        selectedDate = localDate;
        displayedDate = localDate;
        dateText.setText(localDate);
    }

    /**
     * 设置事件：刷新，加载数据
     **/
    private void initListeners() {
        calendarButton.setOnClickListener(this);
        refreshLayout.i(new e_2() {
            @Override
            public void b(j refreshLayout1) {
                // Clearing isRefresh makes the next appendHistory extend the list instead of
                // replacing it.
                isRefresh = false;
                // Example: a reset that returns 7 items leaves loadedCount 7 below pageSize 10, so
                // no page 1 is requested; 10 items would request page 1.
                if (pageSize > loadedCount) {
                    refreshLayout.c();
                } else {
                    loadHistory(pageIndex + 1);
                }
            }

            @Override
            public void d(j refreshLayout1) {
                // Setting isRefresh makes appendHistory clear the old items and onLoadFinished
                // reset the counters.
                isRefresh = true;
                loadHistory(0);
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                Logger.debug(TAG, "onCalendarSelect" + calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay() + "isClick = " + isClick);
                String currentDateText = CommonUtils.formatLocalDate(calendar.getTimeInMillis());
                String dateString = CommonUtils.formatTimestampDate(calendar.getTimeInMillis());
                displayedDate = currentDateText;
                dateText.setText(currentDateText);
                // Selections without a click only change the shown text; a click hides the
                // calendar and commits the date as both selectedDate and requestDate.
                if (isClick) {
                    calendarLayout.setVisibility(View.GONE);
                    selectedDate = currentDateText;
                    requestDate = dateString;
                    //加载数据
                    refreshLayout.f();
                }
            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                Logger.debug(TAG, "onMonthChange " + year + "-" + month);
                if (presenter != null) {
                    presenter.onStatusChanged(year, month);
                }
            }
        });
        // In Android a null listener still marks the view clickable, so taps on the container are
        // consumed rather than reaching views behind it.
        containerLayout.setOnClickListener(null);
    }

    /**
     * 初始化 view
     **/
    private void initViews(View view) {
        refreshLayout = (j) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        calendarButton = (ImageButton) view.findViewById(R.id.calendar_button);
        calendarLayout = (CalendarLayout) view.findViewById(R.id.calendar_layout);
        calendarView = (CalendarView) view.findViewById(R.id.calendar_view);
        dateText = (TextView) view.findViewById(R.id.tvDate);
        containerLayout = (RelativeLayout) view.findViewById(R.id.container_layout);
        // Runs after recyclerView is found, because initAdapter attaches the layout manager and
        // adapter to it.
        initAdapter();
    }

    /**
     * Expects "year-month-day" strings and skips empty entries or ones without exactly three
     * parts; a non-numeric part makes Integer.parseInt throw. When hasEvent is false, the marks
     * already shown are left untouched.
     */
    public void setSchemeDates(List<String> dateList, boolean hasEvent) {
        if (hasEvent) {
            schemeDates.clear();
            for (String date :
                    dateList) {
                if (!TextUtils.isEmpty(date)) {
                    String[] dateArray = date.split("-");
                    if (dateArray.length == 3) {
                        Calendar dateScheme = createSchemeDate(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]));
                        schemeDates.put(dateScheme.toString(), dateScheme);
                    }
                }
            }
            calendarView.setSchemeDate(schemeDates);
        }
    }

    /**
     * The counters move only on success, so after a failed next-page load the same pageIndex + 1
     * is requested again.
     */
    public void onLoadFinished(boolean hasEvent) {
        if (!hasEvent) {
            ToastUtils.showToast(R.string.load_event_error);
        }
        if (isRefresh) {
            refreshLayout.j();
            if (hasEvent) {
                pageSize = 10;
                pageIndex = 0;
            }
        } else {
            refreshLayout.a();
            if (hasEvent) {
                // Example: after page 0 and page 1 succeed, pageIndex is 1 and pageSize is 20, so
                // the next request needs loadedCount of at least 20.
                pageSize += 10;
                pageIndex += 1;
            }
        }

    }

    public void onServiceConnected() {
        Logger.debug(TAG, "DoorHistory--onXMPPServiceConnected");
        refreshEmptyState();
    }

    public void refreshEmptyState() {
        if (adapter == null) return;
        Logger.debug(TAG, "mAdapter.getItemCount() " + adapter.getItemCount());
        // Only an empty list is acted on, so existing items are not reloaded on each service
        // connection.
        if (adapter.getItemCount() == 0) {
            refreshLayout.j();
            refreshLayout.f();
        }
    }


    public void setPresenter(DetailController controller) {
        presenter = controller;
    }

    public static DoorHistoryFragment newInstance() {
        return new DoorHistoryFragment();
    }

    /**
     * Opening the calendar restores the browsing text and passes the selected calendar's month to
     * presenter.onStatusChanged. Closing it shows the committed selectedDate again.
     */
    public void toggleCalendar() {
        if (calendarLayout.getVisibility() == View.GONE) {
            calendarLayout.setVisibility(View.VISIBLE);
            dateText.setText(displayedDate);
            Calendar selectedCalendar = calendarView.getSelectedCalendar();
            int year = selectedCalendar.getYear();
            int month = selectedCalendar.getMonth();
            Logger.debug(TAG, "showOrHideCalendar presenter:" + presenter);
            if (presenter != null) {
                presenter.onStatusChanged(year, month);
            }
        } else {
            calendarLayout.setVisibility(View.GONE);
            dateText.setText(selectedDate);
        }
    }

    /**
     * Assumes the adapter exists; when isRefresh is set, old items and loadedCount are dropped
     * before the new page is added.
     */
    public void appendHistory(List<DesApHistoryEntity> historyEntities) {
        if (isRefresh) {
            historyItems.clear();
            loadedCount = 0;
        }
        historyItems.addAll(historyEntities);
        loadedCount += historyEntities.size();
        adapter.replaceItems(historyItems);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // Only the calendar button is handled; other views routed here are ignored.
        if (v.getId() == R.id.calendar_button) {
            toggleCalendar();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_device_card_detail, container, false);
        // The order matters: views must exist before initDate writes dateText, and before
        // initListeners attaches listeners to them.
        initViews(view);
        initDate();
        initListeners();
        return view;
    }


}
