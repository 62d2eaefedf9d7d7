package com.quatezo.livetv.player;

import android.view.View;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.quatezo.livetv.activities.PlayerActivity;

// Shows the activity's progress bar while the player buffers; a playback error hides it and shows as a Toast.
public class PlayerEventListener implements Player.EventListener {
    public PlayerActivity activity;

    public PlayerEventListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        activity.progressBar.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, "Erro ao reproduzir: " + error.getMessage(), Toast.LENGTH_LONG).show();
    }
}
