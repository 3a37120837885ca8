/*
 * Plays a live camera stream muted and looping. A static LiveStreamResult must be set before this
 * screen opens; it supplies the host, port, application and stream name. initData builds an HTTPS
 * HLS playlist URL from these and hands it to the MediaPlayer created in initViews, so initViews
 * must run first. The player is released when the activity is destroyed.
 */
package com.zenrevo.welcome.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.xmpp.result.LiveStreamResult;

public class GWCCTVNetworkSurveillanceActivity extends Base2Activity implements
        View.OnClickListener {

    private MediaPlayer player;

    /**
     * Read without a null check in initData, so callers must assign it before launching this
     * activity.
     */
    public static LiveStreamResult sessionResponse;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gwcctv_network_surveillance;
    }

    @Override
    protected void initViews() {
        setupViews();
        player = new MediaPlayer();
        // Zero left and right volume keeps the stream silent.
        player.setVolume(0, 0);
    }

    private void setupViews() {
        TextView headTitle = (TextView) findViewById(R.id.title);
        headTitle.setText("CCTV-surveillance");
        ImageView back_bt = (ImageView) findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);
        back_bt.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        String domain = sessionResponse.result.getData().getStream().getHost();
        int port = sessionResponse.result.getData().getStream().getPort();
        String app = sessionResponse.result.getData().getStream().getApplication();
        sessionResponse.result.getData().getToken();
        String uri = sessionResponse.result.getData().getStream().getName();
        // Keeps the segment after the first slash, so "live/cam1" gives "cam1". A name with no
        // slash throws here, outside the try.
        uri = uri.split("/")[1];
        // HLS playlist of the live stream
        String url = "https://" + domain + ":" + port+ "/" + app+ "/" +uri + "/playlist.m3u8";

        try {
            player.setDataSource(this, Uri.parse(url));
            // Preparation runs in the background, and playback starts only from the prepared
            // callback.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    player.start();
                    player.setLooping(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onClick(View v) {
    }
}
