/*
 * Holds a picker object from the pickerview package, configured once in initPicker for year, month
 * and day. Its range runs from the moment of construction to the end of 2100. initPicker must run
 * before showPicker or setDateFromString, because both call into the picker it creates.
 * setDateFromString parses a yyyy-MM-dd string and moves the selection, raising any date earlier
 * than the lower bound up to it.
 */
package com.zenrevo.welcome.util2;

import static androidx.core.content.ContextCompat.getColor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.Logger;
import com.bigkoo.pickerview.b.a;
import com.bigkoo.pickerview.d.e_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerHelper {
    private static final String TAG = "k";
    private a picker;
    private Context context;
    private Calendar selectedDate;
    private Calendar minDate;
    private Calendar maxDate;

    public DatePickerHelper(Context context) {
        this.context = context;
        selectedDate = Calendar.getInstance();
        minDate = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        // Calendar months count from zero, so 11 is December and the upper bound is 31 December
        // 2100. minDate keeps the construction time.
        maxDate.set(2100, 11, 31);
    }

    public void showPicker(View view) {
        picker.a().u(view);
    }

    /**
     * An empty or null string resets the selection to minDate. A parsed date before minDate is
     * raised to minDate, so "2000-01-01" selects the construction moment. A string that does not
     * parse is logged and leaves the selection unchanged.
     */
    public void setDateFromString(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            selectedDate.setTimeInMillis(minDate.getTimeInMillis());
            picker.a().B(selectedDate);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = sdf.parse(dateStr);
                long timeInMillis = date.getTime();
                if (timeInMillis < minDate.getTimeInMillis()) {
                    selectedDate.setTimeInMillis(minDate.getTimeInMillis());
                } else {
                    selectedDate.setTimeInMillis(timeInMillis);
                }
                picker.a().B(selectedDate);
            } catch (ParseException e) {
                e.printStackTrace();
                Logger.error(TAG, e.toString());
            }
        }
    }

    /**
     * Only the first call builds and configures the picker; later calls keep it, even when they
     * pass a different e_2.
     */
    public void initPicker(e_2 time) {
        if (picker == null) {
            picker = new a(context, time);
            picker.p(new boolean[]{true, true, true, false, false, false}); //是否显示年月日时分秒
            picker.h("", "", "", "", "", ""); //设置空字符串以隐藏单位提示   hide label
            picker.e(20);
            picker.g(getColor(context, R.color.default_bg));
            picker.m(getColor(context, R.color.textSecondary));
            picker.n(getColor(context, R.color.pick_date_text));
            picker.o(getColor(context, R.color.black_middle));
            picker.b(getColor(context, R.color.default_bg));
            picker.k(getColor(context, R.color.textSecondary));
            picker.c(getColor(context, R.color.textSecondary));
            // The initial selection and the range come from the fields set in the constructor.
            picker.f(selectedDate);
            picker.j(minDate, maxDate);
            picker.l(context.getString(R.string.confirm));
            picker.d(context.getString(R.string.cancel));
            picker.i(true);
        }
    }
}
