package com.zenrevo.welcome.service.onvif;

import android.app.Service;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Base of a service that keeps a video player alive outside the player screens. The player a
 * subclass keeps in mediaPlayer is the one the screens reuse; with none, they create their own.
 */
public abstract class BaseVideoService extends Service {

    protected static IMediaPlayer mediaPlayer;

    public static IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static IMediaPlayer getPlayer() {
        return getMediaPlayer();
    }
}
