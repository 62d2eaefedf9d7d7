/*
 * Plays the URL from the "ch_stream_url" intent extra full screen with ExoPlayer, picking the
 * media source type from the URL and wiring on-screen controls for volume, aspect ratio, an
 * external player and casting. onCreate builds the bandwidth meter, then the shared data source
 * factory, then the player, and prepares it; createMediaSource needs dataSourceFactory set first.
 * The player is stopped in onStop, prepared again in onStart when idle, and released in onDestroy.
 * As the cast OptionsProvider it names the default media receiver, and the cast button loads the
 * same URL on a remote client.
 */
package com.quatezo.livetv.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.quatezo.livetv.player.PlayerEventListener;
import com.quatezo.livetv.cast.CastSessionHolder;

import com.quatezo.livetv.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class PlayerActivity extends AppCompatActivity implements OptionsProvider {

    public SimpleExoPlayer player;
    public DefaultBandwidthMeter bandwidthMeter;
    public DataSource.Factory dataSourceFactory;

    public ProgressBar progressBar;
    public PlayerView playerView;
    public ImageView aspectRatioView;
    public LinearLayout rewindLayout;
    public LinearLayout forwardLayout;
    // aspect ratio state, cycles 1 -> 2 -> 3 -> 1 on each tap
    public int aspectMode = 1;
    public String streamUrl;
    public LinearLayout seekbarLayout;
    public ImageView externalPlayerView;
    public ImageView volumeControlView;
    public LinearLayout volumeLayout;
    public SeekBar volumeSeekBar;
    public AudioManager audioManager;
    public TextView liveTvText;
    public MediaRouteButton castButton;
    public CastSessionHolder castSessionHolder;

    /**
     * With the flag set, both the default and the HTTP factory report transfers to the shared
     * bandwidthMeter; with it cleared they get null and nothing is measured. The user agent is
     * built by Util from the app and the given name.
     */
    public final DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? this.bandwidthMeter : null;
        return new DefaultDataSourceFactory(this, bandwidthMeter, new DefaultHttpDataSourceFactory(
                Util.getUserAgent(this, "ExoPlayerDemo"), bandwidthMeter));
    }

    /**
     * Util.inferContentType decides from the URI path, e.g. a path ending in .m3u8 gives HLS and
     * .mpd gives DASH. SmoothStreaming and DASH fetch chunks through the metered dataSourceFactory
     * but manifests through an unmetered factory, while HLS and progressive use dataSourceFactory
     * for everything.
     */
    public final MediaSource createMediaSource(Uri uri) {
        switch (Util.inferContentType(uri)) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory), createDataSourceFactory(false))
                        .createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory), createDataSourceFactory(false))
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                // Reached only for a type none of the four cases covers; the exception propagates
                // out of onCreate or onStart.
                throw new IllegalStateException("Unsupported type: " + Util.inferContentType(uri));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The player is stopped after the superclass handles back; onStop stops it again when the
        // activity leaves the screen.
        player.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the video uses the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);

        progressBar = findViewById(R.id.progressBar);
        playerView = findViewById(R.id.exoPlayerView);
        rewindLayout = findViewById(R.id.rewind_layout);
        forwardLayout = findViewById(R.id.forward_layout);
        seekbarLayout = findViewById(R.id.seekbar_layout);
        volumeControlView = findViewById(R.id.volumn_control_iv);
        volumeLayout = findViewById(R.id.volumn_layout);
        volumeSeekBar = findViewById(R.id.volumn_seekbar);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        aspectRatioView = findViewById(R.id.aspect_ratio_iv);
        liveTvText = findViewById(R.id.live_tv);
        externalPlayerView = findViewById(R.id.external_player_iv);
        // Read once; preparing, the external player intent and casting all reuse this value.
        streamUrl = getIntent().getStringExtra("ch_stream_url");
        castButton = findViewById(R.id.media_route_button);

        // Picks the control set: while downloadUrl is still the same string as its initial value,
        // rewind, forward and the seek bar are hidden and the live label shown; otherwise the
        // reverse.
        if (PeekFileActivity.downloadUrl == "https://files.example/uc?export=download&id=FILE_ID") {
            rewindLayout.setVisibility(View.GONE);
            forwardLayout.setVisibility(View.GONE);
            seekbarLayout.setVisibility(View.GONE);
            liveTvText.setVisibility(View.VISIBLE);
        } else {
            rewindLayout.setVisibility(View.VISIBLE);
            forwardLayout.setVisibility(View.VISIBLE);
            seekbarLayout.setVisibility(View.VISIBLE);
            liveTvText.setVisibility(View.GONE);
        }

        if (audioManager != null) {
            // The bar runs from 0 to the music stream's maximum volume, so each progress value is
            // a volume index; it starts at the current level.
            volumeSeekBar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            int volume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setProgress(volume);
        }

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the volume, so the setProgress in onCreate doesn't write
                // back; the player exists by then because onCreate builds it before any touch can
                // arrive. The stream comes from the player's audio usage (media usage maps to the
                // music stream), and flags 0 shows no system volume UI.
                if (fromUser) {
                    audioManager.setStreamVolume(Util.getStreamTypeForAudioUsage(player.getAudioAttributes().usage), progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        externalPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the same stream URL to any app that can view video, always through a
                // chooser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(streamUrl), "video/*");
                startActivity(Intent.createChooser(intent, "Escolha o player..."));
            }
        });

        aspectRatioView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Each tap advances the mode: 1 applies FILL and moves to 2, 2 applies FIT and
                // moves to 3, 3 applies FIT and returns to 1. The scaling mode is crop-to-fit in
                // every case.
                if (aspectMode == 1) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    aspectMode = 2;
                } else if (aspectMode == 2) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    aspectMode = 3;
                } else if (aspectMode == 3) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    aspectMode = 1;
                }
            }
        });

        castButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaInfo mediaInfo = new MediaInfo.Builder(streamUrl)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("video/x-unknown")
                        .build();

                // A new CastSessionHolder is built on every tap and replaces the field; the stream
                // URL is then loaded as buffered media through its remoteMediaClient.
                castSessionHolder = new CastSessionHolder(PlayerActivity.this);
                castSessionHolder.remoteMediaClient.load(mediaInfo);

            }
        });

        // Order matters: the meter must exist before createDataSourceFactory(true) reads it, and
        // dataSourceFactory must be set before createMediaSource below.
        bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        dataSourceFactory = createDataSourceFactory(true);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        AdaptiveTrackSelection.Factory adaptiveTrackFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive track selection with default load control; the renderers factory supplies the
        // default decoders.
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(new DefaultTrackSelector(adaptiveTrackFactory)).setLoadControl(new DefaultLoadControl()).build();

        playerView.setPlayer(player);
        // The controller's repeat button offers REPEAT_MODE_ALL alongside off.
        playerView.setRepeatToggleModes(Player.REPEAT_MODE_ALL);
        playerView.setUseController(true);
        playerView.requestFocus();

        // Prepares with the type-specific source and starts playback as soon as enough is
        // buffered.
        player.prepare(createMediaSource(Uri.parse(streamUrl)));
        player.setPlayWhenReady(true);
        player.addListener(new PlayerEventListener(this));

        volumeControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between VISIBLE and GONE; a layout that is INVISIBLE is left unchanged.
                if (volumeLayout.getVisibility() == View.VISIBLE) {
                    volumeLayout.setVisibility(View.GONE);
                } else if (volumeLayout.getVisibility() == View.GONE) {
                    volumeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null here means no session providers beyond the default cast provider.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop returns the player to idle, so coming back to the foreground rebuilds the source
        // and prepares again; after onCreate's prepare the state is no longer idle, so the first
        // start doesn't prepare twice.
        if (player.getPlaybackState() == Player.STATE_IDLE) player.prepare(createMediaSource(Uri.parse(streamUrl)));
    }

    @Override
    public void onStop() {
        super.onStop();
        player.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the player must not be used again; every other method here assumes it is
        // still live.
        player.release();
    }

    @Override
    public CastOptions getCastOptions(Context context) {
        // Casting targets the default media receiver application, which plays the URL sent by the
        // cast button.
        return new CastOptions.Builder().setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID).build();
    }
}
