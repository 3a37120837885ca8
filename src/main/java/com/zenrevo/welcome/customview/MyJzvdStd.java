package com.zenrevo.welcome.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.zenrevo.welcome.util.Logger;

import cn.jzvd.JzvdStd;

/**
 * Player view of the recorded-video screen. It keeps whether the clip is played remotely or by
 * the local SDK, which kind of video it is (0 stream, 1 recording files, 2 local record) and
 * whether a seek is waiting for the device, and tells its listener when a clip has played to its
 * end.
 */
public class MyJzvdStd extends JzvdStd {
    private static final String TAG = "MyJzvdStd";

    public interface OnPlayCompleteListener {
        void onPlayComplete();
    }

    private boolean isRemote;
    private int mVideoType;
    private boolean isSeekto;
    private OnPlayCompleteListener onPlayCompleteListener;

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRemote(boolean remote) {
        isRemote = remote;
    }

    public void setmVideoType(int videoType) {
        Logger.log(TAG, "setmVideoType " + videoType + " remote:" + isRemote);
        mVideoType = videoType;
    }

    public void setIsSeekto(boolean seekto) {
        Logger.log(TAG, "setIsSeekto " + seekto + " videoType:" + mVideoType);
        isSeekto = seekto;
    }

    public void setOnPlayComplete(OnPlayCompleteListener listener) {
        onPlayCompleteListener = listener;
    }

    /**
     * The clip played to its end: the player shows its completed state, then the listener is told.
     */
    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        Logger.log(TAG, "onAutoCompletion seekto:" + isSeekto);
        if (onPlayCompleteListener != null) {
            onPlayCompleteListener.onPlayComplete();
        }
    }
}
