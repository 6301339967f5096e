/*
 * Drives luckydogOperateAudio through DeviceJobs.call on a WebView registered with the SDK, and
 * watches the MediaPlayer objects Robolectric creates. setUp registers media info for the test URL
 * so that its player can prepare. It also adds a create listener that records each player in
 * creation order, so players.get(0) is the first one the module made. Tests cover play, pause,
 * resume and stop, audio-focus changes, release in the background, a failed preparation, and
 * refusal of bad params.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.WebView;

import com.bytedance.sdk.bridge.model.BridgeResult;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.base.shake.DeviceJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import example.host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

/** A page operating audio through luckydogOperateAudio; the device's media player is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogOperateAudioModuleTest {

    private static final String URL = "https://cdn.example/coin.mp3";

    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<Activity> activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        DeviceJobs.start("{}");
        activity = Robolectric.buildActivity(Activity.class).setup();
        webView = new WebView(activity.get());
        LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().registerBridgeV3(webView, null);
        // Duration 60 000 ms and preparation delay 0, so the player prepares as soon as it is
        // asked and play can answer at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.get(), Uri.parse(URL)),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private BridgeResult call(String params) throws Exception {
        // Takes the first answer, so this helper suits only requests answered within the call. A
        // delayed answer would leave the list empty.
        return DeviceJobs.call(webView, "luckydogOperateAudio", params).get(0);
    }

    @Test
    public void pagePlaysPausesAndStopsAudioAndBackgroundStopsIt() throws Exception {
        // is_loop shows as isLooping on the player. is_focus leads to the focus request whose
        // listener the next step takes from ShadowAudioManager.
        BridgeResult played = call("{\"type\":\"play\",\"url\":\"" + URL + "\",\"is_focus\":true,\"is_loop\":true}");
        assertEquals(1, played.getCode());
        assertEquals("play audio success", played.getMsg());
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(STARTED, player.getState());
        assertTrue(players.get(0).isLooping());

        // Losing audio focus pauses, regaining it resumes.
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PAUSED, player.getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(STARTED, player.getState());

        assertEquals("pause audio success", call("{\"type\":\"pause\",\"url\":\"" + URL + "\"}").getMsg());
        assertEquals(PAUSED, player.getState());
        // Playing the same url again resumes the same player.
        assertEquals(1, call("{\"type\":\"play\",\"url\":\"" + URL + "\"}").getCode());
        assertEquals(1, players.size());
        assertEquals(STARTED, player.getState());

        assertEquals("stop audio success", call("{\"type\":\"stop\",\"url\":\"" + URL + "\"}").getMsg());
        // Stop leaves the player in END, that is released. It also abandons the same focus
        // listener that was requested.
        assertEquals(END, player.getState());
        assertEquals(focus, audio.getLastAbandonedAudioFocusListener());

        // A new player, released when the app goes to the background.
        call("{\"type\":\"play\",\"url\":\"" + URL + "\"}");
        assertEquals(STARTED, shadowOf(players.get(1)).getState());
        activity.pause().stop();
        assertEquals(END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void aFailedPreparationAnswersThePageAndReleasesThePlayer() throws Exception {
        String gone = "https://cdn.example/gone.mp3";
        // never prepares by itself: the failure comes first
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.get(), Uri.parse(gone)),
                new ShadowMediaPlayer.MediaInfo(60_000, -1));
        // No answer comes yet because the player has not prepared; the module waits for the
        // player's outcome before answering.
        List<BridgeResult> answers = DeviceJobs.call(webView, "luckydogOperateAudio", "{\"type\":\"play\",\"url\":\"" + gone + "\"}");
        assertTrue(answers.isEmpty());
        // The error is fired by hand. The module then sends its delayed answer with code 0 and
        // releases the player.
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).getCode());
        assertEquals(END, shadowOf(players.get(0)).getState());
        // the app goes to the background, so the next test starts in the foreground
        activity.pause().stop();
    }

    @Test
    public void refusesMissingTypeUrlAndUnknownType() throws Exception {
        // Each bad request is refused without creating a player, as the empty players list at the
        // end shows.
        assertEquals("type is null", call("{\"url\":\"" + URL + "\"}").getMsg());
        assertEquals("audioUrl is null", call("{\"type\":\"play\"}").getMsg());
        // Type matching is case-sensitive: "Play" is refused even though "play" works.
        BridgeResult invalid = call("{\"type\":\"Play\",\"url\":\"" + URL + "\"}");
        assertEquals(0, invalid.getCode());
        assertEquals("type is invalid", invalid.getMsg());
        assertTrue(players.isEmpty());
    }
}
