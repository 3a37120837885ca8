package com.zenrevo.welcome.sdk.bean;

/**
 * One switch point of a door's timer program: the time of day in minutes and whether the door
 * leaves (true) or enters office mode there.
 */
public class TimerProgramData {
    private int time;
    private boolean lockOff;

    public TimerProgramData(int time, boolean lockOff) {
        this.time = time;
        this.lockOff = lockOff;
    }

    public int getTime() {
        return time;
    }

    public boolean isLockOff() {
        return lockOff;
    }

    @Override
    public String toString() {
        return "TimerProgramData{time=" + time + ", lockOff=" + lockOff + '}';
    }
}
