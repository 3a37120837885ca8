/*
 * Timetable view built from three lists inside a NestedScrollView: a horizontal title row, a fixed
 * hour column and a horizontal program row. setPrograms() turns each inner list of
 * TimerProgramData into "HH:MM - label" strings. Clicking a program column opens a dialog listing
 * those strings, titled by the matching title. The title and program rows scroll together.
 * Touching one row while the other is idle attaches a listener that copies its scroll offsets to
 * the other row and detaches itself at idle. A vertical scroll of the outer view detaches both
 * listeners.
 */
package com.zenrevo.welcome.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.welcome.adapter.StringListAdapter2;
import com.zenrevo.welcome.adapter.StringListAdapter3;
import com.zenrevo.welcome.adapter.TimerAdapter;
import com.zenrevo.welcome.util.CommonUtils;
import com.zenrevo.welcome.util.GatewayCommander;
import com.zenrevo.welcome.util.ResourceUtil;
import com.zenrevo.welcome.util2.ActivityUtil;
import com.zenrevo.welcome.util2.DialogHelper;
import com.zenrevo.welcome.sdk.bean.TimerProgramData;
import com.zenrevo.welcome.R;

import java.util.ArrayList;
import java.util.List;

public class UnlockTimeView extends LinearLayout {
    private NestedScrollView scrollView;
    private String[] titles;
    private RecyclerView hourRecycler;
    private RecyclerView titleRecycler;
    private RecyclerView programRecycler;
    private TimerAdapter programAdapter;
    /**
     * Holds one String[] per inner list passed to setPrograms(), in the same order as the adapter
     * data, so a click position indexes both.
     */
    private List<String[]> programLists = new ArrayList<>();

    public UnlockTimeView(Context context) {
        this(context, null);
    }

    public UnlockTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnlockTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_unlock_time, this, true);
        scrollView = findViewById(R.id.scrollView);
        titleRecycler = findViewById(R.id.unlock_title_list);
        hourRecycler = findViewById(R.id.unlock_hour_list);
        programRecycler = findViewById(R.id.unlock_program_list);
        initTitleList();
        initHourList();
        initProgramList();
    }

    private void initTitleList() {
        // The titles are also used as dialog titles by adapter position. A program position at or
        // beyond titles.length would throw.
        titles = getResources().getStringArray(2130903065);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        titleRecycler.setLayoutManager(layoutManager);
        StringListAdapter3 adapter = new StringListAdapter3(getContext(), titles);
        titleRecycler.setAdapter(adapter);
    }

    private void initHourList() {
        // Vertical scrolling is disabled so the hour column cannot move on its own. It moves only
        // with the outer NestedScrollView.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        hourRecycler.setLayoutManager(layoutManager);
        StringListAdapter2 adapter = new StringListAdapter2(getContext());
        hourRecycler.setAdapter(adapter);
    }

    private void initProgramList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        programRecycler.setLayoutManager(layoutManager);
        programAdapter = new TimerAdapter(getContext());
        programRecycler.setAdapter(programAdapter);
    }

    private void bindListeners() {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Once the outer view scrolls vertically, neither row mirrors the other until a
                // new ACTION_DOWN re-attaches a listener.
                programRecycler.removeOnScrollListener(programScrollSync);
                titleRecycler.removeOnScrollListener(titleScrollSync);
            }
        });
        titleRecycler.addOnItemTouchListener(titleTouchSync);
        programRecycler.addOnItemTouchListener(programTouchSync);
        programAdapter.setOnItemClickListener(new TimerAdapter.OnTimerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showProgramDetail(position);
            }
        });
    }

    private void showProgramDetail(int index) {
        if (programLists == null) {
            return;
        }
        String[] program = programLists.get(index);
        // A missing or empty column opens no dialog.
        if (program == null || program.length == 0) {
            return;
        }
        String title = titles[index];
        DialogHelper.showChoiceDialog(ActivityUtil.getCurrentActivity(), title, program, false, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    public void setPrograms(List<List<TimerProgramData>> programs) {
        // The old strings are cleared before the loop. A null programs list would throw only after
        // that clear.
        programLists.clear();
        for (List<TimerProgramData> programData : programs) {
            String[] siteArray = new String[programData.size()];
            for (int i = 0; i < programData.size(); i++) {
                TimerProgramData data = programData.get(i);
                int totalMinutes = data.getTime();
                // Worked example: getTime() = 545 gives hour 9 and minute 5, each passed through
                // padTwoDigits before being joined with ":".
                int hour = totalMinutes / 60;
                int minute = totalMinutes % 60;
                String unlockTip;
                // isLockOff chooses the end_office_mode string; otherwise start_office_mode is
                // used. Both are looked up by name through GatewayCommander's context.
                if (data.isLockOff()) {
                    unlockTip = GatewayCommander.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("end_office_mode"));
                } else {
                    unlockTip = GatewayCommander.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("start_office_mode"));
                }
                siteArray[i] = CommonUtils.padTwoDigits(hour) + ":" + CommonUtils.padTwoDigits(minute) + " - " + unlockTip;
            }
            programLists.add(siteArray);
        }
        // programLists is rebuilt before the adapter gets the raw lists, so any click after this
        // finds matching strings.
        programAdapter.setData(programs);
    }

    /**
     * On ACTION_DOWN, and only while the program row is idle, this attaches titleScrollSync. It
     * removes the listener first so it is registered at most once.
     */
    private final RecyclerView.SimpleOnItemTouchListener titleTouchSync = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            super.onTouchEvent(rv, e);
            if (e.getAction() == MotionEvent.ACTION_DOWN && programRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                rv.removeOnScrollListener(titleScrollSync);
                rv.addOnScrollListener(titleScrollSync);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // While the program row is still moving, title-row touches are swallowed so both rows
            // are never driven at once.
            if (programRecycler.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return true;
            }
            if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                // When the row is idle, the event is passed to onTouchEvent even though it is not
                // intercepted, so the ACTION_DOWN check still runs.
                onTouchEvent(rv, e);
            }
            return false;
        }
    };

    /**
     * Copies the title row's scroll offsets to the program row for as long as it stays attached.
     */
    private final RecyclerView.OnScrollListener titleScrollSync = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Detaching at idle means a fling keeps being mirrored until it stops, and nothing
                // is mirrored afterwards.
                recyclerView.removeOnScrollListener(this);
            }
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            programRecycler.scrollBy(dx, dy);
        }
    };
    /**
     * Mirror of titleTouchSync with the roles swapped: it attaches programScrollSync only while
     * the title row is idle.
     */
    private final RecyclerView.SimpleOnItemTouchListener programTouchSync = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            super.onTouchEvent(rv, e);
            if (e.getAction() == MotionEvent.ACTION_DOWN && titleRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                rv.removeOnScrollListener(programScrollSync);
                rv.addOnScrollListener(programScrollSync);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (titleRecycler.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return true;
            }
            if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                onTouchEvent(rv, e);
            }
            return false;
        }
    };
    /**
     * Copies the program row's scroll offsets to the title row and detaches itself once the
     * program row goes idle.
     */
    private final RecyclerView.OnScrollListener programScrollSync = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.removeOnScrollListener(this);
            }
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            titleRecycler.scrollBy(dx, dy);
        }
    };
}
