/*
 * Stand-in for the Youbora (NPAW) analytics Plugin, which is not served here. It keeps the
 * options, the activity and the player adapter it is given and sends nothing anywhere; the adapter
 * reports playback events to Android's log under the content being played.
 */
package com.npaw.youbora.lib6.plugin;

import android.app.Activity;
import android.content.Context;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class Plugin {
    private final Options options;
    private Activity activity;
    private PlayerAdapter<?> adapter;

    public Plugin(Options options, Context context) {
        this.options = options;
    }

    public Options getOptions() {
        return options;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public PlayerAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(PlayerAdapter<?> adapter) {
        if (this.adapter != null) this.adapter.setPlugin(null);
        this.adapter = adapter;
        if (adapter != null) adapter.setPlugin(this);
    }
}
