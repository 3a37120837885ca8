// Stand-in for the non-served library Android-PickerView (com.bigkoo.pickerview), minified name of
// the time picker builder. The short names are the ones the callers use: p type (which of year,
// month, day, hour, minute, second show), h unit labels, e text size, f selected date, j range,
// l/d submit and cancel texts, colours b background, g divider, m centre text, n outer text,
// o title background, k submit, c cancel, i cancel on outside touch, a() builds the picker.
package com.bigkoo.pickerview.b;

import android.content.Context;

import com.bigkoo.pickerview.d.e_2;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class a {
    public final Context context;
    public final e_2 listener;
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};
    public int textSize = 18;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String submitText = "OK";
    public String cancelText = "Cancel";
    public int bgColor = 0xFFFFFFFF;
    public int dividerColor = 0xFFD5D5D5;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public int titleBgColor = 0xFFF5F5F5;
    public int submitColor = 0xFF057DFF;
    public int cancelColor = 0xFF057DFF;
    public boolean outSideCancelable = true;

    public a(Context context, e_2 listener) {
        this.context = context;
        this.listener = listener;
    }

    public a p(boolean[] type) {
        this.type = type;
        return this;
    }

    public a h(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public a e(int size) {
        textSize = size;
        return this;
    }

    public a f(Calendar date) {
        this.date = date;
        return this;
    }

    public a j(Calendar start, Calendar end) {
        startDate = start;
        endDate = end;
        return this;
    }

    public a l(String text) {
        submitText = text;
        return this;
    }

    public a d(String text) {
        cancelText = text;
        return this;
    }

    public a b(int color) {
        bgColor = color;
        return this;
    }

    public a g(int color) {
        dividerColor = color;
        return this;
    }

    public a m(int color) {
        textColorCenter = color;
        return this;
    }

    public a n(int color) {
        textColorOut = color;
        return this;
    }

    public a o(int color) {
        titleBgColor = color;
        return this;
    }

    public a k(int color) {
        submitColor = color;
        return this;
    }

    public a c(int color) {
        cancelColor = color;
        return this;
    }

    public a i(boolean cancelable) {
        outSideCancelable = cancelable;
        return this;
    }

    public TimePickerView a() {
        return new TimePickerView(this);
    }
}
