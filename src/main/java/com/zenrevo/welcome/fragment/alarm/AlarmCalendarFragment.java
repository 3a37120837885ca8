/*
 * Hosts a two-page ViewPager with two tab icons, a date button and a tappable container, and
 * leaves the pages and the data work to subclasses. onAttach insists that the host activity is a
 * LifecycleListener. onCreateView then binds the views, wires the listeners, seeds the date fields
 * with today and calls initPages. A date confirmed in the picker becomes the first and last
 * millisecond-second bounds of that day and goes to onDateRangeSelected. A permission result for
 * request code 111 sets hasPermission and then calls refreshData.
 */
package com.zenrevo.welcome.fragment.alarm;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.callback.LifecycleListener;
import com.zenrevo.welcome.util.ToastUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Subclasses supply the pages through initPages, reload through refreshData, react to the second
 * page through onSecondTabSelected, and may override onDateRangeSelected to filter by day.
 */
public abstract class AlarmCalendarFragment extends Fragment {

    protected List<Fragment> fragments;
    private Calendar calendar;
    /**
     * year, month and dayOfMonth hold the picker's selection. Month is zero-based, as
     * Calendar.MONTH returns it, so 0 is January. They start at today and are overwritten on
     * confirm, so the dialog reopens on the last day picked.
     */
    private int year;
    private int month;
    private int dayOfMonth;

    protected ViewPager viewPager;
    public Context context;
    private LifecycleListener homeView;
    /**
     * Set only by onRequestPermissionsResult, so it stays false until a result for code 111
     * arrives.
     */
    protected boolean hasPermission;

    private ImageView firstTabIcon;
    private ImageView secondTabIcon;
    private ImageButton dateButton;
    private LinearLayout containerLayout;

    private void initDate() {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void bindViews(View view) {
        containerLayout = view.findViewById(R.id.llDate);
        firstTabIcon = view.findViewById(R.id.ivFirstTab);
        secondTabIcon = view.findViewById(R.id.imgSencondTab);
        dateButton = view.findViewById(R.id.btn_date);
        viewPager = view.findViewById(R.id.viewPager);
    }

    /**
     * Position 0 highlights the first icon. Position 1 highlights the second icon and also calls
     * onSecondTabSelected. Any other position leaves both icons unchanged.
     */
    private void updateTabIcons(int position) {
        switch (position) {
            case 0:
                firstTabIcon.setImageResource(R.drawable.bg_btn_file_pressed);
                secondTabIcon.setImageResource(R.drawable.bg_btn_pictures);
                break;
            case 1:
                firstTabIcon.setImageResource(R.drawable.bg_btn_file);
                secondTabIcon.setImageResource(R.drawable.bg_btn_picture_pressed);
                onSecondTabSelected();
                break;
        }
    }

    private void showDatePicker() {
        // No date-set listener is passed, because the chosen date is read back from the DatePicker
        // in the positive button's handler.
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), null,
                year, month, dayOfMonth);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePicker datePicker = dialog.getDatePicker();
                year = datePicker.getYear();
                month = datePicker.getMonth();
                dayOfMonth = datePicker.getDayOfMonth();
                // The selected day from 00:00:00 to 23:59:59
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                // Both bounds come from the same Calendar in the default time zone, so the range
                // covers that local day.
                long startDate = calendar.getTimeInMillis();
                calendar.set(year, month, dayOfMonth, 23, 59, 59);
                long endDate = calendar.getTimeInMillis();

                // Called only on confirm; cancelling or dismissing the dialog reports nothing.
                onDateRangeSelected(startDate, endDate);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Empty by default, so picking a date has no effect unless a subclass overrides this.
     */
    protected void onDateRangeSelected(long startDate, long endDate) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are passed to super and otherwise ignored.
        if (requestCode == 111) {
            // Only the first grant result is checked. An empty array, as after an interrupted
            // request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                hasPermission = false;
                ToastUtils.showToast("暂无权限");
            }
            // Runs whether or not permission was granted, so refreshData must check hasPermission
            // itself.
            refreshData();
        }
    }

    protected abstract void initPages();

    public abstract void updateData();

    public abstract void refreshData();

    public abstract void onSecondTabSelected();

    /**
     * Dereferences the bound views, so bindViews must run first, as onCreateView does.
     */
    protected void setupListeners() {
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the container asks the host activity, through its LifecycleListener, to
                // close this view.
                homeView.onClosed();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateTabIcons(position);
            }
        });
        // Sets the icons for page 0 directly, because adding the listener reports no selection for
        // the page already shown.
        updateTabIcons(0);

        firstTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        secondTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);

            }
        });
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails with an exception unless getActivity() implements LifecycleListener, so homeView
        // is never null afterwards.
        if (!(getActivity() instanceof LifecycleListener)) {
            throw new IllegalStateException("Please implements HomeView");
        }
        // Attaching fails unless the activity implements LifecycleListener, so the container's
        // click handler can call homeView without a null check.
        homeView = (LifecycleListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        // context is set here, not in onAttach, so it stays null until the view is created.
        context = getActivity();
        bindViews(view);
        setupListeners();
        initDate();
        // initPages runs last, after the views, the listeners and the date fields are ready.
        initPages();
        return view;
    }
}
