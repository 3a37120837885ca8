/*
 * Turns date strings into red-marked scheme entries for the calendar view library and collects
 * them in schemeMap, keyed by each entry's toString.
 */
package com.zenrevo.welcome.fragment.alarm;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.haibin.calendarview.Calendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CalendarSchemeFragment extends Fragment {

    protected Map<String, Calendar> schemeMap = new HashMap<>();

    /**
     * Needs an attached activity for the color lookup, and the scheme text is always the fixed
     * string x.
     */
    private Calendar createScheme(int year, int month, int day) {
        Calendar scheme = new Calendar();
        scheme.setYear(year);
        scheme.setMonth(month);
        scheme.setDay(day);
        scheme.setSchemeColor(getActivity().getResources().getColor(R.color.red));
        scheme.setScheme("x");
        return scheme;
    }

    // Dates are expected as "year-month-day"
    protected Map<String, Calendar> buildSchemeMap(List<String> dates) {
        // The same map instance is cleared and returned on each call, so an earlier result held by
        // a caller is replaced in place.
        schemeMap.clear();
        for (String date : dates) {
            if (!TextUtils.isEmpty(date)) {
                String[] arr = date.split("-");
                // Empty strings and strings without exactly three dash-separated parts are
                // skipped. A part that is not a number makes parseInt throw, and the month is
                // passed as parsed, with no zero-based shift.
                if(arr!=null && arr.length==3) {
                    Calendar scheme = createScheme(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
                    // Entries with equal keys overwrite each other, so the later date in the list
                    // wins.
                    schemeMap.put(scheme.toString(), scheme);
                }
            }
        }
        return schemeMap;
    }
}
