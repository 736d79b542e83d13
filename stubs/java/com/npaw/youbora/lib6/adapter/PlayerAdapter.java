/*
 * Stand-in for the Youbora (NPAW) player adapter base class, which is not served here: it holds
 * the player and logs the playback events its subclass reports, naming the plugin's content id.
 */
package com.npaw.youbora.lib6.adapter;

import android.util.Log;

import com.npaw.youbora.lib6.plugin.Plugin;

public class PlayerAdapter<T> {
    private final T player;
    private Plugin plugin;

    public PlayerAdapter(T player) {
        this.player = player;
    }

    public T getPlayer() {
        return player;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    protected void fireEvent(String event) {
        String contentId = plugin != null ? plugin.getOptions().contentId : null;
        Log.d("Youbora", event + " content " + contentId);
    }
}
