/*
 * Callback that receives a channel list, or an error message when loading channels fails.
 */
package com.zenrevo.welcome.callback;

import com.zenrevo.welcome.cctv.bean.IChannel;

import java.util.List;

public interface ChannelListListener extends Validatable {
    void onChannels(List<IChannel> list);
    void onChannelError(String err);
}
