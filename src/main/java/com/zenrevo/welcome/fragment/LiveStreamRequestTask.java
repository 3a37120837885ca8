/*
 * Sends one live-stream request from a ThreadPoolManager thread for the fragment's device and
 * channel with the given stream id, and passes failures to LiveStreamRequestCallback, which reads
 * isRetry.
 */
package com.zenrevo.welcome.fragment;

import com.zenrevo.welcome.util.Logger;
import com.zenrevo.welcome.rpc.RpcRequestBuilder;

class LiveStreamRequestTask implements Runnable {
    final String streamId;
    final GWCCTVRemoteSurveillanceDetailPlayerFragment fragment;
    final boolean isRetry;

    LiveStreamRequestTask(GWCCTVRemoteSurveillanceDetailPlayerFragment fragment, String streamId, boolean isRetry) {
        this.fragment = fragment;
        this.streamId = streamId;
        this.isRetry = isRetry;
    }

    @Override
    public void run() {
        // xmppService is nulled in onDestroyView, so a task that runs after that returns here
        // without sending anything.
        if (fragment.xmppService == null || fragment.xmppService.getConnection() == null) {
            Logger.info(GWCCTVRemoteSurveillanceDetailPlayerFragment.TAG, "mParent is null or mParent.getXMPPService() NULL");
            return;
        }
        // The fragment fields read here are set in initArguments, which runs before any request.
        RpcRequestBuilder.sendLiveStreamRequest(fragment.xmppService.getConnection(), fragment.device.getDevUuid(), fragment.device.getSerialno(), fragment.channelId, streamId, fragment.device.getJid(), fragment.preferences.getString("own_portal_uuid", "0"), new LiveStreamRequestCallback(this));
    }
}
