// Stand-in for the non-served library ijkplayer: the player interface with its listener types
// (no decoding here; see IjkMediaPlayer).
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    /** onInfo what: the first frame is on screen. */
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    long getCurrentPosition();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
