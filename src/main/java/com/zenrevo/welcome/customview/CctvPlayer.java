/*
 * Drives playback through the CCTVSDKJni singleton for the time range between a start and an end
 * date. d() must run first: it reads handle, channel and both dates from a.b and derives the start
 * time and duration that the other calls use. g() starts playback on a surface and keeps
 * currentPosition updated from the SDK's time callback. c() and h() pause and resume, f() seeks
 * and e() stops.
 */
package com.zenrevo.welcome.customview;

import android.view.Surface;

import cn.jzvd.n;
import cn.jzvd.o;
import cn.jzvd.s;

import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.api.IPlayTimeCallback;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.CommonUtils;

public class CctvPlayer extends n {
    private static final String logTag = "b";

    private int handle;
    private int channel;
    private long duration;
    private long startTimeMs;
    private String startDate;
    private long currentPosition;

    @Override
    public long a() {
        // Offset in milliseconds from startTimeMs. Only the time callback registered in g()
        // updates it, so it stays 0 until the first callback.
        return currentPosition;
    }

    @Override
    public long b() {
        Logger.log(logTag, "getDuration " + duration);
        return duration;
    }

    @Override
    public void c() {
        Logger.log(logTag, "pause()  暂停");
        int result = CCTVSDKJni.getInstance().setMdpbPause(handle);
        Logger.log(logTag, "setMdpbPause(" + handle + ")return " + result);
    }

    @Override
    public void d() {
        handle = (int) a.b.get("handle");
        channel = (int) a.b.get("channel");
        startDate = (String) a.b.get("startDate");
        String endDate = (String) a.b.get("endDate");
        startTimeMs = CommonUtils.parseDateTimeOrZeroMillis(startDate);
        // Duration is the span between the two dates in milliseconds; for example, an end one hour
        // after the start gives 3600000.
        duration = CommonUtils.parseDateTimeOrZeroMillis(endDate) - startTimeMs;
        Logger.log(logTag, "prepare()  准备   mDuration:" + duration);
    }

    @Override
    public void e() {
        Logger.log(logTag, "release() 释放");
        // Stop is sent only when handle is at least 1000, so releasing before d() has run (handle
        // still 0) makes no SDK call.
        if (handle >= 1000) {
            int result = CCTVSDKJni.getInstance().setMdpbStop(handle);
            Logger.log(logTag, "setMdpbStop(" + handle + ") return " + result);
        }
    }

    @Override
    public void f(final long position) {
        // The seek runs on a pool thread, so the log line below may print before the SDK receives
        // it. The target is the absolute start plus position, so position 30000 means 30 seconds
        // after startDate.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String time = CommonUtils.formatTimestampDateTime(startTimeMs + position);
                CCTVSDKJni.getInstance().setMdpbSeek(handle, time);
            }
        });

        Logger.log(logTag, "线程名称 = " + Thread.currentThread().getName() + "本地seekTo = " + position + "starttime = " + startTimeMs);
    }

    @Override
    public void g(Surface surface) {
        Logger.log(logTag, "setSurface");
        int result = CCTVSDKJni.getInstance().getMdpbStart(handle, channel, 2, startDate, surface);
        Logger.log(logTag, "getMdpbStart(" + handle + "," + channel + ",2," + ")" + "return " + result);
        CCTVSDKJni.getInstance().setPlayTimeCallback(new IPlayTimeCallback() {
            @Override
            public void onTime(String time) {
                Logger.log(logTag, "callbacktime = " + time);
                long millis = CommonUtils.parseDateTimeOrZeroMillis(time);
                currentPosition = millis - startTimeMs;
                Logger.log(logTag, "onTime " + time + " mCurrentPosition:" + currentPosition);
                // Once the offset reaches or passes duration, s.b().p() is posted through o.e().g
                // rather than called from inside the callback.
                if (currentPosition == duration || currentPosition > duration) {
                    o.e().g.post(new Runnable() {
                        @Override
                        public void run() {
                            s.b().p();
                        }
                    });
                }
            }
        });

        o.e().g.post(() -> {
            if (s.b() != null) {
                s.b().u();
            }
        });
    }

    @Override
    public void h() {
        Logger.log(logTag, "start() 开始");
        int result = CCTVSDKJni.getInstance().setMdpbResume(handle);
        Logger.log(logTag, "setMdpbResume(" + handle + ") return " + result);
    }
}
