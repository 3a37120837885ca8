/*
 * Drives the HLS surveillance screen with a live-stream reply parsed from JSON, then checks the
 * media player the screen built. The reply is placed in the activity's static sessionResponse
 * before the activity starts, so it is in place when the screen is created. The playlist URI is
 * registered with ShadowMediaPlayer so that preparing it succeeds. The test then runs the activity
 * and reads its private player field to check the player's state, source and looping flag.
 */
package com.zenrevo.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrevo.welcome.ProgramDriver;
import com.zenrevo.welcome.cctv.bean.CCTVLiveStreamBean;
import com.zenrevo.welcome.xmpp.resp.CCTVBaseIQResponse;
import com.zenrevo.welcome.xmpp.result.LiveStreamResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** G12: the HLS surveillance screen plays the live stream of the reply it is handed, muted and looping. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSurveillanceTest {

    @Test
    public void playsTheHlsPlaylistOfTheLiveStreamReply() {
        // The host, port and name values here reappear in the playlist URI expected below.
        String reply = "{\"status\":0,\"data\":{\"streamid\":\"s1\",\"token\":\"t\",\"stream\":{\"host\":\"127.0.0.1\","
                + "\"port\":8443,\"application\":\"live\",\"name\":\"live/cam7\"}}}";
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds the data as
        // a CCTVLiveStreamBean rather than a map.
        CCTVBaseIQResponse<CCTVLiveStreamBean> response = new Gson().fromJson(reply,
                new TypeToken<CCTVBaseIQResponse<CCTVLiveStreamBean>>() { }.getType());
        GWCCTVNetworkSurveillanceActivity.sessionResponse = new LiveStreamResult(response, "cam7");
        Uri playlist = Uri.parse("https://127.0.0.1:8443/live/cam7/playlist.m3u8");
        // Robolectric's ShadowMediaPlayer fails for a data source it has no media info for.
        // MediaInfo(60000, 0) gives a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), playlist),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        ProgramDriver program = new ProgramDriver().start(GWCCTVNetworkSurveillanceActivity.class, new Intent()).run(500);

        assertTrue(program.texts().contains("CCTV-surveillance"));
        // The field is private, so reflection reads it by name, and a rename breaks this line.
        MediaPlayer player = ReflectionHelpers.getField(program.current, "player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Both sides go through the same DataSource conversion, so the comparison is like for
        // like.
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), playlist), shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
    }
}
