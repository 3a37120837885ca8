package com.zenrevo.welcome.fragment;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zenrevo.welcome.R;
import com.haibin.calendarview.Calendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the history pages with a calendar: turns the dates that have records into the scheme
 * marks the calendar shows.
 */
public abstract class BaseHistoryFragment extends Fragment {

    /**
     * Keyed by the calendar day's toString(), so a date listed twice ends up as one entry.
     */
    protected Map<String, Calendar> schemeMap = new HashMap<>();

    private Calendar createScheme(int year, int month, int day) {
        Calendar scheme = new Calendar();
        scheme.setYear(year);
        scheme.setMonth(month);
        scheme.setDay(day);
        scheme.setSchemeColor(getResources().getColor(R.color.red));
        scheme.setScheme("x");
        return scheme;
    }

    /**
     * Dates are expected as "year-month-day"; other strings are skipped. The same map instance is
     * refilled and returned on each call.
     */
    protected Map<String, Calendar> buildSchemeMap(List<String> dates) {
        schemeMap.clear();
        if (dates == null) {
            return schemeMap;
        }
        for (String date : dates) {
            if (!TextUtils.isEmpty(date)) {
                String[] arr = date.split("-");
                if (arr.length == 3) {
                    try {
                        Calendar scheme = createScheme(Integer.parseInt(arr[0].trim()), Integer.parseInt(arr[1].trim()), Integer.parseInt(arr[2].trim()));
                        schemeMap.put(scheme.toString(), scheme);
                    } catch (NumberFormatException e) {
                        // not a date
                    }
                }
            }
        }
        return schemeMap;
    }
}
