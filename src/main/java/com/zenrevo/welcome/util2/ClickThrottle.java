/*
 * Rejects a click that comes less than one second after the last accepted one; only accepted
 * clicks move the reference time.
 */
package com.zenrevo.welcome.util2;

/**
 * <p>
 * Description: 控制按钮，列表项等UI的单击速率，防止误操作造成连续处理的问题
 * </p>
 *
 */
public class ClickThrottle {


    private long intervalMillis = 0; // 间隔时间
    private long lastClickTime = 0; // 上次调用时间

    /**
     * 默认1秒内不能连续操作，如果在1秒内连续2次操作UI，则第2次操作无响应
     */
    public ClickThrottle() {
        this.intervalMillis = 1000;
    }


    /**
     * Example: a click accepted at t=5000 makes a call at 5400 return true and a call at 6000
     * return false, which resets the reference. A zero or negative gap is accepted.
     */
    public boolean isTooFrequent() {
        long timeInMillis = System.currentTimeMillis(); // 当前时间
        long timeD = timeInMillis - lastClickTime; // 时间差

        // 与上次操作的间隔小于1s，则将本次操作无效
        if (0 < timeD && timeD < intervalMillis) {
            return true;
        }
        lastClickTime = timeInMillis;
        return false;

    }

}
