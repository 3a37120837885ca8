/*
 * Drives a native, time-based playback session in CCTVSDKJni from behind the JZ player's media
 * interface. prepare() must run first. It reads the session handle, channel and start/end date
 * strings from the data source and fixes startTimeMs and duration, which setSurface(), seekTo()
 * and the time callback all rely on. setSurface() starts playback on the given surface and
 * registers a callback that turns each reported timestamp into currentPosition and can trigger
 * completion. It then posts onPrepared to the main thread. pause, start, seekTo and release
 * forward to the SDK with the same handle.
 */
package com.zenrevo.welcome.customview;

import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JzvdMgr;

import com.zenrevo.welcome.api.CCTVSDKJni;
import com.zenrevo.welcome.api.IPlayTimeCallback;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ThreadPoolManager;
import com.zenrevo.welcome.util.CommonUtils;

/**
 * Positions and duration are milliseconds relative to startDate. Playback commands go through
 * CCTVSDKJni using the handle read in prepare().
 */
public class CctvPlayer extends JZMediaInterface {
    private static final String logTag = "b";

    /**
     * Native session handle. It stays 0 until prepare() reads it, and every SDK call in this class
     * passes it.
     */
    private int handle;
    private int channel;
    /**
     * Length of the session in milliseconds, set once in prepare() and compared against
     * currentPosition to detect the end.
     */
    private long duration;
    private long startTimeMs;
    private String startDate;
    /**
     * Written only by the play-time callback registered in setSurface(). It stays 0 until the
     * first callback arrives.
     */
    private long currentPosition;

    @Override
    public long getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public long getDuration() {
        Logger.log(logTag, "getDuration " + duration);
        return duration;
    }

    @Override
    public void pause() {
        Logger.log(logTag, "pause()  暂停");
        // The SDK result is only logged. A failed pause is not reported to the player.
        int result = CCTVSDKJni.getInstance().setMdpbPause(handle);
        Logger.log(logTag, "setMdpbPause(" + handle + ")return " + result);
    }

    @Override
    public void prepare() {
        // handle, channel, startDate and endDate are read from jzDataSource.urlsMap by key. Duration
        // is end minus start in milliseconds.
        handle = (int) jzDataSource.urlsMap.get("handle");
        channel = (int) jzDataSource.urlsMap.get("channel");
        startDate = (String) jzDataSource.urlsMap.get("startDate");
        String endDate = (String) jzDataSource.urlsMap.get("endDate");
        startTimeMs = CommonUtils.parseDateTimeOrZeroMillis(startDate);
        // Worked example: a startDate of 10:00:00 and an endDate of 10:05:00 give a duration of
        // 300000 ms. getDuration() reports that value as-is.
        duration = CommonUtils.parseDateTimeOrZeroMillis(endDate) - startTimeMs;
        Logger.log(logTag, "prepare()  准备   mDuration:" + duration);
    }

    @Override
    public void release() {
        Logger.log(logTag, "release() 释放");
        // The stop call is made only for handles of 1000 or more. A handle left at 0, because
        // prepare() never ran, skips it.
        if (handle >= 1000) {
            int result = CCTVSDKJni.getInstance().setMdpbStop(handle);
            Logger.log(logTag, "setMdpbStop(" + handle + ") return " + result);
        }
    }

    @Override
    public void seekTo(final long position) {
        // The seek runs on the shared thread pool, so the caller does not wait for the native
        // call.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The relative position is turned back into an absolute time. For example, a
                // position of 60000 maps to one minute after startDate.
                String time = CommonUtils.formatTimestampDateTime(startTimeMs + position);
                CCTVSDKJni.getInstance().setMdpbSeek(handle, time);
            }
        });

        // This log line can run before the seek task has executed.
        Logger.log(logTag, "线程名称 = " + Thread.currentThread().getName() + "本地seekTo = " + position + "starttime = " + startTimeMs);
    }

    @Override
    public void setSurface(Surface surface) {
        Logger.log(logTag, "setSurface");
        // Playback begins at startDate on this surface. That is why prepare() must already have
        // filled handle, channel and startDate.
        int result = CCTVSDKJni.getInstance().getMdpbStart(handle, channel, 2, startDate, surface);
        Logger.log(logTag, "getMdpbStart(" + handle + "," + channel + ",2," + ")" + "return " + result);
        CCTVSDKJni.getInstance().setPlayTimeCallback(new IPlayTimeCallback() {
            @Override
            public void onTime(String time) {
                Logger.log(logTag, "callbacktime = " + time);
                long millis = CommonUtils.parseDateTimeOrZeroMillis(time);
                // This is the value returned by getCurrentPosition().
                currentPosition = millis - startTimeMs;
                Logger.log(logTag, "onTime " + time + " mCurrentPosition:" + currentPosition);
                // Completion is detected when the position reaches or passes duration. With the
                // 300000 ms example, a callback time of 10:05:00 gives exactly 300000 and fires it
                // on the main thread.
                if (currentPosition == duration || currentPosition > duration) {
                    JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JzvdMgr.getCurrentJzvd().onAutoCompletion();
                        }
                    });
                }
            }
        });

        // onPrepared is posted after playback has been started. The null check covers the case
        // where no player is current any more.
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) {
                JzvdMgr.getCurrentJzvd().onPrepared();
            }
        });
    }

    @Override
    public void start() {
        Logger.log(logTag, "start() 开始");
        int result = CCTVSDKJni.getInstance().setMdpbResume(handle);
        Logger.log(logTag, "setMdpbResume(" + handle + ") return " + result);
    }
}
