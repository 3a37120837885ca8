/*
 * Wraps a year-month-day wheel picker whose range runs from the moment of construction to 31
 * December 2100, and keeps the selected date between calls. initPicker must run first, because it
 * creates the builder with the caller's selection listener and both setDateFromString and
 * showPicker use that builder. Each of those two calls builds a fresh picker from the builder.
 */
package com.zenrevo.welcome.util2;

import static androidx.core.content.ContextCompat.getColor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerHelper {
    private static final String TAG = "k";
    private TimePickerBuilder picker;
    private Context context;
    private Calendar selectedDate;
    private Calendar minDate;
    private Calendar maxDate;

    public DatePickerHelper(Context context) {
        this.context = context;
        // All three calendars start at the current instant, so the lower bound includes the time
        // of day, not just today's date.
        selectedDate = Calendar.getInstance();
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        // Calendar months are zero-based, so 11 is December.
        maxDate.set(2100, 11, 31);
    }

    public void showPicker(View view) {
        picker.build().show(view);
    }

    public void setDateFromString(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            // Null or empty input resets the selection to the lower bound.
            selectedDate.setTimeInMillis(minDate.getTimeInMillis());
            picker.build().setDate(selectedDate);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = sdf.parse(dateStr);
                long timeInMillis = date.getTime();
                // Dates before the lower bound are clamped to it. A parsed date is midnight while
                // minDate carries the current time, so entering today's date also clamps to
                // minDate.
                if (timeInMillis < minDate.getTimeInMillis()) {
                    selectedDate.setTimeInMillis(minDate.getTimeInMillis());
                } else {
                    selectedDate.setTimeInMillis(timeInMillis);
                }
                picker.build().setDate(selectedDate);
            } catch (ParseException e) {
                // An unparseable string only logs and leaves selectedDate unchanged.
                e.printStackTrace();
                Logger.error(TAG, e.toString());
            }
        }
    }

    public void initPicker(OnTimeSelectListener time) {
        // Repeat calls are ignored, so the listener passed on the first call stays in place.
        if (picker == null) {
            picker = new TimePickerBuilder(context, time);
            picker.setType(new boolean[]{true, true, true, false, false, false}); //是否显示年月日时分秒
            picker.setLabel("", "", "", "", "", ""); //设置空字符串以隐藏单位提示   hide label
            picker.setContentTextSize(20);
            picker.setDividerColor(getColor(context, R.color.default_bg));
            picker.setTextColorCenter(getColor(context, R.color.textSecondary));
            picker.setTextColorOut(getColor(context, R.color.pick_date_text));
            picker.setTitleBgColor(getColor(context, R.color.black_middle));
            picker.setBgColor(getColor(context, R.color.default_bg));
            picker.setSubmitColor(getColor(context, R.color.textSecondary));
            picker.setCancelColor(getColor(context, R.color.textSecondary));
            picker.setDate(selectedDate);
            picker.setRangDate(minDate, maxDate);
            picker.setSubmitText(context.getString(R.string.confirm));
            picker.setCancelText(context.getString(R.string.cancel));
            picker.setOutSideCancelable(true);
        }
    }
}
