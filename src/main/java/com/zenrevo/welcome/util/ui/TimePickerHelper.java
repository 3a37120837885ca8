/*
 * Shows a wheel date-and-time picker whose visible columns are chosen by a numeric type, and
 * formats dates and Unix-second timestamps. The constructor sets the column flags once.
 * showTimePicker passes them to the picker builder along with the theme colors, a year range and a
 * callback that forwards the chosen date to the listener.
 */
package com.zenrevo.welcome.util.ui;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.zenrevo.welcome.R;

public class TimePickerHelper {

    private Context context;
    private int type;
    private boolean yearVisible = false;
    private boolean monthVisible = false;
    private boolean dayVisible = false;
    private boolean hourVisible = false;
    private boolean minuteVisible = false;
    private boolean secondVisible = false;
    private int startYear = 2019;
    private int endYear = 2040;

    public TimePickerHelper(Context context, int type) {
        this.context = context;
        this.type = type;
        initTypeFlags();
    }

    /**
     * Type 1 shows hour and minute, and type 2 shows all six columns from year to second. A type
     * of 0, or any other value, leaves every column hidden.
     */
    private void initTypeFlags() {
        switch (type) {
            case 1:
                hourVisible = true;
                minuteVisible = true;
                break;
            case 2:
                yearVisible = true;
                monthVisible = true;
                dayVisible = true;
                hourVisible = true;
                minuteVisible = true;
                secondVisible = true;
                break;
            case 0:
            default:
                break;
        }
    }

    /**
     * The timestamp is in seconds, so it is scaled to milliseconds: 1 becomes 1000 ms after the
     * epoch. Formatting uses the default locale and time zone.
     */
    public static String formatTimestamp(long timestamp, String pattern) {
        Date date = new Date(timestamp * 1000);
        return new SimpleDateFormat(pattern).format(date);
    }

    public String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public void showTimePicker(final OnTimeSelectListener timeSelectListener) {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 and 11 give 1 January of startYear through 31
        // December of endYear, which is 2019 to 2040 by default. The time of day stays at the
        // current time.
        startDate.set(startYear, 0, 1);
        endDate.set(endYear, 11, 31);
        com.bigkoo.pickerview.builder.TimePickerBuilder pvTime = new com.bigkoo.pickerview.builder.TimePickerBuilder(context, (date, v) -> {
            timeSelectListener.onTimeSelected(date);
        });

        pvTime.setType(new boolean[]{yearVisible, monthVisible, dayVisible, hourVisible, minuteVisible, secondVisible});
        pvTime.setContentTextSize(18);
        pvTime.setOutSideCancelable(true);
        pvTime.setDividerColor(ContextCompat.getColor(context, R.color.picker_background));
        pvTime.setTextColorCenter(ContextCompat.getColor(context, R.color.theme_main));
        pvTime.setSubmitColor(ContextCompat.getColor(context, R.color.theme_main));
        pvTime.setCancelColor(ContextCompat.getColor(context, R.color.theme_main));
        pvTime.setTitleBgColor(ContextCompat.getColor(context, R.color.picker_title_background));
        pvTime.setBgColor(ContextCompat.getColor(context, R.color.picker_background));

        // The wheels open on the current moment.
        pvTime.setDate(selectedDate);
        pvTime.setRangDate(startDate, endDate);
        pvTime.setLabel("", "", "", "", "", "");
        pvTime.build().show();
    }

    public interface OnTimeSelectListener {
        void onTimeSelected(Date date);
    }
}
