/*
 * Computes the start of a given month, local midnight on its first day, as epoch seconds and logs
 * that date through CommonUtils.formatTimestampDate. getMonthStartSeconds takes a 1-based month
 * and getMonthStartSecondsZeroBased a 0-based one; 0 is returned if an exception occurs.
 */
package com.zenrevo.welcome.util;

import java.util.Calendar;

public class TimeUtils {

    public static long getMonthStartSeconds(int year, int month) {
        long time = 0;
        try {
            // Starts from the current time, so fields not set below keep their current values.
            Calendar cal = Calendar.getInstance();
            //年
            cal.set(Calendar.YEAR, year);
            //月-1
            cal.set(Calendar.MONTH, month - 1);
            //设置为1号,当前日期既为本月第一天
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DATE));
            // Makes the calendar recompute its fields before the time of day is set.
            cal.setTimeInMillis(cal.getTimeInMillis());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            // Milliseconds keep their current value, but the division truncates them away.
            time = cal.getTimeInMillis() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("时间工具类", CommonUtils.formatTimestampDate(time * 1000));
        return time;
    }

    public static long getMonthStartSecondsZeroBased(int year, int zeroBasedMonth) {
        long time = 0;
        try {
            Calendar cal = Calendar.getInstance();
            //年
            cal.set(Calendar.YEAR, year);
            //月
            cal.set(Calendar.MONTH, zeroBasedMonth);

            //设置为1号,当前日期既为本月第一天
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DATE));
            cal.setTimeInMillis(cal.getTimeInMillis());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            time = cal.getTimeInMillis() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("时间工具类", CommonUtils.formatTimestampDate(time * 1000));
        return time;
    }
}
