/*
 * Handles the failure side of one live-stream request made by LiveStreamRequestTask; a success
 * reply does nothing here.
 */
package com.zenrevo.welcome.fragment;

import android.view.View;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.util.ExceptionMessageUtil;
import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.util.ToastUtils;
import com.zenrevo.welcome.xmpp.ResponseCallback;

class LiveStreamRequestCallback implements ResponseCallback {
    final LiveStreamRequestTask task;

    LiveStreamRequestCallback(LiveStreamRequestTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(String response) {
    }

    @Override
    public void onException(Exception e) {
        Logger.info(GWCCTVRemoteSurveillanceDetailPlayerFragment.TAG, "reqLiveStream error = " + e);
        Logger.info(GWCCTVRemoteSurveillanceDetailPlayerFragment.TAG, "dismissProgress 2");
        // A fresh request always toasts its error. A retry toasts only when playCount is 2, so a
        // failed first retry stays quiet.
        if (!task.fragment.isAdded()) return;
        task.fragment.dismissProgress();
        if(task.isRetry){
            if(task.fragment.playCount == 2){
                //显示错误 异常提示
                ToastUtils.showToast(ExceptionMessageUtil.getExceptionMessage(e, task.fragment.getString(R.string.stream_connect_failed)));
            }
        }else{
            ToastUtils.showToast(ExceptionMessageUtil.getExceptionMessage(e, task.fragment.getString(R.string.stream_connect_failed)));
        }
        // Clearing needPlay makes the fragment ignore a late stream result for this request.
        task.fragment.needPlay = false;
        task.fragment.playButton.setVisibility(View.VISIBLE);
    }
}
