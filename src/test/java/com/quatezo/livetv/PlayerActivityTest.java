/*
 * Robolectric tests of PlayerActivity. They play a WAV file served over local HTTP and check that
 * stopping, restarting and destroying the screen stop, re-prepare and release the player. Other
 * tests cover the error shown for a stream that does not answer, the media source chosen by file
 * extension, and the on-screen controls. playing builds the activity from an intent carrying the
 * stream address under "ch_stream_url". waitWhileLoading runs the main looper until the progress
 * bar hides. Tests that change PeekFileActivity.downloadUrl rely on restoreUrl to put back the
 * value read when the class loaded.
 */
package com.quatezo.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.quatezo.livetv.activities.PeekFileActivity;
import com.quatezo.livetv.activities.PlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Read once when the class loads, before any test changes the static field.
     */
    public static final String WRITTEN_URL = PeekFileActivity.downloadUrl;

    @After
    public void restoreUrl() {
        // Runs after each test, so a changed address cannot carry over into the next test.
        PeekFileActivity.downloadUrl = WRITTEN_URL;
    }

    public static ActivityController<PlayerActivity> playing(String streamUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("ch_stream_url", streamUrl);
        // setup takes the activity through create, start and resume, so the player is built before
        // the caller gets it.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    public static PlayerActivity play(String streamUrl) {
        return playing(streamUrl).get();
    }

    public static void waitWhileLoading(PlayerActivity activity) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. idleFor also advances the main looper's
        // clock so the player's delayed messages run.
        for (int i = 0; i < 500 && activity.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    // Thirty seconds of 8 kHz, 8-bit mono silence as a WAV file.
    public static byte[] wav() {
        // Thirty seconds at 8000 one-byte samples per second is 240000 bytes. 128 is the midpoint
        // of unsigned 8-bit PCM, which is silence.
        byte[] samples = new byte[240000];
        Arrays.fill(samples, (byte) 128);
        // The header is 44 bytes. "RIFF" holds a size of 36 plus the data, counting what follows
        // its first 8 bytes. The fmt chunk holds size 16, format 1 (PCM), one channel, 8000 Hz,
        // byte rate 8000 (8000 × 1 × 1), block align 1 and 8 bits. Then "data" carries its length.
        // WAV fields are little-endian.
        return ByteBuffer.allocate(44 + samples.length).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt(36 + samples.length).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples.length).put(samples).array();
    }

    @Test
    public void playsAServedFile() throws Exception {
        HttpServer server = Channels.serve("/silencio.wav", wav());
        ActivityController<PlayerActivity> controller = playing("http://127.0.0.1:" + server.getAddress().getPort() + "/silencio.wav");
        PlayerActivity activity = controller.get();
        waitWhileLoading(activity);
        // Robolectric's audio track takes the samples at once, so the player may be READY or already ENDED.
        assertEquals(30000, activity.player.getDuration());
        assertNull(activity.player.getPlayerError());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // Leaving the screen stops the player, coming back prepares it again, and closing the screen releases it.
        controller.pause().stop();
        assertEquals(Player.STATE_IDLE, activity.player.getPlaybackState());
        controller.start();
        assertNotEquals(Player.STATE_IDLE, activity.player.getPlaybackState());
        // The playback thread is taken before destroy so it can be checked after the player is
        // released.
        Thread playback = activity.player.getPlaybackLooper().getThread();
        controller.pause().stop().destroy();
        // Waits up to five seconds; the assertion then requires release to have ended the thread.
        playback.join(5000);
        assertFalse(playback.isAlive());
        // Stopped only after the checks, since the player reads from this server.
        server.stop(0);
    }

    @Test
    public void streamThatDoesNotAnswerShowsTheError() throws Exception {
        // Nothing is expected to listen on port 1, so the connection fails and the error path
        // runs.
        PlayerActivity activity = play("http://127.0.0.1:1/canal.mp4");
        waitWhileLoading(activity);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro ao reproduzir"));
    }

    @Test
    public void sourceFollowsTheStreamType() {
        // The activity is only needed to call createMediaSource; its own stream is never checked.
        PlayerActivity activity = play("http://127.0.0.1:1/canal.mp4");
        assertTrue(activity.createMediaSource(Uri.parse("http://127.0.0.1/canal.m3u8")) instanceof HlsMediaSource);
        assertTrue(activity.createMediaSource(Uri.parse("http://127.0.0.1/canal.mpd")) instanceof DashMediaSource);
        assertTrue(activity.createMediaSource(Uri.parse("http://127.0.0.1/canal.ism")) instanceof SsMediaSource);
        // ".ts" matches none of the three streaming extensions above, so it gets a progressive
        // source.
        assertTrue(activity.createMediaSource(Uri.parse("http://127.0.0.1/canal.ts")) instanceof ProgressiveMediaSource);
    }

    @Test
    public void controls() {
        PlayerActivity activity = play("http://127.0.0.1:1/canal.mp4");
        // The resize mode expected after each of three taps: fill, then fit twice.
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FIT};
        for (int i = 0; i < 3; i++) {
            activity.aspectRatioView.performClick();
            assertEquals(modes[i], activity.playerView.getResizeMode());
            // aspectMode steps through 2 and 3, then wraps back to 1 on the third tap.
            assertEquals(i == 2 ? 1 : i + 2, activity.aspectMode);
        }

        activity.volumeControlView.performClick();
        assertEquals(View.VISIBLE, activity.volumeLayout.getVisibility());
        activity.volumeControlView.performClick();
        assertEquals(View.GONE, activity.volumeLayout.getVisibility());
        // Calls the seek bar's listener directly, as a user drag to progress 3, and the music
        // stream volume must follow.
        shadowOf(activity.volumeSeekBar).getOnSeekBarChangeListener().onProgressChanged(activity.volumeSeekBar, 3, true);
        assertEquals(3, activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.externalPlayerView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the view intent under EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:1/canal.mp4", view.getDataString());

        // With downloadUrl at its written value, the live label shows and the seek bar row is
        // hidden.
        assertEquals(View.VISIBLE, activity.liveTvText.getVisibility());
        assertEquals(View.GONE, activity.seekbarLayout.getVisibility());
        // A player created after the address changes shows the seek bar row instead of the live
        // label.
        PeekFileActivity.downloadUrl = "http://127.0.0.1/outra.m3u";
        PlayerActivity other = play("http://127.0.0.1:1/canal.mp4");
        assertEquals(View.GONE, other.liveTvText.getVisibility());
        assertEquals(View.VISIBLE, other.seekbarLayout.getVisibility());
    }
}
