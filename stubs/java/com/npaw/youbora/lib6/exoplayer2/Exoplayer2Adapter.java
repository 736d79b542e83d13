/*
 * Stand-in for the Youbora (NPAW) ExoPlayer 2 adapter, which is not served here: it listens to
 * the player's state changes and reports start, buffering, end and errors through PlayerAdapter.
 */
package com.npaw.youbora.lib6.exoplayer2;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class Exoplayer2Adapter extends PlayerAdapter<Player> {

    public Exoplayer2Adapter(Player player) {
        super(player);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_BUFFERING) fireEvent("buffer");
                else if (state == Player.STATE_READY) fireEvent("join");
                else if (state == Player.STATE_ENDED) fireEvent("stop");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                fireEvent("error " + error.getMessage());
            }
        });
    }
}
